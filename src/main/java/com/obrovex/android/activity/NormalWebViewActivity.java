/*
 * Shows one web page in a full-screen WebView with a back button and a title bar. Callers start it
 * through open or openNewTask, which pass the address under the "url" extra. onCreate reads that
 * extra, wires the BaseWebview listener so the title bar follows the page title, and then loads
 * the page.
 */
package com.obrovex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.request.Downloader;

public class NormalWebViewActivity extends BaseActivity {

    private String url;
    private BaseWebview webview;
    private Downloader downloadAPK;

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so that callers holding a non-Activity Context, such as a
     * service or the application, can still start this screen.
     */
    public static void openNewTask(Context context, String url) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before the layout is set, so url is ready when loading starts; a
        // missing extra leaves it null.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        setContentView(R.layout.activity_normalwebview);

        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview = findViewById(R.id.webview);
        webview.initView();
        webview.setListener(new BaseWebview.BaseWebViewListener() {
            @Override
            public void onReceivedTitle(String title) {
                ((TextView) findViewById(R.id.title_tv)).setText(title);
            }

            @Override
            public void onLoadStart() {
                // Dismisses the loading dialog shown below as soon as the page begins to load.
                hideProgressDialog();
            }

            @Override
            public void onLoadFinished() {

            }
        });

        // With a null or empty url, no dialog is shown and nothing is loaded, which leaves a blank
        // page.
        if (!TextUtils.isEmpty(url)) {
            showProgressDialog("正在加载...");
            webview.loadUrl(url);
        }

    }


    @Override
    protected int getStatusBarColor() {
        return R.color.white;
    }


}
