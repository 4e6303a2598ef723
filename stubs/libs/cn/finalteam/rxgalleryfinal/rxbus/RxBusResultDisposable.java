// Stand-in for RxGalleryFinal's RxBusResultDisposable, written for this project from the app's calls (subclassed with onEvent(T)).
package cn.finalteam.rxgalleryfinal.rxbus;

import android.util.Log;

import io.reactivex.observers.DisposableObserver;

/** Receives the gallery's result event on the main thread. */
public abstract class RxBusResultDisposable<T> extends DisposableObserver<T> {

    public RxBusResultDisposable() {
    }

    protected abstract void onEvent(T t) throws Exception;

    @Override
    public final void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("RxGalleryFinal", "onEvent failed", e);
    }

    @Override
    public void onComplete() {
    }
}
