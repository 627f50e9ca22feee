/*
 * Checks SplashActivity's handover under Robolectric's paused main looper. It shows a bundled HTML
 * page in a WebView, starts MainActivity after three seconds and finishes itself; a recreated
 * splash must start MainActivity only once, and one that was finished and destroyed must start
 * nothing.
 */
package com.dralero.mocklocations.autowalker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void showsLoadingPageThenOpensMainActivityAfterThreeSeconds() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView1);
        // The shadow records the last URL loaded, here the loading page from the app's assets.
        assertEquals("file:///android_asset/loading.html", shadowOf(webView).getLastLoadedUrl());

        // setup() itself moves the clock on a little, so the check before 3 s stops short.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        // Null here means nothing has been started before the three seconds are up.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The splash finishes itself, so Back from MainActivity does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatedSplashOpensMainActivityOnceAndALeftOneNone() {
        // The application's shadow records starts from every activity, so both instances made by
        // recreate are counted together.
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // recreate destroys the first instance and builds a second; if both kept their timers, two
        // intents would appear.
        Robolectric.buildActivity(SplashActivity.class).setup().recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
        // A second null shows the start happened exactly once.
        assertNull(application.getNextStartedActivity());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is finished and destroyed well before its three seconds are up.
        controller.get().finish();
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(application.getNextStartedActivity());
    }
}
