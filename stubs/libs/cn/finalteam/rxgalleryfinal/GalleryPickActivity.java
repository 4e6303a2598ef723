// Stand-in for RxGalleryFinal's gallery screen, written for this project from the app's calls: it opens the system image picker and hands the picks back to RxGalleryFinal.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

/**
 * Starts ACTION_GET_CONTENT for images (EXTRA_ALLOW_MULTIPLE when multiple), turns each returned
 * Uri into a readable file path (the media store's file when readable, else a copy in the cache
 * directory, named by its display name), and finishes. Needs a manifest entry; a translucent
 * theme keeps it invisible.
 */
public class GalleryPickActivity extends Activity {
    private static final int REQUEST_PICK = 0x6A11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxGalleryFinal request = RxGalleryFinal.pending;
        if (request == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, request.multiple);
            try {
                startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK);
            } catch (Exception e) {
                Log.e("RxGalleryFinal", "no image picker", e);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        final RxGalleryFinal request = RxGalleryFinal.pending;
        RxGalleryFinal.pending = null;
        if (resultCode != RESULT_OK || data == null || request == null) {
            finish();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (!request.multiple && uris.size() > 1) uris.subList(1, uris.size()).clear();
        final ContentResolver resolver = getContentResolver();
        final File cacheDir = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "rxgallery");
        final Handler main = new Handler(Looper.getMainLooper());
        finish();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaBean> picked = new ArrayList<>();
                for (Uri uri : uris) {
                    try {
                        picked.add(toBean(resolver, uri, cacheDir));
                    } catch (IOException e) {
                        Log.e("RxGalleryFinal", "cannot read " + uri, e);
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliver(picked);
                    }
                });
            }
        }, "rxgallery").start();
    }

    private static MediaBean toBean(ContentResolver resolver, Uri uri, File cacheDir) throws IOException {
        String name = null;
        String dataPath = null;
        if ("file".equals(uri.getScheme())) {
            dataPath = uri.getPath();
        } else {
            try (Cursor c = resolver.query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int nameIndex = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex >= 0) name = c.getString(nameIndex);
                    int dataIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex >= 0) dataPath = c.getString(dataIndex);
                }
            } catch (RuntimeException ignored) {
                // Some providers reject unknown columns; fall back to copying.
            }
        }
        File file = dataPath != null ? new File(dataPath) : null;
        if (file == null || !file.canRead()) {
            if (name == null || name.isEmpty()) name = "image_" + System.currentTimeMillis() + ".jpg";
            if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) throw new IOException("Cannot create " + cacheDir);
            file = new File(cacheDir, System.currentTimeMillis() + "_" + name.replaceAll("[\\\\/:*?\"<>|]", "_"));
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                if (in == null) throw new IOException("Cannot open " + uri);
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
        }
        if (name == null || name.isEmpty()) name = file.getName();
        MediaBean bean = new MediaBean();
        bean.setOriginalPath(file.getAbsolutePath());
        bean.setThumbnailSmallPath(file.getAbsolutePath());
        bean.setTitle(name);
        bean.setLength(file.length());
        return bean;
    }
}
