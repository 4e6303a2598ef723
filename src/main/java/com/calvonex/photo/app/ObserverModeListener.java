package com.calvonex.photo.app;

import android.os.Bundle;

/**
 * Listener registered with PhotoApplication under a key: 273 user info changed, 513 phone upload
 * running, 514 camera upload running.
 */
public interface ObserverModeListener {
    void toUpate(Bundle bundle);
}
