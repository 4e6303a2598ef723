package com.calvonex.photo.model;

/**
 * A photo slot of the series editor: either a photo already on the server (key set, status 0) or a
 * local file waiting for upload (path set, status 1 until it is uploaded and given its key).
 */
public class Picture {

    private String key;
    private String path;
    /**
     * What the list shows: the thumbnail URL of a server photo, or the local thumbnail path.
     */
    private String thumbnail;
    /**
     * -1 upload failed, 0 uploaded, 1 waiting, 2 uploading.
     */
    private int status;

    /**
     * A photo already on the server, so its status is 0.
     */
    public Picture(String key, String thumbnail) {
        this.key = key;
        this.thumbnail = thumbnail;
    }

    public Picture(String path, String thumbnail, int status) {
        this.path = path;
        this.thumbnail = thumbnail;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
