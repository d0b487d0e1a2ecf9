package com.obrovex.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obrovex.android.activity.NormalWebViewActivity;
import com.obrovex.android.article.ArticleActivity;

public class UrlJumpUtil {
    private static final String ARTICLE_PREFIX = "http://news.example/article/";

    /**
     * An article link opens the article screen, any other link the web page screen.
     */
    public static void openUrl(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (link.startsWith(ARTICLE_PREFIX)) {
            try {
                ArticleActivity.open(context, Integer.parseInt(link.substring(ARTICLE_PREFIX.length())));
                return;
            } catch (NumberFormatException e) {
                // not an article id: shown as a web page
            }
        }
        NormalWebViewActivity.open(context, link);
    }
}
