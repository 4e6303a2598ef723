/*
 * UserInfoActivity shows the current user's profile and saves edits to it. onCreate fills the
 * fields from the cached user and collects the ids of its service areas. onClick opens the
 * gallery, the signature editor or the area picker, and onActivityResult folds each result back
 * into the views, mIconKey or mAreaIds. A picked image is read into memory and uploaded before its
 * key replaces mIconKey. save sends mIconKey, the field texts and mAreaIds, and closes the screen
 * only when the request succeeds.
 */
package com.calvonex.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvonex.photo.R;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.db.DBManager;
import com.calvonex.photo.model.Area;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 个人资料: avatar (picked from the gallery and uploaded to storage), nick name, signature (edited in
 * SignatureActivity), phone and service areas (chosen in WorkareaActivity). Saving sends them all
 * with updatePhotographerInfo, then refreshes the stored user, which tells the observers of 273.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult uses these three codes to tell the gallery, signature and area results
     * apart.
     */
    private static final int REQUEST_PHOTO = 0x101;
    private static final int REQUEST_SIGNATURE = 0x102;
    private static final int REQUEST_AREA = 0x103;

    private SimpleDraweeView mPhoto;
    private EditText mNickName;
    private TextView mSignature;
    private EditText mPhone;
    private TextView mArea;

    /**
     * Storage key of the avatar. It starts as the user's current key, changes only after an upload
     * succeeds, and save sends it.
     */
    private String mIconKey;
    /**
     * Ids of the chosen service areas. They are handed to WorkareaActivity and replaced by
     * whatever it returns.
     */
    private ArrayList<String> mAreaIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        mPhoto = findViewById(com.calvonex.photographer.R.id.photo);
        mNickName = findViewById(R.id.nick_name);
        mSignature = findViewById(R.id.signature);
        mPhone = findViewById(R.id.phone);
        mArea = findViewById(R.id.address);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.user_info);
        TextView save = findViewById(R.id.right_tv);
        save.setText(R.string.save);
        save.setVisibility(View.VISIBLE);
        // All five views share this activity as their listener, and onClick tells them apart by
        // id.
        for (int id : new int[]{R.id.titlebar_back, R.id.right_tv, com.calvonex.photographer.R.id.photo,
                R.id.signature_ll, R.id.area_ll}) {
            findViewById(id).setOnClickListener(this);
        }

        User user = AccountManager.getInstance(context).getCurrentUserInfo();
        mIconKey = user.getIcon_photo_key();
        mPhoto.setImageURI(ApiManager.getInstance().generateThumbnailUrl(mIconKey));
        mNickName.setText(user.getNick_name());
        mSignature.setText(user.getPersonality_signature());
        mPhone.setText(user.getMobile_number());
        // A user with no serve_areas leaves mAreaIds empty, so the area text keeps its layout
        // default.
        if (user.getServe_areas() != null) {
            for (Area area : user.getServe_areas()) {
                mAreaIds.add(area.getArea_id());
            }
        }
        // Only the first area is shown, as the parent name and area name joined with no separator:
        // parent "X" and area "Y" give "XY". With no parent only "Y" shows, and an area missing
        // from the database leaves the text unchanged.
        if (mAreaIds.size() > 0) {
            Area area = DBManager.getInstance(context).getAreaById(mAreaIds.get(0));
            Area parent = area == null ? null : DBManager.getInstance(context).getAreaById(area.getParent_area_id());
            if (area != null) {
                mArea.setText(parent == null ? area.getArea_name() : parent.getArea_name() + area.getArea_name());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_back) {
            finish();
        } else if (id == R.id.right_tv) {
            save();
        } else if (id == com.calvonex.photographer.R.id.photo) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
        } else if (id == R.id.signature_ll) {
            Intent intent = new Intent(this, SignatureActivity.class);
            // The current text is passed along so the editor opens with it.
            intent.putExtra("signature_old", mSignature.getText().toString());
            startActivityForResult(intent, REQUEST_SIGNATURE);
        } else if (id == R.id.area_ll) {
            Intent intent = new Intent(this, WorkareaActivity.class);
            // The current selection goes to the picker so it can start from it. The result later
            // replaces mAreaIds.
            intent.putStringArrayListExtra("area_list", mAreaIds);
            startActivityForResult(intent, REQUEST_AREA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one returning no Intent, changes nothing for any of the three
        // requests.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A gallery result without a content Uri is ignored.
        if (requestCode == REQUEST_PHOTO && data.getData() != null) {
            uploadPhoto(data);
        } else if (requestCode == REQUEST_SIGNATURE) {
            mSignature.setText(data.getStringExtra("signature_text"));
        } else if (requestCode == REQUEST_AREA) {
            ArrayList<String> list = data.getStringArrayListExtra("select_list");
            // A missing list becomes empty rather than null, so save always sends a list.
            mAreaIds = list == null ? new ArrayList<String>() : list;
            // The display text comes ready-made from the picker and is not rebuilt from the ids.
            mArea.setText(data.getCharSequenceExtra("workarea"));
        }
    }

    /** Uploads the picked image under its content hash and shows it once storage has it. */
    private void uploadPhoto(Intent data) {
        byte[] bytes;
        // Reads the whole image into memory in 8 KB chunks. Any exception while opening or reading
        // shows the failure toast and skips the upload, and try-with-resources closes the stream.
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
        // The dialog opens only after reading succeeds, so the early return never leaves it
        // showing.
        showWaitDialog();
        // The key is the Etag hash of the bytes, so the same image always maps to the same key.
        // The trailing null passes no upload options.
        new UploadManager(ApiManager.qiniuConfig()).put(bytes, Etag.data(bytes), ApiManager.getInstance().qiniuUploadToken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The dialog closes on every completion, whether or not the upload
                        // succeeded.
                        dismissWaitDialog();
                        if (info.isOK()) {
                            // On failure mIconKey keeps the previous key, so a later save sends
                            // the old avatar.
                            mIconKey = key;
                            mPhoto.setImageURI(ApiManager.getInstance().generateThumbnailUrl(key));
                        } else {
                            showToast(R.string.upload_photo_fail);
                        }
                    }
                }, null);
    }

    /**
     * Nick name and phone are trimmed; the signature is sent as entered.
     */
    private void save() {
        showWaitDialog();
        ApiManager.getInstance().updatePhotographerInfo(mIconKey, mNickName.getText().toString().trim(),
                mSignature.getText().toString(), mPhone.getText().toString().trim(), mAreaIds, new HttpCallback<Object>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closing the wait dialog here, rather than in the two outcome methods,
                        // keeps it in one place.
                        dismissWaitDialog();
                    }

                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        super.onResponse(call, response);
                        showToast(R.string.save_success);
                        // Saves the refreshed user and notifies 273 (home and me redraw).
                        AccountManager.getInstance(context).getUserInfo();
                        // Only a successful response closes the screen. On failure the user stays
                        // on it with the edits intact and can save again.
                        finish();
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        super.onFailure(call, t);
                        showToast(R.string.save_fail);
                    }
                });
    }
}
