// Stand-in for RxGalleryFinal's MediaBean, written for this project from the app's calls (originalPath, thumbnailSmallPath, title, length).
package cn.finalteam.rxgalleryfinal.bean;

/** One picked image: a readable file path, its display name (with extension) and size in bytes. */
public class MediaBean {
    private String originalPath;
    private String thumbnailSmallPath;
    private String title;
    private long length;

    public MediaBean() {
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The image file itself (no separate thumbnail file is made). */
    public String getThumbnailSmallPath() {
        return thumbnailSmallPath;
    }

    public void setThumbnailSmallPath(String thumbnailSmallPath) {
        this.thumbnailSmallPath = thumbnailSmallPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaBean && originalPath != null && originalPath.equals(((MediaBean) o).originalPath);
    }

    @Override
    public int hashCode() {
        return originalPath != null ? originalPath.hashCode() : 0;
    }
}
