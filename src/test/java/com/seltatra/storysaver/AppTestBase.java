/*
 * Before each test, makes sure one InstagramReplacement server is serving the data folder and
 * points InsProcess at it through the system property. It also drops the cookies and session id a
 * previous test left in the static fields. waitFor lets asynchronous app work finish by repeatedly
 * draining the main looper.
 */
package com.seltatra.storysaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltatra.storysaver.utils.InsProcess;

import instagram.InstagramReplacement;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * Starts the Instagram replacement from stubs/ on a free port, points the app at it, and clears
 * the session that an earlier test left in InsProcess.
 */
public abstract class AppTestBase {
    protected static final File DATA = new File("stubs/instagram/data");
    protected static String media;

    @Before
    public void startReplacement() throws IOException {
        // The server starts once per JVM; media doubles as the started flag and holds the URL
        // prefix that story assertions use.
        if (media == null) {
            int port = new InstagramReplacement(DATA).start(0);
            System.setProperty("storysaver.api", "http://127.0.0.1:" + port + "/api/v1/");
            media = "http://127.0.0.1:" + port + "/media/";
        }
        InsProcess.setCookies(null);
        InsProcess.setSessionId(null);
    }

    /** Runs the main looper, while background work goes on, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs posted onPostExecute callbacks, and the sleep gives worker threads time
            // between checks, up to 10 seconds in total.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
