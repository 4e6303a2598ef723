/*
 * Shows one shooting task's details, loaded by the id passed in as rush_task_id. From here the
 * user can grab the task, open its live detail, or call its contact. onCreate reads the extras and
 * two parallel shooting-type arrays, then sets the layout. loadData then fetches the task on an IO
 * thread; on the main thread it stores the task in mTask and fills the views through updateView.
 * The control button's label and its action both depend on is_message plus the task's is_joined
 * and status. Click handlers read mTask, which stays null until the fetch delivers.
 */
package com.calvonex.photo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photo.R;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.network.ApiException;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ScreenUtils;
import com.calvonex.photo.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 抢单详情
 */
public class RushOrderDetailsActivity extends BaseActivity {

    /**
     * Task id from the launching intent; it is the only input to the detail query.
     */
    private String mTaskId;
    private DetailTask mTask;
    /**
     * Set from the is_message extra. When it is true and mTask.is_joined is 0, the control button
     * becomes the grab action.
     */
    private boolean isMessage;
    /**
     * Parallel arrays: shootingType[i] is a style code and shootingTypeName[i] is its display
     * name, matched by index in updateView.
     */
    private String[] shootingType;
    private String[] shootingTypeName;
    /**
     * Request code passed with the call-permission prompt.
     */
    private static final int CALL_PERMISSIONS_REQUEST = 1;

    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;

    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.control)
    TextView control;

    @BindView(com.calvonex.photographer.R.id.photo)
    SimpleDraweeView photo;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.contact_name)
    TextView contactName;
    @BindView(R.id.contact_ll)
    LinearLayout contactLL;
    @BindView(R.id.cameraman_count)
    TextView cameramanCount;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.settle_model)
    TextView settleModel;
    @BindView(R.id.desc)
    TextView desc;

    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.titlebar)
    RelativeLayout mTitleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTaskId = getIntent().getStringExtra("rush_task_id");
        isMessage = getIntent().getBooleanExtra("is_message", false);
        shootingType = context.getResources().getStringArray(R.array.shooting_type);
        shootingTypeName = context.getResources().getStringArray(R.array.shooting_type_name);
        setContentView(R.layout.activity_rushorder_details);
        initView();
        loadData();
    }

    private void initView() {
        mBackButton.setImageResource(R.drawable.back_w);
        mBackButton.setVisibility(View.VISIBLE);
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        // Posted so that it runs after layout, when the title bar's params exist. Its top margin
        // is set to the status bar height so the transparent bar clears it. The cast requires the
        // bar's parent to be a ConstraintLayout.
        mTitleBar.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
                params.topMargin = ScreenUtils.getStatusHeight(context);
                mTitleBar.setLayoutParams(params);
            }
        });
    }

    /**
     * Fills every detail view from mTask, so it must run only after mTask is set, as loadData's
     * onNext does.
     */
    private void updateView() {
        photo.setImageURI(ApiManager.getInstance().generateLargeUrl(mTask.coverPhotoKey));
        name.setText(mTask.taskName);
        // Parses planShootTime as a UTC timestamp with milliseconds. It then reformats it in the
        // device's default time zone as year, month, day, hour and minute. If parsing fails, the
        // time view keeps its previous text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date d = sdf.parse(mTask.planShootTime);
            SimpleDateFormat newsdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            time.setText(newsdf.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Linear search for the style code; if nothing matches, the type view keeps its layout
        // text.
        for (int i = 0; i < shootingType.length; i++) {
            if (shootingType[i].equals(mTask.shootingStyle)) {
                type.setText(" #" + shootingTypeName[i]);
                break;
            }
        }
        // The three address names and address4 are joined with no separator.
        address.setText(mTask.address1Name + mTask.address2Name + mTask.address3Name + mTask.address4);

        if (TextUtils.isEmpty(mTask.contactPerson)) {
            contactName.setText(R.string.no_contact);
        } else {
            contactName.setText(mTask.contactPerson);
        }

        cameramanCount.setText(mTask.photographerAmount + "位摄影师");
        duration.setText(mTask.planDuration + "小时");

        // A settle model not listed here leaves the view as laid out.
        if ("BUYOUT".equals(mTask.settleModel)) {
            settleModel.setText("按场次");
        }else if ("BY_CHOICE_AMOUNT".equals(mTask.settleModel)) {
            settleModel.setText("按选用照片量");
        }else if ("BY_SALE_AMOUNT".equals(mTask.settleModel)) {
            settleModel.setText("按销售照片量");
        }
        money.setText("定价：¥" + mTask.settlePrice);
        // A task opened from a message and not yet joined offers the grab action. Otherwise a
        // SHOOTING status offers to start shooting, and any other status offers to view photos.
        if (isMessage && mTask.is_joined == 0) {
            control.setText("抢单");
        } else if ("SHOOTING".equals(mTask.status)) {
            control.setText("启动拍摄");
        } else {
            control.setText("查看照片");
        }

        if (TextUtils.isEmpty(mTask.taskDescription)) {
            desc.setText(R.string.no_desc);
            // An empty description shows a placeholder centred both ways.
            desc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            desc.setText(mTask.taskDescription);
        }


    }

    /**
     * One handler for back, control and contact taps, dispatched by view id.
     */
    @OnClick({com.calvonex.photographer.R.id.titlebar_back, R.id.control, R.id.contact_ll})
    public void onClick(View v) {
        // Until the task has loaded only back is handled.
        if (mTask == null && v.getId() != com.calvonex.photographer.R.id.titlebar_back)
            return;
        switch (v.getId()) {
            case com.calvonex.photographer.R.id.titlebar_back:
                finish();
                break;
            case R.id.control:
                // This condition matches the label test in updateView, so the button does what its
                // text says.
                if (isMessage && mTask.is_joined == 0) {
                    // Grabbing requires a completed profile; otherwise a hint is shown and the
                    // user is sent to UserInfoActivity.
                    if (AccountManager.getInstance(context).isPerfectInfo()) {
                        acceptShootingTask();
                    } else {
                        ToastUtil.showToast(context, R.string.userinfo_hint);
                        startActivity(new Intent(context, UserInfoActivity.class));
                    }
                } else {
                    // In any other state, opens the live detail for this task and closes this
                    // screen.
                    LiveDetailActivity.Companion.launch(this, mTask.shootTaskId);
                    finish();
                }
                break;
            case R.id.contact_ll:
                if (!TextUtils.isEmpty(mTask.contactMobile)) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTask.contactMobile));
                    // Without CALL_PHONE granted, only the permission prompt is shown and no call
                    // is placed; the user must tap again after granting.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSIONS_REQUEST);
                    } else {
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows the wait dialog for the fetch; both onNext and onError dismiss it. After an error,
     * mTask stays null and the views stay unfilled.
     */
    private void loadData() {
        showWaitDialog();
        ApiManager.getInstance().queryTaskDetail(mTaskId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DetailTask>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(DetailTask detailTask) {
                dismissWaitDialog();
                mTask = detailTask;
                updateView();
            }

            @Override
            public void onError(Throwable e) {
                dismissWaitDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Sends the grab request for this task; the wait dialog is shown in onStart and dismissed in
     * onFinish.
     */
    private void acceptShootingTask() {

        ApiManager.getInstance().acceptShootingTask(mTask.shootTaskId, new HttpCallback<Object>(){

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
                // A successful grab goes straight to the live detail and closes this screen.
                LiveDetailActivity.Companion.launch(RushOrderDetailsActivity.this, mTask.shootTaskId);
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
                // Prefers the display message carried by an ApiException. Any other failure, or an
                // empty message, shows a generic grab-failed toast.
                if(t instanceof ApiException){
                    ApiException exception = (ApiException)t;
                    String msg = exception.getDisplayMessage();
                    if(!TextUtils.isEmpty(msg)){
                        showToast(msg);
                        return;
                    }
                }
                showToast("抢单失败");
            }
        });
    }
}
