/*
 * Screen that shows one web address in a WebView with JavaScript on and a back text that closes
 * it. The address comes only from the intent extra set by open, read once in onCreate.
 */
package cn.calsaza.uikit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseActivity;

/**
 * 网页页面：打开给定的地址
 */
public class LoadActivity extends BaseActivity {

    /**
     * Extra key shared by open and onCreate.
     */
    private static final String EXTRA_URL = "LoadActivity.url";

    private WebView mWebView;
    private TextView mBackTV;

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, LoadActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        mBackTV = getView(R.id.tv_back);
        mBackTV.setOnClickListener(v -> finish());
        mWebView = getView(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 页面内的跳转留在本页面
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources when the screen goes away, before the base teardown
        // runs.
        mWebView.destroy();
        super.onDestroy();
    }
}
