// Stand-in for RxGalleryFinal, written for this project from the app's calls: with(ctx).image().multiple()/selected(..).maxSize(n).imageLoader(..).subscribe(..).openGallery().
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

/**
 * Lets the user pick images with the system picker (GalleryPickActivity) and delivers them as an
 * ImageMultipleResultEvent: the already selected beans first, then the new picks, at most maxSize
 * in all. Picking nothing delivers nothing.
 */
public class RxGalleryFinal {
    /** The request GalleryPickActivity is serving (one gallery is open at a time). */
    static RxGalleryFinal pending;

    private final Context context;
    boolean multiple;
    int maxSize = Integer.MAX_VALUE;
    final List<MediaBean> selected = new ArrayList<>();
    RxBusResultDisposable<ImageMultipleResultEvent> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    /** Already chosen images; they are kept in the result, and picking becomes multiple. */
    public RxGalleryFinal selected(List<MediaBean> list) {
        selected.clear();
        if (list != null) selected.addAll(list);
        multiple = true;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    /** Kept for the call shape; the system picker shows its own thumbnails. */
    public RxGalleryFinal imageLoader(ImageLoaderType type) {
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultDisposable<ImageMultipleResultEvent> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        pending = this;
        Intent intent = new Intent(context, GalleryPickActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Called by GalleryPickActivity on the main thread with the new picks. */
    void deliver(List<MediaBean> picked) {
        if (subscriber == null || subscriber.isDisposed() || picked.isEmpty()) return;
        List<MediaBean> result = new ArrayList<>(selected);
        for (MediaBean bean : picked) {
            if (result.size() >= Math.max(maxSize, 0)) break;
            if (!result.contains(bean)) result.add(bean);
        }
        subscriber.onNext(new ImageMultipleResultEvent(result));
    }
}
