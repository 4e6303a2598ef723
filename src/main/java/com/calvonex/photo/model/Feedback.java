package com.calvonex.photo.model;

/**
 * A message of the feedback reply list (getSysUserMessages): the user's own feedback (type USER)
 * or the platform's reply (type SYSTEM). It declares the fields FeedbackAdapter shows.
 */
public class Feedback {

    private String type;
    private String content;
    private String create_time;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
