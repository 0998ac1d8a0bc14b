package com.seltatra.storysaver;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.seltatra.storysaver.ui.LoginActivity;
import com.seltatra.storysaver.ui.MainActivity;
import com.seltatra.storysaver.ui.SplashActivity;
import com.seltatra.storysaver.utils.Helper;
import com.seltatra.storysaver.utils.InsProcess;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    /** Launches the splash, answers its permission request with the results, lets the delays pass. */
    private SplashActivity launch(int read, int write) {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        assertNull("routes only once answered", shadowOf(splash).peekNextStartedActivity());
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_HOME_PAGE, STORAGE, new int[]{read, write});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return splash;
    }

    @Test
    public void newUserIsSentToLogin() {
        SplashActivity splash = launch(PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void savedSessionIsRestoredIntoMain() {
        Application app = RuntimeEnvironment.getApplication();
        Helper.setStringPreference(app, "sessionid=s1; ds_user_id=1001", "cooki");
        Helper.setStringPreference(app, "1001", "userid");
        Helper.setStringPreference(app, "s1", "sessionid");
        assertEquals(MainActivity.class.getName(), shadowOf(launch(PERMISSION_GRANTED, PERMISSION_GRANTED)).getNextStartedActivity().getComponent().getClassName());
        assertEquals("s1", InsProcess.getSessionid());
        assertEquals("sessionid=s1; ds_user_id=1001", InsProcess.getCookies());

        // With the permissions already granted, the splash routes by itself after its delays.
        shadowOf(app).grantPermissions(STORAGE);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionToastsAndCloses() {
        SplashActivity splash = launch(PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals("Please allow permission to enjoy this app", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Read alone granted: write is still asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
    }
}
