/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer. The real player decodes in
 * native code; this one is plain Java: it "plays" by reading its source to the end on a worker
 * thread and reports prepared, buffering, info, completion or error on the main looper. The
 * position is a clock: the last seek position plus the time spent playing since.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {

	private static final String TAG = "IjkMediaPlayer";
	public static final int OPT_CATEGORY_PLAYER = 4;
	private static final int CHUNK_SIZE = 64 * 1024;
	/** A read still waiting after this long is reported as buffering. */
	private static final long BUFFERING_DELAY_MS = 500;

	private static boolean sLibrariesLoaded;
	private static String sProfiledLib;
	private static long sProfileStart;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Long> mOptions = new HashMap<String, Long>();
	private String mUrl;
	private IMediaDataSource mDataSource;
	/** Set by stop and release: no listener is called afterwards and the reader quits. */
	private volatile boolean mEnded;
	private boolean mPlaying;
	private long mBasePosition;
	private long mStartedAt;
	private float mSpeed = 1f;
	private long mDuration = -1;
	private boolean mWaiting;
	private boolean mBuffering;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;

	/** There is no native library behind this player, so nothing is loaded; it notes that once. */
	public static synchronized void loadLibrariesOnce(Object loader) {
		if (!sLibrariesLoaded) {
			sLibrariesLoaded = true;
			Log.i(TAG, "pure Java player: no native libraries to load");
		}
	}

	/** No native profiler exists here; begin/end measure and log the wall time between them. */
	public static synchronized void native_profileBegin(String libName) {
		sProfiledLib = libName;
		sProfileStart = SystemClock.elapsedRealtime();
	}

	public static synchronized void native_profileEnd() {
		if (sProfiledLib != null) {
			Log.i(TAG, "profile " + sProfiledLib + ": " + (SystemClock.elapsedRealtime() - sProfileStart) + " ms");
			sProfiledLib = null;
		}
	}

	public void setOption(int category, String name, long value) {
		mOptions.put(category + ":" + name, value);
	}

	/** The value set for that option, or null. */
	public Long getOption(int category, String name) {
		return mOptions.get(category + ":" + name);
	}

	@Override
	public void setDataSource(String url) {
		mUrl = url;
	}

	@Override
	public void setDataSource(IMediaDataSource dataSource) {
		mDataSource = dataSource;
	}

	@Override
	public void prepareAsync() {
		new Thread(this::read, TAG).start();
	}

	@Override
	public void start() {
		if (!mPlaying) {
			mPlaying = true;
			mStartedAt = SystemClock.elapsedRealtime();
		}
	}

	@Override
	public void pause() {
		if (mPlaying) {
			mBasePosition = getCurrentPosition();
			mPlaying = false;
		}
	}

	@Override
	public void seekTo(long msec) {
		mBasePosition = msec;
		mStartedAt = SystemClock.elapsedRealtime();
	}

	/** Playback rate of the position clock (1 is normal speed). */
	public void setSpeed(float speed) {
		seekTo(getCurrentPosition());
		mSpeed = speed;
	}

	@Override
	public void stop() {
		pause();
		mEnded = true;
	}

	/** Stops, and closes the data source. */
	@Override
	public void release() {
		stop();
		if (mDataSource != null) {
			try {
				mDataSource.close();
			} catch (IOException e) {
				Log.w(TAG, "close data source", e);
			}
		}
	}

	@Override
	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	public long getCurrentPosition() {
		if (!mPlaying) {
			return mBasePosition;
		}
		return mBasePosition + (long) ((SystemClock.elapsedRealtime() - mStartedAt) * mSpeed);
	}

	/** Known once the data has been played to its end: the position reached then; -1 before. */
	@Override
	public long getDuration() {
		return mDuration;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	/** Runs on the worker thread: reads the whole source, posting the events. */
	private void read() {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			long size;
			if (mDataSource != null) {
				size = mDataSource.getSize();
			} else {
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				int code = connection.getResponseCode();
				if (code >= 400) {
					throw new IOException("HTTP " + code + " for " + mUrl);
				}
				size = connection.getContentLengthLong();
				in = connection.getInputStream();
			}
			byte[] buffer = new byte[CHUNK_SIZE];
			long total = 0;
			int percent = -1;
			boolean prepared = false;
			while (!mEnded) {
				setWaiting(true);
				mHandler.postDelayed(mBufferingStart, BUFFERING_DELAY_MS);
				int n = in != null ? in.read(buffer) : mDataSource.readAt(total, buffer, 0, buffer.length);
				mHandler.removeCallbacks(mBufferingStart);
				if (setWaiting(false)) {
					post(() -> info(MEDIA_INFO_BUFFERING_END));
				}
				if (!prepared) {
					prepared = true;
					post(() -> {
						if (mOnPreparedListener != null) {
							mOnPreparedListener.onPrepared(this);
						}
					});
				}
				if (n < 0) {
					break;
				}
				total += n;
				if (size > 0 && total * 100 / size != percent) {
					percent = (int) (total * 100 / size);
					final int p = percent;
					post(() -> {
						if (mOnBufferingUpdateListener != null) {
							mOnBufferingUpdateListener.onBufferingUpdate(this, p);
						}
					});
				}
			}
			post(() -> {
				pause();
				mDuration = mBasePosition;
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(this);
				}
			});
		} catch (IOException e) {
			Log.w(TAG, "read failed", e);
			post(() -> {
				pause();
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
				}
			});
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w(TAG, "close stream", e);
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Main thread, when a read has waited BUFFERING_DELAY_MS and is still waiting. The end of that
	 * wait is posted by the reader after this has run, so the two reach the listener in order.
	 */
	private final Runnable mBufferingStart = () -> {
		synchronized (this) {
			if (!mWaiting || mEnded) {
				return;
			}
			mBuffering = true;
		}
		info(MEDIA_INFO_BUFFERING_START);
	};

	/** Marks whether a read is under way; returns whether buffering had been reported meanwhile. */
	private synchronized boolean setWaiting(boolean waiting) {
		boolean buffering = mBuffering;
		mWaiting = waiting;
		mBuffering = false;
		return buffering;
	}

	private void info(int what) {
		if (mOnInfoListener != null) {
			mOnInfoListener.onInfo(this, what, 0);
		}
	}

	/** Runs the event on the main looper unless the player has been stopped or released by then. */
	private void post(Runnable event) {
		mHandler.post(() -> {
			if (!mEnded) {
				event.run();
			}
		});
	}
}
