/*
 * Listener notified when a friend becomes selected.
 */
package com.prinetix.ams.tvclient.intf.model;

/**
 * 好友选中事件
 */

public interface FriendSelectedListener {

    public void hanlderFriendSelected();

}
