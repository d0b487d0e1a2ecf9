/*
 * Runs the launch screen, which shows either a one-time intro or a short splash, and can show a
 * full-screen ad before handing off to HomeActivity. onCreate starts fetching the ad in the
 * background while the view is built: the request fills adBean, and Glide then fills adImage and
 * sets hasAd. The start button and the 3-second splash timer both reach the home screen through
 * checkAd. checkAd shows the ad if its image has arrived and otherwise opens home at once. Once
 * shown, the ad stays up under a one-second countdown until it runs out or the user closes it or
 * taps it.
 */
package com.obrovex.android.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrovex.android.R;
import com.obrovex.android.base.BaseActivity;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.AdBean;
import com.obrovex.android.utils.AdUtil;
import com.obrovex.android.utils.LocalDataUtil;
import com.obrovex.android.views.BannerView1;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class StartActivity extends BaseActivity {

    /**
     * Read from local storage in initData; it is false only until initView stores true on the
     * first launch.
     */
    boolean launched;
    /**
     * Layouts for the four intro pages that the banner pages through on first launch; each one
     * must contain a start_tv button.
     */
    private int[] first_page_id = {R.layout.activity_start_page, R.layout.activity_start_page2, R.layout.activity_start_page3, R.layout.activity_start_page4};

    private View adLayout;
    private TextView adCloseBtn;
    private boolean hasAd;
    private Bitmap adImage;
    private AdBean adBean;

    private BannerView1 bannerView;

    /**
     * Sets the image and hasAd only once Glide delivers the ad image, so hasAd stays false while
     * the image is still loading or if loading fails, and a slow image is skipped.
     */
    private SimpleTarget bitmapTarget = new SimpleTarget<BitmapDrawable>() {

        @Override
        public void onResourceReady(@NonNull BitmapDrawable resource, @Nullable Transition<? super BitmapDrawable> transition) {
            if (resource != null) {
                adImage = resource.getBitmap();
                hasAd = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, which branches on launched; getAD starts before the
        // layout is built so the ad has the longest time to arrive.
        initData();
        getAD();
        setSlideable(false);
        initView();
    }

    private void initData() {
        launched = LocalDataUtil.getBoolValue(this, "app_launched");
    }

    private void initView() {

        if (launched) {
            setContentView(R.layout.activity_start);
            // Returning users are handed off automatically after 3 seconds unless they tap start
            // first.
            postDelayLoadHome();
            findViewById(R.id.start_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAd();
                }
            });

            Animation hongbao1Anim = AnimationUtils.loadAnimation(this, R.anim.top_left_in);
            findViewById(R.id.hongbao1_iv).startAnimation(hongbao1Anim);

            Animation hongbao2Anim = AnimationUtils.loadAnimation(this, R.anim.top_right_in);
            findViewById(R.id.hongbao2_iv).startAnimation(hongbao2Anim);

        } else {
            // The flag is stored before the intro is shown, so the intro appears at most once even
            // if the user leaves partway through. No timer is posted in this branch, so the user
            // must tap start on one of the pages.
            LocalDataUtil.setValue(this, "app_launched", true);
            setContentView(R.layout.activity_start_first);
            bannerView = findViewById(R.id.view_flipper);
            ArrayList<View> viewlist = new ArrayList<>();
            for (int i = 0; i < first_page_id.length; i++) {
                View view = View.inflate(this, first_page_id[i], null);
                view.findViewById(R.id.start_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAd();
                    }
                });
                viewlist.add(view);
            }
            bannerView.setViewList(viewlist);
            bannerView.startLoop(true);
        }

        // Both layouts must include ad_layout and close_ad_tv, because these are looked up
        // whichever branch ran.
        adLayout = findViewById(R.id.ad_layout);
        adCloseBtn = findViewById(R.id.close_ad_tv);
        adCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adHandler != null) {
                    adHandler.removeCallbacks(adRunnable);
                }
                HomeActivity.open(StartActivity.this);
                finish();
            }
        });

        adLayout.findViewById(R.id.ad_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when there is no link. Otherwise the countdown is cancelled
                // so it cannot open home a second time, and the click callback is reported.
                if (adBean != null && !TextUtils.isEmpty(adBean.getLink())) {
                    adHandler.removeCallbacks(adRunnable);
                    HomeActivity.openWithAd(StartActivity.this, adBean.getLink());
                    finish();
                    AdUtil.adCallback(StartActivity.this, adBean.getClickCallback());
                }
            }
        });


    }

    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            checkAd();
        }
    };

    private void checkAd() {
        if (hasAd) {
            // The splash timer is cancelled on both paths, so a tap followed by the 3-second timer
            // does not run checkAd twice.
            handler.removeCallbacks(runnable);
            showAd();
        } else {
            handler.removeCallbacks(runnable);
            HomeActivity.open(this);
            finish();
        }
    }

    Handler adHandler = new Handler();
    /**
     * Countdown seconds. Starting at 3, ticks one second apart show 2, 1 and 0, and the third tick
     * opens home about 3 seconds after showAd.
     */
    private int second = 3;
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            second--;
            adCloseBtn.setText("关闭(" + second + "秒)");
            if (second == 0) {
                HomeActivity.open(StartActivity.this);
                finish();
            } else {
                adHandler.postDelayed(this, 1000);
            }
        }
    };

    private void showAd() {
        // The first tick waits a full second, so the close button keeps whatever text it already
        // had until then.
        adHandler.postDelayed(adRunnable, 1000);
        adLayout.setVisibility(View.VISIBLE);
        ((ImageView) adLayout.findViewById(R.id.ad_iv)).setImageBitmap(adImage);
        // Reports the show callback through AdUtil once for each showAd call.
        AdUtil.adCallback(this, adBean.getShowCallback());
    }

    private void getAD() {
        RequestFactory.getInstance().api().getAdFull()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse<AdBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponse<AdBean> value) {
                        // Only a successful response that carries data starts the image load. Any
                        // other outcome leaves hasAd false, so checkAd goes straight to the home
                        // screen.
                        if (value.isSuccess()) {
                            adBean = value.getData();
                            if (adBean != null) {
                                try {
                                    Glide.with(StartActivity.this).load(adBean.getImgUrl()).into(bitmapTarget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        hideProgressDialog();
                    }
                });
    }

    private void postDelayLoadHome() {
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash left early opens nothing later: the timer and the ad countdown stop here.
        handler.removeCallbacks(runnable);
        adHandler.removeCallbacks(adRunnable);
        super.onDestroy();
    }
}
