// Stand-in for RxPermissions' headless fragment, written for this project from the app's calls (it carries RxPermissions.request's system dialog).
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import io.reactivex.ObservableEmitter;

/** Headless fragment: requests permissions and emits whether all were granted. */
public class RxPermissionsFragment extends Fragment {
    static final int REQUEST_BASE = 0x4200;

    private final SparseArray<ObservableEmitter<Boolean>> pending = new SparseArray<>();
    private int nextCode = REQUEST_BASE;

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
        int code = nextCode;
        nextCode = nextCode >= REQUEST_BASE + 0xff ? REQUEST_BASE : nextCode + 1;
        pending.put(code, emitter);
        requestPermissions(permissions, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ObservableEmitter<Boolean> emitter = pending.get(requestCode);
        if (emitter == null) return;
        pending.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        emitter.onNext(granted);
        emitter.onComplete();
    }
}
