/*
 * Drives HomeActivity under Robolectric against the test server that `startServer` brings up
 * before each test, then checks what the home tab shows, which screens it starts and which
 * requests the server logs. `start()` builds a fresh activity into `home`, and `list()`, `id()`,
 * `drag()`, `strip()` and the other helpers all read that field, so `start()` must run first. Data
 * arrives on real threads, so helpers either poll with `waitFor` or sleep and then advance the
 * Robolectric clock. Assertions read list rows, toasts, started intents and `logged(...)`, which
 * counts server log lines containing a fragment.
 */
package com.obrovex.android.home;

import static com.obrovex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obrovex.android.R;
import com.obrovex.android.TestSupport;
import com.obrovex.android.article.ArticleActivity;
import com.obrovex.android.article.ArticleChannelActivity;
import com.obrovex.android.request.bean.ArticleBean;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.views.ArticleListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Replaced on every call to `start()`, so a second `start()` in a test checks what a freshly
     * built screen loads, not what the old one kept.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        startServer(null);
        // as on a phone that a finger has touched
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** HomeActivity on tab 0, once the home page has its articles and banner. */
    private void start() throws Exception {
        // `setup()` runs the activity through create, start and resume, but its lists fill
        // asynchronously. The wait therefore needs the shown page to exist, to have articles, and
        // to have at least one header view (the banner) before any test reads rows.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> list() != null && list().getArticleList() != null && list().getHeaderViewsCount() > 0);
        // Lets answers that trail the first page, such as the hot block and the banner's show
        // callback, land before assertions start.
        idle();
    }

    /** Gives answers (or a wrongly sent request) real time to arrive, then runs the clock. */
    private static void idle() throws Exception {
        // The sleep is real time for network threads; the clock run then executes whatever they
        // posted to the main looper. A request that should not have been sent has this window to
        // reach the log, so "count unchanged" checks mean something.
        Thread.sleep(500);
        runClock(1000);
    }

    /** The list on the pager's current page (laid out at its index times the pager's width). */
    private ArticleListView list() {
        // The pager keeps neighbouring pages as children in no fixed order, so the shown one is
        // found by position. For example, with a width of 480, page 1 sits at left 480. The method
        // returns null before layout or when no child matches, and `start()` waits through that
        // null.
        ViewPager vp = home.findViewById(R.id.viewPager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) {
                return vp.getChildAt(i).findViewById(R.id.listview);
            }
        }
        return null;
    }

    private int id(int row) {
        // Row numbers count header views, so on the first channel row 0 is the banner and `id(1)`
        // is the first article.
        return ((ArticleBean) list().getItemAtPosition(row)).getId();
    }

    private int openedArticle() {
        // Each call consumes one recorded start, so two taps need two calls; a missing `arid`
        // extra reads as 0.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("arid", 0);
    }

    /** A finger drag on the shown page's refresh layout: dy > 0 pulls down, dy < 0 pulls up. */
    private void drag(int dy) {
        // The list's parent is the pull-to-refresh layout that receives the gesture.
        TestSupport.drag((View) list().getParent(), 0, dy);
    }

    private void pullUpAtBottom() throws Exception {
        // Scrolling to the last row first makes the upward drag count as a pull past the end; the
        // short clock run lets the scroll settle before the drag.
        list().setSelection(list().getCount() - 1);
        runClock(100);
        drag(-300);
    }

    private ViewGroup strip() {
        return home.findViewById(R.id.channel_list_view);
    }

    private void tapChannel(int index) throws Exception {
        // The first idle lets the channel request go out; the wait then needs rows on the newly
        // shown page; the second idle lets late answers settle.
        strip().getChildAt(index).performClick();
        idle();
        waitFor(() -> list().getCount() > 0);
        idle();
    }

    private PopupWindow ignoreFirstRow() {
        // Child 1 is the first article row because child 0 is the banner header, so this only
        // suits the first channel. The popup is read from the application shadow, which records
        // the latest one shown.
        list().getChildAt(1).findViewById(R.id.ignore_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void homeShowsFirstPageBannerAndHotBlockAndTapsOpenArticles() throws Exception {
        start();
        ArticleListView lv = list();
        // 10 articles plus the banner header and the hot block make the 12 rows waited for below.
        // The block takes server position 3, shifted to row 4 by the header, so the fourth article
        // moves to row 5.
        assertEquals(10, lv.getArticleList().size());
        assertEquals(11, id(1));
        // the hot-slider block at the server's position (3)
        waitFor(() -> lv.getCount() == 12 && lv.getItemAtPosition(4) == null);
        assertEquals(90, id(5));
        View banner = lv.getChildAt(0);
        // The banner text joins title, page number and the " / 3" indicator; after 3000 ms of
        // clock it has advanced to page 2.
        assertEquals("新一代芯片发布，性能提升一倍 | 1 |  / 3 | ", texts(banner));
        waitFor(() -> logged("GET ad/callback?ad=slider1&act=show") == 1);

        ((ViewGroup) banner).getChildAt(0).performClick();
        // Tapping the banner's first page opens article 1 and logs a click callback for the same
        // ad.
        assertEquals(1, openedArticle());
        waitFor(() -> logged("ad=slider1&act=click") == 1);
        runClock(3000);
        assertEquals("联赛收官战今晚打响 | 2 |  / 3 | ", texts(banner));

        // Position 1 goes through the list's item-click path and opens the first article, 11.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        assertEquals(11, openedArticle());
    }

    @Test
    public void pullUpAppendsNextPageUntilNoMore() throws Exception {
        start();
        pullUpAtBottom();
        // The second page adds 6 articles to the 10, and its first one, 13, lands at index 10.
        waitFor(() -> list().getArticleList().size() == 16);
        assertEquals(13, list().getArticleList().get(10).getId());
        assertEquals(1, logged("channelId=-1&offset=8&refresh=0"));
        // After the last page, a further pull-up must send no list request, so the total is taken
        // here and compared after a second pull.
        long requests = logged("article/list");
        idle();
        pullUpAtBottom();
        idle();
        assertEquals(requests, logged("article/list"));
    }

    @Test
    public void pullUpContinuesTheShownChannelAfterAnotherChannelLoaded() throws Exception {
        start();
        // Switching to channel 1 and back checks that the pull-up appends to the channel now
        // shown, giving 10 + 6 = 16 rather than a list mixed with channel 1's.
        tapChannel(1);
        tapChannel(0);
        pullUpAtBottom();
        waitFor(() -> list().getArticleList().size() > 10);
        idle();
        assertEquals(16, list().getArticleList().size());
    }

    @Test
    public void pullDownPutsNewArticleOnTopAndCountsPerChannel() throws Exception {
        start();
        drag(300);
        // The pulled-down article goes above the old first row, so the list grows from 10 to 11,
        // and the toast reports one new item.
        waitFor(() -> id(1) == 21);
        assertEquals(11, list().getArticleList().size());
        assertEquals("为您推荐了1条新内容", ShadowToast.getTextOfLatestToast());
        runClock(1000);
        drag(300);
        waitFor(() -> id(1) == 22);
        // `re_time` counts pull-downs per channel: 0 then 1 on the home channel, while channel 1's
        // first pull-down starts again at 0.
        assertEquals(1, logged("channelId=-1&offset=0&refresh=1&re_time=0"));
        assertEquals(1, logged("channelId=-1&offset=0&refresh=1&re_time=1"));

        tapChannel(1);
        drag(300);
        waitFor(() -> logged("channelId=1&offset=0&refresh=1&re_time=0") == 1);
    }

    @Test
    public void afterAFailedPullUpTheNextChannelShowsItsFirstPage() throws Exception {
        start();
        // With the server down, the pull-up fails with a toast; after a restart, channel 1 must
        // still load its full first page of 6.
        server.stop();
        pullUpAtBottom();
        waitFor(() -> "获取信息失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        startServer(null);
        tapChannel(1);
        assertEquals(6, list().getArticleList().size());
    }

    @Test
    public void answersArrivingAfterTheScreenWentFillNothing() throws Exception {
        ArticleListView lv;
        // the stand-in answers under its own lock, so holding it holds every answer
        synchronized (server) {
            ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
            // The first page's list, kept after destroy so the test can check that late answers
            // left its article list unset.
            lv = c.get().findViewById(R.id.listview);
            c.pause().stop().destroy();
        }
        Thread.sleep(500);
        idle();
        assertNull(lv.getArticleList());
    }

    @Test
    public void tapOnSecondChannelLoadsItsOwnList() throws Exception {
        start();
        tapChannel(1);
        // Channel 1 has no banner, so its first article is at row 0.
        assertEquals(0, list().getHeaderViewsCount());
        assertEquals(6, list().getArticleList().size());
        assertEquals(1, id(0));
    }

    @Test
    public void ignoreOpensLoginWhenLoggedOutElseRemovesArticle() throws Exception {
        start();
        PopupWindow popup = ignoreFirstRow();
        // An open popup dims the window to half alpha, and closing it restores full alpha.
        assertEquals(0.5f, home.getWindow().getAttributes().alpha, 0);
        popup.getContentView().findViewById(R.id.not_like_tv).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, home.getWindow().getAttributes().alpha, 0);
        // When logged out, choosing a reason opens login and leaves the list unchanged, with
        // article 11 still at row 1.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(11, id(1));

        login("13800000000");
        ignoreFirstRow().getContentView().findViewById(R.id.read_tv).performClick();
        // Once logged in, the article is removed at once, so the next article (id 1) moves up, and
        // the server logs the ignore with `reason=2`.
        assertEquals(1, id(1));
        waitFor(() -> logged("POST article/ignore article_id=11&reason=2") == 1);
        // a fresh home loads the first page again without it
        start();
        assertEquals(1, id(1));
    }

    @Test
    public void hidingChannelInEditorRemovesItsPage() throws Exception {
        start();
        home.findViewById(R.id.channel_plus_iv).performClick();
        // The editor is started for a result, and the test builds it from that same intent so it
        // sees the home screen's channels.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(ArticleChannelActivity.class, request.intent).setup().get();
        ViewGroup rows = editor.findViewById(R.id.listview);
        // Row 0, the first channel, cannot be switched off.
        assertFalse(rows.getChildAt(0).findViewById(R.id.show_switch).isEnabled());
        rows.getChildAt(2).findViewById(R.id.show_switch).performClick();
        editor.findViewById(R.id.save_tv).performClick();
        // Saving ends the editor with 102, and the test passes that code back to home by hand.
        assertEquals(102, shadowOf(editor).getResultCode());

        shadowOf(home).receiveResult(request.intent, 102, null);
        runClock(1000);
        assertEquals("推荐 | 科技 | 财经 | ", texts(strip()));
        // With one channel hidden, both the strip labels and the pager's page count drop to three.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        // on the next start the server's channels merge in; the hidden one stays out
        start();
        assertEquals("推荐 | 科技 | 财经 | ", texts(strip()));
    }

    @Test
    public void afterTheEditorAPageLoadsTheChannelNowAtItsPosition() throws Exception {
        start();
        tapChannel(1);
        home.findViewById(R.id.channel_plus_iv).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(ArticleChannelActivity.class, request.intent).setup().get();
        ViewGroup rows = editor.findViewById(R.id.listview);
        // Hiding rows 1 and 3 while channel 1 is shown moves channel 2 into position 1. The page
        // at index 1 must then request `channelId=2` and show that channel's articles, not the one
        // cached before the edit.
        rows.getChildAt(1).findViewById(R.id.show_switch).performClick();
        rows.getChildAt(3).findViewById(R.id.show_switch).performClick();
        editor.findViewById(R.id.save_tv).performClick();
        shadowOf(home).receiveResult(request.intent, 102, null);
        runClock(1000);

        tapChannel(1);
        waitFor(() -> logged("channelId=2&offset=0&refresh=0") == 1);
        waitFor(() -> id(0) == 6);
    }

    @Test
    public void searchListsMatchesAndRefusesEmptyKeyword() throws Exception {
        start();
        home.findViewById(R.id.right_btn).performClick();
        Activity search = startNext(home);
        EditText keyword = search.findViewById(R.id.keyword_et);
        View go = search.findViewById(R.id.search_tv);
        go.performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        idle();
        // An empty keyword is refused locally with a toast, and after idling the server has logged
        // no search.
        assertEquals(0, logged("GET search"));

        ArticleListView results = search.findViewById(R.id.listview);
        keyword.setText("芯片");
        go.performClick();
        waitFor(() -> results.getCount() > 0);
        // The matching keyword returns a single result, article 1.
        assertEquals("1 1", results.getCount() + " " + ((ArticleBean) results.getItemAtPosition(0)).getId());
        keyword.setText("没有的词");
        go.performClick();
        waitFor(() -> results.getCount() == 0);
        assertEquals("没有找到相关文章", ShadowToast.getTextOfLatestToast());
    }
}
