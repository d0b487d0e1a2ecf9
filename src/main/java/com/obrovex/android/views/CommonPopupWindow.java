/*
 * A PopupWindow created only by its Builder, which collects content, size, animation, dim level
 * and the outside-touch flag and applies them in create. The popup keeps the activity window and
 * the alpha to give it. showAtLocation applies that alpha after the popup appears, and dismiss
 * sets it back to 1.
 */
package com.obrovex.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow made by its Builder. With a background level below 1 the activity window behind
 * is dimmed to that alpha while the popup shows; dismiss restores it.
 */
public class CommonPopupWindow extends PopupWindow {
    /**
     * Set only when dimming was asked for and the context is an Activity; while null, show and
     * dismiss leave the window's alpha alone.
     */
    private Window window;
    private float level = 1f;

    private CommonPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        setWindowAlpha(level);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Alpha returns to 1 on every dismiss, even when the popup was shown without dimming.
        setWindowAlpha(1f);
    }

    private void setWindowAlpha(float alpha) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        }
    }

    /**
     * Width and height that are never set stay 0 and are passed to the popup as 0.
     */
    public static class Builder {
        private Context context;
        private View view;
        private int width;
        private int height;
        private int animationStyle;
        /**
         * Values of 1 or more leave the window undimmed; 0.5 shows it at half opacity behind the
         * popup.
         */
        private float level = 1f;
        /**
         * create also applies this flag to focusability, so one flag decides both outside-touch
         * dismissal and whether the popup takes key focus.
         */
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setBackGroundLevel(float level) {
            this.level = level;
            return this;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow popup = new CommonPopupWindow(context);
            popup.setContentView(view);
            popup.setWidth(width);
            popup.setHeight(height);
            // 0 keeps the PopupWindow's default animation.
            if (animationStyle != 0) {
                popup.setAnimationStyle(animationStyle);
            }
            // A background is needed for a touch outside (or back) to reach the popup and dismiss it.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(outsideTouchable);
            // Focus follows the same flag, so a popup that outside touches cannot close also
            // leaves the key focus, and the back key, with the activity.
            popup.setFocusable(outsideTouchable);
            // Dimming needs an Activity's window; with any other context the level is dropped.
            if (level < 1f && context instanceof Activity) {
                popup.window = ((Activity) context).getWindow();
                popup.level = level;
            }
            return popup;
        }
    }
}
