/*
 * Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (a native renderer), limited to the members
 * this app uses. It plays through the ijkplayer stand-in (tv.danmaku.ijk.media.player.IjkMediaPlayer)
 * and hands its events on with itself as the source.
 */
package io.vov.vitamio;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = IMediaPlayer.MEDIA_INFO_BUFFERING_START;
	public static final int MEDIA_INFO_BUFFERING_END = IMediaPlayer.MEDIA_INFO_BUFFERING_END;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	private final IjkMediaPlayer mPlayer = new IjkMediaPlayer();

	public MediaPlayer(boolean preferHWDecoder) {
		mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", preferHWDecoder ? 1 : 0);
	}

	public void setDataSource(String path) {
		mPlayer.setDataSource(path);
	}

	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public void stop() {
		mPlayer.stop();
	}

	public void release() {
		mPlayer.release();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public long getDuration() {
		return mPlayer.getDuration();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo(msec);
	}

	public void setPlaybackSpeed(float speed) {
		mPlayer.setSpeed(speed);
	}

	/** Bytes to buffer, kept as the player's max-buffer-size option. */
	public void setBufferSize(long bufSize) {
		mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", bufSize);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		mPlayer.setOnPreparedListener(mp -> listener.onPrepared(this));
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		mPlayer.setOnCompletionListener(mp -> listener.onCompletion(this));
	}

	public void setOnErrorListener(OnErrorListener listener) {
		mPlayer.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
	}

	public void setOnInfoListener(OnInfoListener listener) {
		mPlayer.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
