/*
 * Plays one video story and saves it on request. onCreate reads the two extras and gives the
 * parsed URL to the VideoView, with a MediaController for the playback controls, then starts
 * playback. The save button passes the same URL and username to Helper.download.
 */
package com.seltatra.storysaver.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.seltatra.storysaver.R;
import com.seltatra.storysaver.utils.Helper;

/**
 * Plays a video story from the extras "url" and "username", and saves it to Movies.
 */
public class VideoActivity extends AppCompatActivity {

    String strUrl, strUsername;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        strUrl = getIntent().getStringExtra("url");
        strUsername = getIntent().getStringExtra("username");

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Playback streams from the URL directly; nothing is stored until save is tapped.
        videoView.setVideoURI(Uri.parse(strUrl));
        videoView.start();
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing Movies is also what makes Helper.download give the file a .mp4 extension
                // instead of .jpg.
                Helper.download(VideoActivity.this, strUrl, strUsername, Environment.DIRECTORY_MOVIES);
            }
        });
    }
}
