/*
 * Stand-in for Vitamio's io.vov.vitamio.LibsChecker, which unpacks and loads Vitamio's native
 * decoder libraries. The stand-in player (io.vov.vitamio.MediaPlayer) is plain Java, so there is
 * nothing to unpack and the check passes.
 */
package io.vov.vitamio;

import android.app.Activity;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LibsChecker {

	/** True when the player can run: it needs no native libraries, so it always can. */
	public static boolean checkVitamioLibs(Activity context) {
		IjkMediaPlayer.loadLibrariesOnce(null);
		return true;
	}
}
