/*
 * A horizontal LinearLayout with one TextView per name, each given equal weight. Taps go through
 * setSelection, which stores the index, recolours all labels and tells the listener. init replaces
 * every label and resets the selection to 0 without calling the listener.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovex.android.R;

/**
 * A row of tab labels of equal width. The selected one is red; tapping a label selects it.
 */
public class TabView extends LinearLayout {
    /**
     * Index of the red label; init resets it to 0.
     */
    private int selection;
    private OnTabChangedListener listener;

    public TabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void init(String[] names) {
        removeAllViews();
        selection = 0;
        for (int i = 0; i < names.length; i++) {
            // Each click listener needs its own final copy of the loop index.
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(names[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(index);
                }
            });
            // Width 0 with weight 1 shares the row equally: 4 names give each label a quarter.
            addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        updateColors();
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears only a change; selecting the current tab again does nothing.
     */
    public void setSelection(int index) {
        // Indexes outside the labels are ignored, so a page position past the last tab cannot
        // throw.
        if (index == selection || index < 0 || index >= getChildCount()) {
            return;
        }
        selection = index;
        updateColors();
        if (listener != null) {
            listener.onTabChanged(index);
        }
    }

    /**
     * Every label is recoloured, so the one selected before turns back to the unselected colour.
     */
    private void updateColors() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == selection ? R.color.red : R.color.text66));
        }
    }

    /**
     * Called only when setSelection changes the selected tab, whether from a tap or from a call.
     */
    public interface OnTabChangedListener {
        void onTabChanged(int index);
    }
}
