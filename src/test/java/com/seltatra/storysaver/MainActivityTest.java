/*
 * Exercises MainActivity against the replacement server. openTray signs in as alice and waits for
 * the two tray users. search types a query and waits until the row count is right and the rows are
 * laid out, and row reads a text view from one laid-out row. The tests cover filtering and the
 * profile zoom, that the worker step of filtering changes nothing, opening stories into the grid
 * and on to their screens, and the failure toasts.
 */
package com.seltatra.storysaver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.TextView;

import com.seltatra.storysaver.adapter.UserListAdapter;
import com.seltatra.storysaver.ui.ImageActivity;
import com.seltatra.storysaver.ui.MainActivity;
import com.seltatra.storysaver.ui.VideoActivity;
import com.seltatra.storysaver.utils.InsProcess;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    private MainActivity main;
    private RecyclerView users;
    private UserListAdapter adapter;

    @Before
    public void openTray() throws Exception {
        assertEquals("true", InsProcess.login("alice", "alice-pass"));
        main = Robolectric.setupActivity(MainActivity.class);
        users = main.findViewById(R.id.recycler_users);
        adapter = (UserListAdapter) users.getAdapter();
        waitFor(() -> adapter.getItemCount() == 2);
    }

    private void search(String text, int rows) throws InterruptedException {
        ((EditText) main.findViewById(R.id.edt_search)).setText(text);
        // Waiting for the last row's view holder as well as the count avoids reading rows the
        // RecyclerView has not yet bound.
        waitFor(() -> adapter.getItemCount() == rows && users.findViewHolderForAdapterPosition(rows - 1) != null);
    }

    private String row(int position, int id) {
        return ((TextView) users.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void trayListsUsersWithStoriesFiltersAndZooms() throws Exception {
        search("", 2);
        assertEquals("bob.travels", row(0, R.id.txtusername));
        assertEquals("Carla Diaz", row(1, R.id.txtname));
        // Upper-case input still matches, and "martin" below finds bob.travels, so the filter
        // looks at full names as well as usernames.
        search("CARLA", 1);
        assertEquals("carla_cooks", row(0, R.id.txtusername));
        search("martin", 1);
        assertEquals("bob.travels", row(0, R.id.txtusername));
        search("", 2);

        // Tapping the avatar rather than the row shows the enlarged profile with that user's name
        // instead of loading stories.
        users.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_user).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_profile_view).getVisibility());
        assertEquals("carla_cooks", ((TextView) main.findViewById(R.id.txt_user_name)).getText().toString());
    }

    @Test
    public void filterChangesTheShownListOnlyWhenPublishing() throws Exception {
        // Android runs performFiltering on a worker thread (Robolectric runs the whole filter at
        // once), so that step alone must leave the list shown to the RecyclerView as it is.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        // Reflection reaches the protected method so it can run without publishResults.
        performFiltering.invoke(adapter.getFilter(), "carla");
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void userRowOpensStoriesAndEachStoryItsScreen() throws Exception {
        GridView grid = main.findViewById(R.id.grid_story);
        // With the list filtered, position 0 is carla rather than the first tray user, which
        // checks that the click resolves the position through the filtered list.
        search("carla", 1);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());

        search("", 2);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // bob has two stories. The first is an image, and it opens ImageActivity with the full
        // image URL and the username used for saving.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_story).performClick();
        Intent image = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(media + "sea.jpg", image.getStringExtra("url"));
        assertEquals("bob.travels", image.getStringExtra("username"));

        View video = grid.getAdapter().getView(1, null, grid);
        // The second is a video: its cell shows the video marker, and opening it passes the
        // playable URL from videoMap, not the thumbnail.
        assertEquals(View.VISIBLE, video.findViewById(R.id.img_video).getVisibility());
        video.findViewById(R.id.img_story).performClick();
        Intent play = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(media + "clip.mp4", play.getStringExtra("url"));
    }

    @Test
    public void trayWithoutSessionOrNetworkSaysSo() throws Exception {
        // A cookie the server does not recognise makes the tray request fail, which LoadUsers
        // reports with the generic toast.
        InsProcess.setCookies("sessionid=expired");
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Problem occured! Try again", ShadowToast.getTextOfLatestToast());

        // With the network off, the connectivity toast appears at once and no task starts.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(main.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
    }
}
