/*
 * Callback for a click on a friend or public-account node.
 */
package com.prinetix.ams.tvclient.intf.event;

/**
 * 好友，公众号节点点击回调
 */

public interface OnFriendClickListener {

    public void onFriendClick();

}
