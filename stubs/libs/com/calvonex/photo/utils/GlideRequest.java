// Stand-in for Glide's generated GlideRequest, written for this project from the app's calls (transforms, listener, into).
package com.calvonex.photo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One image load: decodes the model off the main thread (BitmapFactory, sampled down to the target
 * size), applies the transformations in order, and hands the result to the listener and the target
 * on the main thread. A later into() on the same view supersedes a pending one.
 */
public class GlideRequest<T> {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Object, GlideRequest<?>> CURRENT = new WeakHashMap<>();
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static OkHttpClient httpClient;

    private final Context context;
    private final Object model;
    private Transformation<Bitmap>[] transformations;
    private RequestListener<T> listener;
    private volatile boolean cancelled;

    GlideRequest(Context context, Object model) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.model = model;
    }

    @SafeVarargs
    public final GlideRequest<T> transforms(Transformation<Bitmap>... transformations) {
        this.transformations = transformations;
        return this;
    }

    public GlideRequest<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** Loads into the view (through setImageDrawable, so PhotoView's attacher updates). */
    @SuppressWarnings("unchecked")
    public Target<T> into(final ImageView view) {
        Target<T> target = (Target<T>) new ImageViewTarget(view);
        start(view, target, view);
        return target;
    }

    public Target<T> into(Target<T> target) {
        start(target, target, null);
        return target;
    }

    private void start(final Object key, final Target<T> target, final ImageView view) {
        GlideRequest<?> previous = CURRENT.put(key, this);
        if (previous != null) previous.cancelled = true;
        if (model == null) {
            fail(key, target, new GlideException("Received null model"));
            return;
        }
        if (view != null && (view.getWidth() <= 0 || view.getHeight() <= 0)) {
            // Not laid out yet: read the size after the next layout pass.
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) submit(key, target, view.getWidth(), view.getHeight());
                }
            });
        } else {
            submit(key, target, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
        }
    }

    private void submit(final Object key, final Target<T> target, final int width, final int height) {
        final String cacheKey = model instanceof String ? cacheKey(width, height) : null;
        Bitmap cached = cacheKey != null ? MEMORY.get(cacheKey) : null;
        if (cached != null) {
            succeed(key, target, cached, DataSource.MEMORY_CACHE);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) return;
                try {
                    Bitmap bitmap;
                    DataSource source;
                    if (model instanceof Bitmap) {
                        bitmap = (Bitmap) model;
                        source = DataSource.MEMORY_CACHE;
                    } else {
                        String s = (String) model;
                        source = s.startsWith("http://") || s.startsWith("https://") ? DataSource.REMOTE : DataSource.LOCAL;
                        bitmap = decode(s, width, height);
                    }
                    if (transformations != null) {
                        for (Transformation<Bitmap> t : transformations) {
                            if (cancelled) return;
                            bitmap = t.transform(bitmap, width, height);
                        }
                    }
                    if (cacheKey != null) MEMORY.put(cacheKey, bitmap);
                    final Bitmap result = bitmap;
                    final DataSource dataSource = source;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            succeed(key, target, result, dataSource);
                        }
                    });
                } catch (final Throwable e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            fail(key, target, new GlideException("Failed to load " + model, e));
                        }
                    });
                }
            }
        });
    }

    private String cacheKey(int width, int height) {
        StringBuilder sb = new StringBuilder(String.valueOf(model)).append('|').append(width).append('x').append(height);
        if (transformations != null) {
            for (Transformation<Bitmap> t : transformations) sb.append('|').append(t.getCacheKey());
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private void succeed(Object key, Target<T> target, Bitmap bitmap, DataSource dataSource) {
        if (cancelled) return;
        if (CURRENT.get(key) == this) CURRENT.remove(key);
        T drawable = (T) new BitmapDrawable(context.getResources(), bitmap);
        if (listener == null || !listener.onResourceReady(drawable, model, target, dataSource, true)) {
            target.onResourceReady(drawable);
        }
    }

    private void fail(Object key, Target<T> target, GlideException e) {
        if (cancelled) return;
        if (CURRENT.get(key) == this) CURRENT.remove(key);
        if (listener == null || !listener.onLoadFailed(e, model, target, true)) {
            target.onLoadFailed(null);
        }
    }

    // ---- decoding (worker thread) ----

    private Bitmap decode(String s, int width, int height) throws IOException {
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = Math.max(dm.widthPixels, 1);
            height = Math.max(dm.heightPixels, 1);
        }
        if (s.startsWith("http://") || s.startsWith("https://")) {
            return decodeBytes(download(s), width, height);
        }
        if (s.startsWith("content://") || s.startsWith("android.resource://")) {
            ContentResolver resolver = context.getContentResolver();
            InputStream in = resolver.openInputStream(Uri.parse(s));
            if (in == null) throw new IOException("Cannot open " + s);
            try {
                return decodeBytes(readAll(in), width, height);
            } finally {
                in.close();
            }
        }
        String path = s.startsWith("file://") ? Uri.parse(s).getPath() : s;
        if (path == null || !new File(path).isFile()) throw new IOException("No file " + s);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) throw new IOException("Cannot decode " + path);
        return rotateByExif(path, bitmap);
    }

    private static Bitmap decodeBytes(byte[] data, int width, int height) throws IOException {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap == null) throw new IOException("Cannot decode image data");
        return bitmap;
    }

    private static int sampleSize(int srcW, int srcH, int reqW, int reqH) {
        int sample = 1;
        if (srcW <= 0 || srcH <= 0) return sample;
        while (srcW / (sample * 2) >= reqW && srcH / (sample * 2) >= reqH) sample *= 2;
        return sample;
    }

    private static Bitmap rotateByExif(String path, Bitmap bitmap) {
        int degrees = 0;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
            else if (o == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
            else if (o == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        } catch (IOException ignored) {
        }
        if (degrees == 0) return bitmap;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private static byte[] download(String url) throws IOException {
        try (Response response = client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Shows the result in an ImageView; a failure clears it. */
    private static final class ImageViewTarget implements Target<Drawable> {
        private final ImageView view;

        ImageViewTarget(ImageView view) {
            this.view = view;
        }

        @Override
        public void onResourceReady(Drawable resource) {
            view.setImageDrawable(resource);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            view.setImageDrawable(errorDrawable);
        }
    }
}
