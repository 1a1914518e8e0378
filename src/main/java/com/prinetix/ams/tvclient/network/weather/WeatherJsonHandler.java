/*
 * Turns the weather reply into a Message for WeatherService. A "code" of 0 maps the "respDate"
 * object to a WeatherCityDTO and sends it as SUCCESS. Any other code sends WARNING with the
 * server's "message" text.
 */
package com.prinetix.ams.tvclient.network.weather;

import android.os.Message;

import com.prinetix.ams.tvclient.model.WeatherCityDTO;
import com.prinetix.ams.tvclient.network.BaseResponseHandler;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.service.BaseService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;

public class WeatherJsonHandler extends BaseResponseHandler {

	public WeatherJsonHandler(Message message) {
		super(message);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		JsonParser jp = new JsonParser();
		// If the body is not a JSON object or lacks "code", this throws here and no Message is
		// sent.
		JsonObject jsonObj = jp.parse(responseBody).getAsJsonObject();
		int code = jsonObj.getAsJsonPrimitive("code").getAsInt();
		if (code == 0) {
			WeatherCityDTO dto = INetwork.gson.fromJson(jsonObj.getAsJsonObject("respDate"), WeatherCityDTO.class);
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
