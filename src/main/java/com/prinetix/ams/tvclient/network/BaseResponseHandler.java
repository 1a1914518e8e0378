package com.prinetix.ams.tvclient.network;

import android.os.Message;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Reports results by sending the given Message. Subclasses send what=0 on success.
 */
public abstract class BaseResponseHandler extends TextHttpResponseHandler {

    protected Message message;

    public BaseResponseHandler(Message message) {
        this.message = message;
    }

    /**
     * With an exception, sends what=1 and no obj. Otherwise sends what=2 with the raw response
     * text.
     */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (throwable != null) {
            message.what = 1;
            message.sendToTarget();
        } else {
            message.what = 2;
            message.obj = responseString;
            message.sendToTarget();
        }
    }
}
