package com.seltatra.storysaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.VideoView;

import com.seltatra.storysaver.ui.ImageActivity;
import com.seltatra.storysaver.ui.VideoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryActivitiesTest extends AppTestBase {

    /** Opens the screen with a story from the replacement, taps save, and returns the toast. */
    private static <T extends Activity> T save(Class<T> screen, String file) throws InterruptedException {
        Intent intent = new Intent().putExtra("url", media + file).putExtra("username", "bob.travels");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return activity;
    }

    private static void assertSavedCopy(String file, String folder) throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Saved to "));
        File saved = new File(toast.substring("Saved to ".length()));
        assertEquals(Environment.getExternalStoragePublicDirectory(folder), saved.getParentFile());
        assertTrue(saved.getName().startsWith("bob.travels_"));
        assertArrayEquals(Files.readAllBytes(new File(DATA, file).toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void imageStoryIsSavedToPictures() throws Exception {
        save(ImageActivity.class, "sea.jpg");
        assertSavedCopy("sea.jpg", Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void videoStoryPlaysAndIsSavedToMovies() throws Exception {
        VideoActivity video = save(VideoActivity.class, "clip.mp4");
        assertEquals(media + "clip.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
        assertSavedCopy("clip.mp4", Environment.DIRECTORY_MOVIES);
    }

    @Test
    public void unservedStorySaysSoAndWritesNothing() throws Exception {
        save(ImageActivity.class, "gone.jpg");
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        String[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        assertTrue(files == null || files.length == 0);
    }
}
