/*
 * Signs a user in with a username and password, or hands off to a web sign-in screen, and opens
 * the main screen once a session exists. On start it reads the stored "value" flag. When that flag
 * equals "true", the saved cookie, CSRF token, user id and session id go back into InsProcess and
 * this screen is skipped. The login button checks both fields and connectivity, then runs the
 * Login task. That task calls InsProcess.login in the background and afterwards reads the shared
 * resp field to pick a toast, or to save the session and move on. A banner ad is loaded in setup
 * and follows the activity lifecycle.
 */
package com.seltatra.storysaver.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatra.storysaver.R;
import com.seltatra.storysaver.utils.Helper;
import com.seltatra.storysaver.utils.InsProcess;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class LoginActivity extends AppCompatActivity {

    EditText edtUsername, edtPassword;
    TextView txtLogin, txtLoginFb;
    /**
     * Copied from the inputs on the UI thread before the task starts, so the background step reads
     * plain strings instead of touching the views.
     */
    String strUsername, strPassword;

    private ProgressDialog progress;
    /**
     * Static reference set in onCreate to the newest instance; nothing in this class clears it.
     */
    public static Activity loginActivity;
    /**
     * resp is written by the background step and read in onPostExecute; loginValue holds the
     * stored "value" flag read at start.
     */
    String resp, loginValue;
    AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity = this;

        // Read before initview so the check below can decide whether this screen is needed at all;
        // the web sign-in flow in this document writes "true" under this key.
        loginValue = Helper.getStringPreference(this, "value");

        initview();

        Typeface customfont = Typeface.createFromAsset(this.getAssets(), "angeltearsneuepersonal.ttf");
        TextView title = findViewById(R.id.title_txt);
        title.setTypeface(customfont);

        // A stored "true" means a session was saved earlier, so the four session values are pushed
        // into InsProcess before MainActivity opens.
        if (loginValue.equals("true")) {

            InsProcess.setCookies(Helper.getStringPreference(this, "cooki"));
            InsProcess.setCsrf(Helper.getStringPreference(this, "csrf"), null);
            InsProcess.setDs_user_id(Helper.getStringPreference(this, "userid"));
            InsProcess.setSessionId(Helper.getStringPreference(this, "sessionid"));

            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            // finish only queues this activity for closing, so the startActivity after it still
            // runs from a valid context, and Back will not return here.
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }

    private void initview() {
        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the activity theme providing one.
        getSupportActionBar().hide();

        // The ad SDK is initialized with the app id from resources before the banner request is
        // built and loaded.
        MobileAds.initialize(this, getResources().getString(R.string.App_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        edtUsername = findViewById(R.id.edt_username);
        edtPassword = findViewById(R.id.edt_password);
        txtLogin = findViewById(R.id.txt_login);
        txtLoginFb = findViewById(R.id.txt_login_fb);

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both checks trim, so input of only spaces counts as empty, but the values saved
                // below are taken untrimmed.
                if (edtUsername.getText().toString().trim().equals("")) {
                    edtUsername.setError("Enter username");
                } else if (edtPassword.getText().toString().trim().equals("")) {
                    edtPassword.setError("Enter password");
                } else {
                    strUsername = edtUsername.getText().toString();
                    strPassword = edtPassword.getText().toString();

                    // Without a connection no task starts and only a toast is shown, so the
                    // progress dialog never appears.
                    if (Helper.isNetwork(LoginActivity.this)) {
                        new Login().execute();
                    } else {
                        Helper.showToast(LoginActivity.this, getString(R.string.internet_problem), Toast.LENGTH_LONG);
                    }
                }
            }
        });

        // Opens the web sign-in screen and closes this one, so Back from there does not return to
        // the password form.
        txtLoginFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, LoginWithFB.class);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                finish();
            }
        });
    }

    /**
     * Runs the network login off the UI thread; it returns nothing useful and instead shares resp
     * with the enclosing activity.
     */
    private class Login extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                // If login throws, resp is null.
                resp = InsProcess.login(strUsername, strPassword);
            } catch (Exception ex) {
                resp = null;
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before doInBackground runs and kept in a field so
            // onPostExecute can dismiss it.
            progress = new ProgressDialog(LoginActivity.this);
            progress.setMessage("Loading...");
            progress.setIndeterminate(true);

            progress.show();
        }

        /**
         * Dismisses the dialog first, then maps resp: "1.0.1" gives a user-not-found toast, "true"
         * saves the session and opens MainActivity, "false" reports wrong credentials, and any
         * other text shows the generic problem message. A null resp makes equals throw, which
         * lands in the catch and shows that same generic message.
         */
        @Override
        protected void onPostExecute(String file_url) {
            try {
                progress.dismiss();

                if (resp.equals("1.0.1")) {
                    Helper.showToast(LoginActivity.this, "User not found", Toast.LENGTH_LONG);
                    return;
                }

                switch (resp) {
                    case "true":

                        // These keys are the ones onCreate and the splash screen read back, so
                        // renaming any of them breaks restoring the session.
                        Helper.setStringPreference(LoginActivity.this, InsProcess.getCookies(), "cooki");
                        Helper.setStringPreference(LoginActivity.this, InsProcess.getCsrf(), "csrf");
                        Helper.setStringPreference(LoginActivity.this, InsProcess.getDs_user_id(), "userid");
                        Helper.setStringPreference(LoginActivity.this, InsProcess.getSessionid(), "sessionid");
                        Helper.showToast(LoginActivity.this, "Login successful", Toast.LENGTH_LONG);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                        break;

                    case "false":
                        Helper.showToast(LoginActivity.this, "Incorrect Username / Password", Toast.LENGTH_LONG);
                        break;

                    default:
                        Helper.showToast(LoginActivity.this, "\"Problem occured! Try login/access using Instagram app and then try again\"", Toast.LENGTH_LONG);
                        break;
                }

            } catch (Exception ex) {

                Helper.showToast(LoginActivity.this, "\"Problem occured! Try login/access using Instagram app and then try again\"", Toast.LENGTH_LONG);
                Helper.showToast(LoginActivity.this, "\"Problem occured! Try login/access using Instagram app and then try again\"", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * The banner is paused, resumed and destroyed with the activity; the null checks cover any
     * call before initview has assigned it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }
}
