package com.obrovex.android.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the horizontal channel strip: half of space on each side of every channel, so
 * neighbours are space apart (pixels).
 */
public class ChannelSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public ChannelSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space / 2;
        outRect.right = space - space / 2;
    }
}
