package com.prinetix.ams.tvclient.util;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs video addresses for the server's hotlink check with a shared key.
 */
public class UrlUtil {

	private final String key;

	public UrlUtil(String key) {
		this.key = key;
	}

	/**
	 * Appends t (the expiry, now plus hours, as lowercase hex unix seconds) and sign (lowercase
	 * hex md5 of key + the URL's path up to and including its last '/' + t) to url.
	 */
	public String getHotlinkProtectionVodUrl(String url, int hours) {
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(url, e);
		}
		String path = u.getPath();
		String dir = path.substring(0, path.lastIndexOf('/') + 1);
		String t = Long.toHexString(System.currentTimeMillis() / 1000 + hours * 3600L);
		String sign = md5(key + dir + t);
		return url + (u.getQuery() == null ? "?" : "&") + "t=" + t + "&sign=" + sign;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
