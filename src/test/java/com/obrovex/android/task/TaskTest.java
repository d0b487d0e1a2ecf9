/*
 * Robolectric tests of the task screens against the test server: the tasks tab of HomeActivity
 * (the "hall"), TaskActivity, the advanced-task request form, RequestAgencyActivity and
 * MyTaskActivity. `login(phone)` switches the session between a regular user and an agent, and
 * `startServer` can take a function that edits the loaded data before serving it. Helpers build or
 * open screens, drag refresh layouts, read all visible text through `screen()`, and follow started
 * activities with `assertNext` or `startNext`. `hall()` stores the activity in `home`, which
 * `screen(home)` and `assertNext(home, ...)` then read, so it must run first.
 */
package com.obrovex.android.task;

import static com.obrovex.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import com.google.gson.JsonArray;
import com.obrovex.android.R;
import com.obrovex.android.base.Config;
import com.obrovex.android.home.HomeActivity;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.user.MyTaskActivity;
import com.obrovex.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Set by `hall()`; rebuilt each time `hall()` is called, as after a change of user.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        startServer(null);
    }

    @Test
    public void hallListsTasksAndLoadsMoreUntilTheServerHasNoMore() throws Exception {
        // The joined text shows the three tab labels followed by the first task's title, price,
        // deadline and remaining count.
        View hall = hall();
        assertTrue(texts(hall).contains("初级 | 中级 | 高级(专属) | 下载注册资讯App | ¥2.00 | 截止日期: 2030-12-31 | 剩余数量: 50"));
        View pull = hall.findViewById(R.id.refresh_layout);
        ListView list = pull.findViewById(R.id.listview);
        // The first pull-up brings the list to 7 rows. The second one, after the last page, must
        // not ask again, so after a short sleep the log still holds just two task list requests:
        // the first page and one more.
        pull(pull, -1);
        waitFor(() -> list.getCount() == 7);
        pull(pull, -1);
        Thread.sleep(300);
        assertEquals(2, logged("GET task/list1"));
    }

    @Test
    public void aFailedPullLeavesTheHallReadyForTheNextOne() throws Exception {
        View hall = hall();
        View pull = hall.findViewById(R.id.refresh_layout);
        ListView list = pull.findViewById(R.id.listview);
        // a pull-up that meets a network error, then a pull-down: the first page replaces the list
        server.stop();
        pull(pull, -1);
        waitFor(() -> "加载任务失败，请稍候重试".equals(toast()));
        // The function edits the served data: it changes the title of the first task.
        startServer(d -> d.getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("title", "下载注册资讯App新版"));
        pull(pull, 1);
        waitFor(() -> screen(home).contains("下载注册资讯App新版"));
        assertEquals(5, list.getCount());
        // a pull-down on the advanced tab that the server refuses, then one after an agent's login
        tab(hall, 2).performClick();
        runClock(500);
        // The advanced tab's refresh layout is found through the agency prompt's parent, since the
        // hall holds one refresh layout per tab.
        View high = ((View) hall.findViewById(R.id.request_agency_tv).getParent()).findViewById(R.id.refresh_layout);
        drag(high, 0, 300);
        // A logged-out pull-down on the advanced tab is refused with the server's message, and
        // after logging in as the agent the same gesture loads the agent-only task.
        waitFor(() -> "您需要先申请成为代理，才能认领高级任务哦".equals(toast()));
        login("13900000000");
        drag(high, 0, 300);
        waitFor(() -> screen(home).contains("门店铺码推广"));
    }

    @Test
    public void aPullUpAnsweredAfterATabChangeStillAppendsToItsTab() throws Exception {
        View hall = hall();
        View pull = hall.findViewById(R.id.refresh_layout);
        ListView primary = pull.findViewById(R.id.listview);
        // the pull-up goes to a second stand-in, which answers under its own lock: held here, it
        // answers only after the other tab has loaded
        StubServer slow = StubServer.start(StubServer.load(new File("stubs/data.json")), 0);
        String fast = Config._baseUrl;
        synchronized (slow) {
            Config._baseUrl = slow.baseUrl();
            pull(pull, -1);
            waitFor(() -> slow.log().size() == 1);
            Config._baseUrl = fast;
            tab(hall, 1).performClick();
            waitFor(() -> screen(home).contains("开通信用卡"));
        }
        waitFor(() -> primary.getCount() == 7);
        slow.stop();
    }

    @Test
    public void advancedTabAndMyTasksFollowTheUser() throws Exception {
        View hall = hall();
        View right = hall.findViewById(R.id.right_btn);
        tab(hall, 2).performClick();
        View agency = hall.findViewById(R.id.request_agency_tv);
        waitFor(agency::isShown);
        right.performClick();
        // Logged out, the right button opens login rather than the user's tasks.
        Intent loginIntent = assertNext(home, LoginActivity.class);

        login("13800000000");
        // Delivering 101 (the result LoginActivity returns on success) makes the hall reload as a
        // regular user, who is still refused advanced tasks and still sees the agency prompt.
        shadowOf(home).receiveResult(loginIntent, 101, null);
        waitFor(() -> "您需要先申请成为代理，才能认领高级任务哦".equals(toast()));
        assertTrue(agency.isShown());
        agency.performClick();
        assertNext(home, RequestAgencyActivity.class);
        right.performClick();
        assertNext(home, MyTaskActivity.class);

        login("13900000000");
        // A fresh hall for the agent shows the advanced task with its price and hides the agency
        // prompt.
        View agentHall = hall();
        tab(agentHall, 2).performClick();
        waitFor(() -> screen(home).contains("门店铺码推广 | ¥500.00"));
        assertFalse(agentHall.findViewById(R.id.request_agency_tv).isShown());
    }

    @Test
    public void takingATaskLowersRemainAndListsItUnderToUpload() throws Exception {
        hall();
        clickRow(home, "下载注册资讯App");
        Activity task = startNext(home);
        waitFor(() -> screen(task).contains("下载注册资讯App | ¥2.00 | 截止日期: 2030-12-31 | 剩余数量: 50"));
        TextView desc = task.findViewById(R.id.desc_tv);
        // The description holds an image span, and the wait lasts until its drawable has been
        // given a width, that is until the image has loaded and been placed.
        waitFor(() -> ((Spanned) desc.getText()).getSpans(0, desc.length(), ImageSpan.class)[0].getDrawable().getBounds().width() > 0);
        View take = task.findViewById(R.id.take_task_layout);
        take.performClick();
        // Taking a task while logged out opens login instead.
        assertNext(task, LoginActivity.class);

        login("13800000000");
        take.performClick();
        waitFor(() -> "领取成功".equals(toast()));
        // A successful take also opens the user's task list, which already shows the new task.
        Activity mine = startNext(task);
        waitFor(() -> screen(mine).contains("下载注册资讯App"));
        ((ViewGroup) mine.findViewById(R.id.tab_layout)).getChildAt(4).performClick();
        // Tab 4's joined text shows the new task as waiting for upload, followed by the data's
        // other tasks, one of which was rejected with a reason.
        waitFor(() -> screen(mine).contains("状态: 待上传 | 应用商店评分 | ¥2.50 | 截止日期: 2030-09-30 | 状态: 未通过 | 截图不清晰，请重新上传 | 体验小程序"));
        take.performClick();
        // Taking the same task twice gets a toast and starts no screen, and reopening task 101
        // shows the remaining count lowered from 50 to 49.
        waitFor(() -> "您已经领取过该任务".equals(toast()));
        assertNull(shadowOf(task).getNextStartedActivity());
        Activity again = open(TaskActivity.class, "101");
        waitFor(() -> screen(again).contains("剩余数量: 49"));
    }

    @Test
    public void anUnconfirmedAdvancedTaskIsRequestedThroughTheForm() throws Exception {
        login("13800000000");
        Activity task = open(TaskActivity.class, "301");
        // For a regular user, task 301 offers a request button in place of a direct take.
        waitFor(() -> screen(task).contains("申请认领"));
        task.findViewById(R.id.take_task_layout).performClick();
        Activity form = startNext(task);
        int[] ids = {R.id.co_et, R.id.all_et, R.id.daily_et, R.id.price_et, R.id.name_et, R.id.phone_et};
        // Seven names but six field ids: the last check only expects the toast for the description
        // field and leaves it empty, and saving still succeeds with it unfilled.
        checkInOrder(form, ids, "公司名称", "计划完成总任务数", "每日计划完成总任务数", "期望最低价格", "联系人姓名", "联系人电话",
                "同类任务经验及执行描述");
        form.findViewById(R.id.save_tv).performClick();
        waitFor(form::isFinishing);
        assertEquals("已保存到我的任务", toast());
        Activity mine = startNext(form);
        waitFor(() -> screen(mine).contains("高级 | 地推拉新（团队）"));

        clickRow(mine, "地推拉新（团队）");
        Activity stored = startNext(mine);
        waitFor(() -> screen(stored).contains("草稿"));
        // The stored draft reopens with the contact phone holding `f5`, the value `checkInOrder`
        // wrote into the sixth field, and it no longer offers saving.
        assertEquals("f5", ((TextView) stored.findViewById(R.id.phone_et)).getText().toString());
        assertFalse(stored.findViewById(R.id.save_tv).isShown());
    }

    @Test
    public void agencyFormNamesTheFirstEmptyFieldAndStoresAFullOne() throws Exception {
        login("13800000000");
        Activity form = open(RequestAgencyActivity.class, null);
        int[] ids = {R.id.co_et, R.id.busi_et, R.id.city_et, R.id.guimo_et, R.id.phone_et};
        // Five names for five ids, so after the loop every field is filled, and the submit below
        // goes through.
        checkInOrder(form, ids, "公司名称", "擅长业务", "覆盖城市", "日任务规模", "联系电话");
        form.findViewById(R.id.submit_tv).performClick();
        waitFor(form::isFinishing);
        assertEquals("申请已提交，请等待审核", toast());
        Activity again = open(RequestAgencyActivity.class, null);
        waitFor(() -> screen(again).contains("审核中"));
        // The reopened form shows the application as under review, with the phone field holding
        // `f4`, the value written by the fifth step.
        assertEquals("f4", ((TextView) again.findViewById(R.id.phone_et)).getText().toString());
    }

    @Test
    public void myTasksSwitchTabsAndOpenAConfirmedTask() throws Exception {
        login("13900000000");
        Activity mine = open(MyTaskActivity.class, null);
        waitFor(() -> screen(mine).contains("高级 | 门店铺码推广 | ¥500.00"));
        View pager = mine.findViewById(R.id.viewPager);
        // A leftward drag over 80% of the pager's width moves to the next tab, whose list then
        // shows a different task.
        drag(pager, -0.8f * pager.getWidth(), 0);
        waitFor(() -> screen(mine).contains("开通信用卡") && !screen(mine).contains("门店铺码推广"));
        ((ViewGroup) mine.findViewById(R.id.tab_layout)).getChildAt(4).performClick();
        waitFor(() -> screen(mine).contains("状态: 待审核 | 高级 | 门店铺码推广"));
        clickRow(mine, "门店铺码推广");
        Activity detail = startNext(mine);
        // A confirmed task opens TaskDetailMineActivity rather than the take screen.
        assertTrue(detail instanceof TaskDetailMineActivity);
        waitFor(() -> screen(detail).contains("门店铺码推广 | ¥500.00 | 状态: 待上传"));
    }

    @Test
    public void myTasksLoadMoreOnTheShownTabAndStartAgainOnATabChange() throws Exception {
        startServer(d -> {
            // Appends ten copies of the first user's first task, giving eleven: one full page of
            // 10 plus one more.
            JsonArray tasks = d.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("tasks");
            for (int i = 0; i < 10; i++) {
                tasks.add(tasks.get(0));
            }
        });
        login("13800000000");
        Activity mine = open(MyTaskActivity.class, null);
        View pull = mine.findViewById(R.id.refresh_layout);
        ListView list = pull.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 10);
        pull(pull, -1);
        waitFor(() -> list.getCount() == 11);
        // The pull-up continues the shown tab with `offset=10`, and the tab change then sends a
        // request for type 4.
        assertTrue(server.log().contains("GET task/mylist?type=0&offset=10"));
        ((ViewGroup) mine.findViewById(R.id.tab_layout)).getChildAt(4).performClick();
        waitFor(() -> server.log().contains("GET task/mylist?type=4&offset="));
    }

    /** The tasks tab of the home screen, as the app hosts TaskFragment. */
    private View hall() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Switches home to the tasks tab and waits until a remaining count is visible, meaning the
        // first page has been drawn; the fragment is then found under its tag.
        home.findViewById(R.id.tab_task_tv).performClick();
        waitFor(() -> screen(home).contains("剩余数量"));
        return home.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    /** Two drags on a refresh layout: the first takes its list to the end, the second pulls on. */
    private static void pull(View layout, int direction) {
        // Each drag covers 60% of the layout's height. Direction -1 pulls up and 1 pulls down, and
        // two drags are needed because the first one only reaches the list's end.
        for (int i = 0; i < 2; i++) {
            drag(layout, 0, direction * 0.6f * layout.getHeight());
        }
    }

    /** A label of the hall's tab row. */
    private static View tab(View hall, int index) {
        // The pager's first child is the tab row, and its children are the labels in order, so
        // index 2 is the advanced tab.
        return ((ViewGroup) ((ViewGroup) hall.findViewById(R.id.viewPager)).getChildAt(0)).getChildAt(index);
    }

    private static Activity open(Class<? extends Activity> type, String taskId) {
        // `taskId` may be null for screens that take no task, and the extra then holds null.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("taskid", taskId);
        return Robolectric.buildActivity(type, in).setup().get();
    }

    /** What the screen shows once the clock has let it lay out. */
    private static String screen(Activity a) {
        // The short clock run lets pending layout and posted updates happen before the text is
        // read.
        runClock(20);
        return texts(a.getWindow().getDecorView());
    }

    private static Intent assertNext(Activity from, Class<?> type) {
        Intent in = shadowOf(from).getNextStartedActivity();
        // A missing intent is compared as null, so the assertion fails with a readable
        // expected-versus-null message rather than a null pointer.
        assertEquals(type.getName(), in == null ? null : in.getComponent().getClassName());
        return in;
    }

    /** Submits the form, expects it to name the first empty field, fills that field in, and so on. */
    private static void checkInOrder(Activity form, int[] ids, String... names) {
        for (int i = 0; i < names.length; i++) {
            // Each submit must name the next empty field, in order. Step i then writes `"f" + i`
            // into field i, so a later check can tell which step filled a field.
            form.findViewById(R.id.submit_tv).performClick();
            assertEquals("请输入" + names[i], toast());
            if (i < ids.length) {
                ((TextView) form.findViewById(ids[i])).setText("f" + i);
            }
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the list row that shows the given title. */
    private static void clickRow(Activity a, String title) {
        ArrayList<View> found = new ArrayList<>();
        // The first view whose text contains the title is taken. Its grandparent is taken as the
        // row that is a direct child of the ListView, so the tap runs through the list's own
        // item-click path at that row's position.
        a.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        View row = (View) found.get(0).getParent().getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }
}
