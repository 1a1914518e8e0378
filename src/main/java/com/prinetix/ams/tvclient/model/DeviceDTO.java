/*
 * Carries one device's identity and state to the server as a heartbeat. The same type is read back
 * to get op and safetyValve from the answer. Fields are plain getters and setters with no checks,
 * so any of them may be null.
 */
package com.prinetix.ams.tvclient.model;

/**
 * Heartbeat sent for this device; the answer carries op and safetyValve.
 */
public class DeviceDTO {

	private String deviceId;
	private Long userId;
	private String lastIpAddress;
	private String operatingSystem;
	private String resolution;
	private String content;
	/**
	 * Filled in from the server's answer rather than by the device. Its values are not interpreted
	 * in this class.
	 */
	private String op;
	private Integer safetyValve;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getLastIpAddress() {
		return lastIpAddress;
	}

	public void setLastIpAddress(String lastIpAddress) {
		this.lastIpAddress = lastIpAddress;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public Integer getSafetyValve() {
		return safetyValve;
	}

	public void setSafetyValve(Integer safetyValve) {
		this.safetyValve = safetyValve;
	}

	/**
	 * Lists every field, including content in full; null fields print as "null". Useful for
	 * logging a whole heartbeat at once.
	 */
	@Override
	public String toString() {
		return "DeviceDTO{deviceId=" + deviceId + ", userId=" + userId
				+ ", lastIpAddress=" + lastIpAddress + ", operatingSystem=" + operatingSystem
				+ ", resolution=" + resolution + ", content=" + content + ", op=" + op
				+ ", safetyValve=" + safetyValve + "}";
	}
}
