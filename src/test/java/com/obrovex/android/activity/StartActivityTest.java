/*
 * Exercises StartActivity's launch paths and HomeActivity's lazily added tab fragments. The launch
 * paths are the first-run guide flipper, a plain splash with a three-second timer, and a
 * full-screen ad with a closing countdown. Each splash case starts a fresh server, sets the stored
 * "app_launched" flag and builds the activity. It then moves Robolectric's main-looper clock
 * relative to the creation time t0 and reads the next started intent to see whether, and how many
 * times, home was opened. Ad show and click reports are checked through the server's request log.
 */
package com.obrovex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovex.android.R;
import com.obrovex.android.TestSupport;
import com.obrovex.android.article.ArticleActivity;
import com.obrovex.android.home.EarnFragment;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.home.HomeFragment;
import com.obrovex.android.home.TaskFragment;
import com.obrovex.android.utils.LocalDataUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Uptime taken just before the splash is built; clockTo measures its targets from here.
     */
    private long t0;
    /**
     * Kept so back() can drive the same activity through its remaining lifecycle.
     */
    private ActivityController<StartActivity> controller;

    private StartActivity start(boolean launched, boolean withAd) throws Exception {
        // Without an "ad" key in the loaded data the server offers no ad, so the splash takes the
        // plain timer path.
        TestSupport.startServer(withAd ? null : data -> data.remove("ad"));
        LocalDataUtil.setValue(RuntimeEnvironment.getApplication(), "app_launched", launched);
        t0 = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity s = controller.get();
        // Every path waits until the ad request is logged, so timing checks start only after the
        // splash has asked for its ad.
        TestSupport.waitFor(() -> TestSupport.server.log().contains("GET ad/fullscreen"));
        if (withAd) {
            // the ad may show only once Glide has the picture (StartActivity.hasAd)
            Field f = StartActivity.class.getDeclaredField("hasAd");
            f.setAccessible(true);
            // waitFor idles the main looper between polls, which lets the image-loading callback
            // run and set the flag.
            TestSupport.waitFor(() -> f.getBoolean(s));
        }
        return s;
    }

    /** Runs the clock to the given time after the splash was created (its setup runs the clock too). */
    private void clockTo(long ms) {
        // Runs only the remaining gap, not the absolute time. For example, if setup and waiting
        // already moved the clock 200 ms past t0, clockTo(3100) runs 2900 ms more.
        TestSupport.runClock(t0 + ms - SystemClock.uptimeMillis());
    }

    private static Class<?> next(Activity a) throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Reading consumes the intent, so a second call returns null unless something new was
        // started. Tests use this to prove home opens only once.
        return i == null ? null : Class.forName(i.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheFlippingGuideUntilATap() throws Exception {
        StartActivity s = start(false, false);
        assertTrue(LocalDataUtil.getBoolValue(s, "app_launched"));
        ViewGroup guide = s.findViewById(R.id.view_flipper);
        // Four guide pages; the first shows on creation and the flipper moves to the second after
        // about three seconds.
        assertEquals(4, guide.getChildCount());
        assertTrue(guide.getChildAt(0).isShown());
        clockTo(3100);
        assertTrue(guide.getChildAt(1).isShown());
        assertFalse(guide.getChildAt(0).isShown());
        // Unlike the later-launch splash, the guide never goes home on its own; only the start
        // button on the shown page does.
        assertNull(next(s));
        guide.getChildAt(1).findViewById(R.id.start_tv).performClick();
        assertEquals(HomeActivity.class, next(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void laterLaunchGoesHomeAfterThreeSecondsOrOnATapOnce() throws Exception {
        StartActivity s = start(true, false);
        assertNotNull(s.findViewById(R.id.hongbao1_iv));
        clockTo(2900);
        assertNull(next(s));
        // The timer fires between 2900 ms and 3100 ms after creation.
        clockTo(3100);
        assertEquals(HomeActivity.class, next(s));
        assertTrue(s.isFinishing());
        assertFalse(s.findViewById(R.id.ad_layout).isShown());
        // No ad was shown, so no ad report of any kind was sent.
        assertFalse(TestSupport.server.log().toString().contains("ad/callback"));

        s = start(true, false);
        s.findViewById(R.id.start_tv).performClick();
        assertEquals(HomeActivity.class, next(s));
        // After the tap, five more seconds must not let the pending timer start home a second
        // time.
        TestSupport.runClock(5000);
        assertNull(next(s));
    }

    @Test
    public void adShowsCountsDownAndGoesHome() throws Exception {
        StartActivity s = start(true, true);
        clockTo(3100);
        // With an ad ready, the three-second mark shows the ad instead of going home.
        assertTrue(s.findViewById(R.id.ad_layout).isShown());
        assertNotNull(((ImageView) s.findViewById(R.id.ad_iv)).getDrawable());
        TestSupport.waitFor(() -> TestSupport.server.log().contains("GET ad/callback?ad=full&act=show"));
        TextView close = s.findViewById(R.id.close_ad_tv);
        // The close label counts down once a second, two seconds left at 4100 and one at 5100.
        // Home opens at 6100, three seconds after the ad appeared.
        clockTo(4100);
        assertEquals("关闭(2秒)", close.getText().toString());
        clockTo(5100);
        assertEquals("关闭(1秒)", close.getText().toString());
        assertNull(next(s));
        clockTo(6100);
        assertEquals(HomeActivity.class, next(s));
        assertTrue(s.isFinishing());
        assertFalse(TestSupport.server.log().toString().contains("act=click"));

        // closing the ad goes home at once, and only once
        s = start(true, true);
        // Tapping start while an ad is ready shows the ad at once (checked again in the back
        // test). Closing it then skips the countdown.
        s.findViewById(R.id.start_tv).performClick();
        s.findViewById(R.id.close_ad_tv).performClick();
        assertEquals(HomeActivity.class, next(s));
        TestSupport.runClock(5000);
        assertNull(next(s));
    }

    @Test
    public void backOnTheSplashOrItsAdOpensNothingLater() throws Exception {
        StartActivity s = start(true, false);
        back(s);
        clockTo(3100);
        assertNull(next(s));

        s = start(true, true);
        s.findViewById(R.id.start_tv).performClick();
        assertTrue(s.findViewById(R.id.ad_layout).isShown());
        back(s);
        TestSupport.runClock(5000);
        assertNull(next(s));
    }

    private void back(StartActivity s) {
        s.onBackPressed();
        // After the back press the controller runs pause, stop and destroy, so the later clock
        // runs test the activity as fully torn down.
        controller.pause().stop().destroy();
    }

    @Test
    public void tapOnTheAdOpensHomeThenTheLinkAndReportsTheClick() throws Exception {
        StartActivity s = start(true, true);
        s.findViewById(R.id.start_tv).performClick();
        s.findViewById(R.id.ad_iv).performClick();
        assertTrue(s.isFinishing());
        // Tapping the ad finishes the splash and starts home. Home, once set up, starts the ad's
        // article link itself.
        Activity home = TestSupport.startNext(s);
        assertTrue(home instanceof HomeActivity);
        Activity article = TestSupport.startNext(home);
        assertTrue(article instanceof ArticleActivity);
        // The title appears only once the article detail has loaded from the server.
        TestSupport.waitFor(() -> TestSupport.texts(article.getWindow().getDecorView()).contains("人工智能助手走进课堂"));
        TestSupport.waitFor(() -> TestSupport.server.log().contains("GET ad/callback?ad=full&act=click"));
        TestSupport.runClock(5000);
        assertNull(next(s));
    }

    @Test
    public void homeAddsEachTabsFragmentWhenFirstChosen() throws Exception {
        TestSupport.startServer(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentManager fm = home.getSupportFragmentManager();
        // Setup adds only the first tab's fragment. The others are tagged "tab" plus their index
        // and are added on first choice.
        assertTrue(fm.findFragmentByTag("tab0") instanceof HomeFragment);
        assertNull(fm.findFragmentByTag("tab1"));
        assertNull(fm.findFragmentByTag("tab2"));
        home.findViewById(R.id.tab_task_tv).performClick();
        // The fragment change is posted, so the clock runs briefly before any check.
        TestSupport.runClock(10);
        assertTrue(fm.findFragmentByTag("tab1") instanceof TaskFragment);
        assertTrue(fm.findFragmentByTag("tab0").isHidden());
        // goToHome and goTask switch tabs from code. Leaving a tab hides its fragment rather than
        // removing it.
        home.goToHome();
        TestSupport.runClock(10);
        assertFalse(fm.findFragmentByTag("tab0").isHidden());
        assertTrue(fm.findFragmentByTag("tab1").isHidden());
        home.goTask();
        TestSupport.runClock(10);
        assertFalse(fm.findFragmentByTag("tab1").isHidden());
        // Switching between the first two tabs never creates the third.
        assertNull(fm.findFragmentByTag("tab2"));
        home.findViewById(R.id.tab_earn_tv).performClick();
        TestSupport.runClock(10);
        assertTrue(fm.findFragmentByTag("tab2") instanceof EarnFragment);
        assertTrue(fm.findFragmentByTag("tab1").isHidden());
    }
}
