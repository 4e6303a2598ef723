/*
 * Shown once after sign-up: the new photographer may enter the six-character invitation code of
 * the one who invited them, one character a box, and submit it, or skip with the title bar's right
 * action. Either way the screen ends on MainActivity.
 */
package com.calvonex.photo.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvonex.photo.R;
import com.calvonex.photo.network.ApiException;
import com.calvonex.photo.network.ApiManager;
import com.calvonex.photo.network.HttpCallback;
import com.calvonex.photo.utils.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class InvitationCodeActivity extends BaseActivity {
  /**
   * The title bar ids come from the photographer R class, while the six boxes use the photo R
   * class.
   */
  @BindView(com.calvonex.photographer.R.id.titlebar_back)
  ImageButton mBackButton;

  @BindView(com.calvonex.photographer.R.id.titlebar_title)
  TextView mTitleTextView;

  @BindView(com.calvonex.photographer.R.id.right_tv)
  TextView mRightTV;

  @BindView(R.id.text1)
  EditText text1;
  @BindView(R.id.text2)
  EditText text2;
  @BindView(R.id.text3)
  EditText text3;
  @BindView(R.id.text4)
  EditText text4;
  @BindView(R.id.text5)
  EditText text5;
  @BindView(R.id.text6)
  EditText text6;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invitation_code);
    initView();
  }

  private void initView() {
    mTitleTextView.setText(R.string.invitation_title);
    // The account already exists here, so there is nothing to go back to.
    mBackButton.setVisibility(View.GONE);
    mRightTV.setText(R.string.invitation_skip);
    mRightTV.setVisibility(View.VISIBLE);
    // The array order is the order in which the cursor moves through the boxes.
    final EditText[] boxes = {text1, text2, text3, text4, text5, text6};
    // The loop stops before the sixth box, so only five boxes get a watcher and focus stays put
    // once the last box is filled.
    for (int i = 0; i < boxes.length - 1; i++) {
      final EditText next = boxes[i + 1];
      // The watcher only moves focus forward. Clearing a box leaves the focus where it is.
      boxes[i].addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // A filled box hands the cursor on to the next one.
          if (s.length() > 0) {
            next.requestFocus();
          }
        }
      });
    }
  }

  @OnClick({com.calvonex.photographer.R.id.right_tv, R.id.commit})
  public void onClick(View v) {
    // Only the skip action and commit are wired, and any other id does nothing.
    switch (v.getId()) {
      case com.calvonex.photographer.R.id.right_tv: // 跳过
        // Skipping calls no server method and goes straight to the main screen.
        startActivity(MainActivity.class);
        finish();
        break;
      case R.id.commit: // 提交
        commit();
        break;
    }
  }

  private void commit() {
    // Joins the boxes in order, and an empty box adds nothing. For example, "1","","3","4","5","6"
    // gives "13456".
    String code = text1.getText().toString() + text2.getText() + text3.getText()
        + text4.getText() + text5.getText() + text6.getText();
    // Only the total length is checked. The five-character "13456" from the example above is
    // rejected with the incomplete-code toast.
    if (code.length() < 6) {
      ToastUtil.showToast(context, "请输入完整的邀请码");
      return;
    }

    // The wait dialog is shown in onStart and dismissed in onFinish, so it covers exactly the
    // request.
    ApiManager.getInstance().submitRegisterInvitationCode(code, new HttpCallback<Object>() {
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
        ToastUtil.showToast(context, "提交成功");
        startActivity(MainActivity.class);
        finish();
      }

      @Override
      public void onFailure(Call<Object> call, Throwable t) {
        super.onFailure(call, t);
        // The server's display message is shown when the error is an ApiException that carries a
        // non-empty one. Otherwise the generic failure toast is shown.
        if (t instanceof ApiException) {
          String msg = ((ApiException) t).getDisplayMessage();
          if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(context, msg);
            return;
          }
        }
        ToastUtil.showToast(context, "提交失败");
      }
    });
  }
}
