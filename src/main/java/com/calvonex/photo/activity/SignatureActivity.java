/*
 * Lets the user edit a personal signature and hands the text back to the caller when leaving. The
 * old signature arrives in "signature_old" and is placed in the field with the caret at its end,
 * and the keyboard is asked to show each time the screen resumes. Both the title-bar back button
 * and the system back key go through back(), so leaving always returns RESULT_OK with the current
 * text under "signature_text", even when it is unchanged.
 */
package com.calvonex.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvonex.photographer.R;

/**
 * 个性签名
 */

public class SignatureActivity extends BaseActivity
{
    @BindView(R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(R.id.titlebar_title)
    TextView mTitleTextView;

    @BindView(com.calvonex.photo.R.id.signature)
    EditText mSignature;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvonex.photo.R.layout.activity_signature);
        initView();
    }

    private void initView() {
        mBackButton.setVisibility(View.VISIBLE);
        mTitleTextView.setText(com.calvonex.photo.R.string.signature);

        String signature = getIntent().getStringExtra("signature_old");
        // With no old signature, the field keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(signature)) {
            mSignature.setText(signature);
        }
        mSignature.requestFocus();
        // Places the caret after the last character so typing continues the old text.
        mSignature.setSelection(mSignature.getText().length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSoftInputFromWindow(this, mSignature);
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * There is no cancel path: every exit reports success with whatever the field holds, which may
     * be empty.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("signature_text", mSignature.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示软键盘
     */
    private void showSoftInputFromWindow(Activity activity, EditText editText)
    {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The always-visible soft input mode asks the window to show the keyboard whenever it
        // gains focus, not only on the first start.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
