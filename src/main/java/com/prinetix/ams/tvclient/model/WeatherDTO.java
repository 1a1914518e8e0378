/*
 * Holds the day and night conditions and temperatures of one day, all as text exactly as received.
 * The temperatures are not numbers and carry whatever unit or sign the source gives.
 */
package com.prinetix.ams.tvclient.model;

/**
 * Weather of one day.
 */
public class WeatherDTO {

	private String dayStatus;
	private String nightStatus;
	private String dayTemperature;
	private String nightTemperature;

	public String getDayStatus() {
		return dayStatus;
	}

	public void setDayStatus(String dayStatus) {
		this.dayStatus = dayStatus;
	}

	public String getNightStatus() {
		return nightStatus;
	}

	public void setNightStatus(String nightStatus) {
		this.nightStatus = nightStatus;
	}

	public String getDayTemperature() {
		return dayTemperature;
	}

	public void setDayTemperature(String dayTemperature) {
		this.dayTemperature = dayTemperature;
	}

	public String getNightTemperature() {
		return nightTemperature;
	}

	public void setNightTemperature(String nightTemperature) {
		this.nightTemperature = nightTemperature;
	}
}
