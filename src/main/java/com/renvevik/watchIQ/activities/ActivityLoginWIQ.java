/*
 * Login screen offering Facebook login, username and password login, and a link to email sign-up.
 * onCreate loads the saved user from shared preferences into Define.myUser, wires the Facebook
 * manager callbacks and the buttons, then tries an automatic login with the saved data. Facebook
 * login runs in stages: performLogin, then on success loadSelfInfo fills fbinfo, then the profile
 * listener posts the token, name and email to the server. Both paths parse the same reply shape,
 * store the returned data on Define.myUser, write it back to preferences and move to the game
 * entry screen. Activity results are forwarded to the Facebook manager.
 */
package com.renvevik.watchIQ.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.managers.FacebookMgr;
import com.renvevik.watchIQ.managers.ServerMgr;
import com.renvevik.watchIQ.models.Profile;
import com.renvevik.watchIQ.models.UserInfo;
import com.renvevik.watchIQ.web.Define;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActivityLoginWIQ extends Activity {
    /**
     * Created in onCreate; onActivityResult dereferences it.
     */
    private FacebookMgr fbMgr = null;
    /**
     * Shared between the Facebook callbacks: loadSelfInfo fills it and the profile listener reads
     * its token, id, name and email.
     */
    private Profile fbinfo = new Profile();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wiq2);

        // Later success handlers write through Define.preferences, including the sign-up screen
        // opened from here.
        Define.preferences = getSharedPreferences(Define.PrefStore, Context.MODE_PRIVATE);
        // Loads the saved user so autoLogin can reuse its type and credentials.
        Define.myUser.ReadPreferences(Define.preferences);

        fbMgr = new FacebookMgr(this, new FacebookMgr.OnLoginCallbackListener() {
            @Override
            public void success() {
                Define.beginWait(ActivityLoginWIQ.this, "Log in ...", false);
                // When loadSelfInfo returns false the wait dialog is closed at once; otherwise it
                // stays open until the profile listener or the server callbacks close it.
                if (!fbMgr.loadSelfInfo(FacebookSdk.getApplicationContext(), fbinfo)) {
                    Define.endWait();
                }
            }

            @Override
            public void fail() {
                Define.endWait();
                // Failure shows a non-cancelable alert whose single Ok button only dismisses it.
                AlertDialog.Builder altBld = new AlertDialog.Builder(ActivityLoginWIQ.this);
                altBld.setMessage("Can't access to Facebook.").setCancelable(false)
                        .setPositiveButton("Ok", null);
                AlertDialog altDlg = altBld.create();
                altDlg.show();
            }
        });

        fbMgr.setLoadProfileListener(new FacebookMgr.OnLoadProfileListener() {
            @Override
            public void success() {

                // The server login uses the Facebook token plus the name and email gathered by
                // loadSelfInfo.
                Map<String, String> params = new HashMap<>();
                params.put("access_token", fbinfo.fbToken);
                params.put("u_name", fbinfo.username);
                params.put("u_email", fbinfo.usermail);
                ServerMgr.runRequestTask(Define.WEBREST_LOGIN_FACEBOOK, params, new ServerMgr.ResponseListener() {
                    @Override
                    public void onResponseOK(String result) {

                        Define.endWait();
                        try {
                            JSONObject jObj = new JSONObject(result);
                            JSONObject ret = jObj.getJSONObject("succeeded");
                            boolean retcode = ret.getBoolean("success");
                            if(!retcode) {
                                String message = ret.getString("message");
                                Toast.makeText(ActivityLoginWIQ.this, message, Toast.LENGTH_SHORT).show();
                            }
                            else {

                                // Stores the Facebook id, name, mail and server data on the shared
                                // user, then persists them so onCreate reads them on the next
                                // start.
                                Define.myUser.setFBInfo(fbinfo.userid, fbinfo.username, fbinfo.usermail, jObj.getJSONObject("data"));
                                Define.myUser.WritePreferences(Define.preferences);
                                Toast.makeText(ActivityLoginWIQ.this, "Login success.", Toast.LENGTH_SHORT).show();

                                goEntryPage();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityLoginWIQ.this, "DB error.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponseErr() {
                        Define.endWait();
                        Toast.makeText(ActivityLoginWIQ.this, "Server error.", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void fail() {
                Define.endWait();
                Toast.makeText(ActivityLoginWIQ.this, "Facebook error.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.login_facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFacebook();
            }
        });
        findViewById(R.id.esignup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLoginWIQ.this, ActivitySignUpEmail.class));
            }
        });
        findViewById(R.id.esignin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText EName = (EditText) findViewById(R.id.ename);
                String ename = EName.getText().toString();
                // Only the username is checked; an empty password is still sent to the server.
                if (ename.isEmpty()) {
                    Toast.makeText(ActivityLoginWIQ.this, "Please enter a valid Username.", Toast.LENGTH_SHORT).show();
                } else {
                    EditText EPwd = (EditText) findViewById(R.id.epwd);
                    String epwd = EPwd.getText().toString();
                    loginEUser(ename, epwd);
                }
            }
        });

        autoLogin();
    }

    /**
     * Runs at the end of onCreate, after every listener is set, so a saved Facebook user goes
     * through the same callbacks as a button press. An invalid saved user, or one whose type is
     * neither value, stays on the form.
     */
    private void autoLogin() {

        if(!Define.myUser.isInvalidUser()) {

            if(Define.myUser.type == UserInfo.FBUSER)
                loginFacebook();
            else if(Define.myUser.type == UserInfo.EUSER)
                loginEUser(Define.myUser.ename, Define.myUser.epwd);
        }
    }

    private void loginFacebook() {

        fbMgr.performLogin();
    }

    /**
     * Called from the sign-in button and from autoLogin with the saved name and password; the
     * parameters are final so the response callback can store them.
     */
    private void loginEUser(final String ename, final String epwd) {

        Map<String, String> params = new HashMap<>();
        params.put("u_name", ename);
        params.put("u_password", epwd);

        Define.beginWait(this, "Log in ...", false);
        ServerMgr.runRequestTask(Define.WEBREST_LOGIN_EMAIL, params, new ServerMgr.ResponseListener() {
            @Override
            public void onResponseOK(String result) {

                Define.endWait();
                try {
                    JSONObject jObj = new JSONObject(result);
                    JSONObject ret = jObj.getJSONObject("succeeded");
                    boolean retcode = ret.getBoolean("success");
                    // A failure reply shows the server's own message and leaves the user on this
                    // screen.
                    if(!retcode) {
                        String message = ret.getString("message");
                        Toast.makeText(ActivityLoginWIQ.this, message, Toast.LENGTH_SHORT).show();
                    }
                    else {

                        // Stores the typed name and password with the server data; once written to
                        // preferences, autoLogin can replay them on the next start.
                        Define.myUser.setUserInfo(ename, epwd, jObj.getJSONObject("data"));

                        Define.myUser.WritePreferences(Define.preferences);
                        Toast.makeText(ActivityLoginWIQ.this, "Login success.", Toast.LENGTH_SHORT).show();

                        goEntryPage();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActivityLoginWIQ.this, "DB error.", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponseErr() {
                Define.endWait();
                Toast.makeText(ActivityLoginWIQ.this, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Finishing after starting the entry screen removes the login screen from the back stack.
     */
    private void goEntryPage() {

        startActivity(new Intent(this, ActivityGameEntry.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause, so the Facebook event logger tracks when this
        // screen is active.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed to the Facebook manager, which is how the outcome of the
        // Facebook login reaches its callbacks.
        fbMgr.onActivityResult(requestCode, resultCode, data);
    }

}
