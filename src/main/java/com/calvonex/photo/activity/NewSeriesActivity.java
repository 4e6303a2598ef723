/*
 * Edits or creates one photo package (a "series") in a form with a grid of up to twelve pictures,
 * then sends the form and the keys of the uploaded pictures to the server through ApiManager. When
 * a package id arrives in the intent, loadData fills the form and the picture list from the
 * server; otherwise the form starts from an empty Series. Picked pictures are uploaded one at a
 * time: picFileByLuban picks the next waiting picture, Luban compresses it, and uploadImage sends
 * it to Qiniu on a worker thread and then returns to the UI thread to pick the next one.
 * mPhotoList, the status of each Picture and mUploadIndex are the shared state that ties the grid
 * clicks, the upload chain, updateSaveButton and save together.
 */
package com.calvonex.photo.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

import com.bigkoo.pickerview.OptionsPickerView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;
import com.qiniu.util.Auth;
import com.calvonex.photo.R;
import com.calvonex.photo.adapter.BaseAdapter;
import com.calvonex.photo.adapter.NewSeriesAdapter;
import com.calvonex.photo.model.Photo;
import com.calvonex.photo.model.Picture;
import com.calvonex.photo.model.Series;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.InputUtil;
import com.calvonex.photo.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class NewSeriesActivity extends BaseActivity implements BaseAdapter.OnItemViewClickListener {
    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;

    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(com.calvonex.photographer.R.id.save)
    TextView mSaveView;

    @BindView(com.calvonex.photographer.R.id.delete)
    TextView delete;

    @BindView(R.id.name)
    EditText mName;

    @BindView(R.id.piece_count)
    EditText mPieceCount;

    @BindView(R.id.shoot_duration)
    EditText mShootDuration;

    @BindView(R.id.series_category)
    TextView mSeriesCategory;

    @BindView(R.id.truing_count)
    EditText mTruingCount;

    @BindView(R.id.remark)
    EditText mRemark;

    @BindView(R.id.makeup)
    ImageView makeup;

    @BindView(R.id.clothing)
    ImageView clothing;

    private String mImagePath;

    private NewSeriesAdapter mAdpter;

    /**
     * Shared with the adapter through setData, so the code changes this list in place and then
     * notifies the adapter. Picture status values used here: -1 failed, 0 uploaded, 1 waiting, 2
     * uploading.
     */
    private List<Picture> mPhotoList = new ArrayList<>();

    private Series mSeries;

    /**
     * -1 means no upload is running, an index of 0 or more is the picture being uploaded, and -2
     * means that picture was deleted while its upload was still running.
     */
    private int mUploadIndex = -1;

    private OptionsPickerView mCategoryOptionPicker;
    /**
     * Parallel arrays: the same index picks a category's key, stored in the Series, and its name,
     * shown to the user.
     */
    private String[] categoryKeys;
    private String[] categoryNames;

    /**
     * Null or empty when a new package is being created; this choice sets the title, shows the
     * delete button and decides whether loadData runs.
     */
    private String mPackageId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView, which chooses the title and the delete button's visibility from
        // it.
        mPackageId = getIntent().getStringExtra("package_id");

        categoryKeys = getResources().getStringArray(R.array.category_keys);
        categoryNames = getResources().getStringArray(R.array.category_names);

        setContentView(R.layout.activity_new_series);
        // Created before initView so the text watchers always have a Series to write to; loadData
        // later replaces it with the server's copy.
        mSeries = new Series();
        initView();
        if (!TextUtils.isEmpty(mPackageId))
            loadData();
    }

    private void initView() {
        // 标题栏
        mBackButton.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mPackageId)) {
            mTitleTextView.setText(R.string.new_series);
        } else {
            mTitleTextView.setText(R.string.edit_series);
            delete.setVisibility(View.VISIBLE);
        }

        // Four pictures per row. NewSeriesAdapter gets the position of the clicked cell, and
        // position equal to mPhotoList.size() is taken as the add cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mAdpter = new NewSeriesAdapter(context);
        mAdpter.setOnItemViewClickListener(this);
        mRecyclerView.setAdapter(mAdpter);
        mAdpter.setData(mPhotoList);

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field is ignored, so mSeries keeps the last non-empty value until
                // save reads every field again.
                if (s.length() > 0){
                    mSeries.setName(s.toString());
                    updateSaveButton();
                }
            }
        });

        mPieceCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    // Integer.valueOf throws NumberFormatException if the text is not a whole
                    // number.
                    mSeries.setOrigin_photo_count(Integer.valueOf(s.toString()));
                    updateSaveButton();
                }
            }
        });

        mShootDuration.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    mSeries.setDuration(Integer.valueOf(s.toString()));
                    updateSaveButton();
                }
            }
        });
    }

    private void updateView() {
        mName.setText(mSeries.getName());
        // Appending "" turns the int into a String; setText also fires the text watchers, which
        // write the same values back into mSeries.
        mPieceCount.setText(mSeries.getOrigin_photo_count() + "");
        mTruingCount.setText(mSeries.getRefine_photo_count() + "");
        mShootDuration.setText(mSeries.getDuration() + "");
        mRemark.setText(mSeries.getRemarks());
        // If the stored category matches no key, the category label keeps its current text.
        for (int i = 0; i < categoryKeys.length; i++) {
            if (categoryKeys[i].equals(mSeries.getCategory())) {
                mSeriesCategory.setText(categoryNames[i]);
                break;
            }
        }
        if (mSeries.getIs_need_makeup() == 0)
            makeup.setImageResource(R.drawable.off_icon);
        else
            makeup.setImageResource(R.drawable.on_icon);
        if (mSeries.getIs_need_clothing() == 0)
            clothing.setImageResource(R.drawable.off_icon);
        else
            clothing.setImageResource(R.drawable.on_icon);
        // The list already holds the server's photos added in loadData; setData binds it again so
        // the grid shows them.
        mAdpter.setData(mPhotoList);
        updateSaveButton();
    }

    @OnClick(com.calvonex.photographer.R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    @OnClick({R.id.series_category_ll
            , R.id.makeup
            , R.id.clothing
            , com.calvonex.photographer.R.id.save
            , com.calvonex.photographer.R.id.delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case com.calvonex.photographer.R.id.save:
                save();
                break;
            case com.calvonex.photographer.R.id.delete:
                showDeleteDialog();
                break;
            case R.id.series_category_ll:
                // Hiding the keyboard keeps it from covering the picker.
                InputUtil.hideSoftInput(context, view);
                showCategoryOptionPicker();
                break;

            // need_clothing & need_makeup
            case R.id.clothing:
                InputUtil.hideSoftInput(context, view);
                // The two flags are stored as 0 or 1; any value other than 0 reads as on and is
                // switched to 0.
                if (mSeries.getIs_need_clothing() == 0){
                    mSeries.setIs_need_clothing(1);
                    clothing.setImageResource(R.drawable.on_icon);
                }
                else{
                    mSeries.setIs_need_clothing(0);
                    clothing.setImageResource(R.drawable.off_icon);
                }
                break;

            case R.id.makeup:
                InputUtil.hideSoftInput(context, view);
                if (mSeries.getIs_need_makeup() == 0){
                    mSeries.setIs_need_makeup(1);
                    makeup.setImageResource(R.drawable.on_icon);
                } else {
                    mSeries.setIs_need_makeup(0);
                    makeup.setImageResource(R.drawable.off_icon);
                }
                break;
        }
    }

    @Override
    public void onItemViewClick(View view, int position) {
        // The delete button inside a cell was tapped, not the cell itself.
        if (view.getId() == com.calvonex.photographer.R.id.delete) {
            mPhotoList.remove(position);
            // The upload in flight follows its picture; once that picture is gone (-2) its result is dropped.
            if (position < mUploadIndex) mUploadIndex--;
            else if (position == mUploadIndex) mUploadIndex = -2;
            mAdpter.notifyDataSetChanged();
        } else if (position == mPhotoList.size()) {
            showGallery();
        } else {
            Picture model = mPhotoList.get(position);
            // Only a failed picture reacts to a tap: it is queued again as waiting, and the chain
            // starts if idle. When mUploadIndex is -2, the running callback calls picFileByLuban
            // itself and will pick this picture up.
            if (model.getStatus() == -1) {
                mPhotoList.get(position).setStatus(1);
                mAdpter.notifyItemChanged(position);
                if (mUploadIndex == -1)
                    picFileByLuban();
            }
        }
    }

    private void loadData() {
        ApiManager.getInstance().queryPackageById(new HttpCallback<Series>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<Series> call, Response<Series> response) {
                super.onResponse(call, response);
                // An empty body leaves the empty form as it is.
                if (response.body() == null) return;
                mSeries = response.body();
                List<Photo> photoList = mSeries.getPhotos();
                if (photoList != null) {
                    for (Photo photo : photoList) {
                        // Server photos carry only a key and a thumbnail URL; they are not sent
                        // through the upload chain.
                        mPhotoList.add(new Picture(photo.getPhoto_key()
                                , ApiManager.getInstance().generateThumbnailUrl(photo.getPhoto_key())));
                    }
                }
                updateView();
            }

            @Override
            public void onFailure(Call<Series> call, Throwable t) {
                super.onFailure(call, t);
            }
        }, mPackageId);
    }

    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("您确定要删除该套系吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        delete();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
        // getButton is called after show() because AlertDialog creates its buttons only when
        // shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.titlebar_right_text));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.title_color));

    }

    private void delete() {
        ApiManager.getInstance().deletePackage(new HttpCallback<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                // RESULT_OK tells the calling screen that the package changed.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtil.showToast(context, "删除失败");
            }
        }, mSeries.getPackage_id());
    }

    /**
     * 保存
     */
    private void save() {
        // Every field is read again here because the text watchers skip empty text; an empty
        // number field counts as 0.
        mSeries.setName(mName.getText().toString());
        String pieceCountStr = mPieceCount.getText().toString();
        if (TextUtils.isEmpty(pieceCountStr)) {
            pieceCountStr = "0";
        }
        mSeries.setOrigin_photo_count(Integer.valueOf(pieceCountStr));
        String truingCountStr = mTruingCount.getText().toString();
        if (TextUtils.isEmpty(truingCountStr)) {
            truingCountStr = "0";
        }
        mSeries.setRefine_photo_count(Integer.valueOf(truingCountStr));
        String shootDurationStr = mShootDuration.getText().toString();
        if (TextUtils.isEmpty(shootDurationStr)) {
            shootDurationStr = "0";
        }
        mSeries.setDuration(Integer.valueOf(shootDurationStr));
        mSeries.setRemarks(mRemark.getText().toString());
        if (TextUtils.isEmpty(mSeries.getName())) {
            ToastUtil.showToast(context, "名字不能为空");
            return;
        }
        if (mPhotoList.size() == 0) {
            ToastUtil.showToast(context, "请添加图片");
            return;
        }
        // Any picture not yet uploaded (waiting, uploading or failed) blocks saving, since only
        // uploaded pictures have a server key.
        for (Picture photo : mPhotoList) {
            if (photo.getStatus() != 0) {
                ToastUtil.showToast(context, "请确认图片是否上传");
                return;
            }
        }
        if (TextUtils.isEmpty(mSeries.getCategory())) {
            ToastUtil.showToast(context, "请选择套系分类");
            return;
        }
        if (mSeries.getOrigin_photo_count() <= 0) {
            ToastUtil.showToast(context, "请填写出片数");
            return;
        }
        // Example: 20 photos delivered with 25 retouched is refused; 20 and 20 is allowed.
        if (mSeries.getRefine_photo_count() > mSeries.getOrigin_photo_count()) {
            ToastUtil.showToast(context, "精修片不能多于出片数");
            return;
        }
        // Only 0 is refused here, so a negative duration passes this check.
        if (mSeries.getDuration() == 0) {
            ToastUtil.showToast(context, "请填写时长");
            return;
        }

        // Existing photos send the key they were loaded with; new ones send the hash key set in
        // uploadImage.
        List<String> photos = new ArrayList<>();
        for(Picture photo : mPhotoList){
            photos.add(photo.getKey());
        }

        // mPackageId is passed as is, empty for a new package, so the same call covers both create
        // and edit.
        ApiManager.getInstance().createPackage(new HttpCallback<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtil.showToast(context, "保存失败");
            }
        }, mSeries, photos, mPackageId);
    }

    /**
     * Runs one upload step: marks the first waiting picture as uploading, remembers its index and
     * starts compressing it. Each end of the step (success, failure, or a deleted picture) calls
     * this method again, so pictures upload strictly one after another until none wait.
     */
    private void picFileByLuban() {
        boolean hasImage = false;
        for (int i = 0; i < mPhotoList.size(); i++) {
            Picture model = mPhotoList.get(i);
            // 1: waiting for upload, 2: uploading
            if (model.getStatus() == 1) {
                hasImage = true;
                mUploadIndex = i;
                mPhotoList.get(i).setStatus(2);
                mAdpter.notifyItemChanged(mUploadIndex);
                break;
            }
        }
        // No waiting picture is left: the chain stops, mUploadIndex returns to idle and the save
        // button is recoloured.
        if (!hasImage) {
            mUploadIndex = -1;
            updateSaveButton();
            return;
        }

        // Luban reports back through the listener, which continues the chain in uploadImage or in
        // onError.
        Luban.with(context)
                .load(mPhotoList.get(mUploadIndex).getPath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadImage(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The picture was deleted while it was compressing, so no index is valid;
                        // the chain just moves on. mUploadIndex is set again by the next call.
                        if (mUploadIndex == -2) { picFileByLuban(); return; }
                        ToastUtil.showToast(context, "添加图片失败");
                        // A failed picture shows as failed and waits for a tap; the chain
                        // continues with the remaining pictures.
                        mPhotoList.get(mUploadIndex).setStatus(-1);
                        mAdpter.notifyItemChanged(mUploadIndex);
                        picFileByLuban();
                    }
                }).launch();
    }

    private void uploadImage(final File file) {
        // The token is fetched before the hash step, so both error paths below run with the same
        // mUploadIndex.
        final String token = ApiManager.getInstance().qiniuUploadToken();

        try {
            // The file's content hash becomes its storage key, so the same compressed bytes give
            // the same key.
            final String imageKey = Etag.file(file);

            // upload
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UploadManager manager = new UploadManager(ApiManager.qiniuConfig());
                    final ResponseInfo responseInfo = manager.syncPut(file, imageKey, token, null);
                    // Picture list and adapter changes are posted to the UI thread, where all
                    // other list changes happen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 0: uploaded, -1: upload failed
                            if (mUploadIndex == -2) { picFileByLuban(); return; }
                            if (responseInfo.isOK()) {
                                // The key is stored only on success; save sends these keys to the
                                // server.
                                mPhotoList.get(mUploadIndex).setKey(imageKey);
                                mPhotoList.get(mUploadIndex).setStatus(0);
                            } else {
                                mPhotoList.get(mUploadIndex).setStatus(-1);
                            }
                            mAdpter.notifyItemChanged(mUploadIndex);
                            picFileByLuban();
                        }
                    });

                }
            }).start();

        } catch (final IOException e) {
            e.printStackTrace();
            // Etag.file failed to read the compressed file; the same deleted-picture check and
            // failure marking as in onError apply.
            if (mUploadIndex == -2) { picFileByLuban(); return; }
            ToastUtil.showToast(context, "添加图片失败");
            dismissWaitDialog();
            mPhotoList.get(mUploadIndex).setStatus(-1);
            mAdpter.notifyItemChanged(mUploadIndex);
            picFileByLuban();
        }
    }

    /**
     * The gallery returns pictures through an event bus subscription instead of onActivityResult.
     */
    private void showGallery() {
        RxGalleryFinal.with(this)
                .image()
                .multiple()
                .maxSize(12 - mPhotoList.size())
                .imageLoader(ImageLoaderType.FRESCO)
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        List<MediaBean> mediaBeanList = imageMultipleResultEvent.getResult();
                        for (MediaBean bean : mediaBeanList) {
                            // New pictures start as waiting (1), holding the local path to upload
                            // and a small thumbnail for the grid.
                            mPhotoList.add(new Picture(bean.getOriginalPath()
                                    , bean.getThumbnailSmallPath(), 1));
                        }
                        mAdpter.notifyDataSetChanged();
                        // A running chain will reach these pictures by itself, so a new chain
                        // starts only when idle.
                        if (mUploadIndex == -1)
                            picFileByLuban();
                    }
                })
                .openGallery();
    }

    private void showCategoryOptionPicker() {
        // Built once and reused; the category list does not change while the screen is open.
        if (mCategoryOptionPicker == null) {
            List<String> categories = new ArrayList<>();
            for (String category : categoryNames)
                categories.add(category);

            mCategoryOptionPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                    // options1 is an index into categoryNames, and the same index into
                    // categoryKeys gives the stored key.
                    mSeriesCategory.setText(categoryNames[options1]);
                    mSeries.setCategory(categoryKeys[options1]);
                    updateSaveButton();
                }
            })
                    .setCancelColor(getResources().getColor(R.color.task_location))
                    .setSubmitColor(getResources().getColor(R.color.titlebar_right_text))
                    .build();

            mCategoryOptionPicker.setPicker(categories);
        }

        mCategoryOptionPicker.show();
    }

    /**
     * Colours the save button as enabled only when every picture is uploaded and name, category,
     * photo count and duration are filled. save() also checks the retouched count, so a
     * highlighted button can still be refused.
     */
    private void updateSaveButton() {
        for (Picture photo : mPhotoList) {
            if (photo.getStatus() != 0) {
                mSaveView.setTextColor(getResources().getColor(R.color.tab_color));
                mSaveView.setBackgroundColor(getResources().getColor(R.color.white));
                return;
            }
        }
        // The same required fields as save(), except that the photo count is compared with 0 here
        // while save refuses any value of 0 or less.
        if (TextUtils.isEmpty(mSeries.getName()) || mPhotoList.size() == 0 || TextUtils.isEmpty(mSeries.getCategory())
                || mSeries.getOrigin_photo_count() == 0 || mSeries.getDuration() == 0) {
            mSaveView.setTextColor(getResources().getColor(R.color.tab_color));
            mSaveView.setBackgroundColor(getResources().getColor(R.color.white));
            return;
        }
        mSaveView.setTextColor(getResources().getColor(R.color.white));
        mSaveView.setBackgroundColor(getResources().getColor(R.color.titlebar_right_text));
    }
}
