package com.prinetix.ams.tvclient.videomedia.media;

import android.content.Context;
import android.widget.MediaController;

/**
 * The platform playback control bar used over IjkVideoView.
 */
public class AndroidMediaController extends MediaController {

	public AndroidMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}
}
