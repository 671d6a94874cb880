/*
 * Maps one push message record from JSON (id, title, body, creation time and type). parseList
 * builds a list from an array in index order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage {
    private int messageId;
    private String title;
    private String content;
    /**
     * Kept as the raw server string, with no date parsing.
     */
    private String createTime;
    private int type;

    public PushMessage(JSONObject obj) {
        // The server keys are spelled "pushMassageId" and "pushMassage", and they must match
        // exactly or the id reads as 0 and the body as "". An absent type also reads as 0.
        messageId = obj.optInt("pushMassageId");
        title = obj.optString("pushTitle");
        content = obj.optString("pushMassage");
        createTime = obj.optString("createTime");
        type = obj.optInt("type");
    }

    public int getMessageId() {
        return messageId;
    }

    /** Same as getMessageId. */
    public int getId() { return messageId; }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static List<PushMessage> parseList(JSONArray array) {
        List<PushMessage> messageList = new ArrayList<PushMessage>();
        // Each entry goes to the constructor exactly as optJSONObject returns it, so the array
        // must hold only objects.
        for (int i = 0; i < array.length(); ++i) {
            JSONObject obj = array.optJSONObject(i);
            messageList.add(new PushMessage(obj));
        }
        return messageList;
    }
}
