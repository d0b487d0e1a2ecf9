/*
 * Two Glide helpers that load a URL into an ImageView: one fades the image in, the other crops it
 * to a circle. Each builds its RequestOptions, adds a placeholder only for a non-zero id, and
 * starts the load with the given context.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtil {

    /**
     * placeholder is a drawable id, or 0 for none.
     */
    public static void loadCrossfadeImage(Context context, ImageView iv, String url, int placeholder) {
        RequestOptions options = new RequestOptions();
        if (placeholder != 0) {
            // RequestOptions methods return the options to use, so the result is assigned back.
            options = options.placeholder(placeholder);
        }
        Glide.with(context).load(url).apply(options).transition(DrawableTransitionOptions.withCrossFade()).into(iv);
    }

    public static void loadCircleImage(Context context, ImageView iv, String url, int placeholder) {
        // circleCropTransform starts the options with the circle crop, so a placeholder added
        // afterwards keeps the crop.
        RequestOptions options = RequestOptions.circleCropTransform();
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        Glide.with(context).load(url).apply(options).into(iv);
    }
}
