/*
 * Displays one fixed web page inside the app with JavaScript on, keeping links in the same view
 * and showing each page's title in the title bar. The system back key walks the page history first
 * and leaves the screen only when there is none. The title-bar back button always leaves at once.
 */
package com.calvonex.photo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calvonex.photographer.R;

public class WebActivity extends BaseActivity
{
    @BindView(R.id.titlebar_back)
    ImageButton mBackButton;
    @BindView(R.id.titlebar_title)
    TextView mTitleTextView;
    @BindView(com.calvonex.photo.R.id.pb_web_loading)
    ProgressBar pb_web_loading;
    @BindView(com.calvonex.photo.R.id.wv)
    WebView wv;
    private String mUrl = "http://m.guide.example/novice.html";
    private String mCurrentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvonex.photo.R.layout.activity_web);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loading the link here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        wv.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title can arrive after the views have been cleared, so a null title view is
                // skipped.
                if (mTitleTextView != null) {
                    mTitleTextView.setText(title);
                }
            }
        });

        // Uses cached content when it has not expired, and fetches from the network otherwise.
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.loadUrl(mUrl);
    }

    @OnClick(R.id.titlebar_back)
    public void onBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack();
            // Sets the title at once from what the view reports; onReceivedTitle may update it
            // again later.
            mTitleTextView.setText(wv.getTitle());
        } else {
            super.onBackPressed();
        }
    }
}
