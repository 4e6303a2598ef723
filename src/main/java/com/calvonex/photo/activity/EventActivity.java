/*
 * Shows one shooting activity, fetched by the id passed in the intent extra "shoot_activity_id",
 * and lets the user join it. onCreate reads the id and loadData requests the Event. Only a
 * non-null response body is stored in mEvent and drawn by updateView, so every later action first
 * checks that mEvent is set. Tapping join either opens LiveDetailActivity for an existing task id
 * or asks for a name and phone in a bottom dialog, after which createShootingTaskByShootActivityId
 * creates the task and opens its live page. Both bottom dialogs are built on first use and reused
 * afterwards.
 */
package com.calvonex.photo.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calvonex.photo.R;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.adapter.EventDescAdapter;
import com.calvonex.photo.model.Event;
import com.calvonex.photo.model.response.ShootTaskIdResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ScreenUtils;
import com.calvonex.photo.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class EventActivity extends BaseActivity {
    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.titlebar)
    RelativeLayout mTitleBar;
    @BindView(R.id.join)
    TextView join;
    @BindView(R.id.cover)
    SimpleDraweeView cover;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.more)
    TextView more;
    @BindView(R.id.join_text)
    TextView joinText;
    @BindView(R.id.upload_text)
    TextView uploadText;
    @BindView(R.id.share_text)
    TextView shareText;

    /**
     * Read once in onCreate and passed unchanged to the fetch; stays null if the intent lacks the
     * extra.
     */
    private String mEventId;
    /**
     * Null until the fetch returns a body and set only in loadData, so the click handlers and both
     * dialogs depend on it being non-null.
     */
    private Event mEvent;
    /**
     * Built lazily on the first show and kept for the activity's life, so its texts reflect mEvent
     * as it was at that moment.
     */
    private Dialog mDescDialog;
    private Dialog mInfoDialog;
    /**
     * Filled by the info dialog's save button just before createShootingTaskByShootActivityId
     * reads them together with mNameText.
     */
    private String mNameText;
    private String mPhoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventId = getIntent().getStringExtra("shoot_activity_id");
        // initView touches the bound views, so it must run after the layout is set. loadData comes
        // last because its callback fills those same views.
        setContentView(R.layout.activity_event);
        initView();
        loadData();
    }

    private void initView() {
        mBackButton.setImageResource(R.drawable.back_w);
        //背景透明
        mTitleBar.setBackgroundColor(Color.TRANSPARENT);
        // Posted so it runs after the title bar is attached and laid out. The cast requires the
        // title bar's parent to be a ConstraintLayout.
        mTitleBar.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams();
                int statusBarHeight = ScreenUtils.getStatusHeight(context);
                // Pushes the transparent title bar down by the status bar height, so it sits below
                // the status bar instead of under it.
                params.topMargin = statusBarHeight;
                mTitleBar.setLayoutParams(params);
            }
        });
    }

    private void updateView() {
        cover.setImageURI(ApiManager.getInstance().generateThumbnailUrl(mEvent.getCover_photo_key()));
        name.setText(mEvent.getName());

        String startTime = "";
        String endTime = "";
        // Parses UTC timestamps with milliseconds and a literal Z. The two output formatters keep
        // the device's default zone, so a 16:30 UTC time shows as the following day on a device at
        // UTC+8.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Start and end share one try block. If the start fails to parse, both texts stay empty;
        // if only the end fails, the start is shown followed by an empty end.
        try {
            Date d = sdf.parse(mEvent.getStart_time());
            // The start shows year, month and day, but the end shows only month and day, so a
            // range that crosses a year boundary is displayed without the end's year.
            SimpleDateFormat newsdf = new SimpleDateFormat("yyyy年MM月dd日");
            startTime = newsdf.format(d);

            Date end = sdf.parse(mEvent.getEnd_time());
            SimpleDateFormat endsdf = new SimpleDateFormat("MM月dd日");
            endTime = endsdf.format(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        time.setText("活动时间：" + startTime + "-" + endTime);
        address.setText("活动地点：" + mEvent.getAddress3_name() + mEvent.getAddress4());
        description.setText(mEvent.getDescription());

        String join_text = "点击下方“我要参加”，填写联系方式后，系统将会自动为您创建该活动的任务。";
        SpannableStringBuilder joinStyle = new SpannableStringBuilder(join_text);
        // Span offsets are character indices into join_text. Indices 5 to 9 cover the four
        // characters inside the quotes, so any change to the wording means recomputing them.
        joinStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.high_color)), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        joinText.setText(joinStyle);

        String upload_text = "在直播详情页面，点击上传，有三种方式可上传作品，分别是相机直传、手机上传以及电脑上传。";
        SpannableStringBuilder uploadStyle = new SpannableStringBuilder(upload_text);
        // Highlights from index 27, where the first of the three upload method names begins,
        // through to the end of the text.
        uploadStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.high_color)), 27, upload_text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        uploadText.setText(uploadStyle);


        String share_text = "分享您的作品至微信好友或微信朋友圈，根据您的作品的访问量排名，可以获得相应的奖励。";
        SpannableStringBuilder shareStyle = new SpannableStringBuilder(share_text);
        // Two separate spans, 7 to 11 and 12 to 17, colour two named targets while leaving the
        // joining character at index 11 uncoloured.
        shareStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.high_color)), 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        shareStyle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.high_color)), 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        shareText.setText(shareStyle);
        // A non-empty task id means the user has already joined. Only the label changes here;
        // onClick applies the same test to choose its action.
        if (!TextUtils.isEmpty(mEvent.getShoot_task_id())) {
            join.setText("查看照片");
        }
    }

    /**
     * One handler serves three views, and the switch below must use exactly the same ids as this
     * annotation.
     */
    @OnClick({com.calvonex.photographer.R.id.titlebar_back, R.id.more, R.id.join})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                // event data not loaded yet
                if (mEvent == null) {
                    break;
                }
                showEventdescriptionDialog();
                break;
            case R.id.join:
                // event data not loaded yet
                if (mEvent == null) {
                    break;
                }
                // Already joined: open the existing task's live page and close this screen, so
                // pressing back does not return here.
                if (!TextUtils.isEmpty(mEvent.getShoot_task_id())) {
                    LiveDetailActivity.Companion.launch(this, mEvent.getShoot_task_id());
                    finish();
                } else {
                    // Not joined yet: collect contact details first. The task is created only from
                    // the dialog's save button.
                    showInfoDialog();
                }
                break;
            case com.calvonex.photographer.R.id.titlebar_back:
                finish();
                break;
            default:
                break;
        }
    }


    private void loadData() {
        // The wait dialog is shown in onStart and dismissed in onFinish around the request. A null
        // body leaves the screen unfilled and mEvent null, which keeps the more and join buttons
        // inert. Failures go only to the base callback.
        ApiManager.getInstance().getShootingActivityById(mEventId, new HttpCallback<Event>() {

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
            public void onResponse(Call<Event> call, Response<Event> response) {
                super.onResponse(call, response);
                mEvent = response.body();
                if (mEvent != null) {
                    updateView();
                }

            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    private void showEventdescriptionDialog() {
        // Content is bound from mEvent only when the dialog is first created; later calls just
        // show the same dialog again.
        if (mDescDialog == null) {
            View content = LayoutInflater.from(context).inflate(R.layout.event_desc_dialog, null);
            content.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDescDialog.dismiss();
                }
            });

            TextView topicsText = content.findViewById(R.id.topics_text);
            TextView objectText = content.findViewById(R.id.object_text);
            TextView prizeDesc = content.findViewById(R.id.prize_desc);
            TextView claimText = content.findViewById(R.id.claim_text);
            topicsText.setText(mEvent.getTopics());
            objectText.setText(mEvent.getObject());
            prizeDesc.setText("(" + mEvent.getPrize_description() + ")");
            claimText.setText(mEvent.getClaim());
            RecyclerView recyclerView = content.findViewById(R.id.recycler_view);
            // Prizes are laid out two per row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(new EventDescAdapter(context, mEvent.getPrizes()));

            mDescDialog = new Dialog(this, R.style.LoadingDialog);
            mDescDialog.setContentView(content);

            Window dialogWindow = mDescDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full screen width, height wrapping the content, and gravity at the bottom make the
            // dialog appear as a bottom sheet.
            lp.width = ScreenUtils.getScreenWidth(context);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
        mDescDialog.show();
    }

    private void showInfoDialog() {
        // Built once, like the description dialog, so the EditTexts keep whatever the user typed
        // between shows.
        if (mInfoDialog == null) {
            View content = LayoutInflater.from(context).inflate(R.layout.user_info_dialog, null);
            EditText name = content.findViewById(R.id.name_text);
            EditText phone = content.findViewById(R.id.phone_text);
            content.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mInfoDialog.dismiss();
                }
            });
            content.findViewById(com.calvonex.photographer.R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mNameText = name.getText().toString();
                    mPhoneNumber = phone.getText().toString();
                    // Both fields must be non-empty, and whitespace-only input passes this check.
                    // When the check fails, the dialog stays open so the user can correct the
                    // input.
                    if (TextUtils.isEmpty(mNameText) || TextUtils.isEmpty(mPhoneNumber)) {
                        ToastUtil.showToast(context, "请填写完整信息");
                    } else {
                        // The fields are set just above, before the request reads them. The dialog
                        // closes immediately, without waiting for the result.
                        createShootingTaskByShootActivityId();
                        mInfoDialog.dismiss();
                    }

                }
            });
            mInfoDialog = new Dialog(this, R.style.LoadingDialog);
            mInfoDialog.setContentView(content);

            Window dialogWindow = mInfoDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ScreenUtils.getScreenWidth(context);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
        mInfoDialog.show();
    }

    private void createShootingTaskByShootActivityId() {
        // Sends the event's shoot_activity_id from the loaded Event rather than mEventId, together
        // with the saved name and phone.
        ApiManager.getInstance().createShootingTaskByShootActivityId(mEvent.getShoot_activity_id(), mNameText, mPhoneNumber, new HttpCallback<ShootTaskIdResponse>() {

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
            public void onResponse(Call<ShootTaskIdResponse> call, Response<ShootTaskIdResponse> response) {
                super.onResponse(call, response);
                ShootTaskIdResponse shootTaskIdResponse = response.body();
                // Without a body no task id is known, so the user stays on this screen and sees no
                // message.
                if (shootTaskIdResponse == null) {
                    return;
                }
                // Opens the new task's live page and finishes, matching the join path for an event
                // the user has already joined.
                LiveDetailActivity.Companion.launch(EventActivity.this, shootTaskIdResponse.getShoot_task_id());
                finish();
            }

            @Override
            public void onFailure(Call<ShootTaskIdResponse> call, Throwable t) {
                super.onFailure(call, t);
                // A failure shows a toast. The info dialog is already closed, so the user has to
                // tap join again to retry.
                ToastUtil.showToast(context, "保存失败");
            }
        });
    }
}
