package com.calvonex.photo.model;

/**
 * A sample item of the production list: cover photo key, title and month ("2018-02").
 */
public class Live {

    private String cover_photo_key;
    private String title;
    private String date;

    public Live(String cover_photo_key, String title, String date) {
        this.cover_photo_key = cover_photo_key;
        this.title = title;
        this.date = date;
    }

    public String getCover_photo_key() {
        return cover_photo_key;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
