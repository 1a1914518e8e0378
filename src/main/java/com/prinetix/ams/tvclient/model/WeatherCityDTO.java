/*
 * Groups an area name with its list of daily forecasts as WeatherDTO. The list is null when the
 * answer has none.
 */
package com.prinetix.ams.tvclient.model;

import java.util.List;

/**
 * Weather of an area.
 */
public class WeatherCityDTO {

	private String areaName;
	private List<WeatherDTO> weatherList;

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public List<WeatherDTO> getWeatherList() {
		return weatherList;
	}

	public void setWeatherList(List<WeatherDTO> weatherList) {
		this.weatherList = weatherList;
	}
}
