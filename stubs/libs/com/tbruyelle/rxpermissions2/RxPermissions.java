// Stand-in for RxPermissions (rxpermissions2), written for this project from the app's calls: new RxPermissions(activity).request(perms...).subscribe { granted -> }.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Asks the system for permissions and emits one Boolean: true only if all of them are granted.
 * Already-granted permissions (or API < 23) give true at once; otherwise the request goes through
 * a headless fragment whose onRequestPermissionsResult emits the answer. Subscribe on the main thread.
 */
public class RxPermissions {
    static final String TAG = "RxPermissionsStandIn";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (allGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                RxPermissionsFragment fragment = fragment();
                if (fragment != null) {
                    fragment.request(permissions, emitter);
                } else {
                    // No fragment host: ask anyway, and report the current state.
                    ActivityCompat.requestPermissions(activity, permissions, RxPermissionsFragment.REQUEST_BASE);
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private RxPermissionsFragment fragment() {
        if (!(activity instanceof FragmentActivity)) return null;
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fm.isDestroyed()) return null;
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
