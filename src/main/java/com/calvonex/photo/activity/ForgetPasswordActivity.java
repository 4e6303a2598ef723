/*
 * Lets a user reset their password by phone: request an SMS code, enter the code and a new
 * password, then submit. A successful code request starts a once-per-second countdown driven by
 * SendSMSHandler. The handler reads and writes the activity's mDuration, mSendSMS and mAuthBtn
 * through a weak reference, and while mSendSMS is true further code requests are ignored. A
 * successful reset closes the screen, and a failed one shows the server's message when there is
 * one. onDestroy must stop the handler so that no queued tick reaches a finished activity.
 */
package com.calvonex.photo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvonex.photo.R;
import com.calvonex.photo.network.ApiException;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class ForgetPasswordActivity extends BaseActivity {
  @BindView(com.calvonex.photographer.R.id.titlebar_back)
  ImageButton mBackButton;

  @BindView(com.calvonex.photographer.R.id.titlebar_title)
  TextView mTitleTextView;

  @BindView(R.id.phone)
  EditText mPhone;

  @BindView(R.id.auth_button)
  TextView mAuthBtn;

  @BindView(R.id.auth_code)
  EditText mAuthCode;

  @BindView(R.id.password)
  EditText mPassword;

  @BindView(R.id.show_pwd)
  ImageView mShowPwd;
  /**
   * True while the password is shown as plain text; the eye icon flips it.
   */
  private boolean isShow;
  /**
   * Seconds left on the countdown; it is reset to 60 when the countdown runs out.
   */
  private int mDuration = 60;
  /**
   * Set only after the code request succeeds, and cleared when the countdown ends.
   */
  private boolean mSendSMS;

  private SendSMSHandler mHandler = new SendSMSHandler(this);

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgetpwd);
    initView();
  }

  private void initView() {
    mTitleTextView.setText(R.string.forgetpsw);
    mPassword.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The eye icon shows only when there is text to reveal, so deleting the last character
        // hides it.
        if (s.length() > 0) {
          mShowPwd.setVisibility(View.VISIBLE);
        } else {
          mShowPwd.setVisibility(View.GONE);
        }
      }
    });
  }

  @OnClick({R.id.auth_button, com.calvonex.photographer.R.id.save, R.id.show_pwd, com.calvonex.photographer.R.id.titlebar_back})
  public void onClick(View v) {
    switch (v.getId()) {
      case com.calvonex.photographer.R.id.titlebar_back:
        finish();

        break;
      case R.id.auth_button: //获取验证码
        sendSMSCode();
        break;
      case com.calvonex.photographer.R.id.save: //确认修改
        save();
        break;

      case R.id.show_pwd:
        if (isShow) {
          isShow = false;
          mShowPwd.setImageResource(R.drawable.hide_l);
          mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
          // Keeps the cursor at the end of the text after the display mode changes.
          mPassword.setSelection(mPassword.getText().length());
        } else {
          isShow = true;
          mShowPwd.setImageResource(R.drawable.show_l);
          mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          mPassword.setSelection(mPassword.getText().length());
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Drops pending ticks and the activity reference before teardown, so the countdown never
    // updates the views of a destroyed activity.
    mHandler.invalidateHandler();
    super.onDestroy();
  }

  // 获取验证码模块
  static class SendSMSHandler extends Handler {
    public static final int REFRESH_TIME = 1;
    /**
     * Held weakly so that a queued tick does not keep a closed activity in memory.
     */
    private WeakReference<ForgetPasswordActivity> mWeakActivity;

    public SendSMSHandler(ForgetPasswordActivity activity) {
      mWeakActivity = new WeakReference<ForgetPasswordActivity>(activity);
    }

    public void invalidateHandler() {
      removeCallbacksAndMessages(null);
      mWeakActivity.clear();
    }

    @Override
    public void handleMessage(Message msg) {
      // This is null after invalidateHandler or once the activity has been collected, and the tick
      // is then dropped.
      final ForgetPasswordActivity activity = mWeakActivity.get();
      if (activity == null) {
        return;
      }

      switch (msg.what) {
        case REFRESH_TIME:
          // Clears any other pending tick so that only one countdown chain runs at a time.
          removeMessages(REFRESH_TIME);
          // The post-decrement shows the value from before it is lowered. Starting at 60, the
          // first tick shows 60 and leaves 59. Later ticks show 59 down to 1, and the tick that
          // reads 0 resets the count to 60 and allows sending again.
          int duration = activity.mDuration--;
          if (duration > 0) {
            activity.mAuthBtn.setText(duration + "秒");
            sendEmptyMessageDelayed(REFRESH_TIME, 1000);
          } else {
            activity.mAuthBtn.setText(R.string.get_verify_code);
            activity.mDuration = 60;
            activity.mSendSMS = false;
          }

          break;
      }
    }
  }

  private void sendSMSCode() {
    String phone = mPhone.getText().toString();
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.showToast(context, "手机号不能为空");
      return;
    }

    // A countdown is already running, so the tap is ignored and no new request is sent.
    if (mSendSMS) {
      return;
    }

    ApiManager.getInstance().sendSMSVerificationCode(phone, "PHOTOGRAPHER_FORGET_PASSWORD", new HttpCallback<Object>() {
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

        // The countdown starts only on a successful response, so a failure leaves the button ready
        // for another try.
        mSendSMS = true;
        mAuthBtn.setText(mDuration + "秒");
        // The first tick arrives after one second, and SendSMSHandler then reschedules itself
        // every second.
        mHandler.sendEmptyMessageDelayed(SendSMSHandler.REFRESH_TIME, 1000);
      }

      @Override
      public void onFailure(Call<Object> call, Throwable t) {
        super.onFailure(call, t);
        ToastUtil.showToast(context, "获取失败请重试");
      }
    });
  }

  private void save() {
    String phone = mPhone.getText().toString();
    // Fields are checked in the order phone, code, password, and only the first empty one is
    // reported.
    if (TextUtils.isEmpty(phone)) {
      ToastUtil.showToast(context, "手机号不能为空");
      return;
    }

    String code = mAuthCode.getText().toString();
    if (TextUtils.isEmpty(code)) {
      ToastUtil.showToast(context, "请输入验证码");
      return;
    }

    String password = mPassword.getText().toString();
    if (TextUtils.isEmpty(password)) {
      ToastUtil.showToast(context, "请输入新密码");
      return;
    }

    ApiManager.getInstance().forgetPassword(phone, code, password, new HttpCallback<Object>() {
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
        finish();
      }

      @Override
      public void onFailure(Call<Object> call, Throwable t) {
        super.onFailure(call, t);
        // Only an ApiException carries a display message; any other error, or an empty message,
        // falls back to a generic toast.
        if (t instanceof ApiException) {
          String msg = ((ApiException) t).getDisplayMessage();
          if (TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(context, "保存失败");
          } else {
            ToastUtil.showToast(context, msg);
          }
        } else {
          ToastUtil.showToast(context, "保存失败");
        }
      }
    });
  }
}
