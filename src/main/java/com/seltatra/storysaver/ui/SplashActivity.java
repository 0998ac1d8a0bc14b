/*
 * Shows a splash screen, makes sure storage read and write permissions are granted, then routes to
 * the login or main screen, with a full-screen ad in between when one is ready. With both
 * permissions already granted, routing runs after a four-second delay; otherwise it runs from
 * onRequestPermissionsResult once both are granted. Routing checks the stored "userid": empty goes
 * to LoginActivity, while anything else restores the four saved session values into InsProcess and
 * opens MainActivity. When the ad shows, this happens in its close callback; when it has not
 * loaded, showads waits another four seconds and routes without it.
 */
package com.seltatra.storysaver.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.seltatra.storysaver.R;
import com.seltatra.storysaver.utils.Helper;
import com.seltatra.storysaver.utils.InsProcess;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class SplashActivity extends AppCompatActivity {

    /**
     * 4 * 1000 = 4000 ms. It is used for the first wait and again in showads when no ad is loaded,
     * so on the already-granted path with no ad the user waits 8000 ms in total.
     */
    private static int SPLASH_TIME_OUT = 4 * 1000; //Splash Slide Ads Time in millisecond
    String loginValue;
    /**
     * Request code sent with the permission request and compared in onRequestPermissionsResult to
     * recognise the answer.
     */
    public static int REQUEST_HOME_PAGE = 1;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(this, getResources().getString(R.string.App_id));

        // Loading starts here so that, by the end of the splash delay, the ad has had four seconds
        // to arrive.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        loginValue = Helper.getStringPreference(this, "value");

        // The request goes out when either permission is missing. If both are already granted,
        // the splash continues straight to the delayed routing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_HOME_PAGE);
        } else {
            // After the delay, showads either shows the ad or schedules its own routing; the
            // listener set right after only matters in the first case, where routing waits for the
            // ad to be closed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showads();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the interstitial ad is closed.
                            mInterstitialAd.loadAd(new AdRequest.Builder().build());

                            // An empty stored user id means no session was saved, so login is
                            // required; otherwise the saved values are restored before
                            // MainActivity opens.
                            if (Helper.getStringPreference(SplashActivity.this, "userid").equals("")) {
                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                finish();
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                            } else {

                                InsProcess.setCookies(Helper.getStringPreference(SplashActivity.this, "cooki"));
                                InsProcess.setCsrf(Helper.getStringPreference(SplashActivity.this, "csrf"), null);
                                InsProcess.setDs_user_id(Helper.getStringPreference(SplashActivity.this, "userid"));
                                InsProcess.setSessionId(Helper.getStringPreference(SplashActivity.this, "sessionid"));


                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                finish();
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                            }
                        }
                    });
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /**
     * Unlike onCreate, no splash delay runs here after the grant; showads is called at once and
     * only delays if the ad has not loaded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        try {

            if (requestCode == REQUEST_HOME_PAGE) {

                // Results follow the order of the requested array, so 0 is read and 1 is write. An
                // empty array throws into the catch below, which then closes the splash.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {

                    Helper.showToast(SplashActivity.this, "Please allow permission to enjoy this app", Toast.LENGTH_LONG);
                    // Refusing either permission closes the splash, so the app cannot go on
                    // without storage access.
                    finish();
                } else {

                    // Both branches show the ad and route when it closes; they differ in
                    // destination and in restoring the saved session before MainActivity.
                    if (Helper.getStringPreference(SplashActivity.this, "userid").equals("")) {

                        showads();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Code to be executed when the interstitial ad is closed.
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                finish();
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                            }
                        });
                    } else {
                        showads();
                        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Code to be executed when the interstitial ad is closed.
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());

                                // Reloading the session here, inside the close callback, puts the
                                // values in InsProcess just before MainActivity starts.
                                InsProcess.setCookies(Helper.getStringPreference(SplashActivity.this, "cooki"));
                                InsProcess.setCsrf(Helper.getStringPreference(SplashActivity.this, "csrf"), null);
                                InsProcess.setDs_user_id(Helper.getStringPreference(SplashActivity.this, "userid"));
                                InsProcess.setSessionId(Helper.getStringPreference(SplashActivity.this, "sessionid"));


                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                finish();
                                startActivity(intent);
                            }
                        });
                    }
                }
            }

        } catch (Exception ex) {
            Helper.showToast(SplashActivity.this, "Please allow permission to enjoy this app, try later or restart app", Toast.LENGTH_LONG);
            finish();
        }
    }

    /**
     * Shows the interstitial if loaded and leaves routing to the close listener the caller sets.
     * Otherwise it waits SPLASH_TIME_OUT again and routes directly, using the same user id check
     * as elsewhere.
     */
    public void showads() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Helper.getStringPreference(SplashActivity.this, "userid").equals("")) {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    } else {

                        // The four keys read here are the ones LoginActivity saves after a
                        // successful password login.
                        InsProcess.setCookies(Helper.getStringPreference(SplashActivity.this, "cooki"));
                        InsProcess.setCsrf(Helper.getStringPreference(SplashActivity.this, "csrf"), null);
                        InsProcess.setDs_user_id(Helper.getStringPreference(SplashActivity.this, "userid"));
                        InsProcess.setSessionId(Helper.getStringPreference(SplashActivity.this, "sessionid"));


                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    }
                }
            }, SPLASH_TIME_OUT);
        }
    }

    public void showadsa() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }

    public void showadsb() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            InsProcess.setCookies(Helper.getStringPreference(SplashActivity.this, "cooki"));
            InsProcess.setCsrf(Helper.getStringPreference(SplashActivity.this, "csrf"), null);
            InsProcess.setDs_user_id(Helper.getStringPreference(SplashActivity.this, "userid"));
            InsProcess.setSessionId(Helper.getStringPreference(SplashActivity.this, "sessionid"));


            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            finish();
            startActivity(intent);
        }
    }
}
