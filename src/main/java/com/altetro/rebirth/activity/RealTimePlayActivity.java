/*
 * Plays the intent's "videoUrl" with the platform VideoView under the title from "title", hiding a
 * loading view and showing the content area once the stream is prepared. Playback pauses in
 * onPause and resumes from the saved position in onResume. Leaving by the back key or by the base
 * class's back(View) posts the intent's "list" array to the video log URL before finishing.
 */
package com.altetro.rebirth.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.base.BaseActivity;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealTimePlayActivity extends BaseActivity {

    private RelativeLayout rl_play_view;
    private RelativeLayout rl_content;
    private VideoView vv_real_time;
    private String title;
    private String videoUrl;
    private int[] list;

    /**
     * Milliseconds saved on pause; zero means there is no position to restore.
     */
    private int position;
    private View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_real_time_play);

        title = getIntent().getStringExtra("title");
        videoUrl = getIntent().getStringExtra("videoUrl");
        list = getIntent().getIntArrayExtra("list");

        initUI();
    }

    private void initUI() {
        tv_title.setText(title);

        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        rl_play_view = (RelativeLayout) findViewById(R.id.rl_play_view);
        vv_real_time = (VideoView) findViewById(R.id.vv_real_time);
        mLoadingView = findViewById(R.id.video_loading);

        // Loading starts as soon as the URI is set; rl_content is made visible only once
        // preparation finishes.
        vv_real_time.setVideoURI(Uri.parse(videoUrl));
        vv_real_time.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation swaps the loading view for the content, starts playback and gives
                // the player focus.
                mLoadingView.setVisibility(View.GONE);

                rl_content.setVisibility(View.VISIBLE);
                vv_real_time.start();
                vv_real_time.requestFocus();
            }
        });
    }

    @Override
    protected void onPause() {
        if (isPlaying()) {
            position = vv_real_time.getCurrentPosition();
            stopPlayer();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Example: leaving at 15000 ms stores 15000, and coming back seeks there, restarts
        // playback and clears the field.
        if (position > 0) {
            vv_real_time.seekTo(position);
            startPlayer();
            position = 0;
        }
        super.onResume();
    }

    /**
     * 暂停播放
     */
    private void stopPlayer() {
        if (vv_real_time != null) {
            vv_real_time.pause();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayer() {
        if (vv_real_time != null) {
            vv_real_time.start();
        }
    }

    private boolean isPlaying() {
        if (vv_real_time != null && vv_real_time.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * The back key is consumed and logs before finishing; other keys keep the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * The base class's back(View) is routed to the same path, so this route also sends the log.
     */
    @Override
    public void back(View view) {
        back();
    }
    
    private void back() {
        writeLog();
        finish();
    }

    /**
     * 写日志
     */
    private void writeLog() {
        // The request is fire-and-forget: the activity finishes right after posting it, and both
        // callbacks ignore the result.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("list", list);
        VolleyUtil.requestJSONObject(this, Request.Method.POST, HttpUrl.URL_VIDEO_MOTITOR_WRITE_LOG, params, new VolleyUtil.IData() {

            @Override
            public void success(JSONObject data) {
                
            }

            @Override
            public void fail(String error) {

            }
        });
    }
}
