/*
 * Shows three tabs of task lists in a pager. Each tab has its own page view, refresh layout, list
 * view, list, offset and adapter, all chosen by the tab index. Opening the fragment, or selecting
 * tab 0 or 1, calls getTaskList with an empty offset. Selecting tab 2 runs checkAgency first,
 * which loads tasks only when the server confirms agency and otherwise shows the apply button.
 * getTaskList writes each response into the tab that sent the request, stores that tab's next
 * offset, and replaces or appends rows depending on the load-more flag. Tapping a row opens the
 * TaskBean stored as the row view's tag.
 */
package com.obrovex.android.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseFragment;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.CheckAgencyBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.task.RequestAgencyActivity;
import com.obrovex.android.task.TaskActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.MyTaskActivity;
import com.obrovex.android.utils.DPIUtil;
import com.obrovex.android.views.ViewPager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields numbered 1, 2 and 3 belong to pager positions 0, 1 and 2.
 */
public class TaskFragment extends BaseFragment {

    private ViewPager viewPager;
    private View page1, page2, page3;
    private RefreshLayout refreshLayout1, refreshLayout2, refreshLayout3;
    private ListView listView1, listView2, listView3;
    private View requestAgencyTv;

    /**
     * Position of the selected page, 0 to 2. initView and onPageSelected set it, and the load-more
     * listener and getTaskList read it to pick a tab.
     */
    private int curTabIndex;
    /**
     * Passed to viewPager.init; its three entries match the adapter's fixed count of 3.
     */
    private String[] tabNames = {"初级", "中级", "高级(专属)"};
    /**
     * Each tab's cursor from its last successful response, null until then. A layout's load-more
     * is enabled only by a successful response for that tab, which also stores its offset, so
     * load-more sends back the stored cursor.
     */
    private String offset1, offset2, offset3;
    /**
     * The lists are changed in place with clear and addAll and never reassigned, so each adapter
     * sees new rows after notifyDataSetChanged.
     */
    private List<TaskBean> list1 = new ArrayList<>();
    private List<TaskBean> list2 = new ArrayList<>();
    private List<TaskBean> list3 = new ArrayList<>();

