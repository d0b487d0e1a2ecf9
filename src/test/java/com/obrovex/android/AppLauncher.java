package com.obrovex.android;

import android.app.Activity;
import android.widget.TextView;

import com.obrovex.android.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of a start (README: start command): serves stubs/data.json through the server
 * stand-in, starts the launcher activity, lets the clock run, starts each screen the app asks for
 * and prints what each screen shows. On the first launch's guide it taps the start button, as a
 * person would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        System.out.println("server stand-in at " + TestSupport.startServer(null).baseUrl());
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        show(screen);
        TestSupport.runClock(1500);
        show(screen);
        screen.findViewById(R.id.start_tv).performClick();
        for (int step = 0; step < 20; step++) {
            TestSupport.runClock(1000);
            Thread.sleep(100);
            Activity next = TestSupport.startNext(screen);
            if (next != null) {
                screen = next;
                TestSupport.runClock(500);
                Thread.sleep(500);
                TestSupport.runClock(500);
                show(screen);
            } else if (screen.findViewById(R.id.close_ad_tv) != null && screen.findViewById(R.id.close_ad_tv).isShown()) {
                System.out.println("ad: " + ((TextView) screen.findViewById(R.id.close_ad_tv)).getText());
            }
        }
        show(screen);
        TestSupport.server.stop();
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": "
                + TestSupport.texts(screen.getWindow().getDecorView()));
    }
}
