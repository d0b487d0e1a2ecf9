package com.obrovex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.BaseResponse;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.request.bean.UserInfoBean;
import com.obrovex.server.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/** Shared by the tests and the launcher: the server stand-in, login, the clock and the screens. */
public class TestSupport {
    public static StubServer server;

    /** Starts a fresh server on stubs/data.json (after the edit, when given) and logs out. */
    public static StubServer startServer(DataEdit edit) throws Exception {
        if (server != null) {
            server.stop();
        }
        JsonObject data = StubServer.load(new File("stubs/data.json"));
        if (edit != null) {
            edit.apply(data);
        }
        server = StubServer.start(data, 0);
        Config._baseUrl = server.baseUrl();
        Config._isLogin = false;
        Config._userInfo = null;
        RequestFactory.getInstance().setToken(null);
        return server;
    }

    public interface DataEdit {
        void apply(JsonObject data);
    }

    /** Logs in through the app's own API, as LoginActivity does. */
    public static void login(String phone) {
        BaseResponse<UserBean> user = RequestFactory.getInstance().api().login(phone, "123456").blockingFirst();
        RequestFactory.getInstance().setToken(user.getData().getToken());
        BaseResponse<UserInfoBean> info = RequestFactory.getInstance().api().getUserInfo().blockingFirst();
        Config._userInfo = info.getData();
        Config._isLogin = true;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the app's clock run for the given time. */
    public static void runClock(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many requests the server got whose line holds the given text. */
    public static long logged(String part) {
        long count = 0;
        for (String line : server.log()) {
            if (line.contains(part)) {
                count++;
            }
        }
        return count;
    }

    /** A finger drawn from the view's centre by dx, dy pixels, then half a second of clock. */
    public static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            float f = Math.min(i, 2) / 2f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], v.getWidth() / 2f + dx * f, v.getHeight() / 2f + dy * f, 0));
        }
        runClock(500);
    }

    /** Starts the activity that the given one asked for, or returns null. */
    public static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a person sees on the screen, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
