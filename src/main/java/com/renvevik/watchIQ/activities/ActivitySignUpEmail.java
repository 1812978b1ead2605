/*
 * Email sign-up form. The sign-up button reads the username, email and password, checks that the
 * first two are non-empty and posts all three to the sign-up endpoint. A success reply stores the
 * credentials and returned data on Define.myUser, writes them to Define.preferences and opens the
 * game entry screen, while a failure reply shows the server's message. Define.preferences must
 * already be set, which the login screen does in its onCreate before this form can be opened.
 */
package com.renvevik.watchIQ.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvevik.watchIQ.R;
import com.renvevik.watchIQ.managers.ServerMgr;
import com.renvevik.watchIQ.web.Define;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignUpEmail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_euser);
        // onSignUp is a field initializer, so it already exists when onCreate attaches it.
        findViewById(R.id.signup).setOnClickListener(onSignUp);
    }

    View.OnClickListener onSignUp =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            EditText EName = (EditText) findViewById(R.id.ename);
            final String ename = EName.getText().toString();
            // Validation stops at the first empty field and shows one toast; the password may be
            // empty.
            if(ename.isEmpty()) {
                Toast.makeText(ActivitySignUpEmail.this, "Please enter a valid Username.", Toast.LENGTH_SHORT).show();
            }
            else {
                EditText EMail = (EditText) findViewById(R.id.email);
                final String email = EMail.getText().toString();
                if(email.isEmpty()) {
                    Toast.makeText(ActivitySignUpEmail.this, "Please enter a valid Email.", Toast.LENGTH_SHORT).show();
                }
                else {
                    EditText EPwd  = (EditText) findViewById(R.id.epwd);
                    final String epwd = EPwd.getText().toString();

                    // Uses the same name and password keys as the login screen, plus "u_email".
                    Map<String, String> params = new HashMap<>();
                    params.put("u_name", ename);
                    params.put("u_email", email);
                    params.put("u_password", epwd);

                    // The wait indicator is closed at the start of both response callbacks, before
                    // any toast.
                    Define.beginWait(ActivitySignUpEmail.this, "Sign Up ...");
                    ServerMgr.runRequestTask(Define.WEBREST_SIGNUP_EMAIL, params, new ServerMgr.ResponseListener() {
                        @Override
                        public void onResponseOK(String result) {

                            Define.endWait();
                            try {
                                JSONObject jObj = new JSONObject(result);
                                JSONObject ret = jObj.getJSONObject("succeeded");
                                boolean retcode = ret.getBoolean("success");
                                if(!retcode) {
                                    String message = ret.getString("message");
                                    Toast.makeText(ActivitySignUpEmail.this, message, Toast.LENGTH_SHORT).show();
                                }
                                else {

                                    // This four-argument form also stores the email, unlike the
                                    // login screen's three-argument call.
                                    Define.myUser.setUserInfo(ename, email, epwd, jObj.getJSONObject("data"));

                                    Define.myUser.WritePreferences(Define.preferences);
                                    Toast.makeText(ActivitySignUpEmail.this, "Signup success.", Toast.LENGTH_SHORT).show();

                                    goEntryPage();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ActivitySignUpEmail.this, "DB error.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onResponseErr() {
                            Define.endWait();
                            Toast.makeText(ActivitySignUpEmail.this, "Server error.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Finishes the form after starting the entry screen, so back does not return to it; the login
     * screen that opened it stays in the stack.
     */
    private void goEntryPage() {

        startActivity(new Intent(this, ActivityGameEntry.class));
        finish();
    }

}
