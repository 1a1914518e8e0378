/*
 * Runs login and sign-up through UserProvider and reports the results to the listener.
 */
package com.prinetix.ams.tvclient.service;

import android.os.Message;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.UserInfoDTO;
import com.prinetix.ams.tvclient.model.UserLoginDTO;
import com.prinetix.ams.tvclient.model.UserRegDTO;
import com.prinetix.ams.tvclient.network.user.UserProvider;

/**
 * <p>
 *  登陆，注册业务服务类
 * </p>
 */
public class UserService extends BaseService<UserInfoDTO>{

	public UserService(AMSListener lis) {
		this.lis = lis;
	}
	
	public void login(UserLoginDTO dto) {
		Message message = Message.obtain(this);
		UserProvider provider = new UserProvider(message);
		provider.login(dto);
	}


	/**
	 * Sign-up replies also arrive here, with obj null, so they are reported as "LOGIN_SUCCESS"
	 * too.
	 */
	@Override
	public void onSuccess(UserInfoDTO obj) {
		lis.onMessage("LOGIN_SUCCESS", obj);
	}
	
	/**
	 * Server warnings from either login or sign-up arrive as "LOGIN_FAILED" with the server's
	 * message text.
	 */
	@Override
	public void onWarning(String msg) {
		lis.onMessage("LOGIN_FAILED", msg);
	}

	public void reg(UserRegDTO dto) {
		Message message = Message.obtain(this);
		UserProvider provider = new UserProvider(message);
		provider.reg(dto);
		
	}
	
}
