/*
 * Fetches weather through WeatherProvider and forwards the WeatherCityDTO to the listener as
 * "data_loaded". Warnings and network failures go through the BaseService defaults.
 */
package com.prinetix.ams.tvclient.service;

import android.os.Message;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.WeatherCityDTO;
import com.prinetix.ams.tvclient.network.weather.WeatherProvider;

public class WeatherService extends BaseService<WeatherCityDTO>{
	private static final String TAG = "WeatherService";
	public WeatherService(AMSListener lis) {
		this.lis = lis;
	}

	public void getWeather() {
		// Each call obtains its own Message, because the handler sends it once.
		Message message = Message.obtain(this);
		WeatherProvider provider = new WeatherProvider(message);
		provider.getWeather();
		
	}

	@Override
	public void onSuccess(WeatherCityDTO obj) {
		lis.onMessage("data_loaded", obj);
	}
}
