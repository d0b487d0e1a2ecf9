package com.obrovex.android.request.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrovex.android.utils.LocalDataUtil;

public class BaseBean {
    public String toJsonString() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    /**
     * Stores this bean as JSON under its class name, optionally followed by the tag.
     */
    public void saveToLocal(Context context, String tag) {
        String key = this.getClass().getName();
        if (tag != null) {
            key += tag;
        }
        String jsonstr = toJsonString();
        LocalDataUtil.setValue(context, key, jsonstr);
    }
}
