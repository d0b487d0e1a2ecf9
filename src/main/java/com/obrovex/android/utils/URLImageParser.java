/*
 * Serves images for HTML text shown in a TextView. Each image source gets its own holder drawable
 * and its own Glide load. The callback sizes the loaded drawable, puts it into that holder and
 * sets the text again.
 */
package com.obrovex.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrovex.android.base.Config;

/**
 * Html image getter: hands back an empty drawable at once, loads the image into it with Glide,
 * then resizes it (at most the TextView's width) and sets the text again so it shows.
 */
public class URLImageParser implements Html.ImageGetter {
    private Context context;
    private TextView textView;

    public URLImageParser(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable holder = new LevelListDrawable();
        Glide.with(context).load(source).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();
                // Inner width of the TextView; before layout it is 0 or less, and the screen width
                // from Config is used instead.
                int max = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (max <= 0) {
                    max = Config._ScreenWidth;
                }
                if (max > 0 && width > max) {
                    // Height is scaled with the old width, which keeps the aspect ratio: a
                    // 1600x900 image in an 800 px area becomes 800x450. Integer division rounds
                    // down.
                    height = height * max / width;
                    width = max;
                }
                resource.setBounds(0, 0, width, height);
                // The holder starts empty and has no size until this level is added and its bounds
                // are set.
                holder.addLevel(1, 1, resource);
                holder.setBounds(0, 0, width, height);
                holder.setLevel(1);
                // Setting the same text again makes the TextView lay out and draw the span with
                // the holder's new bounds.
                textView.setText(textView.getText());
            }
        });
        return holder;
    }
}
