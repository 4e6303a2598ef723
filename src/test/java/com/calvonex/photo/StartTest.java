/*
 * Drives the app from its launcher entry. launch builds the splash screen, then idles the main
 * looper until the splash asks for its next screen, without starting that screen. The sign-in test
 * then checks that screen and the side effects of first start.
 */
package com.calvonex.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvonex.photo.activity.LoginActivity;
import com.calvonex.photo.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher activity as Android does and follows it while it runs. */
    public static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Polls in 100 ms looper steps and fails at TestServer.await's 15-second limit if nothing
        // is started.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return splash;
    }

    @Test
    public void freshInstallCopiesTheDatabaseAndReachesSignIn() {
        Activity splash = launch();
        // First start leaves a database file named calvonex.
        assertTrue(splash.getDatabasePath("calvonex").exists());
        assertTrue(splash.isFinishing());
        TestServer.next(splash, LoginActivity.class);
    }
}
