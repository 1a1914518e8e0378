/*
 * Requests the bill details of one friend for a user. The reply goes through BillJsonHandler,
 * which fills in and sends the Message given at construction. The request body is a RequestDTO
 * envelope with busiCode "bill_allOfFriendBillDetailinfo" and a FriendBillDTO. That DTO asks for
 * the first 100 rows. The body is serialized with this class's own Gson and posted to the REST
 * URL.
 */
package com.prinetix.ams.tvclient.network.bill;

import android.os.Message;

import com.prinetix.ams.tvclient.Utils;
import com.prinetix.ams.tvclient.model.FriendBillDTO;
import com.prinetix.ams.tvclient.network.RequestDTO;
import com.prinetix.ams.tvclient.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

public class BillProvider {

    /**
     * Handed to each new handler, which sets what and obj and sends it.
     */
    Message message;

    public BillProvider(Message message){
        this.message = message;
    }


    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss,SSS")
            .create();

    public void getBills(long friendId, Long userId) {
        BillJsonHandler handler = new BillJsonHandler(message);

        FriendBillDTO dto = new FriendBillDTO();
        dto.setUserId(userId);
        dto.setFriendId(friendId);
        dto.setiDisplayStart(0);
        // Offset 0 with length 100 asks for at most the first 100 records.
        dto.setiDisplayLength(100);

        RequestDTO params = new RequestDTO();
        try {
            params.setBusiCode("bill_allOfFriendBillDetailinfo");
            params.setBusiParams(dto);
            // Unlike createFriend, this sets no content type or charset, so StringEntity's
            // defaults apply.
            StringEntity stringEntity = new StringEntity(gson.toJson(params));
            HttpUtil.post(Utils.getRestUrl(), stringEntity,
                    handler);
        } catch (UnsupportedEncodingException e) {
            // The exception is only printed, so the Message is never sent and the caller gets no
            // reply.
            e.printStackTrace();
        }
    }
}
