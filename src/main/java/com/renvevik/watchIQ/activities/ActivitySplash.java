/*
 * Splash screen that plays a looping clock animation from asset frames and moves on to the login
 * screen after 2500 ms. An ObjectAnimator running from 0 to 1 over gifDuration and repeating
 * forever acts as a timer: each update passes the play time to onWaiter, which picks a frame index
 * and loads that frame through StillMgr. setClockImage swaps the shown bitmap and returns the
 * previous one so the caller can recycle it. onPause cancels the animator, and onDestroy drops the
 * pending navigation and recycles the last frame.
 */
package com.renvevik.watchIQ.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.managers.StillMgr;

public class ActivitySplash extends Activity {

    /**
     * Length of one animation loop in milliseconds.
     */
    static final int gifDuration = 1000;

    ImageView clockView;

    Bitmap clockImage = null;
    /**
     * Index of the frame on screen; -1 means none, so the next update always loads a frame.
     */
    int clockIdx = -1;
    /**
     * Number of frames; while it is below 1, onWaiter does nothing.
     */
    int clockN = 0;

    StillMgr waitClock = new StillMgr();

    Handler handler;

    ObjectAnimator Waiter =
            ObjectAnimator.ofFloat(this, "clock", 0, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_wiq);

        // animating clock area.
        clockView = (ImageView)findViewById(R.id.clocker);

            waitClock.setNaming("wait_clock/", "png");
            // With 18 frames over 1000 ms, each frame lasts 1000 / 18 = 55 ms by integer division.
            clockN = 18;
            Bitmap frame = waitClock.getBitmap(getAssets());
            if(frame != null) {
                clockIdx = 0;
                Bitmap old = setClockImage(frame);
                if(old != null)
                    old.recycle();
            }
        Waiter.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onWaiter(animation.getCurrentPlayTime());
            }
        });
        Waiter.setDuration(gifDuration);
        Waiter.setRepeatCount(ValueAnimator.INFINITE);
        Waiter.start();

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent child = new Intent(ActivitySplash.this, ActivityLoginWIQ.class);
                startActivity(child);
                finish();
            }
        }, 2500);
    }
    private Bitmap setClockImage(Bitmap image) {
        clockView.setImageBitmap(image);
        // Passing the bitmap already shown returns null, so the caller does not recycle the image
        // still on screen.
        if(clockImage == image)
            return null;

        Bitmap ret = clockImage;
        this.clockImage = image;
        return ret;
    }
    @Override
    protected void onPause() {
        if(Waiter.isStarted())
            Waiter.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the delayed navigation so a destroyed splash does not start the login screen.
        handler.removeCallbacksAndMessages(null);
        clockIdx = -1;
        // Clears the view before the old bitmap is recycled, so a recycled bitmap is never on
        // screen.
        Bitmap old = setClockImage(null);
        if (old != null)
            old.recycle();
        super.onDestroy();
    }

    void onWaiter(long curTime) {
        if(clockN < 1)
            return;
        AssetManager assets = getAssets();
        int tFrame = gifDuration / clockN;
        // Example: at play time 1234 ms, 1234 % 1000 = 234 and 234 / 55 = 4, so frame 4 is due.
        int iFrame = (int)((curTime % gifDuration) / tFrame);
        // Skips reloading while the same frame is still due.
        if(clockIdx == iFrame)
            return;

        Bitmap frame = waitClock.getFrame(assets, iFrame);
        // On a missing frame the previous image stays and clockIdx is unchanged, so the next
        // update tries again.
        if(frame == null)
            return;
        clockIdx = iFrame;
        Bitmap old = setClockImage(frame);
        if (old != null)
            old.recycle();
    }
}
