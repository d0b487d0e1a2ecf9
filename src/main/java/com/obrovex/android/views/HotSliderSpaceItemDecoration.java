package com.obrovex.android.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrovex.android.utils.DPIUtil;

/**
 * Spacing of the horizontal hot slider: space (in dp) before the first item and after every item.
 */
public class HotSliderSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public HotSliderSpaceItemDecoration(int space) {
        this.space = DPIUtil.dip2px(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? space : 0;
        outRect.right = space;
    }
}
