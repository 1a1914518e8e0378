/*
 * Turns a friend or shared-user list response into a Message. When "code" is 0, the "respDate"
 * array is read as a list of FriendDTO and sent with SUCCESS. Any other code sends WARNING with
 * the "message" text. The same handler serves every FriendProvider request, so even friend_create
 * replies are read as a list.
 */
package com.prinetix.ams.tvclient.network.friend;

import android.os.Message;

import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.network.BaseResponseHandler;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.service.BaseService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

public class FriendJsonHandler extends BaseResponseHandler {

    private Long userId;

    public FriendJsonHandler(Message message, Long userId) {
        super(message);
        this.userId = userId;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        JsonParser jp = new JsonParser();
        JsonObject jsonObj = jp.parse(responseBody).getAsJsonObject();
        int code = jsonObj.getAsJsonPrimitive("code").getAsInt();
        // On success "respDate" must be a JSON array, or getAsJsonArray throws ClassCastException.
        if (code == 0) {
            JsonArray respDate = jsonObj.getAsJsonArray("respDate");
            Type collectionType = new TypeToken<List<FriendDTO>>() {
            }.getType();
            // May be null if "respDate" is JSON null, and is passed on as is.
            List<FriendDTO> friends = INetwork.gson.fromJson(respDate, collectionType);
            message.what = BaseService.SUCCESS;
            message.obj = friends;
            message.sendToTarget();
        } else {
            message.what = BaseService.WARNING;
            message.obj = jsonObj.getAsJsonPrimitive("message").getAsString();
            message.sendToTarget();
        }
    }
}
