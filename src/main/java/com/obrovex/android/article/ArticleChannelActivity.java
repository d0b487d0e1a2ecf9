/*
 * Loads the stored channel list through LocalDataUtil and shows each channel as a row with a
 * switch. Flipping a switch changes that bean's show flag in place. Nothing is written until the
 * save button is pressed, so closing the screen any other way drops every change. The list field
 * is shared by the adapter, the switch listener and the save handler, and it must be non-null
 * before the adapter is attached.
 */
package com.obrovex.android.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.bean.ArticleChannelBean;
import com.obrovex.android.utils.LocalDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel editor: every stored channel with a shown/hidden switch. Saving stores the list and
 * returns result 102; the home channel (id -1) cannot be hidden.
 */
public class ArticleChannelActivity extends BaseActivity {
    /**
     * Filled in onCreate and never null after that; rows and the switch listener index straight
     * into it by position.
     */
    private List<ArticleChannelBean> list;

    /**
     * The fragment gets the outcome in its onActivityResult under the given request code.
     */
    public static void openForResult(Fragment fragment, int code) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ArticleChannelActivity.class), code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_channel);
        ((TextView) findViewById(R.id.title_tv)).setText("频道管理");
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null result (nothing stored) is replaced by an empty list, so getCount and the save
        // check need no null test.
        list = LocalDataUtil.loadArticleChannelList(this);
        if (list == null) {
            list = new ArrayList<>();
        }
        ((ListView) findViewById(R.id.listview)).setAdapter(listAdapter);

        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing stored there is nothing to save, and the caller keeps its channels.
                if (!list.isEmpty()) {
                    LocalDataUtil.saveArticleChannelList(ArticleChannelActivity.this, list);
                    setResult(102);
                }
                finish();
            }
        });
    }

    /**
     * One listener is shared by every row's switch. The Integer tag set in getView is the row
     * position, and it picks the bean whose show flag changes.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            list.get((Integer) buttonView.getTag()).setShow(isChecked);
        }
    };

    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = View.inflate(ArticleChannelActivity.this, R.layout.channel_edit_item, null);
            }
            ArticleChannelBean cb = list.get(position);
            ((TextView) view.findViewById(R.id.name_tv)).setText(cb.getName());
            Switch showSwitch = view.findViewById(R.id.show_switch);
            // The listener is detached while a recycled row is reset, so it does not write the old
            // row's state into this channel.
            showSwitch.setOnCheckedChangeListener(null);
            // The tag has to be current before the listener is attached again, because the
            // listener reads it to find the bean.
            showSwitch.setTag(position);
            // The home channel (id -1) always shows as checked, even if its stored flag is false,
            // and the next line disables its switch so it can't be turned off.
            showSwitch.setChecked(cb.isShow() || cb.getId() == -1);
            showSwitch.setEnabled(cb.getId() != -1);
            showSwitch.setOnCheckedChangeListener(switchListener);
            return view;
        }
    };
}
