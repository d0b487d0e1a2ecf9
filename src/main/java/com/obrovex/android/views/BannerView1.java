package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner placed in layouts (the first-launch guide).
 */
public class BannerView1 extends BannerView {

    public BannerView1(Context context) {
        super(context);
    }

    public BannerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
