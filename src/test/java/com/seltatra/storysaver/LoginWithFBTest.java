/*
 * Tests the web sign-in screen without a real page. navigate puts cookies into the WebView cookie
 * store, then calls the screen's WebViewClient as if the user had gone to the Instagram page. A
 * real session must sign the user in and let MainActivity load the tray; cookies without a session
 * id must not.
 */
package com.seltatra.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.seltatra.storysaver.ui.LoginWithFB;
import com.seltatra.storysaver.ui.MainActivity;
import com.seltatra.storysaver.utils.Helper;
import com.seltatra.storysaver.utils.InsProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginWithFBTest extends AppTestBase {

    private static final String PAGE = "https://www.instagram.com/";

    /** Plays the WebView's part: the page has set the cookies, then the user navigates to it. */
    private static LoginWithFB navigate(String... cookies) {
        LoginWithFB web = Robolectric.setupActivity(LoginWithFB.class);
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(PAGE, cookie);
        }
        WebView view = web.findViewById(R.id.webView);
        // The screen's client is invoked directly, in place of the navigation the page would
        // trigger.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PAGE);
        return web;
    }

    @Test
    public void sessionCookieSignsInAndTrayLoads() throws Exception {
        // A password sign-in provides genuine cookies. They are split into single name=value pairs
        // to set one by one, and the static cookies are cleared so only the web path can supply
        // the session.
        assertEquals("true", InsProcess.login("alice", "alice-pass"));
        String sessionid = InsProcess.getSessionid();
        String[] issued = InsProcess.getCookies().split("; ");
        InsProcess.setCookies(null);

        LoginWithFB web = navigate(issued);
        assertEquals("true", Helper.getStringPreference(web, "value"));
        assertEquals(sessionid, Helper.getStringPreference(web, "sessionid"));
        assertEquals("1001", Helper.getStringPreference(web, "userid"));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView users = main.findViewById(R.id.recycler_users);
        // Seeing the two tray users shows that the session saved by the web flow was accepted by
        // the server.
        waitFor(() -> users.getAdapter().getItemCount() == 2);
    }

    @Test
    public void cookieWithoutSessionLeavesUserOnPage() {
        LoginWithFB web = navigate("csrftoken=abc", "ds_user_id=1001");
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals("", Helper.getStringPreference(web, "value"));
        // Also checks the app-wide FHelper: null and an empty sessionid both fail validation.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getApp());
        assertFalse(MyApplication.getApp().getHelper().valadateCooki(null));
        assertFalse(MyApplication.getApp().getHelper().valadateCooki("sessionid=; ds_user_id=1001"));
    }
}
