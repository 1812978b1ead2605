package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.models.UserInfo;
import com.renvevik.watchIQ.web.AdInfo;
import com.renvevik.watchIQ.web.Define;

import gameserver.GameServer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app's activities as it joins them, against the game server stand-in, which each test
 * starts afresh and which the JVM's proxy settings send the app's requests to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every test user signs up with this password.
     */
    static final String PASSWORD = "secret";

    GameServer server;

    @Before
    public void startFresh() throws Exception {
        // frames come as the clock goes on, as on a device, so that the count-down takes its time
        ShadowChoreographer.setPaused(true);
        startGameServer();
        // The app's static user and ad state, and the Facebook token, would outlive a test, so
        // each test starts with none.
        Define.myUser = new UserInfo();
        Define.adInfo = new AdInfo();
        AccessToken.setCurrentAccessToken(null);
    }

    /** A new game server, with nothing from before, that the app's requests go to from now on. */
    void startGameServer() throws Exception {
        // The server answers for the host of WEBSERVER_URL, and the proxy settings below send
        // requests to it.
        server = new GameServer(Uri.parse(Define.WEBSERVER_URL).getHost());
        // Both schemes are set, so requests over either reach the server's port.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getPort()));
        }
    }

    @After
    public void stopServer() throws IOException {
        // a wait dialog still open belongs to this test's window, which goes with the test
        Define.endWait();
        server.stop();
        // Otherwise the Facebook account of one test would carry into the next.
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.name");
        System.clearProperty("facebook.email");
    }

    /** Runs the main looper, and lets the clock and the app's other threads go on, until done. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms clock time and 10 ms sleep, about 10 s, after which the
        // assert fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // The real sleep gives the app's other threads time, which the looper's clock alone
            // does not.
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the clock go on, frame by frame. */
    static void passTime(long millis) {
        // Steps of 10 ms, so 3000 ms runs the looper 300 times and every frame and tick on the way
        // comes.
        for (long passed = 0; passed < millis; passed += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    static <T extends Activity> T follow(Class<T> activityClass) throws InterruptedException {
        return launch(activityClass).get();
    }

    /** Waits for the app to start an activity, checks which, and creates it from that intent. */
    static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) throws InterruptedException {
        // Only peeks while waiting, so the intent is taken once, when it is there.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started intents are taken in order, so this fails if the app started another activity
        // first.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // Built from the app's own intent, so that its extras reach the activity.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Sets the account that the Facebook stand-in signs in; one without an e-mail for null. */
    static void setFacebookAccount(String email) {
        // The id and name never vary; only the e-mail does.
        System.setProperty("facebook.id", "1001");
        System.setProperty("facebook.name", "Dana");
        // With null the property stays cleared, as stopServer left it, so the profile has no
        // e-mail.
        if (email != null) {
            System.setProperty("facebook.email", email);
        }
    }

    static ActivityLoginWIQ openLogin() {
        return Robolectric.buildActivity(ActivityLoginWIQ.class).setup().get();
    }

    /** Signs a new user up from the login screen, and waits for the entry to show the score. */
    static ActivityGameEntry signUp(ActivityLoginWIQ login, String name) throws InterruptedException {
        click(login, R.id.esignup);
        ActivitySignUpEmail signUp = follow(ActivitySignUpEmail.class);
        type(signUp, R.id.ename, name);
        type(signUp, R.id.email, name + "@mail.example");
        type(signUp, R.id.epwd, PASSWORD);
        click(signUp, R.id.signup);
        return scoreShown(follow(ActivityGameEntry.class));
    }

    static ActivityGameEntry scoreShown(ActivityGameEntry entry) throws InterruptedException {
        // Play turns enabled once the entry has loaded the score, and that is what this waits for.
        waitUntil(() -> entry.findViewById(R.id.play).isEnabled());
        return entry;
    }

    static ActivityLoginWIQ logOut(ActivityGameEntry entry) throws InterruptedException {
        click(entry, R.id.logout);
        return follow(ActivityLoginWIQ.class);
    }

    /** Starts a round from the entry, and waits for the first quiz to show. */
    static ActivityGamePlay play(ActivityGameEntry entry) throws InterruptedException {
        click(entry, R.id.play);
        ActivityGamePlay game = follow(ActivityGamePlay.class);
        // The watch picture turns visible once the first quiz is ready.
        waitUntil(() -> game.watchView.getVisibility() == View.VISIBLE);
        return game;
    }

    /** The option view of the current quiz that holds the right answer, or a wrong one. */
    static View option(ActivityGamePlay game, boolean right) {
        int answer = game.quizs.get(game.currentQuiz).answer;
        // For answers 1 to N, answer % N + 1 stays in 1 to N and differs from the answer: with 4
        // options, 4 gives 1 and 2 gives 3.
        return game.getOptionViewFromAnswer(right ? answer : answer % ActivityGamePlay.QuizInfo.OPTION_N + 1);
    }
}
