/*
 * Bundles mobile, name, password and code for a sign-up request, with no validation. mobile takes
 * the same text as the only field of GetCodeDTO.
 */
package com.prinetix.ams.tvclient.model;

/**
 * Sign-up request parameters; code is the one sent to the mobile.
 */
public class UserRegDTO {

	private String mobile;
	private String name;
	private String password;
	private String code;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
