/*
 * Checks signing up with an e-mail. A successful sign-up saves the user's type, name, e-mail and a
 * non-empty token in the WatchIQ preferences and shows a success toast. A missing e-mail or a name
 * already taken keeps the sign-up screen open and starts nothing.
 */
package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.models.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ActivitySignUpEmailTest extends AppTestBase {

    @Test
    public void signUpSavesTheUserAndOpensTheEntry() throws Exception {
        signUp(openLogin(), "ann");

        assertTrue(ShadowToast.showedToast("Signup success."));
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("WatchIQ", Context.MODE_PRIVATE);
        assertEquals(UserInfo.EUSER, saved.getInt("type", UserInfo.NOUSER));
        assertEquals("ann", saved.getString("ename", ""));
        assertEquals("ann@mail.example", saved.getString("email", ""));
        assertFalse(saved.getString("access_token", "").isEmpty());
    }

    @Test
    public void signUpWithoutEmailOrWithATakenNameStays() throws Exception {
        ActivityLoginWIQ login = logOut(signUp(openLogin(), "ann"));
        click(login, R.id.esignup);
        ActivitySignUpEmail signUp = follow(ActivitySignUpEmail.class);
        // Clears the dialogs recorded so far, so the null check below proves that a missing e-mail
        // is refused before any dialog opens.
        ShadowDialog.reset();
        type(signUp, R.id.ename, "ann");
        type(signUp, R.id.epwd, PASSWORD);
        click(signUp, R.id.signup);
        assertEquals("Please enter a valid Email.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(signUp, R.id.email, "other@mail.example");
        click(signUp, R.id.signup);
        // With an e-mail given the request reaches the server, which refuses "ann" because the
        // first sign-up already took that name.
        waitUntil(() -> ShadowToast.showedToast("The name ann is taken."));
        assertFalse(signUp.isFinishing());
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
