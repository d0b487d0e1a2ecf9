/*
 * Tests ArticleActivity against the local server. It covers the article body, ad, related and hot
 * lists and comments, comment paging by drag, and posting, deleting and favouring, which need
 * login. It also covers share and read-time events and the image zoom overlay. open() goes through
 * UrlJumpUtil as a feed link would and waits for the list adapter to fill. Later checks poll
 * through until(), which moves Robolectric's clock 10 ms per poll so posted UI work and
 * instrumented timers run. Server state is checked through the request log and by reading back
 * through the app's own API.
 */
package com.obrovex.android.article;

import static com.obrovex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.obrovex.android.R;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.UrlJumpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// A tall screen lays out every row. ArticleActivity is instrumented so that its
// System.currentTimeMillis() reads Robolectric's clock (read time, events 6 and 9); uninstrumented
// app code reads the real clock, which runClock does not move.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h6000dp", instrumentedPackages = "com.obrovex.android.article.ArticleActivity")
public class ArticleActivityTest {
    /**
     * Set by open() or built directly. Shared by the helpers below and used by tests to drive
     * pause and resume.
     */
    private ActivityController<ArticleActivity> ac;
    private ArticleActivity a;

    @Before
    public void setUp() throws Exception {
        // Every test gets freshly loaded server data and starts logged out.
        startServer(null);
    }

    @Test
    public void showsArticleLoadsMoreCommentsAndOpensReplies() throws Exception {
        open(1);
        // assertShown checks order only; other texts may lie between the expected ones.
        assertShown("新一代芯片发布，性能提升一倍", "科技日报", "2024-05-20 09:30", "今天上午，", "广告", "相关阅读",
                "人工智能助手走进课堂", "热门推荐", "央行最新数据解读", "全部评论", "支持国产");
        // Logged out, no comment offers a delete label.
        assertFalse(shown().contains("删除"));
        assertEquals("9", ((TextView) a.findViewById(R.id.comment_tv)).getText().toString());
        ImageView image = list().getChildAt(2).findViewById(R.id.image_iv);
        // The image height follows its width at 640:360, within one pixel for integer rounding; a
        // width of 1280 gives a height of 720.
        assertEquals(image.getWidth() * 360 / 640, image.getHeight(), 1);
        assertTrue(server.log().contains("GET ad/callback?ad=detail&act=show"));
        assertEquals(5, comments().size());

        // Dragging 600 px upward on the refresh layout loads the next page of comments, two more
        // rows here.
        drag(a.findViewById(R.id.refresh_layout), 0, -600);
        until(() -> comments().size() == 7);
        assertEquals("性能翻倍太夸张了吧", comments().get(6));

        // row climbs from the matching text to the first ancestor with a click listener, which
        // opens the replies screen.
        row("性能翻倍太夸张了吧").performClick();
        Activity replies = startNext(a);
        waitFor(() -> texts(replies.getWindow().getDecorView()).contains("全部回复(2)"));
        assertTrue(texts(replies.getWindow().getDecorView()).contains("官方数据确实是一倍"));
    }

