/*
 * Drives LoginActivity against the replacement server through its real views. signIn types the
 * credentials, clicks the login text and waits for the toast that ends each attempt. The tests
 * cover a successful password sign-in and what it stores, refusals that keep the user on the
 * screen, and a saved web session that skips the form.
 */
package com.seltatra.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.seltatra.storysaver.ui.LoginActivity;
import com.seltatra.storysaver.ui.MainActivity;
import com.seltatra.storysaver.utils.Helper;
import com.seltatra.storysaver.utils.InsProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private static void signIn(LoginActivity login, String username, String password) throws InterruptedException {
        // Resetting first makes waitFor wait for this attempt's toast rather than an earlier one.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_username)).setText(username);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.txt_login).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void passwordSignInSavesSessionAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        signIn(login, "alice", "alice-pass");
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // "1001" is alice's ds_user_id as issued in the cookies, so this checks that the cookie
        // was parsed, not only stored.
        assertEquals("1001", Helper.getStringPreference(login, "userid"));
        assertEquals(InsProcess.getSessionid(), Helper.getStringPreference(login, "sessionid"));
        assertEquals(32, Helper.getStringPreference(login, "sessionid").length());
        assertEquals(InsProcess.getCsrf(), Helper.getStringPreference(login, "csrf"));
        assertTrue(Helper.getStringPreference(login, "cooki").contains("sessionid=" + InsProcess.getSessionid()));
    }

    @Test
    public void refusedSignInsStayOnTheScreen() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        signIn(login, "alice", "wrong");
        assertEquals("Incorrect Username / Password", ShadowToast.getTextOfLatestToast());
        // An unknown user makes login return "1.0.1", and the screen answers with this toast.
        signIn(login, "nobody", "x");
        assertTrue(ShadowToast.showedToast("User not found"));

        ShadowToast.reset();
        EditText username = login.findViewById(R.id.edt_username);
        // A blank username is refused before any request: the error appears on the field and no
        // toast is shown.
        username.setText(" ");
        login.findViewById(R.id.txt_login).performClick();
        assertEquals("Enter username", username.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        // With no active network, Helper.isNetwork is false, so no request is made and no session
        // is saved, even for the correct password.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(login, "alice", "alice-pass");
        assertEquals(login.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Helper.getStringPreference(login, "sessionid"));
    }

    @Test
    public void savedWebSessionGoesStraightToMain() {
        Context app = RuntimeEnvironment.getApplication();
        // "value" set to "true" is what the web sign-in writes. With it, LoginActivity restores
        // sessionid and userid into InsProcess and opens MainActivity without showing the form.
        Helper.setStringPreference(app, "true", "value");
        Helper.setStringPreference(app, "s2", "sessionid");
        Helper.setStringPreference(app, "1002", "userid");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("s2", InsProcess.getSessionid());
        assertEquals("1002", InsProcess.getDs_user_id());
    }
}
