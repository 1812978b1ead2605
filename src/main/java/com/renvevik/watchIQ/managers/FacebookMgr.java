/*
 * Wraps the Facebook SDK for one hosting activity. The constructor initialises the SDK, creates a
 * callback manager and registers a login callback that forwards the outcome to the login listener;
 * the activity must pass its results to onActivityResult for that callback to fire. Once a token
 * is held, loadSelfInfo fills a Profile from the Graph "me" request, loadUserImg stores the
 * profile picture in app files, and loadFriends refills a Friend list from "me/friends". Each of
 * these reports later through listeners that must be set beforehand. The most recently constructed
 * manager is shared through a static field.
 */
package com.renvevik.watchIQ.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.renvevik.watchIQ.models.Friend;
import com.renvevik.watchIQ.models.Profile;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMgr {
    private static final String TAG = "FacebookConnect";
    /**
     * Set by the constructor, so instance() returns null until one manager exists, and each later
     * construction replaces it.
     */
    private static FacebookMgr instance;

    private Activity mActivity;
    private AccessToken accessToken = null;
    private CallbackManager callbackManager;

    /**
     * The callbacks invoke these listeners without null checks, so set the matching listener
     * before starting the operation that reports through it.
     */
    OnLoginCallbackListener loginCallbackListener = null;
    OnLoadProfileListener loadProfileListener = null;
    OnLoadFriendsListener loadFriendsListener = null;

    public static FacebookMgr instance() { return instance; }

    public interface OnLoginCallbackListener {
        void success();
        void fail();
    }

    public interface OnLoginFailListener {
        void call();
    }

    public interface OnLoadProfileListener {
        void success();
        void fail();
    }

    public interface OnLoadFriendsListener {
        void call();
    }

    /**
     * The hosting activity has to forward its own onActivityResult here. A login started by
     * performLogin reaches the callback registered in the constructor only through this call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public FacebookMgr(Activity activity, final OnLoginCallbackListener listener)
    {
        mActivity = activity;
        loginCallbackListener = listener;

        instance = this;

        // The SDK is initialised first so that the callback manager and the login registration
        // below run against an initialised SDK.
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The field is read when the callback fires, so a listener installed later
                        // through setLoginCallbackListener receives the result.
                        loginCallbackListener.success();
                    }

                    // A cancelled login reaches neither success nor fail.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        loginCallbackListener.fail();
                    }
                });
    }

    /**
     * Besides answering, this stores the current token in the field that loadFriends reads.
     */
    public boolean isSignedIn() {
        accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public void performLogin() {
        accessToken = AccessToken.getCurrentAccessToken();
        // Only a missing or expired token opens the SDK login flow, which asks for profile, email
        // and friends read permissions; its result comes back through onActivityResult.
        if((accessToken == null)||(accessToken.isExpired()==true)) {
            LoginManager.getInstance().logInWithReadPermissions(mActivity,
                    Arrays.asList("public_profile", "email", "user_friends"));
        }
        else {
            // A usable token already exists, so success is reported at once and synchronously,
            // with no login UI.
            loginCallbackListener.success();
        }
    }

    public void performLogout() {
        LoginManager.getInstance().logOut();
    }

    public void setLoginCallbackListener(OnLoginCallbackListener l) { loginCallbackListener = l; }
    public void setLoadProfileListener(OnLoadProfileListener l) {
        loadProfileListener = l;
    }
    public void setLoadFriendsListener(OnLoadFriendsListener l) {
        loadFriendsListener = l;
    }

    /**
     * Returns true only when the Graph request was dispatched. The profile data arrives later and
     * is signalled through loadProfileListener. False means no valid token was found, and only a
     * toast is shown.
     */
    public boolean loadSelfInfo(final Context context, final Profile info) {
        boolean blnRes = false;

        info.init();

        accessToken = AccessToken.getCurrentAccessToken();

        if((accessToken == null)||(accessToken.isExpired()==true)) {
            // not logged in
            Toast.makeText(context, "Facebook Sesion is closed. Please Login again, after logout.", Toast.LENGTH_SHORT).show();
        }
        else {
            Bundle params = new Bundle();
            // Requests id, name, email and a 200 by 200 picture, but only id, name and email are
            // copied into the Profile.
            params.putString("fields", "id, name, email, picture.width(200).height(200)");

            GraphRequest request = new GraphRequest(
                    accessToken,
                    "me",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error = response.getError();
                            if(error == null) {
                                JSONObject json = response.getJSONObject();
                                try {
                                    Log.d(TAG, json.toString());

                                    // If the response lacks "email", getString throws after id and
                                    // name are already set; the catch then reports fail, leaving
                                    // the Profile partly filled.
                                    info.fbToken = accessToken.getToken();
                                    info.userid = json.getString("id");
                                    info.username = json.getString("name");
                                    info.usermail = json.getString("email");
                                    loadProfileListener.success();
                                } catch (JSONException e) {
                                    Log.e(TAG, "error", e);
                                    Toast.makeText(context, "Cannot load Facebook Profile.", Toast.LENGTH_SHORT).show();
                                    loadProfileListener.fail();
                                }
                            }
                            else {
                                Log.e(TAG, "error "+error.getErrorMessage());
                                Toast.makeText(context, "Cannot load Facebook Profile.", Toast.LENGTH_SHORT).show();
                                loadProfileListener.fail();
                            }
                        }
                    });
            // executeAsync returns at once, so onCompleted runs after loadSelfInfo has already
            // returned true.
            request.executeAsync();

            blnRes = true;
        }

        return blnRes;
    }

    /**
     * Builds the picture URL from info.userid, which loadSelfInfo fills in, so call it after that
     * succeeds. The image is written to the app files directory under the user id and its path is
     * stored in imagepath. The outcome goes to the same loadProfileListener that loadSelfInfo
     * uses, and it is called on this worker thread rather than the main thread.
     */
    public void loadUserImg(final Context context, final Profile info) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Bitmap bmpImg;

                    URL url = new URL(String.format("https://graph.facebook.com/%s/picture?type=large", info.userid));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    boolean followRedirects = HttpURLConnection.getFollowRedirects();
                    HttpURLConnection.setFollowRedirects(followRedirects);
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // Decodes at full resolution as RGB_565, two bytes per pixel with no alpha; a
                    // 200 by 200 picture, for example, takes 80,000 bytes.
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    bmpImg = BitmapFactory.decodeStream(input, null, options);
                    input.close();
                    connection.disconnect();

                    String localpath = context.getFilesDir().getAbsolutePath() + "/" + info.userid + ".png";
                    File f= new File(localpath);
                    FileOutputStream out = new FileOutputStream(f);
                    bmpImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                    // The bitmap's memory is released once it is written out; only the file path
                    // is kept.
                    bmpImg.recycle();

                    info.imagepath = localpath;

                    loadProfileListener.success();
                }
                catch (MalformedURLException e) {
                    Log.e(TAG, "err", e);
                    info.imagepath = null;
                    loadProfileListener.fail();
                }
                catch (FileNotFoundException e) {
                    Log.e(TAG, "err", e);
                    info.imagepath = null;
                    loadProfileListener.fail();
                }
                catch (IOException e) {
                    Log.e(TAG, "err", e);
                    info.imagepath = null;
                    loadProfileListener.fail();
                }
                catch (Exception e) {
                    Log.e(TAG, "err", e);
                    info.imagepath = null;
                    loadProfileListener.fail();
                }
            }
        });
        t.start();
    }


    /**
     * Reads the token field without refreshing it, so isSignedIn, performLogin or loadSelfInfo
     * must have stored a valid token first; otherwise only a toast is shown. On success the list
     * is refilled and loadFriendsListener.call runs. On any error only a toast appears and the
     * listener is not called.
     */
    public void loadFriends(final Context context, final ArrayList<Friend> friendList) {

        if((accessToken == null)||(accessToken.isExpired()==true)) {
            // not logged in
            Toast.makeText(context, "Facebook Sesion is closed. Please Login again, after logout.", Toast.LENGTH_SHORT).show();
        }
        else {
            Bundle params = new Bundle();
            params.putString("fields", "id, name, picture.width(200).height(200)");

            GraphRequest request = new GraphRequest(
                    accessToken,
                    "me/friends",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            FacebookRequestError error = response.getError();
                            if(error == null) {
                                // The list is cleared before parsing starts. A JSON error partway
                                // through therefore leaves only the friends parsed so far, without
                                // a listener call.
                                friendList.clear();

                                JSONObject json = response.getJSONObject();
                                try {
                                    Log.d(TAG, json.toString());
                                    JSONArray datas = json.getJSONArray("data");
                                    int count=0;
                                    if(datas != null) {
                                        count = datas.length();
                                    }
                                    // idx tracks the position in the list, so the third friend
                                    // added gets index 2.
                                    int idx=0;
                                    for(int i=0; i<count; i++) {
                                        JSONObject obj = datas.getJSONObject(i);
                                        String fid = obj.getString("id");
                                        String name = obj.getString("name");
                                        // The picture URL sits at picture.data.url, the 200 by 200
                                        // image requested in the fields above.
                                        String pic = obj.getJSONObject("picture").getJSONObject("data").getString("url");

                                        Friend frnd = new Friend(idx, fid, name, true);
                                        frnd.picurl = pic;
                                        friendList.add(frnd);
                                        idx++;
                                    }

                                    loadFriendsListener.call();
                                } catch (JSONException e) {
                                    Log.e(TAG, "error", e);
                                    Toast.makeText(context, "Cannot get Facebook friend list", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                Log.e(TAG, "error "+error.getErrorMessage());
                                Toast.makeText(context, "Cannot get Facebook friend list", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    public void appInvite()
    {
        String appLinkUrl = "https://www.mydomain.com/myapplink";

        // When the dialog cannot be shown, nothing happens and no callback is made.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build();
            AppInviteDialog.show(mActivity, content);
        }
    }
}
