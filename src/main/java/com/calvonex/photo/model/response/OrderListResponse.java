package com.calvonex.photo.model.response;

import com.calvonex.photo.model.Order;

import java.util.List;

/**
 * A page of group or appointment orders; count is the server total.
 */
public class OrderListResponse {

    private List<Order> orders;
    private int count;

    public List<Order> getOrders() {
        return orders;
    }

    public int getCount() {
        return count;
    }
}
