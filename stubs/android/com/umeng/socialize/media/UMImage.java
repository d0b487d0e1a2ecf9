// Stand-in for UMImage of the UMeng share SDK (not served by any registry): a share thumbnail URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
