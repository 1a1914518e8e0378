/*
 * Listener notified when public-account data changes.
 */
package com.prinetix.ams.tvclient.intf.model;

/**
 * 公众号变化的监听
 */

public interface PubAccChangeListener {

    public void onChange();
}
