package com.prinetix.ams.tvclient.model;

/**
 * Asks the server to send a sign-up code to a mobile number.
 */
public class GetCodeDTO {

	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
