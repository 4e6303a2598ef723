/*
 * Base Retrofit callback that wraps each request in two hooks. onStart runs on construction, and
 * onFinish runs on any response, whatever its HTTP status, or on failure. Overrides of onResponse
 * or onFailure must call super to keep onFinish.
 */
package com.calvonex.photo.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpCallback<T> implements Callback<T> {

    public void onStart() {

    }

    /**
     * onStart runs inside this constructor, before a subclass's field initializers and constructor
     * body, so an override still sees those fields unset.
     */
    public HttpCallback() {
        onStart();
    }


    public void onFinish() {

    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onFinish();

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFinish();
    }
}
