/*
 * Shows one image story and saves it on request. onCreate reads the two extras and has Glide load
 * the URL into img_story. The save button hands the same URL and username to Helper.download,
 * which writes into the public Pictures folder and reports the outcome in a toast.
 */
package com.seltatra.storysaver.ui;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seltatra.storysaver.R;
import com.seltatra.storysaver.utils.Helper;

/**
 * Shows an image story from the extras "url" and "username", and saves it to Pictures.
 */
public class ImageActivity extends AppCompatActivity {

    String strUrl, strUsername;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        strUrl = getIntent().getStringExtra("url");
        strUsername = getIntent().getStringExtra("username");

        Glide.with(this).load(strUrl).into((ImageView) findViewById(R.id.img_story));
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing Pictures rather than Movies also makes Helper.download give the file a
                // .jpg extension.
                Helper.download(ImageActivity.this, strUrl, strUsername, Environment.DIRECTORY_PICTURES);
            }
        });
    }
}
