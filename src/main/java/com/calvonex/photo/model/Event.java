package com.calvonex.photo.model;

import java.util.List;

/**
 * A shooting activity. Times are ISO-8601 UTC strings; shoot_task_id is empty until the
 * photographer has joined.
 */
public class Event {

    private String shoot_activity_id;
    private String cover_photo_key;
    private String name;
    private String start_time;
    private String end_time;
    private String address3_name;
    private String address4;
    private String description;
    private String shoot_task_id;
    private String topics;
    private String object;
    private String prize_description;
    private String claim;
    /**
     * Prize entries, shown as they come; each is a String or, for a JSON object, a Map.
     */
    private List<Object> prizes;

    public String getShoot_activity_id() {
        return shoot_activity_id;
    }

    public String getCover_photo_key() {
        return cover_photo_key;
    }

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getAddress3_name() {
        return address3_name;
    }

    public String getAddress4() {
        return address4;
    }

    public String getDescription() {
        return description;
    }

    public String getShoot_task_id() {
        return shoot_task_id;
    }

    public String getTopics() {
        return topics;
    }

    public String getObject() {
        return object;
    }

    public String getPrize_description() {
        return prize_description;
    }

    public String getClaim() {
        return claim;
    }

    public List<Object> getPrizes() {
        return prizes;
    }
}
