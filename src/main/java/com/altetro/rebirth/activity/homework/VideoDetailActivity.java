/*
 * Sets up the layout's VideoView with a MediaController, points it at the url extra and starts
 * playback straight away.
 */
package com.altetro.rebirth.activity.homework;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.altetro.rebirth.R;

/**
 * Plays the video at the "url" extra full screen, with the system media controls.
 */
public class VideoDetailActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        VideoView vv_video = (VideoView) findViewById(R.id.vv_video);
        vv_video.setMediaController(new MediaController(this));
        // The "url" extra must be present, because Uri.parse does not accept null.
        vv_video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // start may be called before the video is prepared; VideoView begins playing once
        // preparation finishes.
        vv_video.start();
    }
}
