/*
 * Runs the story browser. onCreate binds the views and wires the user list adapter over the users
 * list, then starts LoadUsers when a network is present. LoadUsers appends its result to users and
 * re-filters with the current search text so the rows appear. Typing in the search box filters the
 * same adapter, and tapping a row starts LoadStories, whose URLs become a new AllStoryAdapter on
 * the grid. Both tasks call InsProcess, which sends the session stored there, and both report any
 * failure with one generic toast.
 */
package com.seltatra.storysaver.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltatra.storysaver.R;
import com.seltatra.storysaver.adapter.AllStoryAdapter;
import com.seltatra.storysaver.adapter.UserListAdapter;
import com.seltatra.storysaver.model.DataObject;
import com.seltatra.storysaver.utils.Helper;
import com.seltatra.storysaver.utils.InsProcess;

import java.util.ArrayList;

/**
 * Story tray. Lists the users whose stories the signed-in user can see, filtered by the search
 * box; tapping a user loads that user's stories into the grid.
 */
public class MainActivity extends AppCompatActivity {

    EditText edtSearch;
    RecyclerView recyclerUsers;
    GridView gridStory;
    ImageView imgUserBig;
    RelativeLayout userProfileView;
    TextView txtUserName;
    UserListAdapter userListAdapter;
    /**
     * Filled only in LoadUsers.onPostExecute, on the main thread, and it stays empty when there is
     * no network or the tray request fails.
     */
    ArrayList<DataObject> users = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        edtSearch = findViewById(R.id.edt_search);
        recyclerUsers = findViewById(R.id.recycler_users);
        gridStory = findViewById(R.id.grid_story);
        imgUserBig = findViewById(R.id.img_user_big);
        userProfileView = findViewById(R.id.user_profile_view);
        txtUserName = findViewById(R.id.txt_user_name);

        userListAdapter = new UserListAdapter(this, users, imgUserBig, userProfileView, txtUserName);
        recyclerUsers.setLayoutManager(new LinearLayoutManager(this));
        recyclerUsers.setAdapter(userListAdapter);
        userListAdapter.setOnItemClickListener(new UserListAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The position indexes the list shown, which the search box may have filtered.
                DataObject user = userListAdapter.getItem(position);
                if (Helper.isNetwork(MainActivity.this)) {
                    // args[0] goes into the request path and args[1] is kept for the grid adapter;
                    // a new task runs on every tap.
                    new LoadStories().execute(user.getmId(), user.getmUsername());
                } else {
                    Helper.showToast(MainActivity.this, getString(R.string.internet_problem), Toast.LENGTH_LONG);
                }
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; the tests show that matching ignores case and also
                // looks at full names, not only usernames.
                userListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (Helper.isNetwork(this)) {
            new LoadUsers().execute();
        } else {
            Helper.showToast(this, getString(R.string.internet_problem), Toast.LENGTH_LONG);
        }
    }

    /**
     * Loads the tray off the main thread into the list the adapter shows.
     */
    private class LoadUsers extends AsyncTask<String, String, ArrayList<DataObject>> {

        @Override
        protected ArrayList<DataObject> doInBackground(String... args) {
            try {
                // Runs on a worker thread. Any exception becomes null here, including a refused
                // session whose error JSON has no "tray" array.
                return InsProcess.getStoryUsers();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<DataObject> result) {
            if (result == null) {
                Helper.showToast(MainActivity.this, "Problem occured! Try again", Toast.LENGTH_LONG);
                return;
            }
            // Adding alone does not show the rows; filtering with the current search text rebuilds
            // the shown list, so a query typed during loading is applied as well.
            users.addAll(result);
            userListAdapter.getFilter().filter(edtSearch.getText());
        }
    }

    /**
     * Loads one user's stories, args being the user's id and username, into the grid.
     */
    private class LoadStories extends AsyncTask<String, String, ArrayList<String>> {
        String strUsername;

        @Override
        protected ArrayList<String> doInBackground(String... args) {
            // Kept in a field because onPostExecute only receives the result but must pass the
            // username to the grid adapter.
            strUsername = args[1];
            try {
                return InsProcess.getStories(args[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (result == null) {
                Helper.showToast(MainActivity.this, "Problem occured! Try again", Toast.LENGTH_LONG);
                return;
            }
            // Each result gets a new adapter, so the grid shows only the last loaded user's
            // stories, and an empty list gives an empty grid.
            gridStory.setAdapter(new AllStoryAdapter(MainActivity.this, result, strUsername));
        }
    }
}
