// Stand-in for the Vitamio video SDK (not served; a video renderer): a blank view that keeps the
// player's state (path, playing, position) and reports "prepared" once a path is set.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
	private final MediaPlayer player = new MediaPlayer();
	private MediaPlayer.OnPreparedListener onPrepared;
	private String path;
	private boolean playing;
	private long position;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		this.path = path;
		position = 0;
		post(new Runnable() {
			@Override
			public void run() {
				if (onPrepared != null) {
					onPrepared.onPrepared(player);
				}
			}
		});
	}

	public String getVideoPath() {
		return path;
	}

	public void start() {
		playing = path != null;
	}

	public void pause() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Only seekTo moves it here.
	 */
	public long getCurrentPosition() {
		return position;
	}

	public void seekTo(long msec) {
		position = msec;
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	/**
	 * Dropped here, as are the listeners below: completion, buffering, info, seek-complete and
	 * error never fire, unlike in Vitamio.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
	}
}
