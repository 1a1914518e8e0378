/*
 * Shows one video's thumbnail, name, description, duration and upload date, taken from the
 * application's current or last-playing video. On attach it registers with AMSApplication as
 * video-change, refresh and video-selected listener, and on detach it unregisters all three.
 * Creation, refresh and video change draw the last-playing video, while a selection draws the
 * current video. The view, the view lookups and the image options are built once and kept across
 * view recreation.
 */
package com.prinetix.ams.tvclient.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinetix.ams.tvclient.AMSApplication;
import com.prinetix.ams.tvclient.R;
import com.prinetix.ams.tvclient.intf.event.RefreshListener;
import com.prinetix.ams.tvclient.intf.model.VideoChangeListener;
import com.prinetix.ams.tvclient.intf.model.VideoSelectedListener;
import com.prinetix.ams.tvclient.model.BillVideoDTO;
import com.prinetix.ams.tvclient.model.VideoDTO;
import com.prinetix.ams.tvclient.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class VideoFragment extends Fragment implements RefreshListener, VideoSelectedListener{
	private static final String TAG = "VideoFragment";
	private DisplayImageOptions options;
	private View videoFragmentView;
	private ImageView videoImage;
	private TextView videoName;
	private TextView videoDesc;
	private TextView duration;
	private TextView uploadDate;
	private TextView durationLabel;
	private TextView uploadLabel;
	private ImageLoader imageLoader;

	/**
	 * A separate object because the fragment's own onChange already serves VideoSelectedListener
	 * and draws a different video.
	 */
	private VideoChangeListener videoChangeListener = new VideoChangeListener() {

		@Override
		public void onChange() {
			drawView(app.getLastPlayingVideo());
		}
	};

	private AMSApplication app;

	@Override
	public void onChange() {
		drawView(this.app.getCurrentVideo());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		// The view is inflated only the first time and the same view is returned on later calls.
		if (videoFragmentView == null) {
			videoFragmentView = inflater.inflate(R.layout.video_fragment,
					container, false);
		}
		initComponentView(videoFragmentView);
		// Sets imageLoader and options together once; drawView needs both before it can show a
		// thumbnail.
		if (this.options == null) {
			this.imageLoader = ImageLoader.getInstance();
			this.options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.vidoe_imge)
					.showImageForEmptyUri(R.drawable.vidoe_imge)
					.showImageOnFail(R.drawable.vidoe_imge).cacheInMemory(true)
					.cacheOnDisk(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}
		// app is already set here because onAttach runs register before the view is created.
		drawView(app.getLastPlayingVideo());

		return videoFragmentView;
	}

	/**
	 * Each lookup runs only while its field is null, so all fields stay bound to the first
	 * inflated view.
	 */
	private void initComponentView(View container) {

		if (videoImage == null) {
			videoImage = (ImageView) container.findViewById(R.id.video_image);
		}
		if (videoName == null) {
			videoName = (TextView) container.findViewById(R.id.video_name);
		}
		if (videoDesc == null) {

			videoDesc = (TextView) container.findViewById(R.id.video_desc);
		}

		if (uploadDate == null) {
			uploadDate = (TextView) container.findViewById(R.id.video_upload);
		}

		if (duration == null) {

			duration = (TextView) container.findViewById(R.id.video_duration);
		}

		if (durationLabel == null) {
			durationLabel = (TextView) container.findViewById(R.id.textView2);
		}

		if (uploadLabel == null) {
			uploadLabel = (TextView) container.findViewById(R.id.textView3);
		}

	}

	public void drawView(BillVideoDTO billVideo) {
		// A null video clears every field and hides both labels.
		if (billVideo == null) {
			clearDrawView();
		} else {
			VideoDTO video = billVideo.getVideoVO();
			String thumbUrl = video.getThumbUrl();
			String videoNameStr = video.getVideoName();
			String videoDescStr = video.getVideoDesc();
			// With no upload date the upload text keeps whatever it showed before.
			if (video.getUploadDate() != null) {
				CharSequence uploadTime = DateFormat.format("yyyy-MM-dd",
						video.getUploadDate());
				uploadDate.setText(uploadTime);
			}
			String durationStr = StringUtil.getDuration(video.getDuration());
			// The placeholder image is shown while loading, for an empty URL and on failure, with
			// corners rounded at radius 20.
			imageLoader.displayImage(thumbUrl, videoImage, this.options);
			videoName.setText(videoNameStr);
			videoDesc.setText(videoDescStr);
			duration.setText(durationStr);
			durationLabel.setVisibility(View.VISIBLE);
			uploadLabel.setVisibility(View.VISIBLE);
		}
	}

	private void clearDrawView() {
		videoImage.setImageResource(android.R.color.transparent);
		videoName.setText("");
		uploadDate.setText("");
		duration.setText("");
		videoDesc.setText("");
		durationLabel.setVisibility(View.GONE);
		uploadLabel.setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
		drawView(app.getLastPlayingVideo());

	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		super.onAttach(activity);
		register();
	}

	private void register() {
		// The application is resolved lazily, here and in unregister.
		if (this.app == null) {
			this.app = (AMSApplication) getActivity().getApplication();
		}
		app.registerVideoChnageListener(videoChangeListener);
		app.registerRefreshListener(this);
		app.registerVideoSelectedListener(this);

	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
		unregister();
	}

	private void unregister() {
		if (this.app == null) {
			this.app = (AMSApplication) getActivity().getApplication();
		}
		app.unregisterVideoChnageListener(videoChangeListener);
		app.unregisterRefreshListener(this);
		// The selected-video listener is removed without passing this fragment.
		app.unregisterVideoSelectedListener();

	}

}
