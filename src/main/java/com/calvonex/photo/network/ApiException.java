package com.calvonex.photo.network;

import java.io.IOException;

/**
 * A reply that is not a success: a non-zero "code" in the backend's envelope, or an HTTP error
 * status. An IOException, so OkHttp and Retrofit deliver it to Callback.onFailure and Rx onError
 * from both the interceptor and the converter.
 */
public class ApiException extends IOException {
    private final int code;
    private final String displayMessage;

    public ApiException(int code, String displayMessage) {
        super(code + ": " + displayMessage);
        this.code = code;
        this.displayMessage = displayMessage == null ? "" : displayMessage;
    }

    public int getCode() {
        return code;
    }

    /** The server's message, meant for the user; "" when the server gave none. */
    public String getDisplayMessage() {
        return displayMessage;
    }
}
