package com.prinetix.ams.tvclient.videomedia.media;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * A view that plays a video through IjkMediaPlayer and drives a MediaController. Each
 * setDataSource / setVideoURI opens a new player; listeners may be set before or after that, as
 * the player reports through this view, which hands on to the listeners set at that moment.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

	private IjkMediaPlayer mPlayer;
	private boolean mPrepared;
	/** Whether start has been asked for: the player starts as soon as it is prepared. */
	private boolean mTargetPlaying;
	private int mBufferPercent;
	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	public IjkVideoView(Context context) {
		super(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaController(MediaController controller) {
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
	}

	public void setDataSource(IMediaDataSource dataSource) {
		IjkMediaPlayer player = openPlayer();
		player.setDataSource(dataSource);
		player.prepareAsync();
	}

	public void setVideoURI(Uri uri) {
		IjkMediaPlayer player = openPlayer();
		player.setDataSource(uri.toString());
		player.prepareAsync();
	}

	/** Releases the current player and makes a new one that reports through this view. */
	private IjkMediaPlayer openPlayer() {
		release(false);
		IjkMediaPlayer player = new IjkMediaPlayer();
		boolean mediaCodec = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref.using_mediacodec", true);
		player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodec ? 1 : 0);
		player.setOnPreparedListener(mp -> {
			mPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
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
		player.setOnBufferingUpdateListener((mp, percent) -> {
			mBufferPercent = percent;
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		});
		mPlayer = player;
		return player;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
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

	@Override
	public int getDuration() {
		return mPlayer != null ? (int) mPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return mPlayer != null ? (int) mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
		}
	}

	@Override
	public int getBufferPercentage() {
		return mBufferPercent;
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

	public void stopPlayback() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
		release(true);
	}

	/** Releases the player; with clearTargetState a pending start is forgotten too. */
	public void release(boolean clearTargetState) {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mBufferPercent = 0;
		if (clearTargetState) {
			mTargetPlaying = false;
		}
	}

	/** No player is kept playing in the background, so this only releases what the view holds. */
	public void stopBackgroundPlay() {
		release(true);
	}
}
