package com.calvonex.photo.model.response;

import java.util.List;

/**
 * The days of a month that have tasks, as date strings.
 */
public class TaskDaysResponse {

    private List<String> dateList;

    public List<String> getDateList() {
        return dateList;
    }
}
