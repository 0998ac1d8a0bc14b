/*
 * Supports the web sign-in with two steps. One call turns on cookie acceptance for WebViews. The
 * other decides whether a cookie string holds a usable session, parsing it with
 * InsProcess.cookieValue.
 */
package com.seltatra.storysaver.utils;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Cookie handling for the web sign-in in LoginWithFB.
 */
public class FHelper {
    Context context;

    public FHelper(Context context) {
        this.context = context;
    }

    /**
     * Lets the WebView's cookie store take the cookies the sign-in pages set.
     */
    public void createCookiManger(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * True only for a cookie string that carries a session: sessionid and ds_user_id set.
     */
    public boolean valadateCooki(String cookie) {
        // An empty value counts as missing, so "sessionid=; ds_user_id=1001" is refused, as the
        // tests check.
        return cookie != null && !InsProcess.cookieValue(cookie, "sessionid").isEmpty()
                && !InsProcess.cookieValue(cookie, "ds_user_id").isEmpty();
    }
}
