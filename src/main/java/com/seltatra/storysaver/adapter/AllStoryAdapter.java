/*
 * Supplies story thumbnail views to an AdapterView from a list of URL strings, loading each
 * preview with Glide. Tapping an entry ending in .jpg opens ImageActivity with that URL. Tapping
 * any other entry uses its string as a key into InsProcess.videoMap and opens VideoActivity with
 * the mapped URL. Each activity gets the username as an extra, and downloadURL records the URL of
 * the last entry tapped.
 */
package com.seltatra.storysaver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltatra.storysaver.R;
import com.seltatra.storysaver.ui.ImageActivity;
import com.seltatra.storysaver.ui.VideoActivity;
import com.seltatra.storysaver.utils.InsProcess;
import com.bumptech.glide.Glide;

import java.util.List;

public class AllStoryAdapter extends BaseAdapter {

    public Activity activity;
    private List<String> data;
    public String downloadURL;
    public String strUsername;


    public AllStoryAdapter(Activity activity, List<String> data, String strUsername) {
        this.activity = activity;
        this.data = data;
        this.strUsername = strUsername;
    }

    /**
     * Reuses the recycled row view when one is given, but attaches a new ClickListener on every
     * call so a reused view always opens the entry at its current position.
     */
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_story, parent, false);
        }
        ImageView imgStory = view.findViewById(R.id.img_story);
        ImageView imgVideo = view.findViewById(R.id.img_video);

        Glide.with(this.activity.getApplicationContext()).load(data.get(position)).into(imgStory);
        imgStory.setOnClickListener(new ClickListener(position));

        // The .jpg suffix is the only test for an image; every other entry, including one with a
        // mixed-case suffix such as .JPG, shows imgVideo.
        if (data.get(position).endsWith(".jpg")) {
            imgVideo.setVisibility(View.GONE);
        } else {
            imgVideo.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public int getCount() {
        return this.data.size();
    }

    /**
     * Returns the boxed position rather than the URL string, so callers must read the data list
     * themselves.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ClickListener implements View.OnClickListener {
        int position;

        ClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            Intent intent;

            // Uses the same suffix test as getView, so the icon shown and the activity opened
            // always agree.
            if (AllStoryAdapter.this.data.get(this.position).endsWith(".jpg")) {
                AllStoryAdapter.this.downloadURL = AllStoryAdapter.this.data.get(this.position);
                intent = new Intent(AllStoryAdapter.this.activity.getApplicationContext(), ImageActivity.class);
                intent.putExtra("url", AllStoryAdapter.this.data.get(this.position));
                intent.putExtra("username", AllStoryAdapter.this.strUsername);
                // The activity is started from the application context rather than an activity,
                // which requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AllStoryAdapter.this.activity.getApplicationContext().startActivity(intent);
                // Applies the slide-in animation pair to the hosting activity's transition.
                AllStoryAdapter.this.activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                return;
            }

            // If the thumbnail string has no entry in videoMap, both downloadURL and the url extra
            // are null.
            AllStoryAdapter.this.downloadURL = InsProcess.videoMap.get(AllStoryAdapter.this.data.get(this.position));
            intent = new Intent(AllStoryAdapter.this.activity.getApplicationContext(), VideoActivity.class);
            intent.putExtra("url", InsProcess.videoMap.get(AllStoryAdapter.this.data.get(this.position)));
            intent.putExtra("username", AllStoryAdapter.this.strUsername);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AllStoryAdapter.this.activity.getApplicationContext().startActivity(intent);
            AllStoryAdapter.this.activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        }
    }
}
