package com.calvonex.photo.model.response;

import com.calvonex.photo.model.News;

import java.util.List;

/**
 * A page of notifications; count is the server total and read_count how many of them are read.
 */
public class NewsListResponse {

    private List<News> news;
    private int count;
    private int read_count;

    public List<News> getNews() {
        return news;
    }

    public int getCount() {
        return count;
    }

    public int getRead_count() {
        return read_count;
    }
}
