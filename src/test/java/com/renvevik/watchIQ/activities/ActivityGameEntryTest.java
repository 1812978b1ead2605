/*
 * Checks the entry screen that a sign-in leads to: the name and best score it shows, how it
 * behaves once the server no longer knows the token, the score picture it saves and shares, and
 * logging out. Each test reaches the entry through the AppTestBase helpers, so a new game server
 * and an empty user are already in place. It then checks views, toasts, saved preferences and the
 * intents Robolectric records.
 */
package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.AccessToken;
import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.models.UserInfo;
import com.renvevik.watchIQ.web.Define;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ActivityGameEntryTest extends AppTestBase {

    @Test
    public void entryShowsTheNameAndBestScore() throws Exception {
        ActivityGameEntry entry = signUp(openLogin(), "eve");

        assertEquals("eve", text(entry, R.id.username));
        // A user who has just signed up has played no round, so the best score shows as 0.
        assertEquals("0", text(entry, R.id.score));
        assertTrue(entry.findViewById(R.id.ranking).isEnabled());
        assertTrue(entry.findViewById(R.id.logout).isEnabled());
    }

    @Test
    public void aTokenTheServerForgotLeavesOnlyLogOutOnTheEntry() throws Exception {
        ActivityGameEntry entry = signUp(openLogin(), "eve");
        // A new server holds nothing from before, so the token that sign-up just gave is unknown
        // to it while the app still holds that token.
        server.stop();
        startGameServer();

        click(entry, R.id.ranking);
        ActivityGameRanking ranking = follow(ActivityGameRanking.class);
        waitUntil(() -> ShadowToast.showedToast("Unknown access token."));
        assertEquals("", text(ranking, R.id.username));
        // The count is taken before going back, so the wait below passes only on a toast that the
        // entry shows, not on the one the ranking already showed.
        int toasts = ShadowToast.shownToastCount();
        click(ranking, R.id.goback);
        ActivityGameEntry again = follow(ActivityGameEntry.class);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Unknown access token.", ShadowToast.getTextOfLatestToast());
        // After the token is refused, play and ranking stay disabled and only log out still works.
        assertFalse(again.findViewById(R.id.play).isEnabled());
        assertFalse(again.findViewById(R.id.ranking).isEnabled());
        assertTrue(again.findViewById(R.id.logout).isEnabled());
        logOut(again);
    }

    @Test
    public void theScorePictureIsSavedAndShared() throws Exception {
        ActivityGameEntry entry = signUp(openLogin(), "sue");
        // Waits until the picture view has been laid out with a width before clicking it.
        waitUntil(() -> entry.findViewById(R.id.game_shot).getWidth() > 0);

        click(entry, R.id.game_shot);
        Bitmap shot = BitmapFactory.decodeFile(Define.getShotPath());
        assertEquals(640, shot.getWidth());
        assertEquals(640, shot.getHeight());
        // A pixel near the corner must be mostly blue and the centre mostly red, which checks that
        // the saved 640 by 640 picture holds the drawn score picture.
        int border = shot.getPixel(5, 5);
        assertTrue(Color.blue(border) > 150 && Color.red(border) < 80);
        assertTrue(Color.red(shot.getPixel(320, 320)) > 200);
        Intent chooser = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must point at the same file that the click just saved.
        assertEquals(Uri.fromFile(new File(Define.getShotPath())), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once a package named Define.instagram is installed, the same click sends straight to
        // that package instead of going through a chooser.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = Define.instagram;
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = Define.instagram;
        shadowOf(entry.getPackageManager()).installPackage(instagram);
        click(entry, R.id.game_shot);
        Intent direct = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals(Define.instagram, direct.getPackage());
    }

    @Test
    public void logOutClearsTheUserAndFacebook() throws Exception {
        // Signing in through Facebook leaves a current AccessToken, so the log-out below has one
        // to clear.
        setFacebookAccount("dana@mail.example");
        click(openLogin(), R.id.login_facebook_button);
        ActivityGameEntry entry = scoreShown(follow(ActivityGameEntry.class));

        logOut(entry);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(UserInfo.NOUSER, Define.myUser.type);
        // Log-out also resets the type saved in the WatchIQ preferences, so the next start finds
        // no saved user.
        assertEquals(UserInfo.NOUSER, RuntimeEnvironment.getApplication()
                .getSharedPreferences("WatchIQ", Context.MODE_PRIVATE).getInt("type", UserInfo.NOUSER));
        assertTrue(Define.myUser.isInvalidUser());
    }
}
