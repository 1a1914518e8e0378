package com.prinetix.ams.tvclient.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * One HTTP client shared by the whole app. Answers are delivered to the given handler.
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Posts entity to url as JSON.
	 */
	public static void post(String url, HttpEntity entity, ResponseHandlerInterface handler) {
		client.post(null, url, entity, "application/json", handler);
	}

	public static void get(String url, ResponseHandlerInterface handler) {
		client.get(url, handler);
	}
}
