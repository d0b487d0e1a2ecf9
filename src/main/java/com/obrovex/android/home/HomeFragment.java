/*
 * Runs the home screen: a horizontal strip of article channels above a ViewPager with one
 * pull-to-refresh article list page per channel. Channels are read from local storage first, then
 * merged with the server's list, and the page count follows the channel count. Selecting a page
 * makes its channel current and repoints the shared fields listView, refreshLayout and articleList
 * at that page, which later replies write into. Empty pages load their first batch when shown, and
 * the home channel "-1" also fetches a banner header and a hot-slider row. Article replies are
 * applied only while their channel is still current, so pages must be bound before their requests
 * return.
 */
package com.obrovex.android.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.obrovex.android.R;
import com.obrovex.android.article.ArticleChannelActivity;
import com.obrovex.android.base.BaseFragment;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.request.bean.ArticleChannelBean;
import com.obrovex.android.request.bean.HomeSliderBean;
import com.obrovex.android.request.bean.HotSliderBean;
import com.obrovex.android.request.bean.HotSliderListBean;
import com.obrovex.android.request.bean.ListBean;
import com.obrovex.android.search.SearchActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.AdUtil;
import com.obrovex.android.utils.DPIUtil;
import com.obrovex.android.utils.GlideUtil;
import com.obrovex.android.utils.LocalDataUtil;
import com.obrovex.android.utils.UrlJumpUtil;
import com.obrovex.android.views.ArticleListView;
import com.obrovex.android.views.BannerView;
import com.obrovex.android.views.ChannelSpaceItemDecoration;
import com.obrovex.android.views.CommonPopupWindow;
import com.obrovex.android.views.HotSliderSpaceItemDecoration;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private RecyclerView channelsView;
    private View hongbaoView;
    private ArticleListView listView;
    private ViewPager viewPager;
    /**
     * The current channel's id. "-1" marks the home channel, which gets the banner and hot
     * sliders, and every article reply is checked against this value.
     */
    private String channelid = "-1";
    /**
     * Per channel id, kept as the string the server returns and passed back unchanged on that
     * channel's next load-more.
     */
    private HashMap<String,String> offsets = new HashMap<>();
    /**
     * The hasMore flag from the latest normal load that was applied, whichever channel it belonged
     * to.
     */
    private boolean hasMore = false;
    /**
     * Set by the load-more listener and read and reset by the next getArticleList call, which uses
     * it to decide between replacing and appending.
     */
    private boolean loadindgMore = false;
    private RefreshLayout refreshLayout;
    private List<ArticleChannelBean> articleChannelList;
    /**
     * The channel highlighted in the strip. onBindViewHolder reads its id, so it is set before the
     * strip has any items to bind.
     */
    private ArticleChannelBean curBean;
    /**
     * Cleared whenever the selection or the channel list changes, and captured again when the item
     * at selectedPosition is next bound.
     */
    private ChannelViewHolder curHolder;

    /**
     * One inflated page per channel, at the same index as its channel. The pager adapter hands out
     * these same views instead of creating new ones, so a page keeps its list while the user is on
     * other channels.
     */
    private List<View> pageViews = new ArrayList<>();
    /**
     * The same list object the current page's ArticleListView holds. Refreshes prepend to it and
     * load-more appends to it in place, followed by refreshView.
     */
    private List<ArticleBean> articleList;
    private int selectedPosition = 0;
    /**
     * Per channel, how many pull-to-refreshes have succeeded, kept as a string. It is sent as
     * re_time and raised by one after each successful refresh reply.
     */
    private HashMap<String,String> retimes = new HashMap<>();
    /**
     * The list position picked for "ignore". It is stored here because the popup choice arrives
     * later, and ignoreView then uses it as an index into articleList.
     */
    private int ignorePosition;
    private BannerView bannerView;
    private List<HomeSliderBean> homeSiderList;
    /**
     * Set when the home channel is (re)loaded. The next applied normal load clears it and attaches
     * the banner if the list has no header yet.
     */
    private boolean needAddHeader;

    private RecyclerView hotSliderView;
    private HotSliderListBean<HotSliderBean> hotlistBean;
    private View hotSliderLayout;

    /**
     * Set to true just before a programmatic autoRefresh, so the refresh listener only closes the
     * spinner instead of sending a second request. It is cleared one second after a list request
     * completes.
     */
    private boolean isRefreshing;//处理刷新状态

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * The steps run in a fixed order. updatePageView(0) must come before the autoRefresh and list
     * request below, because it assigns the refreshLayout and listView that they and the reply
     * use.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        channelsView = view.findViewById(R.id.channel_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        channelsView.setLayoutManager(layoutManager);
        channelsView.setAdapter(chAdapter);
        channelsView.addItemDecoration(new ChannelSpaceItemDecoration(DPIUtil.dip2px(19)));
        viewPager = view.findViewById(R.id.viewPager);
        // The first page exists before any channel is known, matching the adapter's minimum count
        // of one.
        View pageView = View.inflate(getContext(),R.layout.article_list_page,null);
        pageViews.add(pageView);
        updatePageView(0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager can report positions before channels load or beyond the list after it
                // shrinks. Such positions are ignored.
                if(position < 0 || articleChannelList == null || position >= articleChannelList.size()){
                    return;
                }
                selectedPosition = position;
                // The strip rebind re-captures the holder at the new selectedPosition and moves
                // the highlight to curBean.
                curHolder = null;
                curBean = articleChannelList.get(position);
                channelid = String.valueOf(curBean.getId());

                chAdapter.notifyDataSetChanged();

                // True only when the page has no articles yet. A page that already shows data is
                // just rebound, not reloaded.
                boolean needUpdate = updatePageView(position);
                if(needUpdate){
                    isRefreshing = true;
                    // Offset "0" with refresh 0 is a normal first-page load, which replaces the
                    // page's list.
                    getArticleList(channelid, "0",0,0);
                    if(channelid.equals("-1")) {
                        //首页
                        getHomeSilders();
                        getHotSilders();
                    }
                    // isRefreshing was set above, so the refresh this shows does not make the
                    // listener send a duplicate request.
                    refreshLayout.autoRefresh(0);
                    articleList = null;
                    listView.cleanView();
                    // On the home channel the banner is attached once the list arrives. On any
                    // other channel the banner stops looping and is removed from the now-current
                    // list.
                    if(curBean.getId() == -1){
                        needAddHeader = true;
                    }else {
                        if(bannerView != null){
                            bannerView.startLoop(false);
                            listView.removeHeaderView(bannerView);
                        }
                    }
                }
                showChannelItemToCenter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The locally stored channels are applied at once here, so the pager has its pages before
        // the first list request for channel "-1" goes out.
        getArticleChannels();
        isRefreshing = true;
        refreshLayout.autoRefresh(0);
        getArticleList(channelid, "0", 0,0);

        // Ensures the banner is attached to the first home list once it arrives.
        needAddHeader = true;
        getHomeSilders();
        getHotSilders();


        // The button starts hidden. Its click opens login with request code 101, and
        // onActivityResult keeps it hidden when the user is logged in.
        hongbaoView = view.findViewById(R.id.hongbao_iv);
        hongbaoView.setVisibility(View.GONE);
        hongbaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.openForResult(HomeFragment.this,101);
            }
        });

        // Request code 102 opens the channel editor, and its result reloads the channels in
        // onActivityResult.
        view.findViewById(R.id.channel_plus_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleChannelActivity.openForResult(HomeFragment.this,102);
            }
        });
        view.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.open(getContext());
            }
        });
    }

    /**
     * Binds listView, refreshLayout and articleList to the page at index and returns whether the
     * caller should load it. Listeners and list setup are installed only on a page with no
     * articles. For example, a page already holding 20 articles returns false and is only rebound,
     * while an empty page is set up and returns true. An index outside pageViews returns false and
     * leaves all three fields unchanged.
     */
    private boolean updatePageView(int index){
        boolean result = false;
        if(index >= 0 && index < pageViews.size()) {
            boolean hasData = false;
            View pageView = pageViews.get(index);
            listView = pageView.findViewById(R.id.listview);
            int listcount = listView.getArticleList() == null ? 0 : listView.getArticleList().size();
            if (listcount > 0) {
                hasData = true;
            }
            refreshLayout = pageView.findViewById(R.id.refresh_layout);
            articleList = listView.getArticleList();
            if (!hasData) {
                refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh(RefreshLayout refreshlayout) {
                        // A user pull sends refresh=1 with this channel's refresh count, or 0 the
                        // first time, reading channelid at the moment of the pull.
                        if (!isRefreshing) {
                            int reTime = 0;
                            if(retimes.containsKey(channelid)){
                                reTime = Integer.valueOf(retimes.get(channelid));
                            }
                            getArticleList(channelid, "0",1,reTime);
                            if(channelid.equals("-1")) {
                                //首页
                                getHomeSilders();
                                getHotSilders();
                            }
                        } else {
                            isRefreshing = false;
                            refreshlayout.finishRefresh();
                        }
                    }
                });
                refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                    @Override
                    public void onLoadmore(RefreshLayout refreshlayout) {
                        loadindgMore = true;
                        // Passes the offset stored by this channel's last normal load. If none was
                        // stored yet, the lookup yields null and null is sent.
                        getArticleList(channelid, offsets.get(channelid),0,0);
                    }
                });



                listView.initView();
                listView.setIgnoreEnabled(true);
                listView.setListener(new ArticleListView.ArticleListViewListener() {
                    @Override
                    public void onIgnoreClicked(int position) {
                        // Only the position is kept here. The popup decides the reason, and
                        // ignoreView removes the article.
                        ignorePosition = position;
                        showIgnorePopup();
                    }
                });

            }
            result = !hasData;
        }
        return result;
    }

    /**
     * Rebuilds the banner from homeSiderList. With no slides it returns early and leaves any
     * existing banner as it is. An existing banner is removed from the current list and discarded
     * before a new one is made, so the list never holds two banners.
     */
    private void initBannerView() {
        if(homeSiderList == null || homeSiderList.size() == 0){
            return;
        }
        if(bannerView != null){
            listView.removeHeaderView(bannerView);
            bannerView.removeAllViews();
            bannerView = null;
        }
        bannerView = new BannerView(getContext());
        // The banner is half the screen width tall, so a 1080-pixel-wide screen gives 540.
        int height = (int) (Config._ScreenWidth * 0.5);
        bannerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        ArrayList<View> viewlist = new ArrayList<>();
        for(int i=0;i<homeSiderList.size();i++) {
            HomeSliderBean homeSliderBean = homeSiderList.get(i);
            View sliderview = View.inflate(getContext(), R.layout.home_slider_item, null);
            // The tag carries the bean to sliderClickListener, so one listener serves every slide.
            sliderview.setTag(homeSliderBean);
            TextView titleTv = sliderview.findViewById(R.id.title_tv);
            ImageView coverIv = sliderview.findViewById(R.id.cover_iv);
            titleTv.setText(homeSliderBean.getTitle());
            GlideUtil.loadCrossfadeImage(getContext(), coverIv, homeSliderBean.getCover(), 0);
            viewlist.add(sliderview);
            sliderview.setOnClickListener(sliderClickListener);
            ((TextView)sliderview.findViewById(R.id.indicator_pos_tv)).setText(String.valueOf(i + 1));
            ((TextView)sliderview.findViewById(R.id.indicator_total_tv)).setText(" / " + homeSiderList.size());
            // The show callback is reported once per slide each time the banner is built, and the
            // banner is rebuilt on every successful slider reply.
            if(homeSliderBean.getShowCallback() != null){
                AdUtil.adCallback(getContext(),homeSliderBean.getShowCallback());
            }
        }
        bannerView.setViewList(viewlist);
        // The banner is attached only while the home channel is current and the list has no
        // header. For other channels it is built but not shown.
        if(channelid.equals("-1")) {
            bannerView.startLoop(true);
            if(listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(bannerView);
            }
        }

    }

    private void initHotSliderView(){
        // This runs from an asynchronous reply, so it returns when the fragment is no longer
        // attached.
        if(getContext() == null || getActivity() == null){
            return;
        }
        if(hotlistBean == null || hotlistBean.getList() == null){
            return;
        }
        // A new row is inflated on each call and handed to the list at the position the server
        // sent, replacing whatever row was given before.
        hotSliderLayout = View.inflate(getContext(),R.layout.hot_slider_view,null);
        ((TextView)hotSliderLayout.findViewById(R.id.title_tv)).setText(hotlistBean.getTitle());
        hotSliderView = hotSliderLayout.findViewById(R.id.slider_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        hotSliderView.setLayoutManager(layoutManager);
        hotSliderView.setAdapter(hotSLiderAdapter);
        hotSliderView.addItemDecoration(new HotSliderSpaceItemDecoration(10));
        listView.sethotView(hotSliderLayout,hotlistBean.getPosition());
        listView.refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match 101. The button is hidden only if
        // the login actually took effect.
        if(requestCode == 101 && resultCode == 101){
            if(Config._isLogin){
                hongbaoView.setVisibility(View.GONE);
            }
        }
        if(requestCode == 102 && resultCode == 102){
            articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
            channelsView.scrollToPosition(0);
            chAdapter.notifyDataSetChanged();
            // After editing channels, the pages are resized to the new count and the pager jumps
            // back to the first channel. The pages after the first are emptied, so each loads the
            // channel now at its position when next shown.
            updatePageViewList(articleChannelList.size());
            for(int i = 1; i < pageViews.size(); i++){
                ((ArticleListView) pageViews.get(i).findViewById(R.id.listview)).cleanView();
            }
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * An offset of "0" asks for the first page. refresh=1 marks a pull-to-refresh, whose reply is
     * prepended, and re_time is that channel's refresh count.
     */
    private void getArticleList(final String channelid, String offset, final int refresh, final int re_time){
        // Whether this reply appends is fixed when the request is sent, so a load-more reply that
        // fails or is dropped leaves no flag for the next load.
        final boolean loadingMore = loadindgMore;
        loadindgMore = false;
        // The request runs on the IO scheduler, and the callbacks run on the main thread so they
        // can update views. Each subscription is added to the inherited disposables.
        RequestFactory.getInstance().api().getArticleList(channelid,offset,refresh,re_time).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<ListBean<ArticleBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse<ListBean<ArticleBean>> value) {
                // A reply for a channel that is no longer current is dropped, including its offset
                // and hasMore. For example, if the user leaves channel 5 before its first load
                // returns, page 5 stays empty, so showing it again makes updatePageView report it
                // as needing a load.
                if(channelid.equals(HomeFragment.this.channelid)) {
                    if (!value.isSuccess()) {
                        Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                    } else {
                        // A refresh reply raises the channel's count, for example from 2 to "3",
                        // and prepends the new articles. Offset and hasMore are left as they were,
                        // so load-more continues from where it stopped.
                        if(refresh == 1){
                            retimes.put(channelid,String.valueOf(re_time + 1));
                            if(articleList != null && value.getData().getList() != null) {
                                articleList.addAll(0, value.getData().getList());
                            }
                            listView.refreshView();
                            Toast.makeText(getContext(), value.getRm(), Toast.LENGTH_SHORT).show();
                        }else {
                            // The offset and hasMore from the server drive this channel's next
                            // load-more call. While hasMore is false, load-more is off for this
                            // page.
                            offsets.put(channelid, value.getData().getOffset());
                            HomeFragment.this.hasMore = value.getData().hasMore();
                            // A normal load replaces the list, while a load-more reply appends to
                            // it.
                            if (!loadingMore) {
                                articleList = value.getData().getList();
                                listView.setArticleList(articleList);
                            } else {
                                if (articleList != null) {
                                    articleList.addAll(value.getData().getList());
                                }
                            }
                            refreshLayout.setEnableLoadmore(hasMore);
                            // If the slides have not arrived yet, initBannerView returns early,
                            // and the later slider reply builds and attaches the banner instead.
                            if(needAddHeader){
                                needAddHeader = false;
                                if(listView.getHeaderViewsCount() == 0) {
                                    initBannerView();
                                }
                            }
                            listView.refreshView();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A fixed failure message is shown. Both spinners are closed so the page does not
                // stay in a loading state.
                Toast.makeText(getContext(),"获取信息失败，请稍后重试",Toast.LENGTH_SHORT).show();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
                // Keeps isRefreshing set for one more second after completion. During that time a
                // pull only closes the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isRefreshing = false;
                    }
                },1000);
            }
        });
    }

    /**
     * The popup fills the screen width, dims the background to half, closes on outside touch and
     * is centered over the fragment's root view. "Not interested" sends reason 1 and "already
     * read" sends reason 2.
     */
    private void showIgnorePopup(){

        View popupView = View.inflate(getContext(),R.layout.article_ignore_view,null);
        final CommonPopupWindow popupWindow = new CommonPopupWindow.Builder(getContext())
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.AnimDown)
                .setBackGroundLevel(0.5f)
                .setOutsideTouchable(true)
                .create();

        popupView.findViewById(R.id.show_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.not_like_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreView(1);
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.read_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreView(2);
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(getView(), Gravity.CENTER,0,0);

    }

    /**
     * A user who is not logged in gets the login screen and keeps the article. Otherwise the
     * article is removed from the list at once, before the server call, and that call's reply and
     * errors are not acted on.
     */
    private void ignoreView(int reason){
        if(!Config._isLogin){
            LoginActivity.openForResult(this,101);
            return;
        }

        ArticleBean bean = articleList.get(ignorePosition);
        // Removing by object deletes the first equal entry in articleList.
        articleList.remove(bean);
        listView.refreshView();
        RequestFactory.getInstance().api().ignore(bean.getId(),reason).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse value) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner's auto-scroll when the fragment returns to the foreground.
        if(bannerView != null) {
            bannerView.startLoop(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View.OnClickListener sliderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set when the banner was built, so a view without a bean does nothing.
            HomeSliderBean homeSliderBean = (HomeSliderBean) v.getTag();
            if(homeSliderBean != null){
                UrlJumpUtil.openUrl(getContext(),homeSliderBean.getLink());
                if(homeSliderBean.getClickCallback() != null){
                    AdUtil.adCallback(getContext(),homeSliderBean.getClickCallback());
                }
            }
        }
    };


    private RecyclerView.Adapter<ChannelViewHolder> chAdapter = new RecyclerView.Adapter<ChannelViewHolder>() {
        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChannelViewHolder(View.inflate(parent.getContext(),R.layout.article_channel_item,null));
        }

        @Override
        public void onBindViewHolder(final ChannelViewHolder holder, final int position) {
            // The highlight is decided by comparing channel ids with curBean, not by position, so
            // it stays correct after the list is reordered or merged.
            final ArticleChannelBean bean = articleChannelList.get(position);
            holder.setChannelText(bean.getName());
            if(curHolder == null && position == selectedPosition){
                curHolder = holder;
            }

            if(bean.getId() == curBean.getId()){
                holder.setClickedColor();
            }else {
                holder.setNormalColor();
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a channel only moves the pager. onPageSelected then does the
                    // channel switch and any loading.
                    viewPager.setCurrentItem(position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return articleChannelList == null ? 0 : articleChannelList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    };

    private RecyclerView.Adapter<HotSliderViewHolder> hotSLiderAdapter = new RecyclerView.Adapter<HotSliderViewHolder>(){
        @Override
        public HotSliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new HotSliderViewHolder(View.inflate(parent.getContext(),R.layout.hot_slider_item,null));
        }

        @Override
        public void onBindViewHolder(HotSliderViewHolder holder, int position) {
            final HotSliderBean sliderBean = hotlistBean.getList().get(position);
            holder.setTitle(sliderBean.getTitle());
            holder.setCover(sliderBean.getCover());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A slider with an empty or missing link does nothing when clicked.
                    if(!TextUtils.isEmpty(sliderBean.getLink())) {
                        UrlJumpUtil.openUrl(getContext(), sliderBean.getLink());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return hotlistBean == null || hotlistBean.getList() == null ? 0 : hotlistBean.getList().size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    };

    private class HotSliderViewHolder extends RecyclerView.ViewHolder{
        private TextView titleTv;
        private ImageView coverIv;
        public HotSliderViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            coverIv = itemView.findViewById(R.id.cover_iv);
        }
        public void setTitle(String text){
            titleTv.setText(text);
        }
        public void setCover(String cover){
            GlideUtil.loadCrossfadeImage(getContext(),coverIv,cover,0);
        }

    }

    private class ChannelViewHolder extends RecyclerView.ViewHolder{
        private TextView titleTv;
        private View indicatorView;

        public ChannelViewHolder(final View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.channel_tv);
            indicatorView = itemView.findViewById(R.id.indicator_v);
        }

        public void setChannelText(String text){
            titleTv.setText(text);

        }

        /**
         * The selected style uses white text with the indicator visible. setNormalColor uses the
         * text1a color and hides the indicator.
         */
        public void setClickedColor(){
            titleTv.setTextColor(getResources().getColor(R.color.white));
            indicatorView.setVisibility(View.VISIBLE);
        }

        public void setNormalColor(){
            titleTv.setTextColor(getResources().getColor(R.color.text1a));
            indicatorView.setVisibility(View.GONE);
        }

    }

    /**
     * On success the slides are stored and the banner is rebuilt. Failures are ignored, so any
     * previous banner stays.
     */
    private void getHomeSilders(){
        RequestFactory.getInstance().api().getHomeSliderList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<ListBean<HomeSliderBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse<ListBean<HomeSliderBean>> value) {
                if(value.isSuccess()){
                    homeSiderList = value.getData().getList();
                    initBannerView();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * On success the hot list is stored and its row is rebuilt into the current list. Failures
     * leave the previous row in place.
     */
    private void getHotSilders(){
        RequestFactory.getInstance().api().getHotSliderList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<HotSliderListBean<HotSliderBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse<HotSliderListBean<HotSliderBean>> value) {
                if(value.isSuccess()){
                    hotlistBean = value.getData();
                    initHotSliderView();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Channels are loaded in two stages. The stored list is shown at once and sizes the pages,
     * then the server list is merged into storage and the stored list is read again. Both stages
     * select the first channel. An empty list makes get(0) throw.
     */
    private void getArticleChannels(){
        articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
        if(articleChannelList != null){
            curBean = articleChannelList.get(0);
            chAdapter.notifyDataSetChanged();
            updatePageViewList(articleChannelList.size());
        }
        RequestFactory.getInstance().api().getArticleChannels().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseResponse<ListBean<ArticleChannelBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(BaseResponse<ListBean<ArticleChannelBean>> value) {
                if(value.isSuccess()) {
                        List<ArticleChannelBean> channellist = value.getData().getList();
                        // With a stored list present, the server list is merged into it, keeping
                        // the user's order. Without one, the server list is saved as it is.
                        if (articleChannelList != null) {
                            mergeChannelList(channellist);
                        } else {
                            LocalDataUtil.saveArticleChannelList(getContext(), channellist);
                        }
                        articleChannelList = LocalDataUtil.getShowArticleChannelList(getContext());
                        curBean = articleChannelList.get(0);
                        curHolder = null;
                        chAdapter.notifyDataSetChanged();
                        updatePageViewList(articleChannelList.size());

                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Keeps every stored channel in its stored order and appends each server channel whose id is
     * not already stored. For example, stored [1, 3] with server [1, 2, 3, 4] becomes [1, 3, 2,
     * 4]. Stored channels missing from the server list are kept. If either list is null, nothing
     * is saved.
     */
    private void mergeChannelList(List<ArticleChannelBean> newlist){
        List<ArticleChannelBean> oldList = LocalDataUtil.loadArticleChannelList(getContext());
        if(newlist != null && oldList != null){
            for(ArticleChannelBean bean : newlist){
                boolean exist = false;
                for(ArticleChannelBean bean1 : oldList){
                    if(bean1.getId() == bean.getId()){
                        exist = true;
                        break;
                    }
                }
                if(!exist){
                    oldList.add(bean);
                }
            }
            LocalDataUtil.saveArticleChannelList(getContext(),oldList);
        }

    }

    private PagerAdapter pagerAdapter = new PagerAdapter(){
        @Override
        public int getCount() {
            // The count is at least one, so the pre-created first page shows before any channel is
            // known.
            return articleChannelList == null || articleChannelList.size() == 0 ? 1 : articleChannelList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view for this position is reused from pageViews. It is detached first if
            // already present, so adding it again does not fail because it already has a parent.
            View view = pageViews.get(position);
            if(container.indexOfChild(view) >= 0) {
                container.removeView(view);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are only detached, not discarded, so their lists survive for when the user
            // returns.
            View view = pageViews.get(position);
            if(container.indexOfChild(view) >= 0){
                container.removeView(view);
            }
        }
    };

    /**
     * Grows or trims pageViews to count. Trimming drops pages from the end, so the remaining pages
     * keep their positions.
     */
    private void updatePageViewList(int count){
        int curSize = pageViews.size();
        if(count > curSize){
            // For example, going from 1 page to 8 inflates 7 new empty pages. Shrinking from 8 to
            // 5 removes the last 3.
            for(int i = 0; i < count-curSize;i++){
                View pageview = View.inflate(getContext(),R.layout.article_list_page,null);
                pageViews.add(pageview);
            }
        }else if(count < curSize){
            for(int i = 0; i < curSize-count;i++){
                pageViews.remove(pageViews.size() - 1);
            }
        }
        // getItemPosition is not overridden, so it keeps its default. This call updates the count
        // and leaves existing pages where they are.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls the strip so the selected channel sits near the middle. The width of one channel is
     * estimated as two text-size widths plus 20dp. With a text size of 45 pixels, 20dp of 60
     * pixels and a 1080-pixel screen, the width is 150 and 7 channels fit, so position 10 starts
     * the strip at index 7. When an even number fits, the strip is shifted a further half channel.
     * The start is capped to the last index. Exceptions, such as from a null channel list, are
     * printed instead of thrown.
     */
    private void showChannelItemToCenter(int position){
        try {
            int txtsize = getResources().getDimensionPixelSize(R.dimen.ar_channel_size);
            int channelWidth = txtsize * 2 + DPIUtil.dip2px(20);
            int count = Config._ScreenWidth / channelWidth;
            int start = position - count / 2;
            int offset = 0;
            if (start < 0) {
                start = 0;
            } else {
                if (count % 2 == 0) {
                    //偶数项目
                    offset = channelWidth / 2;
                }
            }
            if (start >= articleChannelList.size()) {
                start = articleChannelList.size() - 1;
            }
            ((LinearLayoutManager) channelsView.getLayoutManager()).scrollToPositionWithOffset(start, -offset);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
