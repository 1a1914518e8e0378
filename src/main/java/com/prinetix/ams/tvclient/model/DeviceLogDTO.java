/*
 * Pairs one log text with the user and device it belongs to, for upload. toString prints the whole
 * log.
 */
package com.prinetix.ams.tvclient.model;

/**
 * A device log upload.
 */
public class DeviceLogDTO {

	private Long userId;
	private String deviceId;
	private String log;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	@Override
	public String toString() {
		return "DeviceLogDTO{userId=" + userId + ", deviceId=" + deviceId + ", log=" + log + "}";
	}
}
