/*
 * Reads and writes small values in the private "local_data" SharedPreferences file, which every
 * accessor opens through sp(context). Writes use apply, so they go to disk in the background. The
 * channel list is one Gson string under a fixed key. The shown list is derived on each call by
 * loading the whole stored list and filtering it.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrovex.android.request.bean.ArticleChannelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Values kept in one SharedPreferences file; the channel list is stored as JSON.
 */
public class LocalDataUtil {
    private static final String CHANNEL_KEY = "article_channel_list";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("local_data", Context.MODE_PRIVATE);
    }

    public static boolean getBoolValue(Context context, String key) {
        // A missing key reads as false.
        return sp(context).getBoolean(key, false);
    }

    public static void setValue(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void setValue(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static String getStringValue(Context context, String key) {
        // A missing key reads as null, which loadArticleChannelList treats as no stored list.
        return sp(context).getString(key, null);
    }

    /**
     * All stored channels, or null when none are stored.
     */
    public static ArrayList<ArticleChannelBean> loadArticleChannelList(Context context) {
        String json = getStringValue(context, CHANNEL_KEY);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ArticleChannelBean objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<ArticleChannelBean>>() {
        }.getType());
    }

    public static void saveArticleChannelList(Context context, List<ArticleChannelBean> list) {
        // Replaces the whole stored list; an empty list is stored as an empty JSON array and loads
        // back as an empty list, not null.
        setValue(context, CHANNEL_KEY, new Gson().toJson(list));
    }

    /**
     * The stored channels that are shown, in stored order; null when none are stored.
     */
    public static List<ArticleChannelBean> getShowArticleChannelList(Context context) {
        List<ArticleChannelBean> all = loadArticleChannelList(context);
        if (all == null) {
            return null;
        }
        List<ArticleChannelBean> shown = new ArrayList<>();
        // Example: stored channels A (shown), B (hidden), C (shown) give [A, C]; with none shown
        // the result is an empty list, not null.
        for (ArticleChannelBean bean : all) {
            if (bean.isShow()) {
                shown.add(bean);
            }
        }
        return shown;
    }
}
