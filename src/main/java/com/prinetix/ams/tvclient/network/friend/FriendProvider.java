/*
 * Sends friend and public-account requests to the REST URL as RequestDTO envelopes. Each method
 * builds a FriendDTO payload, picks a busiCode, and posts the JSON with a fresh FriendJsonHandler.
 * That handler fills in and sends the Message given at construction. Encoding errors are only
 * printed.
 */
package com.prinetix.ams.tvclient.network.friend;

import android.os.Message;

import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.model.FriendDTO;
import com.prinetix.ams.tvclient.network.INetwork;
import com.prinetix.ams.tvclient.network.RequestDTO;
import com.prinetix.ams.tvclient.util.HttpUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class FriendProvider {

    Message message;

    public FriendProvider(Message message) {
        this.message = message;
    }

    /**
     * Lists a user's friends under busiCode "friend_friendsList"; only userId is set in the
     * payload.
     */
    public void getFriends(Long userId) {

        FriendJsonHandler handler = new FriendJsonHandler(message, userId);

        FriendDTO friendDTO = new FriendDTO();
        friendDTO.setUserId(userId);

        RequestDTO params = new RequestDTO();
        try {
            params.setBusiCode("friend_friendsList");
            params.setBusiParams(friendDTO);
            StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params));
            HttpUtil.post(Utils.getRestUrl(), stringEntity,
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists shared video users of type 2 with no user id. The handler gets 0L because no user
     * applies.
     */
    public void getPubAccList() {
        FriendJsonHandler handler = new FriendJsonHandler(message,0L);

        FriendDTO friendDTO = new FriendDTO();
        friendDTO.setType(2);

        RequestDTO params = new RequestDTO();
        try {
            params.setBusiCode("sharedVideoUsers_list");
            params.setBusiParams(friendDTO);
            StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params));
            HttpUtil.post(Utils.getRestUrl(), stringEntity,
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to add friendId as a friend of userId, with a remark. The reply is still
     * parsed as a friend list.
     */
    public void createFriend(Long userId, String remmark, Long friendId) {
        FriendJsonHandler handler = new FriendJsonHandler(message, userId);

        FriendDTO friendDTO = new FriendDTO();
        friendDTO.setFriendId(friendId);
        friendDTO.setUserId(userId);
        friendDTO.setRemark(remmark);

        RequestDTO params = new RequestDTO();
        try {
            params.setBusiCode("friend_create");
            params.setBusiParams(friendDTO);
            // Unlike the other requests, this one declares application/json with UTF-8, so
            // non-ASCII remarks are encoded as UTF-8.
            StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params), "application/json", "UTF-8");
            HttpUtil.post(Utils.getRestUrl(), stringEntity,
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same busiCode as the no-argument overload, but with type 4 and the user's id. Long.valueOf
     * throws NumberFormatException for a null or non-numeric string, for example "abc", before any
     * request is sent.
     */
    public void getPubAccList(String userId) {
        FriendJsonHandler handler = new FriendJsonHandler(message, Long.valueOf(userId));

        FriendDTO friendDTO = new FriendDTO();
        friendDTO.setType(4);
        friendDTO.setUserId(Long.valueOf(userId));

        RequestDTO params = new RequestDTO();
        try {
            params.setBusiCode("sharedVideoUsers_list");
            params.setBusiParams(friendDTO);
            StringEntity stringEntity = new StringEntity(INetwork.gson.toJson(params));
            HttpUtil.post(Utils.getRestUrl(), stringEntity,
                    handler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
