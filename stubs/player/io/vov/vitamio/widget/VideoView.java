/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.VideoView, limited to the members this app uses.
 * It is a SurfaceView so it sits in a layout; playback runs through the stand-in
 * io.vov.vitamio.MediaPlayer, which draws no frames. It drives its MediaController as the
 * controller's MediaPlayerControl.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements android.widget.MediaController.MediaPlayerControl {

	private MediaPlayer mPlayer;
	private boolean mHardwareDecoder;
	private long mBufferSize;
	private boolean mPrepared;
	private boolean mTargetPlaying;
	/** A seek asked for before the player is prepared, made once it is. */
	private long mSeekWhenPrepared;
	private int mBufferPercent;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Applies to the players opened from now on. */
	public void setHardwareDecoder(boolean hardware) {
		mHardwareDecoder = hardware;
	}

	public void setMediaController(MediaController controller) {
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
	}

	public void setBufferSize(int bufSize) {
		mBufferSize = bufSize;
		if (mPlayer != null) {
			mPlayer.setBufferSize(bufSize);
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/** Opens the video at path; it plays once prepared if start has been called. */
	public void setVideoPath(String path) {
		release();
		MediaPlayer player = new MediaPlayer(mHardwareDecoder);
		if (mBufferSize > 0) {
			player.setBufferSize(mBufferSize);
		}
		player.setOnPreparedListener(mp -> {
			mPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			if (mSeekWhenPrepared != 0) {
				mp.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			if (mTargetPlaying) {
				mp.start();
			}
		});
		player.setOnCompletionListener(mp -> {
			mTargetPlaying = false;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		});
		player.setOnErrorListener((mp, what, extra) -> mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra));
		player.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra));
		player.setOnBufferingUpdateListener((mp, percent) -> mBufferPercent = percent);
		player.setDataSource(path);
		mPlayer = player;
		player.prepareAsync();
	}

	@Override
	public void start() {
		mTargetPlaying = true;
		if (mPlayer != null && mPrepared) {
			mPlayer.start();
		}
	}

	@Override
	public void pause() {
		mTargetPlaying = false;
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public void stopPlayback() {
		mTargetPlaying = false;
		release();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mBufferPercent = 0;
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer != null ? (int) mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		return mPlayer != null ? (int) mPlayer.getDuration() : -1;
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
	}

	public void seekTo(long msec) {
		if (mPlayer != null && mPrepared) {
			mPlayer.seekTo(msec);
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public void seekTo(int msec) {
		seekTo((long) msec);
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}
}
