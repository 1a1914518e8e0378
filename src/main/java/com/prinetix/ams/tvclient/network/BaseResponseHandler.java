package com.prinetix.ams.tvclient.network;

import android.os.Message;

import com.prinetix.ams.tvclient.service.BaseService;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Reports results by sending the given Message. Subclasses send SUCCESS on success.
 */
public abstract class BaseResponseHandler extends TextHttpResponseHandler {

    protected Message message;

    public BaseResponseHandler(Message message) {
        this.message = message;
    }

    /**
     * With an exception, sends FAULED and no obj. Otherwise sends WARNING with the raw response
     * text.
     */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (throwable != null) {
            message.what = BaseService.FAULED;
            message.sendToTarget();
        } else {
            message.what = BaseService.WARNING;
            message.obj = responseString;
            message.sendToTarget();
        }
    }
}
