/*
 * Requests a verification code through CodeProvider and reports the outcome to the listener.
 */
package com.prinetix.ams.tvclient.service;

import android.os.Message;

import com.prinetix.ams.tvclient.intf.AMSListener;
import com.prinetix.ams.tvclient.model.GetCodeDTO;
import com.prinetix.ams.tvclient.model.UserInfoDTO;
import com.prinetix.ams.tvclient.network.user.CodeProvider;

/**
 * <p>
 *  验证码业务服务类
 * </p>
 */
public class CodeService extends BaseService<UserInfoDTO>{

	public CodeService(AMSListener lis) {
		this.lis = lis;
	}

	@Override
	public void onSuccess(UserInfoDTO obj) {
		lis.onMessage("GETCODE_SUCCESS", obj);
	}
	
	/**
	 * Both outcomes use the key "GETCODE_SUCCESS". The listener tells them apart by payload: null
	 * on success from UserRegJsonHandler, or the server's message text here.
	 */
	@Override
	public void onWarning(String msg) {
		lis.onMessage("GETCODE_SUCCESS", msg);
	}

	public void getCode(GetCodeDTO dto) {
		Message message = Message.obtain(this);
		CodeProvider provider = new CodeProvider(message);
		provider.getcode(dto);
	}
	
}
