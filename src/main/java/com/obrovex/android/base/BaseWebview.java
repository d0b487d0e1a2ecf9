/*
 * WebView that turns on JavaScript and DOM storage and passes three page events to one listener.
 * initView installs the clients and must run before a page loads, or no events are forwarded.
 * setListener can be called before or after it, because each client reads the field at the moment
 * an event arrives.
 */
package com.obrovex.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports page start, finish and title to one listener; call initView() first.
 */
public class BaseWebview extends WebView {

    /**
     * May be null. Each callback checks it, so events that arrive while no listener is set are
     * simply dropped.
     */
    private BaseWebViewListener listener;

    public interface BaseWebViewListener {
        void onReceivedTitle(String title);

        void onLoadStart();

        void onLoadFinished();
    }

    public BaseWebview(Context context) {
        super(context);
    }

    public BaseWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call installs new client objects that replace the previous ones.
     */
    public void initView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }
        });
    }

    public void setListener(BaseWebViewListener listener) {
        this.listener = listener;
    }
}
