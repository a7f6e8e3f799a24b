/*
 * Shows a web page in a dialog with a title bar and a back button that closes it. setData stores
 * the title and url; if the views exist it loads at once, otherwise afterOnCreate sizes the
 * container, configures the WebView and loads. A progress indicator is shown before each load and
 * hidden when the page reports 100 or when the dialog is dismissed.
 */
package com.brivania.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivania.app.R;
import com.brivania.app.base.BaseDialog;

import library.mlibrary.util.common.CommonUtil;
import library.mlibrary.util.inject.Inject;

public class WebViewDialog extends BaseDialog {
    @Inject(R.id.webview)
    private WebView webView;
    @Inject(R.id.iv_back)
    private ImageView iv_back;
    @Inject(R.id.tv_title)
    private TextView tv_title;
    @Inject(R.id.parentLL)
    private LinearLayout parentLL;
    private String title, url;

    public WebViewDialog(Context context, int theme) {
        super(context, theme);
    }

    public WebViewDialog(Context context) {
        super(context);
    }

    protected WebViewDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.activity_webview);
        // Hides the progress indicator on dismiss, so one started for an unfinished load does not
        // remain after the dialog closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissBbProgress();
            }
        });
    }

    @Override
    protected void initViews() {
        initWindow(1.0f, 0f, Gravity.BOTTOM);
        setCanceledOnTouchOutside(false);
        setAnimate(R.style.animatedialog);
    }

    @Override
    protected void onSetListener() {
        iv_back.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

    @Override
    protected void afterOnCreate(Bundle savedInstanceState) {
        ViewGroup.LayoutParams linearParams = parentLL.getLayoutParams();
        // The height is the screen height minus the status bar. For example, 1920 - 63 = 1857 px,
        // so the content fills the screen below the status bar.
        linearParams.height = CommonUtil.getDisplayMetrics(getActivity()).heightPixels - CommonUtil.getStatusBarHeight(getActivity());
        // An empty or null title leaves the layout's default text.
        if (!CommonUtil.isEmpty(title)) {
            tv_title.setText(title);
        }
        // The clients and JavaScript are set before the first loadUrl, so they apply to that page.
        initWebview();
        showBbProgress();
        webView.loadUrl(url);
    }

    public void setData(String title, String url) {
        this.title = title;
        this.url = url;
        // tv_title signals that the views are injected. The empty HTML load clears the previous
        // page before the new url starts, and a null or empty title is set as is here.
        if (tv_title != null) {
            tv_title.setText(title);
            webView.loadData("", "text/html", "UTF-8");
            showBbProgress();
            webView.loadUrl(url);
        }
    }

    private void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            // Navigations from user taps reload the dialog's own url, so the user stays on that
            // page; redirects and script navigations load normally.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!request.hasGesture()) {
                    return false;
                }
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // Intermediate values keep the indicator up; only a full 100 hides it.
                if (newProgress == 100) {
                    dismissBbProgress();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
