/*
 * Tests the earnings tab of HomeActivity and the stand-alone EarnActivity against the local
 * server. It covers the five figure fields and the withdraw flow with its confirm dialog. It also
 * covers the below-minimum and missing-account branches, a network failure, the record and
 * settings screens, the task-center return and the logged-out login path. Most tests begin with
 * earnTab, which resets the server, logs in when a phone is given and chooses the earnings tab.
 * Screens opened from there are started with startNext or built from the for-result intent, and
 * their results are handed back with answer().
 */
package com.obrovex.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obrovex.android.TestSupport.startNext;
import static com.obrovex.android.TestSupport.texts;
import static com.obrovex.android.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrovex.android.R;
import com.obrovex.android.TestSupport;
import com.obrovex.android.task.TaskCenterActivity;
import com.obrovex.android.user.BankAccountActivity;
import com.obrovex.android.user.LoginActivity;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The earnings tab in HomeActivity, EarnActivity on its own, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest {
    /**
     * The figures for user 13800000000 in waitFigures' order: exchange rate, gold, balance, total
     * earned and may-earn, joined by single spaces.
     */
    private static final String FIGURES_1 = "1000韭菜 = 1元 3260 52.5 ¥120.8 ¥1.35";

    @Test
    public void tabShowsFiguresAndWithdrawsToTheRecords() throws Exception {
        ActivityController<HomeActivity> c = earnTab("13800000000", null);
        HomeActivity home = c.get();
        waitFigures(home, FIGURES_1);
        home.findViewById(R.id.withdraw_layout).performClick();
        ((AlertDialog) confirm()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loaded();
        assertEquals("申请提现成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.server.log().contains("GET profit/withdraw?amount=52.5"));
        // The next screen started is the withdraw record list, which shows the new entry as
        // pending.
        waitText(startNext(home), "¥52.5 | 审核中 | ");
        // Pause and resume reload the figures, and the balance now reads 0.0.
        c.pause().resume();
        waitFigures(home, "1000韭菜 = 1元 3260 0.0 ¥120.8 ¥1.35");
    }

    @Test
    public void earnActivityTellsOfAWithdrawalThatMetANetworkError() throws Exception {
        TestSupport.startServer(null);
        TestSupport.login("13800000000");
        EarnActivity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
        waitFigures(earn, FIGURES_1);
        earn.findViewById(R.id.withdraw_layout).performClick();
        Dialog d = confirm();
        // The server stops after the dialog shows but before confirming, so the withdraw request
        // itself meets the network error.
        TestSupport.server.stop();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "提现失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void belowTheMinimumRefusesAndSendsNothing() throws Exception {
        HomeActivity home = earnTab("13900000000", null).get();
        // User 13900000000 has a balance of 3.2, below the minimum of 10 that the refusal names.
        waitFigures(home, "1000韭菜 = 1元 800 3.2 ¥3.2 ¥0.2");
        home.findViewById(R.id.withdraw_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("抱歉,您的余额还未达到最低提现金额10元", message(d));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After cancelling, the clock runs so that any late request would reach the log before it
        // is scanned.
        TestSupport.runClock(500);
        for (String line : TestSupport.server.log()) {
            assertFalse(line, line.startsWith("GET profit/withdraw?"));
        }
    }

    @Test
    public void withoutAccountTheSavedAccountLetsWithdrawGoOn() throws Exception {
        ActivityController<HomeActivity> c = earnTab("13900000000", new TestSupport.DataEdit() {
            public void apply(JsonObject data) {
                // The second entry in "users" gets a balance of 20, above the minimum. That user
                // has no withdraw account yet.
                data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("balance", 20);
            }
        });
        HomeActivity home = c.get();
        waitFigures(home, "1000韭菜 = 1元 800 20.0 ¥3.2 ¥0.2");
        home.findViewById(R.id.withdraw_layout).performClick();
        // Without an account, withdraw shows a toast and opens BankAccountActivity instead of the
        // confirm dialog.
        assertEquals("请先设置提现账号", ShadowToast.getTextOfLatestToast());
        Activity bank = startNext(home);
        assertTrue(bank instanceof BankAccountActivity);
        set(bank, R.id.name_et, "李四");
        set(bank, R.id.bank_et, "工商银行");
        set(bank, R.id.account_et, "6222000011112222");
        bank.findViewById(R.id.save_tv).performClick();
        waitFinished(bank);
        // Resuming reloads the user's data after the account was saved. Withdraw then reaches the
        // confirm dialog, which confirm() asserts.
        c.pause().resume();
        loaded();
        home.findViewById(R.id.withdraw_layout).performClick();
        confirm();
    }

    @Test
    public void rowsOpenTheirScreensAndTaskCenterSwitchesToTasks() throws Exception {
        final HomeActivity home = earnTab("13800000000", null).get();
        waitFigures(home, FIGURES_1);
        home.findViewById(R.id.withdraw_record_layout).performClick();
        waitText(startNext(home), "2024-05-02 10:21 | ¥20.0 | 已到账 | ");
        home.findViewById(R.id.earn_record_layout).performClick();
        Activity history = startNext(home);
        // Only today's +120 entry is expected; the +60 entry must not be listed.
        waitText(history, LocalDate.now() + " | +120韭菜 | ");
        assertFalse(texts(history.getWindow().getDecorView()).contains("+60韭菜"));
        home.findViewById(R.id.earn_setting_layout).performClick();
        waitText(startNext(home), "张三 | 开户银行 | 招商银行 | 银行账号 | 6225880000001234 | ");
        home.findViewById(R.id.task_center_layout).performClick();
        IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        // The request comes from inside a fragment, where the support library packs the fragment's
        // index into the upper 16 bits, so only the low 16 bits are compared.
        assertEquals(110, r.requestCode & 0xffff);
        Activity center = Robolectric.buildActivity(TaskCenterActivity.class, r.intent).setup().get();
        // Gives the built TaskCenterActivity a caller, as if home had started it.
        shadowOf(center).setCallingActivity(home.getComponentName());
        center.findViewById(R.id.task_tv).performClick();
        // Hands the center's result to home. Home is then expected to show the tasks tab and hide
        // the earnings tab.
        answer(home, r.intent, center);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Fragment tasks = home.getSupportFragmentManager().findFragmentByTag("tab1");
                return tasks != null && tasks.isVisible()
                        && home.getSupportFragmentManager().findFragmentByTag("tab2").isHidden();
            }
        });
    }

    @Test
    public void loggedOutBothOpenLoginAndEarnActivityShowsFiguresAfterIt() throws Exception {
        ActivityController<HomeActivity> c = earnTab(null, null);
        // Logged out, the tab shows a toast and starts login for request 101, made from a fragment
        // and so masked below.
        TestSupport.runClock(100);
        assertEquals("请您登录后查看收益", ShadowToast.getTextOfLatestToast());
        IntentForResult tabLogin = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), tabLogin.intent.getComponent().getClassName());
        assertEquals(101, tabLogin.requestCode & 0xffff);

        EarnActivity earn = Robolectric.buildActivity(EarnActivity.class).setup().get();
        IntentForResult r = shadowOf(earn).getNextStartedActivityForResult();
        // EarnActivity starts login itself, not from a fragment, so the code is compared unmasked.
        assertEquals(101, r.requestCode);
        Activity login = Robolectric.buildActivity(LoginActivity.class, r.intent).setup().get();
        set(login, R.id.phone_et, "13800000000");
        set(login, R.id.password_et, "123456");
        login.findViewById(R.id.login_tv).performClick();
        waitFinished(login);
        // After the login result, EarnActivity loads the figures. Home's tab shows the same
        // figures on resume because the login is kept app-wide.
        answer(earn, r.intent, login);
        waitFigures(earn, FIGURES_1);
        c.pause().resume();
        waitFigures(c.get(), FIGURES_1);
    }

    /** A fresh server, the user logged in (when a phone is given) and HomeActivity on the earnings tab. */
    private static ActivityController<HomeActivity> earnTab(String phone, TestSupport.DataEdit edit) throws Exception {
        TestSupport.startServer(edit);
        if (phone != null) {
            TestSupport.login(phone);
        }
        // Setup runs before the tab click so that the tab view exists.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.get().findViewById(R.id.tab_earn_tv).performClick();
        return c;
    }

    private static void answer(Activity from, Intent request, Activity to) {
        // Copies the finished activity's result code and data into the requester, as for the given
        // request intent.
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void waitFinished(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    private static void waitFigures(final Activity a, final String expected) throws Exception {
        final int[] ids = {R.id.exchange_tv, R.id.cur_gold_tv, R.id.banlance_tv, R.id.all_earn_tv, R.id.may_earn_tv};
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String shown = "";
                for (int id : ids) {
                    // A missing view adds nothing, so the comparison fails and polling goes on.
                    // Each present field adds a leading space, hence the " " before expected.
                    shown += a.findViewById(id) == null ? "" : " " + ((TextView) a.findViewById(id)).getText();
                }
                return shown.equals(" " + expected);
            }
        });
    }
    private static void waitText(final Activity a, final String part) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(a.getWindow().getDecorView()).contains(part);
            }
        });
    }

    /** Waits until the loading dialog has gone. */
    private static void loaded() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Looks only at the latest dialog, which here is the loading dialog opened by the
                // last action.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** The withdraw confirm dialog, which must be showing. */
    private static Dialog confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The withdraw path is expected to stop at this dialog, still showing, until a button is
        // pressed.
        assertTrue(d instanceof AlertDialog && d.isShowing());
        assertEquals("确定将您的当前余额提现？", message(d));
        return d;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
