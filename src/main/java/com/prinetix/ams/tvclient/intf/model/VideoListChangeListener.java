/*
 * Listener notified when the queued video list data changes.
 */
package com.prinetix.ams.tvclient.intf.model;

/**
 * 点播点中队列中视频列表数据变化的监听
 */

public interface VideoListChangeListener {

    public void onChange();
}
