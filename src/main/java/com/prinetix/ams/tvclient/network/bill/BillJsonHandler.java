/*
 * Turns a bill query response into a Message for the caller. The body is parsed as a JSON object,
 * and its "code" field picks the outcome. When the code is 0, "respDate" is read as a list of
 * BillDTO, the videos of the first bill are numbered by position, and SUCCESS is sent with the
 * list. Any other code sends WARNING with the server's "message" text. HTTP failures go through
 * the inherited onFailure.
 */
package com.prinetix.ams.tvclient.network.bill;

import android.os.Message;

import com.prinetix.ams.tvclient.model.BillDTO;
import com.prinetix.ams.tvclient.model.BillVideoDTO;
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

public class BillJsonHandler extends BaseResponseHandler {

    public BillJsonHandler(Message message) {
        super(message);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        JsonParser jp = new JsonParser();
        JsonObject jsonObj = jp.parse(responseBody).getAsJsonObject();
        int code = jsonObj.getAsJsonPrimitive("code").getAsInt();
        // Only 0 counts as success; any other code, positive or negative, is a warning.
        if (code == 0) {
            JsonArray respDate = jsonObj.getAsJsonArray("respDate");
            Type collectionType = new TypeToken<List<BillDTO>>() {
            }.getType();
            List<BillDTO> bills = INetwork.gson.fromJson(respDate, collectionType);
            // A null or empty list skips numbering, yet SUCCESS is still sent with that value as
            // obj.
            if (bills != null && !bills.isEmpty()) {
                BillDTO bill = bills.get(0);
                List<BillVideoDTO> videos = bill.getBillVideos();
                // Indices follow list order from 0, so three videos get 0, 1, 2. Only the first
                // bill's videos are numbered.
                int i = 0;
                for (BillVideoDTO video : videos) {
                    video.setIndex(i);
                    i = i + 1;
                }
            }
            message.what = BaseService.SUCCESS;
            message.obj = bills;
            message.sendToTarget();
        } else {
            message.what = BaseService.WARNING;
            // Requires a string "message" field on every non-zero response.
            message.obj = jsonObj.getAsJsonPrimitive("message").getAsString();
            message.sendToTarget();
        }
    }
}
