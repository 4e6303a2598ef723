/*
 * Starts Fresco, publishes the application context in a static field and keeps a keyed registry of
 * ObserverModeListener lists. Screens register and unregister under an int key, and any caller can
 * notify a key with a Bundle. Changes to the registry are synchronized; notification copies the
 * list under the lock and calls the listeners after releasing it.
 */
package com.calvonex.photo.app;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: initializes Fresco, holds the application context and keeps the observers that
 * screens register under a key to hear of changes made elsewhere.
 */
public class PhotoApplication extends Application {
    public static Context context;

    private final SparseArray<List<ObserverModeListener>> observers = new SparseArray<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so it is null for any code that runs before onCreate.
        context = getApplicationContext();
        Fresco.initialize(this);
    }

    /**
     * There is no duplicate check: registering the same listener twice makes it be called twice
     * per notification.
     */
    public synchronized void registerObserver(int key, ObserverModeListener listener) {
        List<ObserverModeListener> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(key, list);
        }
        list.add(listener);
    }

    public synchronized void unRegisterObserver(int key, ObserverModeListener listener) {
        List<ObserverModeListener> list = observers.get(key);
        if (list != null) {
            // List.remove drops only the first occurrence, and an emptied list stays in the array.
            list.remove(listener);
        }
    }

    public void notifyObserver(int key, Bundle bundle) {
        List<ObserverModeListener> list;
        synchronized (this) {
            // A copy is made under the lock, so listeners that register or unregister during the
            // callbacks do not modify the list being iterated. A key with no list gives an empty
            // copy.
            list = observers.get(key) == null ? new ArrayList<ObserverModeListener>() : new ArrayList<>(observers.get(key));
        }
        // Listeners run on the calling thread, outside the lock, so a slow listener does not block
        // registration.
        for (ObserverModeListener listener : list) {
            listener.toUpate(bundle);
        }
    }
}