    /**
     * Shared by all three tabs. It is set by a load-more gesture and read by the request that the
     * gesture sends, whose successful response then appends to the list instead of replacing it.
     */
    private boolean isLoadingMore = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One listener serves all three layouts and picks the offset from curTabIndex, for example
     * offset2 when the selected tab is 1.
     */
    private OnLoadmoreListener onLoadmoreListener = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshlayout) {
            isLoadingMore = true;
            getTaskList(curTabIndex == 0 ? offset1 : curTabIndex == 1 ? offset2 : offset3);
        }
    };

    private OnRefreshListener onRefreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // Refresh always passes an empty offset, and its result replaces the list.
            getTaskList("");
        }
    };

    /**
     * The row's TaskBean comes from the view tag that getView sets, because the adapters' getItem
     * returns null. The null check skips rows that have no tag.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TaskBean tb = (TaskBean) view.getTag();
            if (tb != null) {
                TaskActivity.open(getContext(), tb.getId(), false);
            }
        }
    };

    @Override
    protected void initView(View view) {
        super.initView(view);
        // When logged out, this opens login with request code 101; a result code of 101 then leads
        // onActivityResult to call checkAgency. When logged in, it opens the user's own task list.
        view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(TaskFragment.this, 101);
                } else {
                    MyTaskActivity.open(getContext());
                }
            }
        });

        viewPager = view.findViewById(R.id.viewPager);
        viewPager.init(tabNames, null);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection reloads the tab from the first page, replacing its list rather
                // than reusing earlier rows.
                curTabIndex = position;
                if (curTabIndex == 2) {
                    // The advanced tab is only available to agents
                    requestAgencyTv.setVisibility(View.GONE);
                    checkAgency();
                } else {
                    showProgressDialog("正在加载任务..");
                    getTaskList("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Each page is inflated once and reused by the pager adapter. Only page3 uses the layout
        // that contains request_agency_tv.
        page1 = View.inflate(getContext(), R.layout.pager_task, null);
        page2 = View.inflate(getContext(), R.layout.pager_task, null);
        page3 = View.inflate(getContext(), R.layout.pager_task_high, null);

        refreshLayout1 = page1.findViewById(R.id.refresh_layout);
        refreshLayout2 = page2.findViewById(R.id.refresh_layout);
        refreshLayout3 = page3.findViewById(R.id.refresh_layout);
        refreshLayout1.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout2.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout3.setOnLoadmoreListener(onLoadmoreListener);
        refreshLayout1.setOnRefreshListener(onRefreshListener);
        refreshLayout2.setOnRefreshListener(onRefreshListener);
        refreshLayout3.setOnRefreshListener(onRefreshListener);
        // Load-more starts off on every layout. getTaskList turns it on for a tab only when a
        // response reports more data.
        refreshLayout1.setEnableLoadmore(false);
        refreshLayout2.setEnableLoadmore(false);
        refreshLayout3.setEnableLoadmore(false);

        listView1 = page1.findViewById(R.id.listview);
        listView2 = page2.findViewById(R.id.listview);
        listView3 = page3.findViewById(R.id.listview);
        listView1.setOnItemClickListener(onItemClickListener);
        listView2.setOnItemClickListener(onItemClickListener);
        listView3.setOnItemClickListener(onItemClickListener);
        listView1.setAdapter(listAdapter1);
        listView2.setAdapter(listAdapter2);
        listView3.setAdapter(listAdapter3);

        // The apply button exists only on page3. Logged-out users go to login first; logged-in
        // users open the agency request screen.
        requestAgencyTv = page3.findViewById(R.id.request_agency_tv);
        requestAgencyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Config._isLogin) {
                    LoginActivity.openForResult(TaskFragment.this, 101);
                } else {
                    RequestAgencyActivity.openForResult(TaskFragment.this, RequestAgencyActivity.REQUEST_CODE, false);
                }
            }
        });

        // Initial load for tab 0, with its own progress dialog, done here in initView.
        curTabIndex = 0;
        showProgressDialog("正在加载任务...");
        getTaskList("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both login entry points use request code 101, so returning from either one with result
        // code 101 re-runs the agency check.
        if (requestCode == RequestAgencyActivity.REQUEST_CODE && resultCode == 100) {
            // Nothing to do after an agency request
        } else if (requestCode == 101 && resultCode == 101) {
            checkAgency();
        }
    }

    /**
     * Three fixed pages, and each page view is also its key object, so isViewFromObject is a plain
     * identity check.
     */
    private PagerAdapter viewPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = page1;
            } else if (position == 1) {
                view = page2;
            } else {
                view = page3;
            }
            // Detaching first keeps the same page from being added to the container twice; addView
            // throws on a view that already has a parent.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view;
            if (position == 0) {
                view = page1;
            } else if (position == 1) {
                view = page2;
            } else {
                view = page3;
            }
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }
    };

    /**
     * When logged out, this shows the apply button without a network call. When logged in, it asks
     * the server whether the user is an agent.
     */
    private void checkAgency() {
        if (!Config._isLogin) {
            requestAgencyTv.setVisibility(View.VISIBLE);
        } else {
            showProgressDialog("正在查询代理资质...");
            RequestFactory.getInstance().api().checkAgency()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResponse<CheckAgencyBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(BaseResponse<CheckAgencyBean> value) {
                            // A failed response hides the dialog and shows the server's message.
                            // The apply button keeps its current visibility.
                            if (!value.isSuccess()) {
                                hideProgressDialog();
                                Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            } else {
                                CheckAgencyBean cb = value.getData();
                                // A success with no data is treated as an error, and no task load
                                // is started.
                                if (cb == null) {
                                    Toast.makeText(getContext(), "发生错误，请稍后再试", Toast.LENGTH_SHORT).show();
                                    hideProgressDialog();
                                } else if (cb.isAgency()) {
                                    hideProgressDialog();
                                    showProgressDialog("确认代理资质，正在加载任务...");
                                    requestAgencyTv.setVisibility(View.GONE);
                                    getTaskList("");
                                } else {
                                    hideProgressDialog();
                                    Toast.makeText(getContext(), "您需要先申请成为代理，才能认领高级任务哦", Toast.LENGTH_SHORT).show();
                                    requestAgencyTv.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressDialog();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * An empty offset asks for the first page; a cursor from an earlier response asks for the next
     * one.
     */
    private void getTaskList(String offset) {
        // The tab and the load-more flag are captured at request time, so a response that arrives
        // after the user switched tabs still fills the tab that asked, as it asked, and no other
        // request appends. Its toasts show only if that tab is still selected.
        final int tabIndex = curTabIndex;
        final boolean loadingMore = isLoadingMore;
        // The flag is cleared right after it is captured, so the next request, such as a tab
        // switch, replaces its list unless another load-more gesture sets the flag again.
        isLoadingMore = false;
        RequestFactory.getInstance().api().getTaskList(tabIndex, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<TaskBean>> value) {
                        if (!value.isSuccess()) {
                            // A server-side failure stops both refresh and load-more on the
                            // requesting tab's layout, whichever gesture started the request, and
                            // keeps its current rows.
                            RefreshLayout failedLayout = tabIndex == 0 ? refreshLayout1 : tabIndex == 1 ? refreshLayout2 : refreshLayout3;
                            failedLayout.finishRefresh();
                            failedLayout.finishLoadmore();
                            if (tabIndex == curTabIndex) {
                                Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // These start as tab 0's objects; the switch replaces them for indexes
                            // 0 to 2.
                            RefreshLayout refreshLayout = refreshLayout1;
                            List<TaskBean> list = list1;
                            BaseAdapter adapter = listAdapter1;
                            // The cursor returned by the server becomes the tab's offset, for both
                            // replacing and appending responses.
                            String offset = value.getData().getOffset();

                            switch (tabIndex) {
                                case 0: {
                                    offset1 = offset;
                                    refreshLayout = refreshLayout1;
                                    list = list1;
                                    adapter = listAdapter1;
                                    break;
                                }
                                case 1: {
                                    refreshLayout = refreshLayout2;
                                    offset2 = offset;
                                    list = list2;
                                    adapter = listAdapter2;
                                    break;
                                }
                                case 2: {
                                    refreshLayout = refreshLayout3;
                                    offset3 = offset;
                                    list = list3;
                                    adapter = listAdapter3;
                                    break;
                                }
                            }

                            // Replace on refresh or first load, append on load-more.
                            if (!loadingMore) {
                                list.clear();
                                list.addAll(value.getData().getList());
                                // Only the replace path ends the refresh animation; the load-more
                                // state is ended by the hasMore branch below.
                                refreshLayout.finishRefresh();
                            } else {
                                list.addAll(value.getData().getList());
                            }

                            // If hasMore is false, the layout shows that no more data is left. If
                            // it is true, load-more is enabled and any load in progress is
                            // finished. For example, a first page with hasMore true turns
                            // load-more on for that tab only.
                            if (!value.getData().hasMore()) {
                                refreshLayout.finishLoadmoreWithNoMoreData();
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                                refreshLayout.finishLoadmore();
                            }

                            // The adapter is notified after the list changes, so the ListView
                            // reads the new getCount and rebuilds its visible rows.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The tab that failed is not checked here; all three layouts have both
                        // refresh and load-more finished.
                        refreshLayout1.finishRefresh();
                        refreshLayout1.finishLoadmore();
                        refreshLayout2.finishRefresh();
                        refreshLayout2.finishLoadmore();
                        refreshLayout3.finishRefresh();
                        refreshLayout3.finishLoadmore();
                        if (tabIndex == curTabIndex) {
                            try {
                                // The toast shows only when the failing tab is still selected, and
                                // any exception from building it is caught and printed.
                                Toast.makeText(getContext(), "加载任务失败，请稍候重试", Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // In RxJava, onComplete does not follow onError, so the dialog must also
                        // be hidden here.
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        // Hides the dialog after both success and server-failure responses, since
                        // neither onNext branch hides it itself.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Adapter for tab 0, reading list1. getItem returns null and getItemId returns 0, so clicks
     * rely on the view tag.
     */
    private BaseAdapter listAdapter1 = new BaseAdapter() {
        @Override
        public int getCount() {
            return list1 == null ? 0 : list1.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskBean tb = list1.get(position);
            // A recycled row is reused, so every field, including the tag, is set again for each
            // position.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = convertView.findViewById(R.id.name_tv);
            TextView dateTv = convertView.findViewById(R.id.date_tv);
            TextView remainTv = convertView.findViewById(R.id.remain_tv);
            TextView priceTv = convertView.findViewById(R.id.price_tv);
            nameTv.setText(tb.getTitle());

            String price = tb.getPrice();
            // When Config._specialVer is set, the "¥" is removed from the price and a drawable is
            // placed to the right of the text with 2dp padding.
            if (Config._specialVer) {
                price = price.replace("¥", "");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2f));
            }
            priceTv.setText(price);
            dateTv.setText("截止日期: " + tb.getEnddate());
            remainTv.setText("剩余数量: " + tb.getRemain());
            // The click listener reads this tag to find which task to open.
            convertView.setTag(tb);
            return convertView;
        }
    };

    /**
     * Same row binding as listAdapter1, but for tab 1 and reading list2.
     */
    private BaseAdapter listAdapter2 = new BaseAdapter() {
        @Override
        public int getCount() {
            return list2 == null ? 0 : list2.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskBean tb = list2.get(position);
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = convertView.findViewById(R.id.name_tv);
            TextView dateTv = convertView.findViewById(R.id.date_tv);
            TextView remainTv = convertView.findViewById(R.id.remain_tv);
            TextView priceTv = convertView.findViewById(R.id.price_tv);
            nameTv.setText(tb.getTitle());

            String price = tb.getPrice();
            if (Config._specialVer) {
                price = price.replace("¥", "");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2f));
            }
            priceTv.setText(price);
            dateTv.setText("截止日期: " + tb.getEnddate());
            remainTv.setText("剩余数量: " + tb.getRemain());
            convertView.setTag(tb);
            return convertView;
        }
    };

    /**
     * Same row binding and task_item layout as the other adapters, for tab 2 and reading list3,
     * even though page3 has its own page layout.
     */
    private BaseAdapter listAdapter3 = new BaseAdapter() {
        @Override
        public int getCount() {
            return list3 == null ? 0 : list3.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskBean tb = list3.get(position);
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.task_item, null);
            }
            TextView nameTv = convertView.findViewById(R.id.name_tv);
            TextView dateTv = convertView.findViewById(R.id.date_tv);
            TextView remainTv = convertView.findViewById(R.id.remain_tv);
            TextView priceTv = convertView.findViewById(R.id.price_tv);
            nameTv.setText(tb.getTitle());

            String price = tb.getPrice();
            if (Config._specialVer) {
                price = price.replace("¥", "");
                priceTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_jiucai_green, 0);
                priceTv.setCompoundDrawablePadding(DPIUtil.dip2px(2f));
            }
            priceTv.setText(price);
            dateTv.setText("截止日期: " + tb.getEnddate());
            remainTv.setText("剩余数量: " + tb.getRemain());
            convertView.setTag(tb);
            return convertView;
        }
    };
}
