package com.calvonex.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server on the settings' port, waiting on the main looper, a signed-in user. */
public final class TestServer {
    public static final StubServer SERVER = StubServer.start(18080);

    private TestServer() {
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the phone on the server with the code it issued and signs in through the app. */
    public static User signIn(String phone, String password) throws Exception {
        post("sendSMSVerificationCode", "mobile=" + phone + "&type=PHOTOGRAPHER_REGISTER");
        post("register", "username=" + phone + "&password=" + password + "&verificationCode=" + SERVER.lastSmsCode(phone));
        User[] user = new User[1];
        ApiManager.getInstance().login(phone, password, new com.calvonex.photo.network.HttpCallback<User>() {
            @Override
            public void onResponse(retrofit2.Call<User> call, retrofit2.Response<User> response) {
                user[0] = response.body();
            }
        });
        await(() -> user[0] != null);
        user[0].setAuto_login(1);
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user[0]);
        return user[0];
    }

    /** Form post to the stand-in's mine/ routes, as a second party (not the app) would. */
    public static void post(String route, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "/api/photographer/mine/" + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }

    /** Starts the activity that the given one asked for, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
