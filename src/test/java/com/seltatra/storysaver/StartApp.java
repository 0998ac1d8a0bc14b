package com.seltatra.storysaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.seltatra.storysaver.ui.LoginActivity;
import com.seltatra.storysaver.ui.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, not a test (surefire leaves it out of the test run; the README runs it): with
 * the Instagram replacement running, launches SplashActivity, grants the storage permissions as a
 * user would, lets the splash delays pass and reports the screen it lands on, with a PNG of it in
 * target/screen.png. With -Dlogin=USER:PASSWORD the user first signs in on LoginActivity, so the
 * launch finds a saved session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
            ((EditText) screen.findViewById(R.id.edt_username)).setText(login.split(":", 2)[0]);
            ((EditText) screen.findViewById(R.id.edt_password)).setText(login.split(":", 2)[1]);
            screen.findViewById(R.id.txt_login).performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            System.out.println("Signing in as " + login.split(":", 2)[0] + ": " + ShadowToast.getTextOfLatestToast());
        }
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        String[] storage = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(SplashActivity.REQUEST_HOME_PAGE, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next;
        do {
            next = shadowOf(splash).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);

        Activity landed = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        View screen = landed.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + landed.getClass().getSimpleName() + "; screen: target/screen.png");
    }
}
