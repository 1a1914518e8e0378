/*
 * Turns the logo layout response into a Message. A "code" of 0 maps the "respDate" object to a
 * LogoLayoutDTO and sends it with SUCCESS. Any other code sends WARNING with the server's
 * "message" string.
 */
package com.prinetix.ams.tvclient.network.config;

import android.os.Message;

import com.prinetix.ams.tvclient.model.LogoLayoutDTO;
import com.prinetix.ams.tvclient.network.BaseResponseHandler;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.service.BaseService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.msebera.android.httpclient.Header;

public class ConfigJsonHandler extends BaseResponseHandler {

    public ConfigJsonHandler(Message message) {
        super(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        JsonParser jp = new JsonParser();
        JsonObject jsonObj = jp.parse(responseBody).getAsJsonObject();
        int code = jsonObj.getAsJsonPrimitive("code").getAsInt();
        if (code == 0) {
            // Here "respDate" must be a JSON object, not an array as in the list handlers.
            LogoLayoutDTO dto = INetwork.gson.fromJson(jsonObj.getAsJsonObject("respDate"), LogoLayoutDTO.class);
            message.what = BaseService.SUCCESS;
            message.obj = dto;
            message.sendToTarget();
        } else {
            message.what = BaseService.WARNING;
            message.obj = jsonObj.getAsJsonPrimitive("message").getAsString();
            message.sendToTarget();
        }
    }
}
