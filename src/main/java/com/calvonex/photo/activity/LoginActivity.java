/*
 * Handles sign-in, either by phone and password or by WeChat authorization. onCreate sets the
 * layout and starts with the password shown as clear text. A text watcher hides the show/hide
 * toggle whenever the field is empty, and each tap on the toggle switches between clear and masked
 * text. A password login goes through ApiManager and, on success, saves the user with auto-login
 * set and opens MainActivity. A WeChat login only sends an authorization request here; the outcome
 * arrives later through onNewIntent, carried by the intent_logined flag.
 */
package com.calvonex.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calvonex.photo.R;
import com.calvonex.photo.app.AccountManager;
import com.calvonex.photo.model.User;
import com.calvonex.photo.network.ApiException;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
  @BindView(R.id.show_pwd) ImageView mShowPwd;
  @BindView(R.id.password) EditText mPassword;
  @BindView(R.id.phone) EditText mPhone;
  /**
   * True while the password is shown as plain text; it starts true in onCreate, and each tap on
   * the toggle inverts it along with the icon and the transformation.
   */
  private boolean isShow;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    // This starting value must match the transformation set two lines below, because the toggle
    // picks its next action from isShow alone.
    isShow = true;
    mShowPwd.setImageResource(R.drawable.show_w);
    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    mPassword.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty field hides the toggle: deleting the last character sets it GONE, and typing
        // one character brings it back.
        if (s.length()>0){
          mShowPwd.setVisibility(View.VISIBLE);
        }else{
          mShowPwd.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent){
    super.onNewIntent(intent);
    // A missing extra counts as false, so an intent without it leaves this screen open.
    Boolean hasWechatLogined = intent.getBooleanExtra("intent_logined", false);
    if (hasWechatLogined) {
      startActivity(MainActivity.class);
      finish();
    }
  }

  @OnClick({R.id.login_button,R.id.register,R.id.forget_pwd,R.id.show_pwd,R.id.wx_icon,R.id.wx_text})
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.login_button: // 登录
        login();
        break;
      case R.id.register: // 注册
        startActivity(RegisterActivity.class);
        // Going to register finishes this screen, whereas the forgotten-password screen is opened
        // on top and this screen stays behind it.
        finish();
        break;
      case R.id.forget_pwd: // 忘记密码
        startActivity(ForgetPasswordActivity.class);
        break;
      case R.id.show_pwd: // 显示隐藏密码
        if (isShow){
          isShow = false;
          mShowPwd.setImageResource(R.drawable.hide_w);
          mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
          // Puts the cursor back at the end of the text after the transformation changes.
          mPassword.setSelection(mPassword.getText().length());

        }else {
          isShow = true;
          mShowPwd.setImageResource(R.drawable.show_w);
          mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          mPassword.setSelection(mPassword.getText().length());
        }
        break;
      case R.id.wx_icon:
      case R.id.wx_text: // 微信登录
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        // Both checks must pass; if WeChat is missing or too old for the API, only a toast is
        // shown and no request is sent.
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.SDK_INT) {
          SendAuth.Req req = new SendAuth.Req();
          req.scope = "snsapi_userinfo";
          req.state = "123";
          req.transaction = "wx_login";
          api.sendReq(req);
        } else {
          showToast(R.string.wechat_notinstall);
        }
        break;
    }
  }

  private void login(){
    String phone = mPhone.getText().toString();
    String password = mPassword.getText().toString();

    // Fields are only checked for emptiness, so whitespace-only input passes and is sent to the
    // server.
    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
      ToastUtil.showToast(context, "账号和密码不能为空");
      return;
    }

    // onStart and onFinish bracket the request, showing the wait dialog while it runs and
    // dismissing it afterwards.
    ApiManager.getInstance().login(phone, password, new HttpCallback<User>() {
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
      public void onResponse(Call<User> call, Response<User> response) {
        super.onResponse(call, response);
        User user = response.body();
        // A response with an empty body does nothing at all: no toast, no saving and no
        // navigation.
        if (user != null) {
          // The flag is set before saving, so the stored account is marked for automatic login.
          user.setAuto_login(1);
          AccountManager.getInstance(context).saveUserInfo(response.body());
          ToastUtil.showToast(context, "登录成功");
          startActivity(MainActivity.class);
          finish();
        }
      }

      @Override
      public void onFailure(Call<User> call, Throwable t) {
        super.onFailure(call, t);
        // Only an ApiException carries a display message; any other failure, or an empty message,
        // falls back to the generic failure text.
        if(t instanceof ApiException){
          String msg = ((ApiException) t).getDisplayMessage();
          if(TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(context, "登录失败");
          }else {
            ToastUtil.showToast(context, msg);
          }
        }else {
          ToastUtil.showToast(context, "登录失败");
        }
      }
    });
  }

}
