/*
 * Robolectric tests of LoginActivity against the test server. `setUp` starts the server and builds
 * a fresh screen, and `login` fills both fields and taps the button. The tests cover a good login
 * that sets the shared `Config` session, a password the server rejects, and empty fields that are
 * refused before any request.
 */
package com.obrovex.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obrovex.android.R;
import com.obrovex.android.TestSupport;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.ProfitInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer(null);
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void login(String phone, String password) {
        ((EditText) screen.findViewById(R.id.phone_et)).setText(phone);
        ((EditText) screen.findViewById(R.id.password_et)).setText(password);
        // The tap may start a request on another thread, so callers wait or sleep before checking
        // results.
        screen.findViewById(R.id.login_tv).performClick();
    }

    @Test
    public void goodLoginReturns101AndKeepsTheSession() throws Exception {
        login("13900000000", "123456");
        TestSupport.waitFor(() -> screen.isFinishing());
        assertEquals(101, shadowOf(screen).getResultCode());
        assertTrue(Config._isLogin);
        // The agent's phone maps to user id 2 in the server's data.
        assertEquals(2, Config._userInfo.getId());
        // the password goes in the form body, not in the URL
        assertTrue(TestSupport.server.log().contains("POST user/login phone=13900000000&password=123456"));
        // a later call carries the session: user 2's balance, not a 401
        ProfitInfoBean profit = RequestFactory.getInstance().api().getProfitInfo().blockingFirst().getData();
        assertEquals(3.2f, profit.getBanlance(), 0.001f);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        login("13800000000", "654321");
        TestSupport.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(Config._isLogin);
        assertNull(Config._userInfo);
        // The single log entry is the failed login itself; nothing further is requested.
        assertEquals(1, TestSupport.server.log().size());
    }

    @Test
    public void emptyFieldsGetAToastAndSendNothing() throws Exception {
        login("", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Real time plus a clock run gives any wrongly sent request a chance to be logged, so the
        // empty log shows that neither tap sent anything.
        Thread.sleep(200);
        TestSupport.runClock(100);
        assertTrue(TestSupport.server.log().isEmpty());
        assertFalse(screen.isFinishing());
    }
}
