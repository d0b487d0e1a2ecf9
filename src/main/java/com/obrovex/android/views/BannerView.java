/*
 * Stacks every page full size in the frame and makes only the current one visible. A Handler on
 * the creating thread's looper moves it on. loopRunnable reposts itself each time it runs, so
 * looping continues until startLoop(false) removes it.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Shows one page of its list at a time and, while looping, moves to the next page every 3 seconds
 * (after the last page it starts again at the first).
 */
public class BannerView extends FrameLayout {
    private static final int LOOP_TIME = 3000;

    private ArrayList<View> viewList = new ArrayList<>();
    private int curIndex;
    /**
     * loopRunnable is posted and removed only through this handler, so one removeCallbacks stops
     * the loop.
     */
    private Handler handler = new Handler();

    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            showPage(curIndex + 1);
            handler.postDelayed(this, LOOP_TIME);
        }
    };

    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewList(ArrayList<View> list) {
        removeAllViews();
        viewList = list;
        for (View view : list) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Each new list starts at its first page; an empty list leaves curIndex as it was.
        showPage(0);
    }

    private void showPage(int index) {
        if (viewList.size() == 0) {
            return;
        }
        // The modulo wraps past the end: with 3 pages, index 3 shows page 0.
        curIndex = index % viewList.size();
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setVisibility(i == curIndex ? View.VISIBLE : View.GONE);
        }
    }

    public void startLoop(boolean loop) {
        // Removing first keeps at most one pending run, so repeated startLoop(true) calls do not
        // speed up the loop.
        handler.removeCallbacks(loopRunnable);
        if (loop) {
            handler.postDelayed(loopRunnable, LOOP_TIME);
        }
    }
}
