/*
 * Action names passed to AMSListener.onMessage; listeners compare them with equals, so each value
 * must stay distinct.
 */
package com.prinetix.ams.tvclient.intf;

public interface MessageAction {
  String NETWORK_ERROR = "network_error";
  String DATA_LOADED = "data_loaded";
  String LOGIN_FAILED = "LOGIN_FAILED";
  String LOGIN_SUCCESS = "LOGIN_SUCCESS";
  String GETCODE_SUCCESS = "GETCODE_SUCCESS";
  String CREATE_FIRND_SUCCESS = "CREATE_FIRND_SUCCESS";
  String CREATE_FRIEND_ERROR = "CREATE_FRIEND_ERROR";
  String SERVER_WARNING = "server_warning";
}
