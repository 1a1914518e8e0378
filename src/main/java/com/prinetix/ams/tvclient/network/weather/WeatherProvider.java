/*
 * Requests the weather list: getWeather posts a RequestDTO with busiCode "weather_list" and an
 * empty WeatherDTO to the REST URL. WeatherJsonHandler answers through the Message given to the
 * constructor.
 */
package com.prinetix.ams.tvclient.network.weather;

import android.os.Message;

import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.model.WeatherDTO;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.network.RequestDTO;
import com.prinetix.ams.tvclient.util.HttpUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class WeatherProvider {
	Message message;
	
	public WeatherProvider(Message message) {
		super();
		this.message = message;
	}
	public void getWeather() {
		WeatherJsonHandler handler = new WeatherJsonHandler(message);
		RequestDTO params = new RequestDTO();
		StringEntity stringEntity;
		try {
			params.setBusiCode("weather_list");
			WeatherDTO dto = new WeatherDTO();
			params.setBusiParams(dto);
			stringEntity = new StringEntity(INetwork.gson.toJson(params));
			HttpUtil.post(Utils.getRestUrl(), stringEntity, handler);
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure nothing is posted and the Message is never sent, so
			// WeatherService gets no callback.
			e.printStackTrace();
		}
	}
	
}
