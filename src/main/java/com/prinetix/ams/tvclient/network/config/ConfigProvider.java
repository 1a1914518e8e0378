/*
 * Asks the server for the logo layout configuration under busiCode "param_playLogo". The reply
 * goes to ConfigJsonHandler, which sends the stored Message.
 */
package com.prinetix.ams.tvclient.network.config;

import android.os.Message;

import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.network.RequestDTO;
import com.prinetix.ams.tvclient.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class ConfigProvider {

    Message message;

    public ConfigProvider(Message message){
        this.message = message;
    }

    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss,SSS")
            .create();

    /**
     * The body is serialized with INetwork.gson, not this class's gson field.
     */
    public void getLayoutConfig(){
        ConfigJsonHandler handler = new ConfigJsonHandler(message);

        RequestDTO params = new RequestDTO();
        try {
            params.setBusiCode("param_playLogo");
            // Gson writes a bare Object as {}, so busiParams goes out as an empty JSON object.
            params.setBusiParams(new Object());
            StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params));
            HttpUtil.post(Utils.getRestUrl(), stringEntity,
                    handler);
        } catch (UnsupportedEncodingException e) {
            // On this path the Message is never sent.
            e.printStackTrace();
        }
    }
}
