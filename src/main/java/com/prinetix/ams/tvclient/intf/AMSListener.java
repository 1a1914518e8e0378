/*
 * Callback that hands a service result back as an action name and a payload.
 */
package com.prinetix.ams.tvclient.intf;

public interface AMSListener {
  void onMessage(String action, Object obj);
}
