package com.obrovex.android.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.utils.UrlJumpUtil;

/**
 * Main screen: three tabs (home, tasks, earnings) over one content frame. Each tab's fragment is
 * added the first time its tab is chosen, and later switches only show and hide them.
 */
public class HomeActivity extends BaseActivity {
    private Fragment[] fragments = new Fragment[3];
    private TextView[] tabs = new TextView[3];
    private int curTab = -1;

    public static void open(Context context) {
        open(context, 0);
    }

    /**
     * Brings an existing home screen to the front (or starts one) on the given tab.
     */
    public static void open(Context context, int tab) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("tabindex", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens home, which then opens the ad link through UrlJumpUtil.
     */
    public static void openWithAd(Context context, String link) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("link", link);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab pages scroll sideways, so the swipe-to-close gesture stays off on the main screen.
        setSlideable(false);
        setContentView(R.layout.activity_home);
        int[] ids = {R.id.tab_home_tv, R.id.tab_task_tv, R.id.tab_earn_tv};
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < 3; i++) {
            // After a re-creation the manager restores the fragments itself; pick them up by tag.
            fragments[i] = fm.findFragmentByTag("tab" + i);
            final int index = i;
            tabs[i] = findViewById(ids[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(getIntent().getIntExtra("tabindex", 0));

        // Only openWithAd passes a link; UrlJumpUtil ignores an empty one.
        UrlJumpUtil.openUrl(this, getIntent().getStringExtra("link"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent.getIntExtra("tabindex", 0));
    }

    public void goToHome() {
        selectTab(0);
    }

    public void goTask() {
        selectTab(1);
    }

    private void selectTab(int index) {
        if (index == curTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < 3; i++) {
            if (i == index) {
                if (fragments[i] == null) {
                    fragments[i] = i == 0 ? new HomeFragment() : i == 1 ? new TaskFragment() : new EarnFragment();
                    ft.add(R.id.content_layout, fragments[i], "tab" + i);
                } else {
                    ft.show(fragments[i]);
                }
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.red : R.color.text66));
        }
        ft.commitAllowingStateLoss();
        curTab = index;
    }
}
