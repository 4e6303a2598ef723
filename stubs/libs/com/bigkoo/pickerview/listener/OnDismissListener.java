// Stand-in for Android-PickerView's OnDismissListener, written for this project from the app's calls (setOnDismissListener { }).
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
