/*
 * Registers an account from a phone number, an SMS code and a password, then logs straight in.
 * Requesting a code calls the API. On success it starts a countdown on the code button, which
 * SendSMSHandler drives by posting itself one message per second and decrementing mDuration;
 * mSendSMS blocks new requests until the countdown ends. A successful registration chains into
 * login, which saves the user and opens InvitationCodeActivity. onDestroy must invalidate the
 * handler so that no tick runs after the activity is gone.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvonex.photo.R;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiException;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    /**
     * Static and holding only a weak reference, so delayed tick messages do not keep a finished
     * activity reachable.
     */
    static class SendSMSHandler extends Handler {
        public static final int REFRESH_TIME = 1;
        private WeakReference<RegisterActivity> mWeakActivity;
        public SendSMSHandler(RegisterActivity activity) {
            mWeakActivity = new WeakReference<>(activity);
        }

        /**
         * Drops every pending tick and the activity reference, so nothing updates the button
         * afterwards.
         */
        public void invalidateHandler() {
            removeCallbacksAndMessages(null);
            mWeakActivity.clear();
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = mWeakActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case REFRESH_TIME:
                        // Removing pending ticks before posting the next one keeps at most one
                        // tick queued.
                        removeMessages(REFRESH_TIME);
                        // Post-decrement, so seconds is the value before the decrement. After a
                        // send shows 60, the first tick reads 60 and leaves 59. Later ticks read
                        // 59 down to 1, and the tick that reads 0 resets the button.
                        int seconds = activity.mDuration--;
                        if (seconds > 0) {
                            activity.mAuthBtn.setText(seconds + "秒");
                            sendEmptyMessageDelayed(REFRESH_TIME, 1000);
                        } else {
                            // Restores the full 60 seconds for the next request and clears
                            // mSendSMS so the button works again.
                            activity.mDuration = 60;
                            activity.mAuthBtn.setText(R.string.get_verify_code);
                            activity.mSendSMS = false;
                        }
                        break;
                }
            }
        }
    }

    @BindView(R.id.phone)
    EditText mPhone;
    @BindView(R.id.password)
    EditText mPassword;
    @BindView(R.id.auth_code)
    EditText mAuthCode;
    @BindView(R.id.auth_button)
    TextView mAuthBtn;
    @BindView(R.id.show_pwd)
    ImageView mShowPwd;

    /**
     * True while the password shows as plain text; onCreate starts it as true.
     */
    private boolean isShow;


    /**
     * Set on a successful send and cleared when the countdown ends; while it is true, sendSMSCode
     * does nothing.
     */
    private boolean mSendSMS;
    private int mDuration = 60;
    private SendSMSHandler mHandler = new SendSMSHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        isShow = true;
        mShowPwd.setImageResource(R.drawable.show_w);
        // HideReturnsTransformationMethod shows the characters, which matches isShow being true.
        mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show/hide icon is visible only while the field holds text.
                if (s.length() > 0) {
                    mShowPwd.setVisibility(View.VISIBLE);
                } else {
                    mShowPwd.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnClick({R.id.register_button, R.id.show_pwd, R.id.auth_button, R.id.login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                startActivity(LoginActivity.class);
                finish();
                break;
            case R.id.register_button:
                register();
                break;
            case R.id.auth_button:
                sendSMSCode();
                break;
            case R.id.show_pwd:
                if (isShow == true) {
                    isShow = false;
                    mShowPwd.setImageResource(R.drawable.hide_w);
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    // Moves the cursor back to the end after the transformation method is swapped.
                    mPassword.setSelection(mPassword.getText().length());
                } else {
                    isShow = true;
                    mShowPwd.setImageResource(R.drawable.show_w);
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                }
                break;
        }
    }

    private void sendSMSCode() {
        final String phone = mPhone.getText().toString();
        // Only emptiness is checked here; the number is sent exactly as typed.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, "手机号不能为空");
            return;
        }
        if (!mSendSMS) {
            // The request carries a fixed type string beside the phone, and the wait dialog spans
            // it through onStart and onFinish.
            ApiManager.getInstance().sendSMSVerificationCode(phone, "PHOTOGRAPHER_REGISTER", new HttpCallback<Object>() {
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
                    // Set only on success, so after a failure the user can tap again at once.
                    mSendSMS = true;
                    mAuthBtn.setText(mDuration + "秒");
                    // The first tick fires one second later, and the handler then reposts itself.
                    mHandler.sendEmptyMessageDelayed(SendSMSHandler.REFRESH_TIME, 1000);
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    super.onFailure(call, t);
                    ToastUtil.showToast(context, "获取失败请重试");
                }
            });
        }
    }

    private void register() {
        final String phone = mPhone.getText().toString();
        final String password = mPassword.getText().toString();
        String code = mAuthCode.getText().toString();

        // Checked in the order phone, code, password; only the first missing field is reported.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(context, "请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(context, "请输入验证码");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(context, "请输入密码");
            return;
        }

        ApiManager.getInstance().register(phone, password, "", "", code, new HttpCallback<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // There is no onFinish here. The dialog stays up through a successful register and
                // the login that follows, and is dismissed in onFailure below or in login's
                // onFinish.
                showWaitDialog();
            }

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                super.onResponse(call, response);
                // Logs in with the same phone and password that were just registered.
                login(phone, password);
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                super.onFailure(call, t);
                dismissWaitDialog();
                // An ApiException's display message is shown when it is non-empty; any other
                // failure, or an empty message, gets the generic text.
                if (t instanceof ApiException) {
                    ApiException e = (ApiException) t;
                    String message = e.getDisplayMessage();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(context, message);
                        return;
                    }
                }
                ToastUtil.showToast(context, "注册失败");
            }
        });
    }

    private void login(String phone, String password) {
        ApiManager.getInstance().login(phone, password, new HttpCallback<User>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                super.onResponse(call, response);
                User user = response.body();
                // With a null body nothing is saved and the screen stays; onFinish still closes
                // the dialog.
                if (user != null) {
                    // Auto-login is set on the user before it is saved.
                    user.setAuto_login(1);
                    AccountManager.getInstance(context).saveUserInfo(response.body());
                    startActivity(InvitationCodeActivity.class);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                super.onFailure(call, t);
                ToastUtil.showToast(context, "登录失败");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Invalidated before super so that no queued tick touches the views of a destroyed
        // activity.
        mHandler.invalidateHandler();
        super.onDestroy();
    }
}
