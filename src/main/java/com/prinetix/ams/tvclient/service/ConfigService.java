/*
 * Fetches the logo layout configuration through ConfigProvider and passes the resulting
 * LogoLayoutDTO to the listener as "data_loaded". Failures and warnings use the BaseService
 * defaults.
 */
package com.prinetix.ams.tvclient.service;

import android.os.Message;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.LogoLayoutDTO;
import com.prinetix.ams.tvclient.network.config.ConfigProvider;

public class ConfigService extends BaseService<LogoLayoutDTO>{
	private static final String TAG = "ConfigService";
	
	
	public ConfigService(AMSListener lis) {
		this.lis = lis;
	}

	public void getLayoutConfig() {
		// Obtains a new Message for each request.
		Message message = Message.obtain(this);
		ConfigProvider provider = new ConfigProvider(message);
		provider.getLayoutConfig();
	}

	@Override
	public void onSuccess(LogoLayoutDTO obj) {
		lis.onMessage("data_loaded", obj);
	}
}