    @Test
    public void sendsCommentOnlyLoggedInAndNotEmpty() throws Exception {
        open(1);
        a.findViewById(R.id.send_tv).performClick();
        // Logged out, send opens LoginActivity for request 101 instead of posting.
        Intent intent = loginOpened();
        login("13800000000");
        // Feeding the login result back lets the activity act as logged in. With the input still
        // empty, it only shows a toast.
        shadowOf(a).receiveResult(intent, 101, null);
        a.findViewById(R.id.send_tv).performClick();
        assertEquals("吧啦吧啦我想说什么。。", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.send_et)).setText("首发必买");
        a.findViewById(R.id.send_tv).performClick();
        until(() -> comments().get(0).equals("首发必买"));
        // The comment count rises from 9 to 10.
        assertEquals("10", ((TextView) a.findViewById(R.id.comment_tv)).getText().toString());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("评论成功，获得10金币"));
        // The new comment is first in the server's first page, read with an empty cursor.
        assertEquals("首发必买", api().getArticleCommentList(1, "").blockingFirst().getData().getList().get(0).getComment());
        // Only the non-empty attempt reached the server.
        assertEquals(1, logged("POST article/"));
    }

    @Test
    public void commentSentWhenTheArticleFailedToLoadIsStillPosted() throws Exception {
        // With the server down, the detail load fails. The first wait lasts until the loading
        // dialog has closed after that failure.
        server.stop();
        ac = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("arid", 1)).setup();
        a = ac.get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A fresh server and a login come after the activity gave up loading, yet sending still
        // posts to article 1 from the intent.
        startServer(null);
        login("13800000000");
        ((TextView) a.findViewById(R.id.send_et)).setText("首发必买");
        a.findViewById(R.id.send_tv).performClick();
        until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("首发必买", api().getArticleCommentList(1, "").blockingFirst().getData().getList().get(0).getComment());
    }

    @Test
    public void deletesOwnCommentAfterConfirm() throws Exception {
        login("13800000000");
        open(1);
        // The delete button shows only on the logged-in user's own comments.
        assertEquals(View.GONE, row("支持国产").findViewById(R.id.delete_btn).getVisibility());
        row("期待首批机型").findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> !comments().contains("期待首批机型"));
        assertEquals("8", ((TextView) a.findViewById(R.id.comment_tv)).getText().toString());
        // The deleted comment is the one with id 3 in the server data.
        assertFalse(api().getArticleDetail(1).blockingFirst().getData().getCommentList().stream().anyMatch(c -> c.getId() == 3));
    }

    @Test
    public void favouriteTogglesOnServerLoggedIn() throws Exception {
        open(1);
        a.findViewById(R.id.right2_btn).performClick();
        loginOpened();
        login("13800000000");
        // The first tap favours the article and the second unfavours it. Each step waits for the
        // matching icon resource, then confirms the flag on the server.
        for (int fav : new int[]{1, 0}) {
            a.findViewById(R.id.right2_btn).performClick();
            int icon = fav == 1 ? R.drawable.icon_fav_on : R.drawable.icon_fav_off;
            until(() -> shadowOf(((ImageView) a.findViewById(R.id.right2_btn)).getDrawable()).getCreatedFromResId() == icon);
            assertEquals(fav, api().isfav("article", 1).blockingFirst().getData().getIsfav());
        }
    }

    @Test
    public void shareReportsEventOneAtOnceOrOnResume() throws Exception {
        login("13800000000");
        open(1);
        a.findViewById(R.id.share_btn).performClick();
        // Choosing the first share item reports event 1 and shows the toast at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
        until(() -> logged("POST user/hanshuiEvent type=1&") == 1);

        a.findViewById(R.id.share_btn).performClick();
        // The activity is paused while the second item is chosen. The toast and the report are
        // held until resume, and the sleep gives any early request time to reach the log.
        ac.pause();
        ShadowToast.reset();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Thread.sleep(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, logged("POST user/hanshuiEvent type=1&"));
        ac.resume();
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
        until(() -> logged("POST user/hanshuiEvent type=1&") == 2);
    }

    @Test
    public void readTimeEvents() throws Exception {
        login("13800000000");
        runClock(1000); // the start stamp must not be second 0, which recordReadTime takes as unset
        open(1);
        // After 26 seconds on the page, event 6 is sent. A pause then sends event 9 with the read
        // time in whole seconds.
        runClock(26000);
        until(() -> logged("POST user/hanshuiEvent type=6&") == 1);
        ac.pause();
        until(() -> logged("POST user/hanshuiEvent type=9&read_time=26") == 1);
        ac.resume();
        runClock(5000);
        ac.pause();
        Thread.sleep(300);
        // A second visit of five seconds sends no further event 9, so the count stays at one.
        assertEquals(1, logged("POST user/hanshuiEvent type=9&"));
    }

    @Test
    public void hotRowShowsWithoutRecommendList() throws Exception {
        // Adds a comment to article 3 so that its comment section has a row to show.
        startServer(d -> d.getAsJsonArray("comments").add(JsonParser.parseString(
                "{\"id\":50,\"article\":3,\"uid\":4,\"comment\":\"老师轻松了\",\"date\":\"2024-05-20\"}")));
        open(3);
        assertShown("人工智能助手走进课堂", "热门推荐", "手机续航大比拼：五款旗舰实测", "全部评论", "老师轻松了");
        // Article 3 has no related list, but the hot list still shows.
        assertFalse(shown().contains("相关阅读"));
        row("手机续航大比拼：五款旗舰实测").performClick();
        // The hot row opens article 2 by its id.
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("arid", 0));
    }

    @Test
    public void imageTapOpensZoomOverlayAndBackClosesIt() throws Exception {
        open(1);
        // The third list row holds the article image.
        list().getChildAt(2).findViewById(R.id.image_iv).performClick();
        View overlay = a.findViewById(R.id.scale_image_layout);
        until(overlay::isShown);
        a.onBackPressed();
        // The first back press only closes the overlay; the second finishes the activity.
        assertFalse(overlay.isShown() || a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Opens the article by its link, as the feed does. */
    private void open(int id) throws Exception {
        // A new host for each call keeps its started-intent queue holding just this link's intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlJumpUtil.openUrl(host, "http://news.example/article/" + id);
        ac = Robolectric.buildActivity(ArticleActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        a = ac.get();
        // More than one adapter item means the detail has arrived. The short clock run then lets
        // posted layout work finish.
        waitFor(() -> list().getAdapter().getCount() > 1);
        runClock(100);
    }

    private Intent loginOpened() {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Class name and request code are joined into one string, so a failure reports both.
        assertEquals(LoginActivity.class.getName() + " 101", r.intent.getComponent().getClassName() + " " + r.requestCode);
        return r.intent;
    }

    private static RequestApis api() {
        return RequestFactory.getInstance().api();
    }

    private void until(Callable<Boolean> c) throws Exception {
        // waitFor alone only runs tasks already due. Moving the clock 10 ms per poll also lets
        // delayed main-thread tasks fire.
        waitFor(() -> {
            runClock(10);
            return c.call();
        });
    }

    private ListView list() {
        return a.findViewById(R.id.listview);
    }

    private String shown() {
        return texts(a.getWindow().getDecorView());
    }

    private void assertShown(String... inOrder) {
        // (?s) lets .* span line breaks, and joining the parts with .* makes the pattern require
        // them in order.
        assertTrue(shown(), shown().matches("(?s).*" + String.join(".*", inOrder) + ".*"));
    }

    private List<String> comments() {
        List<String> r = new ArrayList<>();
        // The ListView holds children only for laid-out rows, which is why the tall screen
        // qualifier is set. Rows without content_tv are skipped.
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView t = list().getChildAt(i).findViewById(R.id.content_tv);
            if (t != null) r.add(t.getText().toString());
        }
        return r;
    }

    private View find(View v, String text) {
        // Depth-first; the first shown TextView whose text matches exactly wins.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The row (or row item) that holds the text. */
    private View row(String text) {
        View v = find(list(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }
}
