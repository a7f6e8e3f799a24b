/*
 * Shows an in-app page whose title and address come from the "title" and "url" extras, with
 * JavaScript enabled. The progress shown just before loading is dismissed once the page reports
 * full progress, and the back icon closes the screen instead of stepping back through the page
 * history.
 */
package com.brivania.app.widget.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseActivity;

import library.mlibrary.util.inject.Inject;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {
    @Inject(R.id.webview)
    private WebView webView;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void initViews() {
        tv_title.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reaches 100 when the page has finished loading.
                if (newProgress == 100) {
                    dismissBbProgress();
                }
            }
        });
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        showBbProgress();
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
