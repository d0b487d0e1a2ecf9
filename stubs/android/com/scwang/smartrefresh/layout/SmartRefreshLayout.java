// Stand-in for SmartRefreshLayout 1.0.x (not served by any registry), written from this app's calls.
// A FrameLayout around its content (the first child): a vertical pull down while the content is at
// its top runs the refresh listener, a pull up while it is at its bottom runs the load-more listener.
// No header, footer or animation.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private boolean enableRefresh = true, enableLoadmore = true, loadmoreWhenContentNotFull;
    private boolean refreshing, loading, noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private float downX, downY;
    // 1 = pulling down (refresh), -1 = pulling up (load more), 0 = no pull
    private int pull;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public RefreshLayout setEnableLoadmoreWhenContentNotFull(boolean enable) {
        loadmoreWhenContentNotFull = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        if (enable) {
            noMoreData = false;
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        enableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // In this stub the flag clears at once. The library first animates its header closed and
        // leaves the refreshing state only after that.
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    @Override
    public boolean autoRefresh(int delayed) {
        // This stub returns true whenever refresh is enabled, even while a refresh or load is
        // running, in which case refresh() then does nothing. The library returns false unless the
        // layout is idle.
        if (!enableRefresh) {
            return false;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, delayed);
        return true;
    }

    private void refresh() {
        if (enableRefresh && !refreshing && !loading) {
            refreshing = true;
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        }
    }

    private void loadmore() {
        if (enableLoadmore && !loading && !refreshing && !noMoreData) {
            loading = true;
            if (loadmoreListener != null) {
                loadmoreListener.onLoadmore(this);
            }
        }
    }

    private boolean canScroll(int direction) {
        View content = getChildAt(0);
        return content != null && content.canScrollVertically(direction);
    }

    private boolean canRefresh() {
        return enableRefresh && !refreshing && !loading && !canScroll(-1);
    }

    // At the bottom the content is shorter than the view when it cannot scroll up either.
    private boolean canLoadmore() {
        return enableLoadmore && !loading && !refreshing && !noMoreData && !canScroll(1)
                && (loadmoreWhenContentNotFull || canScroll(-1));
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    float dx = ev.getX() - downX, dy = ev.getY() - downY;
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && canRefresh()) {
                            pull = 1;
                        } else if (dy < 0 && canLoadmore()) {
                            pull = -1;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Runs only when the pull still ends past the threshold in its own direction.
                float dy = ev.getY() - downY;
                if (pull == 1 && dy > touchSlop) {
                    refresh();
                } else if (pull == -1 && dy < -touchSlop) {
                    loadmore();
                }
                pull = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                pull = 0;
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }
}
