/*
 * Listener notified when the friend list data changes.
 */
package com.prinetix.ams.tvclient.intf.model;

/**
 * 好友列表数据变化事件监听
 */

public interface FriendListChangeListener {

    public void onChange();
}
