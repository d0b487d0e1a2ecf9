/*
 * Exercises UrlJumpUtil.openUrl and NormalWebViewActivity under Robolectric. Links are routed by
 * their shape either to ArticleActivity or to the plain web page. The web page's shadow WebView
 * clients are then called by hand to check the loading dialog, the title bar and the back button.
 * Each test reads started intents from the shadow of a bare host Activity.
 */
package com.obrovex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.TestSupport;
import com.obrovex.android.article.ArticleActivity;
import com.obrovex.android.base.BaseWebview;
import com.obrovex.android.utils.UrlJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NormalWebViewActivityTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host whose queue
     * of started intents begins empty.
     */
    private final Activity from = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void openUrlSendsArticleLinksToTheArticleAndOtherLinksToTheWebPage() {
        UrlJumpUtil.openUrl(from, "http://news.example/article/6");
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
        // The numeric tail of an article link becomes the int extra "arid". The tail "about" below
        // is not a number, so that link falls through to the web page and carries the whole URL as
        // "url".
        assertEquals(6, i.getIntExtra("arid", 0));
        UrlJumpUtil.openUrl(from, "http://news.example/article/about");
        i = shadowOf(from).getNextStartedActivity();
        assertEquals(NormalWebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://news.example/article/about", i.getStringExtra("url"));
        // getNextStartedActivity has already consumed the two earlier intents, so the null below
        // proves that only these two calls, with an empty and a null link, start nothing.
        UrlJumpUtil.openUrl(from, "");
        UrlJumpUtil.openUrl(from, null);
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void webPageLoadsTheUrlShowsTheTitleAndCloses() {
        UrlJumpUtil.openUrl(from, "http://example.com/help");
        Activity page = TestSupport.startNext(from);
        assertTrue(page instanceof NormalWebViewActivity);
        BaseWebview web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://example.com/help", shadow.getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Robolectric never loads the page, so the client callback is called directly. The dialog
        // is expected to close on page start, not on page finish.
        shadow.getWebViewClient().onPageStarted(web, "http://example.com/help", null);
        assertFalse(loading.isShowing());
        shadow.getWebChromeClient().onReceivedTitle(web, "帮助中心");
        assertEquals("帮助中心", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        page.findViewById(R.id.left_btn).performClick();
        assertTrue(page.isFinishing());

        // without a URL nothing is loaded and no dialog shows
        ShadowDialog.reset();
        // Built with no intent, so there is no "url" extra to load.
        page = Robolectric.buildActivity(NormalWebViewActivity.class).setup().get();
        assertNull(shadowOf((BaseWebview) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
