/*
 * Checks a quiz round: the four options and the 10-second count it shows, and a right answer
 * scoring the seconds left. It also checks that a wrong answer, or the count running out, ends the
 * round, that a picture still loading stops being waited for once the screen is left, and that a
 * stopped server leads back to the entry. The choreographer is paused, so frames and the count
 * only move on as passTime and waitUntil from AppTestBase advance the main looper clock.
 */
package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.renvevik.watchIQ.R;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ActivityGamePlayTest extends AppTestBase {

    /**
     * Reads the top-left pixel, which is enough here to tell the option backgrounds and the watch
     * pictures apart; a drawable that is not a BitmapDrawable throws ClassCastException.
     */
    private static int color(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void aRightAnswerScoresTheSecondsLeftAndAWrongOneEndsTheRound() throws Exception {
        ActivityGamePlay game = play(signUp(openLogin(), "pat"));
        int[] options = {R.id.option1, R.id.option2, R.id.option3, R.id.option4};
        for (int i = 0; i < options.length; i++) {
            assertEquals(game.quizs.get(0).option[i], text(game, options[i]));
        }
        assertEquals("10", text(game, R.id.countdown));
        int firstWatch = color(game.watchView.getDrawable());

        // After 3000 ms the count is somewhere between 1 and 9, depending on frame timing, so the
        // value is read rather than fixed.
        passTime(3000);
        int left = game.countDown;
        assertTrue(left < 10 && left > 0);
        option(game, true).performClick();
        // The score equals the seconds left when the answer came, for example 7 left gives "7".
        assertEquals(String.valueOf(left), text(game, R.id.score));
        waitUntil(() -> game.currentQuiz == 1);
        assertEquals(game.quizs.get(1).option[0], text(game, R.id.option1));
        assertNotEquals(firstWatch, color(game.watchView.getDrawable()));

        View wrong = option(game, false);
        View right = option(game, true);
        wrong.performClick();
        // After a wrong pick, the chosen view takes the wrong-answer background and the right
        // answer's view is marked correct; both are compared by their top-left pixel.
        assertEquals(color(game.getDrawable(R.drawable.quiz_option_wrong)), color(wrong.getBackground()));
        assertEquals(color(game.getDrawable(R.drawable.quiz_option_correct)), color(right.getBackground()));
        ActivityGameEnd2 end = follow(ActivityGameEnd2.class);
        assertEquals(String.valueOf(left), text(end, R.id.score));
        // The first answer scored more than the new user's 0, so the end screen flags a new
        // record; the text includes its padding spaces.
        assertEquals(" New Record! ", text(end, R.id.new_record));
    }

    @Test
    public void withNoAnswerTheRoundEndsWhenTheCountReachesZero() throws Exception {
        ActivityGamePlay game = play(signUp(openLogin(), "tim"));

        // 10100 ms goes just past the 10-second count, which leaves room for the last frame.
        passTime(10100);
        assertEquals("0", text(game, R.id.countdown));
        assertFalse(game.findViewById(R.id.option1).isEnabled());
        assertFalse(game.findViewById(R.id.option4).isEnabled());
        ActivityGameEnd2 end = follow(ActivityGameEnd2.class);
        assertEquals("0", text(end, R.id.score));
        // A score of 0 does not beat the earlier best of 0, so no record text shows.
        assertEquals("", text(end, R.id.new_record));
    }

    @Test
    public void leavingWhileTheNextPictureLoadsEndsTheWaitForIt() throws Exception {
        click(signUp(openLogin(), "lou"), R.id.play);
        // the pictures after the first are held back until the test lets them go
        AtomicReference<ActivityGamePlay> shown = new AtomicReference<>();
        Queue<Runnable> held = new ConcurrentLinkedQueue<>();
        // Tasks run at once until the activity is known and has downloadedQuiz above 0; from then
        // on every AsyncTask goes into held, so the next picture stays pending.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (shown.get() != null && shown.get().downloadedQuiz > 0) {
                held.add(task);
            } else {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            }
        });
        ActivityController<ActivityGamePlay> controller = launch(ActivityGamePlay.class);
        ActivityGamePlay game = controller.get();
        // The activity is known only after setup, so the tasks started during setup still run
        // directly.
        shown.set(game);
        waitUntil(() -> game.watchView.getVisibility() == View.VISIBLE);

        option(game, true).performClick();
        // The screen is torn down while its next picture is still held, and only then do the held
        // tasks run; the wait passes once no thread runs code of the play screen.
        controller.pause().stop().destroy();
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        waitUntil(() -> !waitsForAPicture());
    }

    /** Whether a thread of the play screen still runs, such as one that waits for a picture. */
    private static boolean waitsForAPicture() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The "$" prefix matches the nested and anonymous classes of ActivityGamePlay, not
                // the activity class itself, so only their frames count.
                if (frame.getClassName().startsWith(ActivityGamePlay.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aStoppedServerReturnsToTheEntry() throws Exception {
        ActivityGameEntry entry = signUp(openLogin(), "sam");
        // With no new server started, the play screen's requests fail, which shows "Server error."
        // and then starts the entry.
        server.stop();

        click(entry, R.id.play);
        follow(ActivityGamePlay.class);
        waitUntil(() -> ShadowToast.showedToast("Server error."));
        follow(ActivityGameEntry.class);
    }
}
