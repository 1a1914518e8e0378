package com.prinetix.ams.tvclient.videomedia;

import android.content.Context;

import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.intf.IPageMediaDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Serves a video's bytes from pages of PAGE_MAX_SIZE bytes cached as files in
 * Utils.getCacheRootFile. A page is written as "videoId_time_page" and renamed with a trailing "c"
 * (Utils.cacheCompletion) once whole; a whole page is read from disk, any other is fetched with an
 * HTTP Range request. syncPageSet holds the pages being fetched, so a page is fetched by one reader
 * at a time while the others wait for it.
 */
public class CacheMediaDataSource implements IMediaDataSource, IPageMediaDataSource {

	private final String url;
	private final long videoId;
	private final long size;
	private final File cacheDir;
	/** The syncPageSet keys this source holds; guarded by syncPageSet. */
	private final Set<Long> heldKeys = new HashSet<Long>();
	private volatile boolean closed;

	public CacheMediaDataSource(String url, long videoId, long size, Context context) {
		this.url = url;
		this.videoId = videoId;
		this.size = size;
		this.cacheDir = Utils.getCacheRootFile(context);
	}

	@Override
	public int readAt(long position, byte[] buffer, int offset, int length) throws IOException {
		if (closed) {
			throw new IOException("closed");
		}
		if (position >= size) {
			return -1;
		}
		int count = 0;
		while (count < length && position + count < size) {
			long pos = position + count;
			int page = Utils.getDiskPage(pos);
			long inPage = pos - page * PAGE_MAX_SIZE;
			try (RandomAccessFile file = new RandomAccessFile(wholePage(page), "r")) {
				int n = (int) Math.min(length - count, file.length() - inPage);
				file.seek(inPage);
				file.readFully(buffer, offset + count, n);
				count += n;
			}
		}
		return count;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public void close() throws IOException {
		desctory();
	}

	/** Gives back the pages this source is fetching and refuses further reads. */
	@Override
	public void desctory() {
		synchronized (syncPageSet) {
			closed = true;
			syncPageSet.removeAll(heldKeys);
			heldKeys.clear();
			syncPageSet.notifyAll();
		}
	}

	/** The whole file of page, fetched first unless already on disk. */
	private File wholePage(int page) throws IOException {
		Long key = videoId * 1000000 + page;
		while (true) {
			List<File> whole = pageFiles(page, true);
			if (!whole.isEmpty()) {
				return whole.get(0);
			}
			if (take(key)) {
				try {
					whole = pageFiles(page, true);
					return whole.isEmpty() ? fetch(page) : whole.get(0);
				} finally {
					giveBack(key);
				}
			}
		}
	}

	/** Takes key and returns true, or, when another reader holds it, waits until it is given back. */
	private boolean take(Long key) throws IOException {
		synchronized (syncPageSet) {
			if (syncPageSet.add(key)) {
				heldKeys.add(key);
				return true;
			}
			try {
				while (syncPageSet.contains(key)) {
					if (closed) {
						throw new IOException("closed");
					}
					syncPageSet.wait(100);
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException("waiting for page " + key);
			}
			return false;
		}
	}

	private void giveBack(Long key) {
		synchronized (syncPageSet) {
			if (heldKeys.remove(key)) {
				syncPageSet.remove(key);
			}
			syncPageSet.notifyAll();
		}
	}

	/** This video's files of page: the whole ones, or else the unfinished ones. */
	private List<File> pageFiles(int page, boolean whole) {
		List<File> found = new ArrayList<File>();
		String prefix = videoId + "_";
		String suffix = "_" + page + (whole ? "c" : "");
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (name.startsWith(prefix) && name.endsWith(suffix) && name.split("_").length == 3) {
					found.add(file);
				}
			}
		}
		return found;
	}

	/** Downloads page into a new file, marks it whole and returns the whole file. */
	private File fetch(int page) throws IOException {
		for (File unfinished : pageFiles(page, false)) {
			unfinished.delete();
		}
		long start = page * PAGE_MAX_SIZE;
		long end = Math.min(start + PAGE_MAX_SIZE, size) - 1;
		File file = new File(cacheDir, videoId + "_" + System.currentTimeMillis() + "_" + page);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for page " + page + " of " + url);
			}
			long length = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[16 * 1024];
				int n;
				while (!closed && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					length += n;
				}
			}
			if (length != end - start + 1) {
				throw new IOException(closed ? "closed" : "page " + page + " of " + url + " is short: " + length + " bytes");
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			connection.disconnect();
		}
		Utils.cacheCompletion(file.getPath());
		return new File(cacheDir, file.getName() + "c");
	}
}
