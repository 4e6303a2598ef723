/*
 * Holds the signed-in User as a lazily loaded singleton backed by the local user table.
 * getCurrentUserInfo reads the table the first time; saveUserInfo writes both the memory copy and
 * the table; logout deletes the row and clears memory. getUserInfo fetches a fresh profile, keeps
 * the local token and auto-login flag, saves it, and then notifies key 273 on PhotoApplication.
 * The methods that touch mUser are synchronized on the single instance.
 */
package com.calvonex.photo.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The signed-in user: kept in memory (with the fields the local table lacks) and in the User table
 * for auto-login.
 */
public class AccountManager {
    private static AccountManager mInstance;

    private final Context mContext;
    private User mUser;

    private AccountManager(Context context) {
        // Only the application context is kept, so the long-lived singleton never holds on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AccountManager(context);
        }
        return mInstance;
    }

    /**
     * Lazy load: while mUser stays null, for example after logout, each call queries the table
     * again.
     */
    public synchronized User getCurrentUserInfo() {
        if (mUser == null) {
            mUser = DBManager.getInstance(mContext).getAutoLoginUser();
        }
        return mUser;
    }

    /**
     * Refreshes the stored user from the server and tells the observers of 273.
     */
    public void getUserInfo() {
        ApiManager.getInstance().getUserInfo(new HttpCallback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                super.onResponse(call, response);
                User current = getCurrentUserInfo();
                User user = response.body();
                // Nothing is saved if the reply has no body or if no user is signed in, for
                // instance after a logout that happened while the request was in flight.
                if (user == null || current == null) {
                    return;
                }
                // The server reply may omit the token, so the stored one is kept and later
                // requests stay authenticated.
                if (TextUtils.isEmpty(user.getToken())) {
                    user.setToken(current.getToken());
                }
                // The auto-login flag exists only locally, so it is copied over; otherwise saving
                // would overwrite it.
                user.setAuto_login(current.getAuto_login());
                saveUserInfo(user);
                // The static context is null before PhotoApplication.onCreate, and instanceof
                // fails on null, so no notification is sent then.
                if (PhotoApplication.context instanceof PhotoApplication) {
                    ((PhotoApplication) PhotoApplication.context).notifyObserver(273, new Bundle());
                }
            }
        });
    }

    public synchronized void saveUserInfo(User user) {
        mUser = user;
        DBManager.getInstance(mContext).saveUser(user);
    }

    /**
     * True when the profile has what orders and tasks need: a nick name, a phone and a service area.
     */
    public boolean isPerfectInfo() {
        User user = getCurrentUserInfo();
        // A missing user gives false. All three must be present: for example, a nick name and a
        // phone with an empty serve_areas list still give false.
        return user != null && !TextUtils.isEmpty(user.getNick_name()) && !TextUtils.isEmpty(user.getMobile_number())
                && user.getServe_areas() != null && !user.getServe_areas().isEmpty();
    }

    public synchronized void logout() {
        User user = getCurrentUserInfo();
        if (user != null) {
            // The row is deleted by sys_user_id before the memory copy is cleared; with no user
            // there is nothing to delete.
            DBManager.getInstance(mContext).deleteUser(user.getSys_user_id());
        }
        mUser = null;
    }
}
