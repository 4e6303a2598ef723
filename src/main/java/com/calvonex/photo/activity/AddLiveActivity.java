/*
 * Shows a screen where the user types an invitation code and taps the add button to join a shoot
 * task through ApiManager. On success it opens LiveDetailActivity for the returned task id and
 * closes itself. Views are injected inside BaseActivity.setContentView, so initView can only run
 * after that call. The request callback shows BaseActivity's wait dialog while the call is in
 * flight and shows a toast on failure.
 */
package com.calvonex.photo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvonex.photo.activity.Live.LiveDetailActivity;
import com.calvonex.photo.model.response.ShootTaskIdResponse;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;
import com.calvonex.photographer.R;

import retrofit2.Call;
import retrofit2.Response;

public class AddLiveActivity extends BaseActivity {

    @BindView(R.id.titlebar_back)
    ImageButton mBackButton;

    @BindView(R.id.titlebar_title)
    TextView mTitleTextView;

    @BindView(com.calvonex.photo.R.id.invitation_code)
    EditText mCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvonex.photo.R.layout.activity_addlive);

        // Must follow setContentView, because the bound fields stay null until binding has run
        // there.
        initView();
    }

    private void initView() {
        mBackButton.setVisibility(View.VISIBLE);
        mTitleTextView.setText(com.calvonex.photo.R.string.add_live);
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    @OnClick({com.calvonex.photo.R.id.add_live})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.calvonex.photo.R.id.add_live:
                addLive();
                break;
        }
    }

    /**
     * An empty field only shows a prompt toast and sends nothing. Text made only of spaces is not
     * empty to TextUtils, so it is sent as typed.
     */
    private void addLive() {
        String code = mCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(context, "请填写邀请码");
        } else {
            ApiManager.getInstance().joinTaskByInvitationCode(code, new HttpCallback<ShootTaskIdResponse>() {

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
                    if (shootTaskIdResponse == null) return;
                    // Calling finish() after the launch takes this screen off the back stack, so
                    // pressing back from the detail screen skips code entry.
                    LiveDetailActivity.Companion.launch(AddLiveActivity.this, shootTaskIdResponse.getShoot_task_id());
                    finish();
                }

                @Override
                public void onFailure(Call<ShootTaskIdResponse> call, Throwable t) {
                    super.onFailure(call, t);
                    ToastUtil.showToast(context,"加入失败");
                }
            });
        }
    }
}
