/*
 * Sends login and sign-up requests for UserService. Both methods build a RequestDTO from a
 * busiCode and the caller's DTO, serialize it with the shared Gson and post it to the same REST
 * URL. They differ only in busiCode and in the handler that answers: login success delivers a
 * UserInfoDTO, while sign-up success delivers no object. Either handler fills and sends the
 * Message given to the constructor.
 */
package com.prinetix.ams.tvclient.network.user;

import android.os.Message;

import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.model.UserLoginDTO;
import com.prinetix.ams.tvclient.model.UserRegDTO;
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
public class UserProvider {
	/**
	 * Each Message is sent once, and UserService obtains a new Message and a new provider for
	 * every call.
	 */
	Message message;
	
	public UserProvider(Message message) {
		super();
		this.message = message;
	}
	public void login(UserLoginDTO dto) {
		UserJsonHandler handler = new UserJsonHandler(message);
		RequestDTO params = new RequestDTO();
		StringEntity stringEntity;
		try {
			params.setBusiCode("user_login");
			params.setBusiParams(dto);
			stringEntity = new StringEntity(INetwork.gson.toJson(params));
			HttpUtil.post(Utils.getRestUrl(), stringEntity, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void reg(UserRegDTO dto) {
		UserRegJsonHandler handler = new UserRegJsonHandler(message);
		RequestDTO params = new RequestDTO();
		StringEntity stringEntity;
		try {
			params.setBusiCode("user_mobile_signUp");
			params.setBusiParams(dto);
			stringEntity = new StringEntity(INetwork.gson.toJson(params));
			HttpUtil.post(Utils.getRestUrl(), stringEntity, handler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
