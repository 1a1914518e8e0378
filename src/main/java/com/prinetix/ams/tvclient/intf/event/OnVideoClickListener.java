/*
 * Callback fired when a video item is clicked.
 */
package com.prinetix.ams.tvclient.intf.event;

/**
 * 视频点击回调
 */

public interface OnVideoClickListener {

    public void onVideoClick();

}
