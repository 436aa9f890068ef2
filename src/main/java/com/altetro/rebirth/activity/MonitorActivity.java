/*
 * Plays a video stream from the intent's "videoUrl" in a Vitamio VideoView, sizes the player to
 * the screen orientation, and posts a log request carrying the intent's "list" array when the user
 * leaves. The activity registers itself for each player callback it implements. Preparation starts
 * playback, buffering-info events pause and resume around stalls while toggling a loading view,
 * and errors only hide that view. The playback position is kept in a field across onPause and
 * onResume, so a paused video can seek back and restart. The back image and the hardware back key
 * both go through one method that logs and then finishes.
 */
package com.altetro.rebirth.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.altetro.rebirth.R;
import com.altetro.rebirth.http.volley.VolleyUtil;
import com.altetro.rebirth.loaddata.HttpUrl;
import com.altetro.rebirth.utils.Utils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.MediaPlayer.OnSeekCompleteListener;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MonitorActivity extends Activity implements OnCompletionListener, OnInfoListener, OnPreparedListener, OnErrorListener,
        OnBufferingUpdateListener, OnSeekCompleteListener {

    private RelativeLayout rl_play_view;
    private VideoView vv_monitor;
    private String videoUrl;
    /**
     * Integer array from the intent, sent unchanged as the "list" parameter of the log request
     * when the screen is left.
     */
    private int[] list;
    private ImageView iv_back;

    /**
     * Playback position saved on pause; zero means nothing to restore, so onResume only seeks when
     * it is positive.
     */
    private long position;
    /**
     * Set when a buffering start paused running playback, so the matching buffering end restarts
     * it.
     */
    private boolean needResume;
    /**
     * Passed as the first argument to setVideoLayout, and only in landscape.
     */
    private int mLayout = 2; // 视频布局
    private View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vitamio's native libraries are checked before any of its views are touched; if the check
        // fails, the activity closes without inflating its layout.
        if (!LibsChecker.checkVitamioLibs(this)) {
            finish();
        } else {
            setContentView(R.layout.activity_monitor);
            
            videoUrl = getIntent().getStringExtra("videoUrl");
            list = getIntent().getIntArrayExtra("list");
            rl_play_view = (RelativeLayout) findViewById(R.id.rl_play_view);
            vv_monitor = (VideoView) findViewById(R.id.vv_monitor);
            iv_back = (ImageView) findViewById(R.id.iv_back);
            // The back image and the back key both call back(), so the log request is sent on
            // either path.
            iv_back.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    back();
                }
            });
            mLoadingView = findViewById(R.id.video_loading);
            
            // The listeners are registered before setVideoPath starts loading, so the prepare and
            // buffering events of this stream reach the handlers below.
            vv_monitor.setOnCompletionListener(this);
            vv_monitor.setOnInfoListener(this);
            vv_monitor.setOnPreparedListener(this);
            vv_monitor.setOnErrorListener(this);
            vv_monitor.setOnBufferingUpdateListener(this);
            vv_monitor.setOnSeekCompleteListener(this);
            
            vv_monitor.setVideoPath(videoUrl);
            
            // Portrait calls Utils.full with false and gives the player a strip 200 dp high,
            // converted to pixels; landscape passes true, lets the player fill the parent and
            // applies mLayout with a second argument of 0.
            int mCurrentOrientation = getResources().getConfiguration().orientation;
            if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                Utils.full(false, this);
                rl_play_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 200)));
                if (vv_monitor != null) {
                }
            } else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                Utils.full(true, this);
                rl_play_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                if (vv_monitor != null) {
                    vv_monitor.setVideoLayout(mLayout, 0);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Only a running video records its position; otherwise position stays zero and onResume
        // does nothing.
        if (isPlaying()) {
            position = vv_monitor.getCurrentPosition();
            stopPlayer();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Example: pausing at 42000 ms stores 42000, and resume seeks there, starts playback and
        // clears the field, so a later resume without a new pause does not seek again.
        if (position > 0) {
            vv_monitor.seekTo(position);
            startPlayer();
            position = 0;
        }
        super.onResume();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // A buffering update shows the loading view only while playback is not running, and
        // hides it while the video is playing.
        mLoadingView.setVisibility(isPlaying() ? View.GONE : View.VISIBLE);
    }

    /**
     * 暂停播放
     */
    private void stopPlayer() {
        if (vv_monitor != null) {
            vv_monitor.pause();
        }
    }

    /**
     * 开始播放
     */
    private void startPlayer() {
        if (vv_monitor != null) {
            vv_monitor.start();
        }
    }

    /**
     * Null-safe check shared by the pause, buffering and info handlers.
     */
    private boolean isPlaying() {
        if (vv_monitor != null && vv_monitor.isPlaying()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start pauses a running video and shows the loading view; buffering end
        // restarts playback only when needResume is set. Returning true marks the info event as
        // handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (isPlaying()) {
                    stopPlayer();
                    needResume = true;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (needResume) {
                    startPlayer();
                }
                mLoadingView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Hides the spinner, then returns false to report the error as unhandled to the player.
        mLoadingView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the stream is prepared, with no user action.
        startPlayer();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * The back key is consumed and routed through back(); other keys keep the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        } else {
            return super.onKeyDown(keyCode, event);  
        }
        
        return false;
    }

    /**
     * The log is only requested; finish() runs straight after without waiting for the response,
     * and both callbacks ignore the outcome.
     */
    private void back() {
        writeLog();
        finish();
    }
    
    /**
     * 写日志
     */
    private void writeLog() {
        // The int array is put into the map as is; VolleyUtil decides how it goes into the POST
        // body.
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
