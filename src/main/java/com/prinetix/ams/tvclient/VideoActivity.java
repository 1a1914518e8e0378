/*
 * Plays one video from the url extra in an ijkplayer video view and overlays an optional logo
 * image in a chosen corner. onCreate reads the extras, rewrites the url through UrlUtil, positions
 * the logo layout and calls startPlayer. startPlayer feeds the view either a CacheMediaDataSource
 * or the plain URI, depending on a shared preference, and starts playback. startPlayer runs again
 * from the error listener with the current position and from onRestart with the position saved in
 * onStop, so the views, controller and data source field are state shared across those runs. On
 * completion the activity sets a result carrying videoId and index, closes the data source and
 * finishes.
 */
package com.prinetix.ams.tvclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinetix.ams.tvclient.model.LogoLayoutDTO;
import com.prinetix.ams.tvclient.util.StringUtil;
import com.prinetix.ams.tvclient.util.UrlUtil;
import com.prinetix.ams.tvclient.videomedia.CacheMediaDataSource;
import com.prinetix.ams.tvclient.videomedia.media.AndroidMediaController;
import com.prinetix.ams.tvclient.videomedia.media.IjkVideoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoActivity extends Activity {

    private static final String TAG = "VideoActivity";
    /**
     * Left, top, right and bottom padding for the logo image, in the order setPadding takes them.
     * Because it is static, a value computed by one instance's load listener is also what
     * onLoadingStarted applies in later instances.
     */
    private static int[] padding = new int[4];
    /**
     * Image loader options shared by every instance, built with memory caching off by the first
     * onCreate that finds the field null.
     */
    private static DisplayImageOptions options;
    private static boolean isLoad = false;
    private AndroidMediaController mMediaController;
    private IjkVideoView mVideoView;
    private View mLoadingView;
    private String mVideoPath;
    private Uri mVideoUri;

    private TextView rateText;

    /**
     * Media size from the size extra. It is handed to CacheMediaDataSource and passed again on
     * each restart.
     */
    private long size;
    private int minBufferSize = 4 * 1024 * 1024;
    private int maxBufferSize = 20 * 1024 * 1024;

    private boolean mBackPressed;

    private String url;
    private long videoId;
    private int index;
    /**
     * Chooses the result code set on completion: -1 when true, -2 when false.
     */
    private boolean tag;
    private int resultCode;
    private ImageView logoImage;
    /**
     * Corner for the logo, 0 to 3. It drives both the layout gravity in onCreate and the padding
     * direction in the load listener, so the two switches must stay in step.
     */
    private int logoPosition;
    private LinearLayout logoLayout;
    /**
     * Holds the logo margins (x, y) and image size (width, height) from the extras. The image
     * listener reads it again when it sizes the view.
     */
    private LogoLayoutDTO layoutDTO = new LogoLayoutDTO();
    /**
     * Image URIs whose padding has already been computed, so the padding is worked out only on the
     * first completed load of each URI in this instance.
     */
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * The cached source currently feeding the view. It is null when the preference selects the
     * plain URI, and after completion has closed it.
     */
    private CacheMediaDataSource mMediaDataSource = null;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Builds the explicit intent for this activity with the path and title as string extras.
     */
    public static Intent newIntent(Context context, String videoPath, String videoTitle) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", videoTitle);
        return intent;
    }

    public static void intentTo(Context context, String videoPath, String videoTitle) {
        context.startActivity(newIntent(context, videoPath, videoTitle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        if (!isLoad && options == null) {
            options = new DisplayImageOptions.Builder().cacheInMemory(false)
                    .build();
        }

        if (logoImage == null) {
            logoImage = (ImageView) findViewById(R.id.logoImage);
        }
        if (logoLayout == null) {
            logoLayout = (LinearLayout) findViewById(R.id.logoLayout);
        }
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        Log.i(TAG, "source url : " + url);
        // The player always receives this rewritten url, never the raw extra. The rewrite uses the
        // app's key string resource.
        url = new UrlUtil(this.getApplicationContext().getString(R.string.key)).getHotlinkProtectionVodUrl(url, 24);
        Log.i(TAG, "hotlink url : " + url);
        videoId = intent.getLongExtra("videoId", 0);
        index = intent.getIntExtra("index", 0);
        // Start offset for playback. Zero means play from the start, because onPrepared only seeks
        // when the value is non-zero.
        long position = intent.getLongExtra("position", 0);
        size = intent.getLongExtra("size", 0);
        intent.getIntExtra("duration", 0);
        tag = intent.getBooleanExtra("tag", false);

        final String logo = intent.getStringExtra("logo");
        Log.i(TAG, "logourl:" + logo);
        logoPosition = intent.getIntExtra("logoPosition", 0);
        // Defaults apply when the extras are absent: margins of 70 and 70, and a logo size of 550
        // by 330.
        layoutDTO.setX(intent.getIntExtra("paddingX", 70));
        layoutDTO.setY(intent.getIntExtra("paddingY", 70));
        layoutDTO.setWidth(intent.getIntExtra("width", 550));
        layoutDTO.setHeight(intent.getIntExtra("height", 330));

        if (StringUtil.isNotEmpty(logo)) {
            FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Gravity picks the corner, and only the two margins touching that corner are set. For
            // example, logoPosition 2 with the default extras puts the logo bottom-right, 70 from
            // the right edge and 70 from the bottom. Any value outside 0 to 3 falls back to the
            // same top-left placement as 1.
            switch (logoPosition) {
                case 0:
                    lytp.gravity = Gravity.RIGHT | Gravity.TOP;
                    lytp.rightMargin = layoutDTO.getX();
                    lytp.topMargin = layoutDTO.getY();
                    break;
                case 1:
                    lytp.gravity = Gravity.LEFT | Gravity.TOP;
                    lytp.leftMargin = layoutDTO.getX();
                    lytp.topMargin = layoutDTO.getY();
                    break;
                case 2:
                    lytp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    lytp.bottomMargin = layoutDTO.getY();
                    lytp.rightMargin = layoutDTO.getX();
                    break;
                case 3:
                    lytp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    lytp.leftMargin = layoutDTO.getX();
                    lytp.bottomMargin = layoutDTO.getY();
                    break;
                default:
                    lytp.gravity = Gravity.LEFT | Gravity.TOP;
                    lytp.leftMargin = layoutDTO.getX();
                    lytp.topMargin = layoutDTO.getY();
                    break;
            }
            logoLayout.setLayoutParams(lytp);
            // The load is asynchronous. The listener sizes and pads the image view as loading
            // starts and completes, and hides the whole logo layout if loading fails.
            ImageLoader.getInstance().displayImage(logo, logoImage, options,
                    animateFirstListener);
        } else {
            // With no logo url, the overlay is removed from layout entirely.
            logoLayout.setVisibility(View.GONE);
        }
        startPlayer(position, size);
    }

    /**
     * Runs from onCreate, again from onRestart and from the error listener. The null checks keep
     * the views and controller from the first run. Any previous data source is closed and replaced.
     */
    private void startPlayer(final long position, final long size) {
        // Native libraries load once per process. The profile begin here pairs with
        // native_profileEnd in onStop and in the error listener.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        if (mMediaController == null) {
            mMediaController = new AndroidMediaController(this, false);
        }
        if (mLoadingView == null) {
            mLoadingView = findViewById(R.id.video_loading);
        }
        if (rateText == null) {
            rateText = (TextView) findViewById(R.id.rate_text);
        }
        if (mVideoView == null) {
            mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        }

        mVideoView.setMediaController(mMediaController);

        mVideoUri = Uri.parse(url);
        if (mVideoUri != null) {
            // use media cache
            boolean mediaCache = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                    .getBoolean("pref.using_media_cache", true);
            Log.i(TAG, "pref.using_media_cache:" + mediaCache);
            // With the cache preference on (the default when unset), any earlier source is closed
            // and a fresh CacheMediaDataSource is built from the current url, videoId and size.
            // Close failures are ignored.
            if (mediaCache == true) {
                if (mMediaDataSource != null) {
                    try {
                        mMediaDataSource.close();
                    } catch (IOException e) {
                    }
                    mMediaDataSource = null;
                }
                mMediaDataSource = new CacheMediaDataSource(url, videoId, size, this.getApplicationContext());
                mVideoView.setDataSource(mMediaDataSource);
            } else {
                mVideoView.setVideoURI(mVideoUri);
            }

            mVideoView.setOnCompletionListener(mOnCompletionListener);
            mVideoView.setOnErrorListener(mErrorListener);
            // The listeners are installed again on every run. The prepared listener captures this
            // run's position, so a restart resumes where the previous player stopped.
            mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mLoadingView.setVisibility(View.GONE);
                    if (position != 0) {
                        //According to the last position
                        mp.seekTo(position);
                    }
                }
            });

            mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                    boolean result = false;
                    // Returning true reports the info event as handled; every other code returns
                    // false.
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            // The loading view is shown for a buffering stall only while the video
                            // is playing.
                            if (mVideoView.isPlaying() == true) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                Log.i(TAG, "" + what);
                            }
                            result = true;
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            // Clears the rate text so a stale speed or percentage is not left on
                            // screen after buffering ends.
                            mLoadingView.setVisibility(View.GONE);
                            rateText.setText("");
                            Log.i(TAG, "" + what);
                            result = true;
                            break;
                        case 10001:
                            // download rate in K/s
                            rateText.setText(extra + "K/s " + mVideoView.getBufferPercentage() + "%");
                            result = true;
                            break;
                        default:
                            break;
                    }
                    return result;
                }
            });
            mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    // This shares rateText with the info listener, so whichever callback fires
                    // last decides what is shown.
                    rateText.setText(percent + "%");
                }
            });
            mVideoView.start();
        } else {
            Log.e(TAG, "Null Data Source\n");
            finish();
            return;
        }
    }


    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Log.i(TAG, "onCompletion");
            // -1 equals Activity.RESULT_OK, while -2 has no framework meaning, so the caller must
            // check for it explicitly. Both results carry the same videoId and index extras.
            if (tag) {
                resultCode = -1;
                Intent intent = new Intent();
                intent.putExtra("videoId", videoId);
                intent.putExtra("index", index);
                setResult(resultCode, intent);
            } else {
                resultCode = -2;
                Intent intent = new Intent();
                intent.putExtra("videoId", videoId);
                intent.putExtra("index", index);
                setResult(resultCode, intent);
            }
            // The source is closed and cleared before finishing, so its resources are released
            // once playback is done.
            if (mMediaDataSource != null) {
                try {
                    mMediaDataSource.close();
                } catch (IOException e) {
                }
                mMediaDataSource = null;
            }
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();

    }

    private boolean isDisconnection = false;
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            // errorTime counts errors over the activity's whole life and is never reset, so at
            // most three restarts happen. From the fourth error on, false is returned and this
            // listener does nothing further.
            errorTime++;
            if (errorTime > 3)
                return false;
            // The position is read before stopPlayback and release tear the player down. It is
            // then passed to startPlayer so the new player seeks back to it.
            int position = mVideoView.getCurrentPosition();
            mVideoView.stopPlayback();
            mVideoView.release(true);
            IjkMediaPlayer.native_profileEnd();
            // When the cache preference is on, startPlayer replaces this source with a new one.
            if (mMediaDataSource != null) {
                try {
                    mMediaDataSource.close();
                } catch (IOException e) {
                }
            }
            Log.e(TAG, "restart player:" + position);
            startPlayer(position, size);
            return true;
        }
    };

    private int errorTime = 0;
    /** Where playback stood when the activity left the screen. */
    private long stopPosition;

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player whenever the activity leaves the screen, and onRestart starts it
        // again where it stood. native_profileEnd pairs with the begin call in startPlayer.
        stopPosition = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();

        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes from the position saved in onStop with the same size. url and videoId are
        // unchanged from onCreate.
        startPlayer(stopPosition, size);
    }

    /**
     * Image-loader callbacks that size the logo view to layoutDTO's width and height and pad the
     * bitmap into the corner chosen by logoPosition.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            Log.i(TAG, "onLoadingStarted" + imageUri + view);
            ImageView imageView = (ImageView) view;
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = layoutDTO.getWidth();
            lp.height = layoutDTO.getHeight();
            imageView.setLayoutParams(lp);
            // Applies whatever padding was last computed, which stays all zeros until some load
            // completes.
            view.setPadding(padding[0], padding[1], padding[2], padding[3]);
            Log.i(TAG, "padding:" + Arrays.toString(padding));
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed load hides the whole logo overlay, not just the image.
            logoLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.i(TAG, "onLoadingComplete" + imageUri + view + loadedImage);
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = layoutDTO.getWidth();
                lp.height = layoutDTO.getHeight();
                imageView.setLayoutParams(lp);
                if (firstDisplay) {
                    displayedImages.add(imageUri);
                    // Spare space between the view and the bitmap, clamped at zero when the bitmap
                    // is larger. getWidth and getHeight give the view's size from its last layout
                    // pass. Example: a 550 by 330 view and a 200 by 100 bitmap give 350 and 230.
                    int widthSpace = imageView.getWidth() - loadedImage.getWidth();
                    int heightSpace = imageView.getHeight() - loadedImage.getHeight();
                    widthSpace = Math.max(widthSpace, 0);
                    heightSpace = Math.max(heightSpace, 0);
                    // Padding goes on the sides away from the logo's corner, pushing the bitmap
                    // into that corner. With position 0 (top-right) and the numbers above, the
                    // padding is 350 left and 230 bottom. With position 3 (bottom-left), it is 230
                    // top and 350 right.
                    switch (logoPosition) {
                        case 0:
                            padding = new int[]{widthSpace, 0, 0, heightSpace};
                            break;
                        case 1:
                            padding = new int[]{0, 0, widthSpace, heightSpace};
                            break;
                        case 2:
                            padding = new int[]{widthSpace, heightSpace, 0, 0};
                            break;
                        case 3:
                            padding = new int[]{0, heightSpace, widthSpace, 0};
                            break;
                        default:
                            padding = new int[]{0, 0, widthSpace, heightSpace};
                            break;
                    }
                    Log.i(TAG, "padding:" + Arrays.toString(padding));
                    imageView.setPadding(padding[0], padding[1], padding[2], padding[3]);
                }
            }
        }
    }
}
