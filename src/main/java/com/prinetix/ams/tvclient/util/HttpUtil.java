package com.prinetix.ams.tvclient.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * One HTTP client shared by the whole app. Answers are delivered to the given handler.
 */
public class HttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * Each request runs in its own context over the client's shared one, which holds the
		 * cookies: requests in flight together would otherwise put their connections in the same
		 * context, and one could go on with another's connection once that was released.
		 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface handler, Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType, handler, context);
		}
	};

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
