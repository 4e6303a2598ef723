package com.calvonex.photo.model.response;

import com.calvonex.photo.model.Feedback;

import java.util.List;

/**
 * A page of feedback replies; count is the server total.
 */
public class FeedbackListResponse {

    private List<Feedback> messages;
    private int count;

    public List<Feedback> getMessages() {
        return messages;
    }

    public int getCount() {
        return count;
    }
}
