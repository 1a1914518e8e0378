package com.prinetix.ams.tvclient.network.user;

import android.os.Message;

import com.prinetix.ams.tvclient.network.BaseResponseHandler;
import com.prinetix.ams.tvclient.service.BaseService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;

/**
 * <p>
 * user response parser
 * </p>
 */
public class UserRegJsonHandler extends BaseResponseHandler {

	public UserRegJsonHandler(Message message) {
		super(message);
	}

	/**
	 * Success sends SUCCESS with obj left unset, so the service's onSuccess receives null. Failure
	 * sends WARNING with the server's "message" text.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		JsonParser jp = new JsonParser();
		JsonObject jsonObj = jp.parse(responseBody).getAsJsonObject();
		int code = jsonObj.getAsJsonPrimitive("code").getAsInt();
		if (code == 0) {
			message.what = BaseService.SUCCESS;
			message.sendToTarget();
		} else {
			message.what = BaseService.WARNING;
			message.obj = jsonObj.getAsJsonPrimitive("message").getAsString();
			message.sendToTarget();
		}
	}
	
}
