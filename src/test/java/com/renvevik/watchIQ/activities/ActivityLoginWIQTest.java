/*
 * Checks the ways from the login screen into the entry: name and password, the saved user signed
 * in with no input, and Facebook, plus the failures that keep the login screen open. Users are
 * made first through signUp and then logged out, so the server already knows them. The Facebook
 * tests choose the account that the Facebook classes report through setFacebookAccount.
 */
package com.renvevik.watchIQ.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.models.UserInfo;
import com.renvevik.watchIQ.web.Define;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ActivityLoginWIQTest extends AppTestBase {

    @Test
    public void logInWithNameAndPassword() throws Exception {
        ActivityLoginWIQ login = logOut(signUp(openLogin(), "bob"));
        type(login, R.id.ename, "bob");
        type(login, R.id.epwd, PASSWORD);
        click(login, R.id.esignin);

        scoreShown(follow(ActivityGameEntry.class));
        assertTrue(ShadowToast.showedToast("Login success."));
        assertEquals("bob", Define.myUser.getActiveName());
        // what passed the network path can't be read
        String relayed = server.relayed();
        assertFalse(relayed.isEmpty());
        assertFalse(relayed.contains(PASSWORD));
        assertFalse(relayed.contains(Define.myUser.access_token));
    }

    @Test
    public void logInWithAWrongPasswordOrNoNameStays() throws Exception {
        ActivityLoginWIQ login = logOut(signUp(openLogin(), "bob"));
        type(login, R.id.ename, "bob");
        type(login, R.id.epwd, "wrong");
        click(login, R.id.esignin);
        waitUntil(() -> ShadowToast.showedToast("Wrong name or password."));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // An empty name is refused before any request, so the toast is already there without a
        // wait.
        type(login, R.id.ename, "");
        click(login, R.id.esignin);
        assertEquals("Please enter a valid Username.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInByItselfWithTheSavedUser() throws Exception {
        signUp(openLogin(), "cat");
        // A new UserInfo clears only the user in memory; the user saved in preferences is still
        // there, so opening the login signs in with it.
        Define.myUser = new UserInfo();

        openLogin();
        scoreShown(follow(ActivityGameEntry.class));
        assertEquals("cat", Define.myUser.getActiveName());
    }

    @Test
    public void logInWithFacebook() throws Exception {
        setFacebookAccount("dana@mail.example");
        click(openLogin(), R.id.login_facebook_button);

        scoreShown(follow(ActivityGameEntry.class));
        assertEquals(UserInfo.FBUSER, Define.myUser.type);
        // The id and name come from the values 1001 and Dana that setFacebookAccount sets.
        assertEquals("1001", Define.myUser.fbid);
        assertEquals("Dana", Define.myUser.getActiveName());
    }

    @Test
    public void facebookProfileWithoutEmailFails() throws Exception {
        // Null leaves facebook.email unset, so the profile that comes back has no e-mail.
        setFacebookAccount(null);
        ActivityLoginWIQ login = openLogin();
        click(login, R.id.login_facebook_button);

        waitUntil(() -> ShadowToast.showedToast("Facebook error."));
        assertTrue(ShadowToast.showedToast("Cannot load Facebook Profile."));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
