/*
 * Plays a video URL from the intent with Vitamio, starting at a given position, and sets a result
 * for the caller. The "tag" extra selects the result scheme: with tag, completion and errors
 * return -1 with the videoId, and Back returns 1 with the current position. Without tag these
 * become -2 and 2. onPause saves the position and releases the player; onResume opens the URL
 * again and seeks back. The stream buffer is sized in onPrepared from the file size and duration.
 */
package com.prinetix.ams.tvclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class Video2Activity extends Activity implements MediaPlayer.OnInfoListener {
	protected static final String TAG = "VideoActivity";
	VideoView mVideoView;
	MediaController mediaController;
	public int resultCode = 0;
	private TextView rateText;
	private long videoId;
	private long mPosition;
	private boolean tag;
	private String cacheName;
	private String url;
	/** Set when onPause has released the player, which onResume then opens again. */
	private boolean stopped;
	/**
	 * Bounds for the buffer computed in onPrepared: 4 MiB and 20 MiB.
	 */
	private int minBufferSize = 1024*1024*4;
	private int maxBufferSize = 1024*1024*20;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_layout);
		Log.i(TAG, "onCreate");
		// If the Vitamio libraries are not ready, setup stops here and no path or listeners are
		// set.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		// Runs before the extras are read, so tag is still false and mVideoView still null: in
		// practice this only sets resultCode to -2.
		clearResource();

		Intent it = getIntent();
		url = it.getStringExtra("url");
		videoId = it.getLongExtra("videoId", 0);
		final long position = it.getLongExtra("position", 0);
		final long size = it.getLongExtra("size", 0l);
		final int duration = it.getIntExtra("duration", 0);
		tag = it.getBooleanExtra("tag", false);
		mLoadingView = findViewById(R.id.video_loading);
		rateText = (TextView) findViewById(R.id.rate_text);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setHardwareDecoder(true);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
				mLoadingView.setVisibility(View.GONE);
				// Five times (size / duration + 1), clamped to the bounds. Size 100,000,000 and
				// duration 5,000 give 20,000, then 20,001, then 100,005, which is raised to the 4
				// MiB minimum. A zero duration or a file of 1 MiB or less keeps the default buffer
				// and avoids dividing by zero.
				if(duration != 0 && size > 1024*1024l){
					int bufferSize =(int) (5*(size/duration+1));
					if(bufferSize > maxBufferSize){
						bufferSize = maxBufferSize;
					}
					if(bufferSize < minBufferSize){
						bufferSize = minBufferSize;
					}
					mVideoView.setBufferSize(bufferSize);
					Log.i(TAG,"bufferSize="+bufferSize);
				}
				// Starts from the intent's position; the default of 0 plays from the beginning.
				mp.seekTo(position);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "onCompletion");
				if (tag) {
					resultCode = -1;
					Intent intent = new Intent();
					intent.putExtra("videoId", videoId);
					Video2Activity.this.setResult(resultCode, intent);
				} else {
					resultCode = -2;
					Intent intent = new Intent();
					Video2Activity.this.setResult(resultCode, intent);
				}
				if(cacheName != null){
					Utils.cacheCompletion(cacheName);
				}
				Video2Activity.this.finish();
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.i(TAG, "onError.what=" + what + ", extra=" + extra);
				if (tag) {
					resultCode = -1;
					Intent intent = new Intent();
					intent.putExtra("videoId", videoId);
					Video2Activity.this.setResult(resultCode, intent);
				} else {
					Intent intent = new Intent();
					resultCode = -2;
					Video2Activity.this.setResult(resultCode, intent);
				}
				Video2Activity.this.finish();
				return true;
			}
		});
		mVideoView.setOnInfoListener(this);
		mVideoView.setVideoPath(url);
	}

	private void clearResource() {
		if (tag) {
			resultCode = -1;
		} else {
			resultCode = -2;
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}

	}

	private View mLoadingView;

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START: // 暂停播放
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				mLoadingView.setVisibility(View.VISIBLE);
				Log.i(TAG, "" + extra);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END: // 重新开始播放
			if (!mVideoView.isPlaying()) {
				mVideoView.start();
			}
			mLoadingView.setVisibility(View.GONE);
			rateText.setText("");
			Log.i(TAG, "" + extra);
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED: // 显示 下载速度
			rateText.setText(extra + "K/s " + mVideoView.getBufferPercentage() + "%");
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		// The position is read before stopPlayback releases the player. stopped tells onResume to
		// open the path again.
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.stopPlayback();
		stopped = true;
	}

	@Override
	public void onBackPressed() {
		// With tag, the current position goes back with code 1 so the caller can resume from
		// there; without tag only code 2 is returned.
		if (tag) {
			resultCode = 1;
			Intent intent = new Intent();
			mPosition = mVideoView.getCurrentPosition();
			intent.putExtra("position", mPosition);
			intent.putExtra("videoId", videoId);
			Video2Activity.this.setResult(resultCode, intent);
		} else {
			resultCode = 2;
			Intent intent = new Intent();
			Video2Activity.this.setResult(resultCode, intent);
		}
		this.finish();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		// On the first resume after onCreate, stopped is false and mPosition is 0, so only start
		// runs on the path set in onCreate.
		if (stopped) {
			stopped = false;
			mVideoView.setVideoPath(url);
		}
		if (mPosition > 0) {
			mVideoView.seekTo(mPosition);
			// Cleared so later resumes do not seek unless another pause saves a new position.
			mPosition = 0;
		}
		super.onResume();
		mVideoView.start();
	}

}
