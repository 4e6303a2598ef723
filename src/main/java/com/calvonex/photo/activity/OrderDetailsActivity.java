/*
 * Shows the details of one order, whose id comes from the "order_id" intent extra. onCreate sets
 * the layout, initView prepares a four-column user grid, and loadData fetches the order; its reply
 * is stored in mOrder and drawn by updateView. The texts, the progress track and the main button
 * all depend on the order's status and on whether its type is "group". One control button does
 * different things by status: it opens sharing, starts the shooting task or opens the live detail.
 * The title's right action closes the order after a confirmation, "select" opens the task review,
 * and tapping a grid user dials their number. Every click path reads mOrder, so it assumes
 * loadData has already succeeded.
 */
package com.calvonex.photo.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvonex.photo.R;
import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.activity.Live.TaskReviewActivity;
import com.calvonex.photo.adapter.BaseAdapter;
import com.calvonex.photo.adapter.OrderDetailsAdapter;
import com.calvonex.photo.model.DetailTask;
import com.calvonex.photo.model.Order;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Also acts as the grid adapter's item listener, so taps on user cells arrive in onItemViewClick.
 */
public class OrderDetailsActivity extends BaseActivity implements BaseAdapter.OnItemViewClickListener{
    @BindView(R.id.status_text)
    TextView statusText;
    @BindView(R.id.money_text)
    TextView moneyText;
    @BindView(R.id.crowdordering)
    TextView crowdordering;
    @BindView(R.id.crowdordering_dot)
    View crowdorderingDot;
    @BindView(R.id.crowdordering_ll)
    LinearLayout crowdorderingLl;
    @BindView(R.id.to_shoot)
    TextView toShoot;
    @BindView(R.id.to_shoot_dot)
    View toShootDot;
    @BindView(R.id.to_shoot_ll)
    LinearLayout toShootLl;
    @BindView(R.id.wait_select)
    TextView waitSelect;
    @BindView(R.id.shooting_dot)
    View shootingDot;
    @BindView(R.id.wait_select_ll)
    LinearLayout waitSelectLl;
    @BindView(R.id.finished)
    TextView finished;
    @BindView(R.id.finished_dot)
    View finishedDot;
    @BindView(R.id.finished_ll)
    LinearLayout finishedLl;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.remark)
    TextView remark;
    @BindView(R.id.deadline)
    TextView deadline;
    @BindView(R.id.control)
    TextView control;

    @BindView(R.id.remark_text)
    TextView remarkText;
    @BindView(R.id.select)
    TextView selectTV;

    @BindView(R.id.user_fl)
    FrameLayout userFl;
    @BindView(com.calvonex.photographer.R.id.photo)
    com.facebook.drawee.view.SimpleDraweeView photo;
    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.user_count)
    TextView userCount;
    @BindView(com.calvonex.photographer.R.id.titlebar_title)
    TextView mTitleTextView;
    @BindView(com.calvonex.photographer.R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(com.calvonex.photographer.R.id.right_tv)
    TextView mRightTV;

    /**
     * Grid adapter, fed the order's user list by updateView for group orders only.
     */
    private OrderDetailsAdapter mAdpter;

    /**
     * Taken unchanged from the intent and passed as-is to the detail request.
     */
    private String mOrderId;

    /**
     * Null until the detail request replies. After that, startShootingTask changes its status
     * locally.
     */
    private Order mOrder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set. A missing extra leaves it null, and it is still sent with
        // the request.
        mOrderId = getIntent().getStringExtra("order_id");
        // The layout is set before initView and loadData touch its views.
        setContentView(R.layout.activity_order_details);
        initView();
        loadData();
    }

    @OnClick({R.id.control, com.calvonex.photographer.R.id.titlebar_back,R.id.select,com.calvonex.photographer.R.id.right_tv})
    public void onClick(View view){
        // Until the order has loaded only back is handled.
        if (mOrder == null && view.getId() != com.calvonex.photographer.R.id.titlebar_back)
            return;
        switch (view.getId()){
            case R.id.control:
                // A pending order opens the share screen, with the whole order passed in the
                // "order_object" extra. WAIT_SHOOT starts the task. Every other status opens the
                // live detail for the order's shoot task.
                if ("PENDING_RELEASED".equals(mOrder.getStatus()) || "PENDING".equals(mOrder.getStatus())){
                    Intent intent = new Intent(context, OrderShareActivity.class);
                    intent.putExtra("order_object", mOrder);
                    startActivity(intent);
                }else if("WAIT_SHOOT".equals(mOrder.getStatus())){
                    startShootingTask();
                }else {
                    LiveDetailActivity.Companion.launch(this, mOrder.getShoot_task_id());
                }
                break;
            case com.calvonex.photographer.R.id.right_tv:
                showCloseDialog();
                break;
            case R.id.select:
                getTask();
                break;
            case com.calvonex.photographer.R.id.titlebar_back:
                finish();
                break;
        }
    }

    private void initView() {
        mTitleTextView.setText(R.string.order_details);
        mBackButton.setVisibility(View.VISIBLE);
        // Four cells per row. With 6 users the grid shows two rows of 4 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mAdpter = new OrderDetailsAdapter(context);
        // The adapter reports cell taps to this activity, which looks the user up by position.
        mAdpter.setOnItemViewClickListener(this);
        recyclerView.setAdapter(mAdpter);

    }

    private void updateView(){
        name.setText(mOrder.getName());
        List<User> users = mOrder.getUsers();

        // Stays 0 when the list is null or empty. For example, 3 users and a people number of 5
        // display "( 3/5)".
        int userCountInt = 0;
        if(users != null && users.size() != 0){
            userCountInt = users.size();
            userFl.setVisibility(View.VISIBLE);
            // Group orders list all users in the grid. Any other type shows only the first user's
            // photo and nickname.
            if("group".equals(mOrder.getType())){
                recyclerView.setVisibility(View.VISIBLE);
                mAdpter.setData(users);
            }else {
                recyclerView.setVisibility(View.GONE);
                photo.setImageURI(ApiManager.getInstance().generateThumbnailUrl(users.get(0).getIcon_photo_key()));
                nickName.setText(users.get(0).getNick_name());
            }
        }else {
            userFl.setVisibility(View.GONE);
        }
        userCount.setText("( " + userCountInt + "/" + mOrder.getPeople_number() + ")");

        // Server times are read as UTC, with milliseconds and a literal Z. The display formats
        // below use the device's default zone, so a UTC 02:30 start shows shifted to local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String date = "";
        String startTime = "";
        String endTime = "";
        // If the start time fails to parse, date, startTime and endTime all stay empty. If only the
        // end fails, the date and start time are kept and the text ends in a bare "-".
        try {
            Date start = sdf.parse(mOrder.getShoot_start_time());
            SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd");
            date = newsdf.format(start);

            SimpleDateFormat datetime_sdf = new SimpleDateFormat("HH:mm");
            startTime = datetime_sdf.format(start);

            Date end = sdf.parse(mOrder.getShoot_end_time());
            endTime = datetime_sdf.format(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        time.setText(date +"  " + startTime + "-" + endTime);
        // The four address parts are joined with no separator.
        location.setText(mOrder.getAddress1_name() + mOrder.getAddress2_name() + mOrder.getAddress3_name() + mOrder.getAddress4());
        // Only group orders show the deadline, as a date without time, and only pending group
        // orders offer the close action in the title bar.
        if("group".equals(mOrder.getType())) {

            try {
                SimpleDateFormat newsdf = new SimpleDateFormat("yyyy-MM-dd");
                Date deadlineDate = sdf.parse(mOrder.getDeadline());
                deadline.setText("拼单截至时间：" + newsdf.format(deadlineDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            remarkText.setText(R.string.cameraman_remark);
            deadline.setVisibility(View.VISIBLE);
            if ("PENDING_RELEASED".equals(mOrder.getStatus()) || "PENDING".equals(mOrder.getStatus())) {
                control.setText(R.string.booking);
                mRightTV.setVisibility(View.VISIBLE);
                mRightTV.setText(R.string.colse_order);
            } else if ("WAIT_SHOOT".equals(mOrder.getStatus())) {
                mRightTV.setVisibility(View.GONE);
                control.setText(R.string.mytaskstart);
            } else if ("CLOSED".equals(mOrder.getStatus())) {
                mRightTV.setVisibility(View.GONE);
                control.setVisibility(View.GONE);
            } else if ("WAIT_SELECT".equals(mOrder.getStatus())){
                control.setText(R.string.to_live);
                selectTV.setVisibility(View.VISIBLE);
            } else {
                selectTV.setVisibility(View.GONE);
                control.setText(R.string.to_live);
            }
        }else {
            control.setText(R.string.to_live);
            deadline.setVisibility(View.GONE);
            remarkText.setText(R.string.client_remark);
        }

        remark.setText(mOrder.getRemarks());

        // The progress track fills cumulatively: PENDING colors 1 step, WAIT_SHOOT 2, WAIT_SELECT
        // 3 and ENDED 4. Any other status, such as PENDING_RELEASED or CLOSED, leaves the track
        // and statusText as they were. Steps are only colored, never reset, which fits updateView
        // being rerun after the status moves forward.
        String status = mOrder.getStatus();
        if("PENDING".equals(status)){
            // PENDING puts the total and paid amounts in statusText itself. The later statuses use
            // statusText for a hint and show the amounts in moneyText.
            statusText.setText(String.format(getString(R.string.total_money), mOrder.getTotal_amount()) + "  " + String.format(getString(R.string.pay_money), mOrder.getPaid_amount()));
            crowdordering.setTextColor(getResources().getColor(R.color.time_dot));
            crowdorderingDot.setBackgroundResource(R.drawable.time_dot);
        }else if("WAIT_SHOOT".equals(status)){
            statusText.setText(R.string.wait_shoot_hint);
            moneyText.setText(String.format(getString(R.string.total_money), mOrder.getTotal_amount()) + "  " + String.format(getString(R.string.pay_money), mOrder.getPaid_amount()));
            moneyText.setVisibility(View.VISIBLE);
            crowdordering.setTextColor(getResources().getColor(R.color.time_dot));
            crowdorderingDot.setBackgroundResource(R.drawable.time_dot);

            toShoot.setTextColor(getResources().getColor(R.color.time_dot));
            toShootDot.setBackgroundResource(R.drawable.time_dot);
        }else if("WAIT_SELECT".equals(status)){
            statusText.setText(R.string.wait_select_hint);
            moneyText.setText(String.format(getString(R.string.total_money), mOrder.getTotal_amount()) + "  " + String.format(getString(R.string.pay_money), mOrder.getPaid_amount()));
            moneyText.setVisibility(View.VISIBLE);
            crowdordering.setTextColor(getResources().getColor(R.color.time_dot));
            crowdorderingDot.setBackgroundResource(R.drawable.time_dot);

            toShoot.setTextColor(getResources().getColor(R.color.time_dot));
            toShootDot.setBackgroundResource(R.drawable.time_dot);

            waitSelect.setTextColor(getResources().getColor(R.color.time_dot));
            shootingDot.setBackgroundResource(R.drawable.time_dot);
        }else if("ENDED".equals(status)){
            statusText.setText(R.string.ended_hint);
            moneyText.setText(String.format(getString(R.string.total_money), mOrder.getTotal_amount()) + "  " + String.format(getString(R.string.pay_money), mOrder.getPaid_amount()));
            moneyText.setVisibility(View.VISIBLE);
            crowdordering.setTextColor(getResources().getColor(R.color.time_dot));
            crowdorderingDot.setBackgroundResource(R.drawable.time_dot);

            toShoot.setTextColor(getResources().getColor(R.color.time_dot));
            toShootDot.setBackgroundResource(R.drawable.time_dot);

            waitSelect.setTextColor(getResources().getColor(R.color.time_dot));
            shootingDot.setBackgroundResource(R.drawable.time_dot);

            finished.setTextColor(getResources().getColor(R.color.time_dot));
            finishedDot.setBackgroundResource(R.drawable.time_dot);

        }
    }

    /**
     * The wait dialog opens in onStart and closes in onFinish. A reply replaces mOrder and redraws
     * the screen. A failure is left to the base callback and changes nothing here.
     */
    private void loadData(){
        ApiManager.getInstance().getOrderDetailById(new HttpCallback<Order>() {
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
            public void onResponse(Call<Order> call, Response<Order> response) {
                super.onResponse(call, response);
                mOrder = response.body();
                if (mOrder != null)
                    updateView();
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                super.onFailure(call, t);
            }
        }, mOrderId);
    }


    /**
     * Sends the start request for the order's shoot task, the same task id the live detail and
     * task review use.
     */
    private void startShootingTask(){
        ApiManager.getInstance().startShootingTask(mOrder.getShoot_task_id(), new HttpCallback<Object>() {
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
                // On success the status is set to WAIT_SELECT locally, with no new fetch. The
                // redraw then colors the third step and shows the select button before the live
                // detail opens.
                mOrder.setStatus("WAIT_SELECT");
                updateView();
                LiveDetailActivity.Companion.launch(OrderDetailsActivity.this, mOrder.getShoot_task_id());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * The default message asks to confirm the cancellation. If users have already joined, it warns
     * instead that cancelling midway affects the credit value.
     */
    private void showCloseDialog() {
        String msg = "您确定要取消约单吗？";
        if (mOrder.getUsers() != null && mOrder.getUsers().size() > 0) {
            msg = "已有用户拼单，中途取消将影响信誉值";
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button closes the order. The negative one just
                        // dismisses the dialog.
                        closeOrder();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
        // AlertDialog hands out its buttons only after the dialog is shown, so the colors are set
        // after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.titlebar_right_text));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                getResources().getColor(R.color.title_color));

    }

    /**
     * The wait dialog is requested here and again in the callback's onStart.
     */
    private void closeOrder() {
        showWaitDialog();
        ApiManager.getInstance().closeGroupShootOrder(mOrder.getOrder_id(), new HttpCallback<Object>() {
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
                // RESULT_OK tells the calling screen the order was closed before this screen
                // finishes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * The task detail is fetched on the io scheduler and delivered on the main thread. onNext and
     * onError each dismiss the wait dialog opened here.
     */
    private void getTask() {
        showWaitDialog();
        ApiManager.getInstance().queryTaskDetail(mOrder.getShoot_task_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DetailTask>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DetailTask detailTask) {
                        dismissWaitDialog();
                        // Opens the review screen with the fetched task.
                        TaskReviewActivity.Companion.launch(OrderDetailsActivity.this, detailTask);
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

    @Override
    public void onItemViewClick(View view, int position) {
        // position indexes the same user list that updateView gave the adapter.
        User u = mOrder.getUsers().get(position);
        if (!TextUtils.isEmpty(u.getMobile_number())) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+u.getMobile_number()));
            // Without CALL_PHONE permission, the user has to tap the cell again after granting it.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Ask for the call permission; the call is not placed on this click
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                return;
            }
            startActivity(intent);
        } else {
            // Users without a mobile number get a toast and nothing is dialed.
            ToastUtil.showToast(context, "没有联系电话");
        }


    }
}
