package com.prinetix.ams.tvclient.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared JSON mapper for requests and answers. Dates use the server's pattern with
 * comma-separated milliseconds.
 */
public interface INetwork {

	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss,SSS").create();
}
