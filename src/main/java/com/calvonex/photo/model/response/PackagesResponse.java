package com.calvonex.photo.model.response;

import com.calvonex.photo.model.Series;

import java.util.List;

/**
 * A page of series (packages); count is the server total.
 */
public class PackagesResponse {

    private List<Series> packages;
    private int count;

    public List<Series> getPackages() {
        return packages;
    }

    public int getCount() {
        return count;
    }
}
