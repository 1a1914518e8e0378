/*
 * Sends the verification-code request: getcode wraps the caller's DTO in a RequestDTO under
 * busiCode "send_code", serializes it with the shared Gson and posts it to the REST URL.
 * UserRegJsonHandler then fills and sends the Message held since construction.
 */
package com.prinetix.ams.tvclient.network.user;

import android.os.Message;

import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.model.GetCodeDTO;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.network.RequestDTO;
import com.prinetix.ams.tvclient.util.HttpUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Provider for user relative api
 * </p>
 */
public class CodeProvider {
	Message message;
	
	public CodeProvider(Message message) {
		super();
		this.message = message;
	}
	public void getcode(GetCodeDTO dto) {
		UserRegJsonHandler handler = new UserRegJsonHandler(message);
		RequestDTO params = new RequestDTO();
		StringEntity stringEntity;
		try {
			params.setBusiCode("send_code");
			params.setBusiParams(dto);
			stringEntity = new StringEntity(INetwork.gson.toJson(params));
			HttpUtil.post(Utils.getRestUrl(), stringEntity, handler);
		} catch (UnsupportedEncodingException e) {
			// If the body can't be encoded, nothing is posted, so the Message is never sent and
			// the service gets no callback.
			e.printStackTrace();
		}
	}

}
