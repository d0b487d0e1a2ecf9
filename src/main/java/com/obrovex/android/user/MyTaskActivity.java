/*
 * Shows the current user's tasks in five tabbed pages, each a load-more list inside a ViewPager.
 * All pages share one task list, one list adapter and one paging offset, so a tab change clears
 * the data, binds the adapter to the selected page's ListView, unbinds it from the neighbouring
 * pages and fetches again. getList asks the server for the current tab's page at the stored
 * offset. It then replaces or appends the results depending on loadindgMore and updates the offset
 * and whether more can be loaded. Tapping a row opens one of two screens, chosen by whether the
 * task is confirmed.
 */
package com.obrovex.android.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.task.RequestTaskActivity;
import com.obrovex.android.task.TaskDetailMineActivity;
import com.obrovex.android.views.TabView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyTaskActivity extends BaseActivity {

    /**
     * Points at the selected page's refresh layout and is reassigned by initPageView, so getList
     * callbacks act on whichever page is current when they arrive.
     */
    private RefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Shared by every page; null until the first successful response, replaced on a fresh load and
     * appended to on load-more.
     */
    private List<TaskBean> list;
    /**
     * Set by the load-more listener and cleared by the next successful response for the current
     * tab; it chooses between append and replace.
     */
    private boolean loadindgMore = false;
    private TabView tabView;
    private String[] tabNames = {"待上传", "待审核", "已核销", "未通过", "所有"};
    /**
     * Index into tabNames, also sent to getMyList to pick which tasks to fetch.
     */
    private int curTab = 0;

    /**
     * Paging cursor taken from the last response; an empty string requests from the start and is
     * restored on every tab change.
     */
    private String offset = "";
    private ViewPager viewPager;
    private View showLayout;
    /**
     * One page view per tab, all inflated once in initView; the pager adapter reuses them rather
     * than inflating on demand.
     */
    private List<View> pageViews = new ArrayList<>();

    public static void open(Context context) {
        Intent intent = new Intent(context, MyTaskActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytask);
        // initView must run before getList, because the response callbacks use refreshLayout,
        // which initPageView(0) sets.
        initView();
        showProgressDialog("正在加载信息...");
        getList();
    }

    private void initView() {

        for (int i = 0; i < tabNames.length; ++i) {
            View pageView = View.inflate(this, R.layout.list_page, null);
            pageViews.add(pageView);
        }
        viewPager = findViewById(R.id.viewPager);
        // Binds page 0 before the pager adapter is attached, so refreshLayout and the adapter are
        // ready for the first request.
        initPageView(0);


        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tabView = findViewById(R.id.tab_layout);
        tabView.init(tabNames);
        tabView.setOnTabChangedListener(new TabView.OnTabChangedListener() {
            @Override
            public void onTabChanged(int index) {
                curTab = index;
                // Starts paging again for the new tab, and clears the old rows first so they don't
                // show on the new page while it loads.
                offset = "";
                if (list != null) {
                    list.clear();
                    listAdapter.notifyDataSetChanged();
                }
                viewPager.setCurrentItem(index);
                initPageView(index);
                // The same adapter must not feed several ListViews at once, so it is detached from
                // both neighbours. Out-of-range indices are skipped by cleanPageView, e.g. index 0
                // only clears page 1.
                cleanPageView(index - 1);
                cleanPageView(index + 1);
                showProgressDialog("正在加载...");
                getList();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabView.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side attached, which is why onTabChanged clears exactly index - 1
        // and index + 1.
        viewPager.setOffscreenPageLimit(1);
    }


    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            // A page view can still be attached from an earlier instantiation, and addView throws
            // if the child already has a parent, so it is removed first.
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = pageViews.get(position);
            if (container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
        }

    };

    private void cleanPageView(int index) {
        // Ignores indices outside the tab range, so callers can pass index ± 1 without checking.
        if (index >= 0 && index < tabNames.length) {
            ListView listView = pageViews.get(index).findViewById(R.id.listview);
            listView.setAdapter(null);
        }
    }

    private void initPageView(int index) {
        refreshLayout = pageViews.get(index).findViewById(R.id.refresh_layout);
        // Both pull actions start off; load-more is enabled only after a response reports more
        // data.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Marks the coming response as a next page to append rather than a replacement.
                loadindgMore = true;
                getList();
            }
        });

        listView = pageViews.get(index).findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the shared list directly. Confirmed tasks open the detail
                // screen, others open the request screen for a result with request code 107.
                TaskBean tb = list.get(position);
                if (tb.isConfirmed()) {
                    TaskDetailMineActivity.open(MyTaskActivity.this, tb.getId(), false);
                } else {
                    RequestTaskActivity.openForResult(MyTaskActivity.this, tb.getId(), 107, false);
                }
            }
        });
    }

    // 获取列表数据
    private void getList() {

        // Captures the tab at call time so that a late response for a tab the user has left is
        // dropped in onNext.
        final int index = curTab;
        RequestFactory.getInstance().api().getMyList(index, offset)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<ListBean<TaskBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<ListBean<TaskBean>> response) {
                        // ignore responses for a tab that is no longer selected
                        if (index != curTab) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            Toast.makeText(MyTaskActivity.this, response.getRm(), Toast.LENGTH_SHORT).show();
                        } else {
                            // Fresh load replaces the list, while load-more appends only if a list
                            // already exists. Example: the first call sends offset "", the reply's
                            // offset is stored, and the next load-more sends that value.
                            if (!loadindgMore) {
                                refreshLayout.finishRefresh();
                                list = response.getData().getList();
                            } else {
                                loadindgMore = false;
                                if (list != null) {
                                    list.addAll(response.getData().getList());
                                }
                            }
                            offset = response.getData().getOffset();
                            // The server's hasMore flag alone decides whether the load-more footer
                            // stays available.
                            if (response.getData().hasMore()) {
                                refreshLayout.setEnableLoadmore(true);
                            } else {
                                // no more data
                                refreshLayout.setEnableLoadmore(false);
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both end paths stop the dialog and the refresh indicators, so a failed
                        // request doesn't leave the page spinning.
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onComplete() {
                        // Also runs after a stale response is dropped in onNext, so the dialog is
                        // hidden even when that reply's data was ignored.
                        hideProgressDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }


    private BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Reports zero rows while list is null, so the lists draw empty before the first
            // response.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; rows and clicks read the shared list by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses the recycled row view when given and inflates only on first use.
            if (view == null) {
                view = View.inflate(MyTaskActivity.this, R.layout.mytask_item, null);
            }
            TaskBean tb = list.get(position);
            TextView failTv = view.findViewById(R.id.fail_reason_tv);
            TextView titleTv = view.findViewById(R.id.name_tv);
            TextView dateTv = view.findViewById(R.id.date_tv);
            TextView statusTv = view.findViewById(R.id.status_tv);
            TextView priceTv = view.findViewById(R.id.price_tv);
            View gaojiIv = view.findViewById(R.id.gaoji_iv);
            titleTv.setText(tb.getTitle());
            priceTv.setText(tb.getPrice());
            dateTv.setText("截止日期: "+tb.getEnddate());
            // The status line is shown only on tab index 4, the last tab; the other tabs hide it.
            statusTv.setVisibility(curTab == 4 ? View.VISIBLE : View.GONE);
            statusTv.setText("状态: " + tb.getStatus());
            gaojiIv.setVisibility(tb.isHighLevel() ? View.VISIBLE : View.GONE);
            failTv.setText(tb.getFail_reason());
            // The failure reason row is hidden when the reason is null or empty, since
            // TextUtils.isEmpty covers both.
            failTv.setVisibility(TextUtils.isEmpty(tb.getFail_reason()) ? View.GONE : View.VISIBLE);
            view.setTag(tb);
            return view;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
