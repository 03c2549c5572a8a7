/*
 * Shows the page whose URL comes in the "content" extra, inside a WebView that has JavaScript on
 * and file access off. Followed links stay inside the same view, and each page's title replaces
 * the header text. The hardware Back key steps back through the WebView history before leaving the
 * screen.
 */
package com.landato.wellnesscoach.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.fragment.BaseFragment;
import com.landato.wellnesscoach.utils.StatusBarUtil;

public class WebViewActivity extends BaseActivity implements BackHandledInterface {

      ImageView webviewBack;
      TextView webviewTitle;
      WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        initEvent();

        //状态栏占位高度
        View view = findViewById(R.id.status_bar_view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes the placeholder to the status bar height, so content starts below the translucent
        // status bar that BaseActivity.onCreate set up.
        params.height = StatusBarUtil.getStatusBarHeight(this);
        view.setLayoutParams(params);

        WebSettings wbs = webview.getSettings();
        wbs.setJavaScriptEnabled(true);
        wbs.setUseWideViewPort(true);
        wbs.setLoadWithOverviewMode(true);
        wbs.setSupportZoom(true);
        wbs.setBuiltInZoomControls(true);
        wbs.setDisplayZoomControls(false);
        // Cached copies are used even when they have expired; the network is used only when no
        // cached copy exists.
        wbs.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        wbs.setAllowFileAccess(false);
        wbs.setAllowFileAccessFromFileURLs(false);
        wbs.setAllowUniversalAccessFromFileURLs(false);
        wbs.setJavaScriptCanOpenWindowsAutomatically(true);
        wbs.setLoadsImagesAutomatically(true);
        wbs.setDefaultTextEncodingName("utf-8");
        // For example, LocationActivity passes its gps_help string here.
        String url = getIntent().getStringExtra("content");
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same view. Returning true stops the system from
                // handing the link to another app.
                view.loadUrl(url);// 使用当前WebView处理跳转
                Log.w(TAG, "shouldOverrideUrlLoading: " + url);
                return true;// true表示此事件在此处被处理，不需要再广播

            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs for each page loaded, so the header always shows the latest page's title.
                webviewTitle.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    private void initEvent() {
        webviewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls onBackPressed directly, so the header arrow skips onKeyDown's history
                // check and leaves the screen even when the WebView can go back.
                onBackPressed();
            }
        });
    }

    private void initView() {
        webviewBack=(ImageView)findViewById(R.id.webview_back);
        webviewTitle=(TextView)findViewById(R.id.webview_title);
        webview=(WebView)findViewById(R.id.webview);
    }


    @Override
    public void onResume() {
        whiteTheme(true);
        super.onResume();
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, Back is consumed here. Once the history is exhausted, the
        // default handling closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
