package com.prinetix.ams.tvclient.network.user;

import android.os.Message;

import com.prinetix.ams.tvclient.model.UserInfoDTO;
import com.prinetix.ams.tvclient.network.BaseResponseHandler;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.service.BaseService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;

/**
 * <p>
 * user response parser
 * </p>
 */
public class UserJsonHandler extends BaseResponseHandler {

	public UserJsonHandler(Message message) {
		super(message);
	}

	/**
	 * SUCCESS carries the "respDate" object as a UserInfoDTO, and WARNING carries the server's
	 * "message" text. A body that is not an object, or has no "code", throws here and sends
	 * nothing.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		JsonParser jp = new JsonParser();
		JsonObject jsonObj = jp.parse(responseBody).getAsJsonObject();
		int code = jsonObj.getAsJsonPrimitive("code").getAsInt();
		if (code == 0) {
			UserInfoDTO dto = INetwork.gson.fromJson(jsonObj.getAsJsonObject("respDate"), UserInfoDTO.class);
			message.what = BaseService.SUCCESS;
			message.obj = dto;
			message.sendToTarget();
		} else {
			message.what = BaseService.WARNING;
			message.obj = jsonObj.getAsJsonPrimitive("message").getAsString();
			message.sendToTarget();
		}
	}
	
}
