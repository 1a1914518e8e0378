/*
 * Static helpers shared by the client screens. A server address, stored once, feeds the REST and
 * media URL builders. Other methods read a saved language preference into the activity's locale,
 * report external storage size, free space and ratio, and choose cache folders by trying several
 * directories in order. Cache files are cleared recursively, or marked finished by renaming them.
 * The remaining code parses an update description from XML and compares dotted version strings.
 */
package com.prinetix.ams.tvclient;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.prinetix.ams.tvclient.intf.IPageMediaDataSource;
import com.prinetix.ams.tvclient.model.UpdateInfoDTO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {

	/**
	 * Null until setServerIP runs; string concatenation then puts "null" in the built URLs.
	 */
	private static String serverIP;

	public static void setServerIP(String serverIP) {
		Utils.serverIP = serverIP;
		Log.i("Utils", serverIP);
	}

	public static String getRestUrl() {
		return "http://" + serverIP + "/ams-web/v1/trans";
	}

	public static String getImageOrVideoUrl() {
		return "http://" + serverIP;
	}

	public static int getDiskPage(long position) {
		// Integer division truncates: every position from 0 to PAGE_MAX_SIZE - 1 maps to page 0.
		return (int) (position / IPageMediaDataSource.PAGE_MAX_SIZE);
	}

	public static void setLanguage(Activity context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = settings.getString("languagePref", "default");
		// "default", which is also used when nothing is saved, keeps the device locale. Other
		// values change the resources of this activity only, affecting strings loaded afterwards.
		if (!lang.equals("default")) {
			Configuration config = new Configuration(context.getResources().getConfiguration());
			config.locale = new Locale(lang);
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}
	}

	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return freeBlocks * blockSize; // 单位Byte
	}

	public static boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	public static long getSDAllSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取所有数据块数
		long allBlocks = sf.getBlockCount();
		// 返回SD卡大小
		return allBlocks * blockSize; // 单位Byte
	}

	public static File getCacheRootFile(Context context) {
		File cachePath = null;
		// Candidates are tried in order (app external cache, app internal cache, external storage
		// root, download cache, data directory), and the first one that exists is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir();
		}
		if (cachePath == null || !cachePath.exists()) {
			cachePath = context.getCacheDir();
		}
		if (cachePath == null || !cachePath.exists()) {
			cachePath = Environment.getExternalStorageDirectory();

		}
		// cachePath is non-null from here on, because the external storage directory is never
		// replaced by null.
		if (!cachePath.exists()) {
			cachePath = Environment.getDownloadCacheDirectory();
		}
		if (!cachePath.exists()) {
			cachePath = Environment.getDataDirectory();
		}
		File rootFile = new File(cachePath, "ams-cache");
		// The mkdir result is ignored, so the returned folder may still not exist.
		if (!rootFile.exists()) {
			rootFile.mkdir();
		}
		return rootFile;
	}

	public static void clearCacheRootFile(Context context) {
		File rootFile = getCacheRootFile(context);
		deleteFile(rootFile);
	}

	public static void deleteFile(File file) {
		// Only plain files are deleted: directories, including the root passed in, are walked but
		// left in place, so the folder layout survives.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				deleteFile(f);
			}
		} else {
			file.delete();
		}
	}

	public static void cacheCompletion(String name) {
		File cacheFile = new File(name);
		// Marks a finished cache file by adding "c" to its name in the same folder, so "movie"
		// becomes "moviec". Missing or read-only files are left alone, and the rename result is
		// ignored.
		if (cacheFile.exists() && cacheFile.canWrite()) {
			cacheFile.renameTo(new File(cacheFile.getParent(), cacheFile.getName() + "c"));
		}
	}

	public static double getFreeRate() {
		// A fraction of total space: 2 GB free out of 8 GB gives 0.25.
		return (double) getSDFreeSize() / getSDAllSize();
	}

	public static long getTime(String name) {
		String[] splits = name.split("_");
		// Only names with exactly three underscore-separated parts are read: "a_12345_b" gives
		// 12345. Any other shape gives 0, and a non-numeric middle part throws
		// NumberFormatException.
		if (splits != null && splits.length == 3) {
			return Long.valueOf(splits[1]);
		} else {
			return 0l;
		}
	}

	/**
	 * Expects an update element holding version, info, force, name and url children, and returns
	 * as soon as the closing update tag is read. force is true only for the text "true", ignoring
	 * case.
	 */
	public static UpdateInfoDTO parseXml(InputStream is) {
		UpdateInfoDTO ui = null;
		// 实例化一个xmlPullParser解析器
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(is, "UTF-8");
			// 读取到文档结束为止
			int event = xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				// 文档的开头
				case XmlPullParser.START_DOCUMENT:

					break;
				// 元素的开头
				case XmlPullParser.START_TAG:
					if (xmlPullParser.getName().equals("update")) {
						ui = new UpdateInfoDTO();
					} else if (xmlPullParser.getName().equals("version")) {
						// 返回元素的内容
						ui.setVersion(xmlPullParser.nextText());
					} else if (xmlPullParser.getName().equals("info")) {
						// 返回元素的内容
						ui.setUpdateInfo(xmlPullParser.nextText());
					} else if (xmlPullParser.getName().equals("force")) {
						// 返回元素的内容
						ui.setIsNeedUpdate(Boolean.valueOf(xmlPullParser.nextText()));
					} else if (xmlPullParser.getName().equals("name")) {
						// 返回元素的内容
						ui.setName(xmlPullParser.nextText());
					} else if (xmlPullParser.getName().equals("url")) {
						// 返回元素的内容
						ui.setUrl(xmlPullParser.nextText());
					}
					break;
				// 元素的结尾
				case XmlPullParser.END_TAG:
					if (xmlPullParser.getName().equals("update")) {
						return ui;
					}
					break;
				}
				event = xmlPullParser.next();
			}
		} catch (XmlPullParserException | IOException e) {
			// a truncated or broken file offers no update
			return null;
		}
		return ui;
	}

	/**
	 * 判断版本号是不是最新。
	 */
	public static boolean isMax(String version, String versionCode) {
		// split takes a regex, so the dot is escaped to split on a literal dot; a non-numeric part
		// throws NumberFormatException.
		String[] v1 = version.split("\\.");
		String[] v2 = versionCode.split("\\.");
		// part by part, a missing part counting as 0: 1.1 is newer than 1.0.0
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			// Parts are compared as numbers: "1.2.10" against "1.2.9" gives 0, 0, then 10 - 9 = 1,
			// so the result is true, where a plain string comparison would say the opposite.
			int result = (i < v1.length ? Integer.valueOf(v1[i]) : 0) - (i < v2.length ? Integer.valueOf(v2[i]) : 0);
			if (result != 0) {
				return result > 0;
			}
		}
		// Equal versions return false, so true means the first argument is strictly newer.
		return false;
	}

	public static File getImageCacheRootFile(Context context) {
		File cachePath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = context.getExternalCacheDir();
		}
		if (cachePath == null || !cachePath.exists()) {
			cachePath = context.getCacheDir();
		}
		if (cachePath == null || !cachePath.exists()) {
			cachePath = Environment.getExternalStorageDirectory();

		}
		if (!cachePath.exists()) {
			cachePath = Environment.getDownloadCacheDirectory();
		}
		if (!cachePath.exists()) {
			cachePath = Environment.getDataDirectory();
		}
		// Same directory search as getCacheRootFile; only the folder name differs, so images and
		// media are kept apart.
		File rootFile = new File(cachePath, "img-cache");
		if (!rootFile.exists()) {
			rootFile.mkdir();
		}
		return rootFile;
	}
}
