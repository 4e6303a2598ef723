/*
 * Holds one notification as a mutable bean: every field has both a getter and a setter, and none
 * of them checks or converts, so values, null included, are stored exactly as given and
 * create_time stays an unparsed string.
 */
package com.calvonex.photo.model;

/**
 * A notification of the message tab, also kept in the news table. ref_id is the id that type points
 * at (task, activity or order); is_read is 0 or 1.
 */
public class News {

    private String notice_id;
    private String photographer_id;
    private String type;
    private String ref_id;
    private String title;
    private String content;
    private String create_time;
    /**
     * Stored as given; nothing here checks that it is present or well formed.
     */
    private String notice_url;
    private String status;
    /**
     * Primitive, so a News whose setIs_read was never called reads as 0; setIs_read takes any int,
     * and nothing in this class limits it to 0 or 1.
     */
    private int is_read;

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getPhotographer_id() {
        return photographer_id;
    }

    public void setPhotographer_id(String photographer_id) {
        this.photographer_id = photographer_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
