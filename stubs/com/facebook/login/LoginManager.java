// Stand-in for the Facebook SDK, which cannot be had here: not the real SDK.
// It signs in the account that the system property facebook.name names, at once and without a dialog.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (System.getProperty("facebook.name") == null) {
            callback.onError(new FacebookException("No Facebook account is set."));
            return;
        }
        AccessToken.setCurrentAccessToken(new AccessToken());
        callback.onSuccess(new LoginResult());
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
