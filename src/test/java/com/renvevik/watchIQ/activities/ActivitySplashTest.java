/*
 * Checks that the launcher intent names the splash screen, that its clock picture has an opaque
 * centre, and that between 2400 and 2600 ms after setup it starts the login screen and finishes.
 * It runs without AppTestBase, since it needs no game server.
 */
package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.renvevik.watchIQ.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {

    @Test
    public void launcherShowsTheWaitClockThenOpensTheLogin() throws Exception {
        // Frames come only as the looper clock is moved on, so the delay below can be measured in
        // steps.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        Bitmap frame = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.clocker)).getDrawable()).getBitmap();
        assertEquals(255, Color.alpha(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));

        // Nothing has started by 2400 ms but the login has by 2600 ms, which pins the splash delay
        // inside that window.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityLoginWIQ.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
