/*
 * A feedback screen that takes a trimmed text message and any number of photos, picked one at a
 * time from the gallery. Each picked image is read whole into memory and uploaded at once. Only
 * the key of each successful upload is kept in mPhotoKeys, and the count label shows how many
 * there are. Commit sends the message with the keys collected so far, reading mPhotoKeys as it
 * stands at that moment. The screen closes only when the server answers.
 */
package com.calvonex.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 意见反馈: a message and optional photos (each picked from the gallery and uploaded to storage),
 * sent with feedbackMessage. Replies come back as messages (FeedbackListActivity).
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the gallery pick, so onActivityResult handles only that result.
     */
    private static final int REQUEST_PHOTO = 0x101;

    private EditText mMessage;
    private TextView mPhotoCount;
    /**
     * Storage keys of the uploaded photos, in upload order. The list only grows. The key is the
     * content hash, so picking the same image twice adds the same key twice if both uploads
     * succeed.
     */
    private List<String> mPhotoKeys = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mMessage = findViewById(R.id.feedback_edit);
        mPhotoCount = findViewById(R.id.feedback_photo_count);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.feedback);
        // The back button, the add-photo button and the commit button all go to onClick, which
        // tells them apart by id.
        for (int id : new int[]{R.id.titlebar_back, R.id.feedback_add_photo, R.id.commit}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_back) {
            finish();
        } else if (id == R.id.feedback_add_photo) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
        } else if (id == R.id.commit) {
            commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no image URI, is ignored.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPhoto(data);
        }
    }

    private void uploadPhoto(Intent data) {
        byte[] bytes;
        // Reads the whole image in 8 KB chunks, and try-with-resources closes the stream. Any
        // failure, including a null stream that fails on read, shows the fail toast before the
        // wait dialog appears.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            bytes = out.toByteArray();
        } catch (Exception e) {
            showToast(R.string.upload_photo_fail);
            return;
        }
        showWaitDialog();
        // Etag.data(bytes) is the content hash and serves as the storage key. The token comes from
        // ApiManager, and the trailing null passes no upload options.
        new UploadManager(ApiManager.qiniuConfig()).put(bytes, Etag.data(bytes), ApiManager.getInstance().qiniuUploadToken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The wait dialog is dismissed on both outcomes before the result is
                        // checked.
                        dismissWaitDialog();
                        if (info.isOK()) {
                            mPhotoKeys.add(key);
                            // For example, after the third successful upload the label is
                            // formatted with the count 3.
                            mPhotoCount.setText(getString(R.string.feedback_photo_count, mPhotoKeys.size()));
                        } else {
                            showToast(R.string.upload_photo_fail);
                        }
                    }
                }, null);
    }

    private void commit() {
        String message = mMessage.getText().toString().trim();
        // The message is trimmed first, so one made only of spaces counts as empty and nothing is
        // sent.
        if (TextUtils.isEmpty(message)) {
            showToast(R.string.feedback_empty_input);
            return;
        }
        showWaitDialog();
        ApiManager.getInstance().feedbackMessage(message, mPhotoKeys, new HttpCallback<Object>() {
            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                showToast(R.string.feedback_success);
                // The screen closes only on a response. On failure the user stays on the screen
                // with the message and keys intact.
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
                showToast(R.string.feedback_fail);
            }
        });
    }
}
