/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.MediaController (Vitamio's own playback control
 * bar): here the platform's android.widget.MediaController, which VideoView drives.
 */
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
