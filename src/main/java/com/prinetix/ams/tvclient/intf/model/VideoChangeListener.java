/*
 * Listener notified when the video being played changes.
 */
package com.prinetix.ams.tvclient.intf.model;

/**
 * 监听点播中视频发送变化
 */

public interface VideoChangeListener {

    public void onChange();
}
