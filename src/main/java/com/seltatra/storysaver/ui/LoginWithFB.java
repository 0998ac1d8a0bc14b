/*
 * Signs the user in through an embedded browser and turns the resulting cookies into a stored
 * session. startWebview enables JavaScript, DOM storage and third-party cookies, prepares cookie
 * handling through the app-wide helper, and opens the web signup page. Each navigation goes
 * through WebViewClass, which loads the URL itself and sends store links to the market app. After
 * each load request it checks the cookies for that URL, and once the helper accepts them it hands
 * them to InsProcess, stores "value" as "true" and opens MainActivity. WebCrome swaps the progress
 * bar and the page as loading advances.
 */
package com.seltatra.storysaver.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.seltatra.storysaver.MyApplication;
import com.seltatra.storysaver.R;
import com.seltatra.storysaver.utils.FHelper;
import com.seltatra.storysaver.utils.Helper;
import com.seltatra.storysaver.utils.InsProcess;

public class LoginWithFB extends Activity {
    String TAG = "LoginWithFB";
    private WebView mWebview;
    private ProgressBar progressBar;
    /**
     * Built during field initialization with this activity, which it only stores for use in later
     * progress callbacks.
     */
    private WebCrome WebCromeClass = new WebCrome(this);
    private FHelper fBhelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_fb);

        initView();

        startWebview();

    }

    private void initView() {
        mWebview = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    private void startWebview() {
        // The helper comes from the application object, so its state outlives this activity;
        // createCookiManger runs before any page loads.
        fBhelper = MyApplication.getApp().getHelper();
        fBhelper.createCookiManger(LoginWithFB.this);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        // Third-party cookies and mixed-content mode need API 21 methods, so they are applied only
        // from that release on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // setSavePassword is deprecated from API 18, so it is only called on older releases to
        // stop the WebView offering to store the typed password.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebview.getSettings().setSavePassword(false);
        }
        mWebview.setWebViewClient(new WebViewClass(LoginWithFB.this));
        mWebview.setWebChromeClient(WebCromeClass);
        mWebview.loadUrl("https://www.instagram.com/accounts/signup/");
    }

    @Override
    protected void onDestroy() {
        ((ViewGroup) mWebview.getParent()).removeView(mWebview);
        mWebview.destroy();
        super.onDestroy();
    }

    private class WebViewClass extends WebViewClient {
        LoginWithFB authWithFacebookActivity;

        private WebViewClass(LoginWithFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.e(TAG, "onReceivedError");
        }

        /**
         * API 24 and later call this overload and older releases call the String one below; both
         * forward to the same handler.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            return loginActivity(view, url);
        }

        @SuppressWarnings("deprecation")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return loginActivity(view, url);
        }

        /**
         * Always returns true, so the WebView never follows a link by itself; every page that does
         * load is started by a loadUrl call here.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        private boolean loginActivity(WebView view, String url) {

            // A link to the app's store page opens the market app instead, and nothing loads in
            // the WebView for it.
            if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {
                Log.e(TAG, "first_if");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse("market://details?id=com.instagram.android"));
                startActivity(i);
                Log.e(TAG, "play.google.com/store/apps/details?id=com.instagram.android");
            } else if (url.contains("https://m.facebook.com/v2.2/dialog/oauth?channel")) {
                view.loadUrl("https://www.instagram.com/accounts/login/");
                return true;
            } else {
                view.loadUrl(url);

                // loadUrl above only starts the request, so the cookies read here are those
                // already stored for the URL from earlier responses; the check repeats on each
                // later navigation until it passes.
                String cookie = CookieManager.getInstance().getCookie(url);
                Log.e(TAG, "cookie:" + (cookie != null ? "present" : "null"));
                // Once accepted, loading stops and the session goes to InsProcess. "true" is then
                // saved under "value", the flag LoginActivity checks to skip the password form.
                if (authWithFacebookActivity.fBhelper.valadateCooki(cookie)) {
                    InsProcess.extractsetcookifb(cookie, LoginWithFB.this);
                    view.stopLoading();
                    Log.e(TAG, "success");
                    Helper.setStringPreference(LoginWithFB.this, "true", "value");

                    Intent intent = new Intent(authWithFacebookActivity.getApplicationContext(), MainActivity.class);
                    finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                }
            }
            return true;
        }
    }

    private class WebCrome extends WebChromeClient {
        LoginWithFB authWithFacebookActivity;

        private WebCrome(LoginWithFB authWithFacebookActivity) {
            this.authWithFacebookActivity = authWithFacebookActivity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // While a page loads, the WebView is hidden and only the bar shows, so the page
            // appears only once progress reports 100.
            if (newProgress < 100) {
                authWithFacebookActivity.progressBar.setVisibility(View.VISIBLE);
                authWithFacebookActivity.mWebview.setVisibility(View.GONE);
            } else {
                authWithFacebookActivity.progressBar.setVisibility(View.GONE);
                authWithFacebookActivity.mWebview.setVisibility(View.VISIBLE);

            }
        }
    }
}
