/*
 * Callback pair that signals when playback starts and when it stops.
 */
package com.prinetix.ams.tvclient.intf;

public interface PlayStatusCallback {
  void onStart();
  void onStop();
}
