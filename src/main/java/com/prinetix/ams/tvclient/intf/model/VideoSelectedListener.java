/*
 * Listener notified when a video in a sub-list is selected.
 */
package com.prinetix.ams.tvclient.intf.model;

/**
 * 下级视频列表中，被选中的事件监听
 */

public interface VideoSelectedListener {

    public void onChange();
}
