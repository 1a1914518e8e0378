/*
 * Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaDataSource: a source of media
 * bytes the player reads by position instead of opening a URL.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {

	/**
	 * Copies up to size bytes found at position into buffer from offset; returns the count, or -1 at
	 * the end of the data.
	 */
	int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

	long getSize() throws IOException;

	void close() throws IOException;
}
