package com.calvonex.photo.app;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * The app under test: the real application, started after the singletons of the previous test
 * (which hold that test's context, database and folders) and ButterKnife's click debounce are reset.
 */
public class TestPhotoApplication extends PhotoApplication {

    @Override
    public void onCreate() {
        set("com.calvonex.photo.app.AccountManager", "mInstance", null);
        set("com.calvonex.photo.db.DBManager", "mInstance", null);
        set("com.calvonex.photographer.ptp.PtpService$Singleton", "instance", null);
        set("butterknife.internal.DebouncingOnClickListener", "enabled", true);
        set("android.support.v4.content.FileProvider", "sCache", new HashMap<>());
        super.onCreate();
    }

    private static void set(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
