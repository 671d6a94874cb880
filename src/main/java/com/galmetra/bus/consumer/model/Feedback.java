/*
 * Turns JSON feedback entries, whose keys are upper-case with underscores, into objects holding
 * the author name, creation time, text and head image as strings; parseList builds one per array
 * element, in order.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Feedback {

    /**
     * USER_NAME
     * CREATE_TIME
     * FEEDBACK_CONTENT
     * HEAD_IMAGE
     */

    private String userName;
    private String createTime;
    private String feedbackContent;
    private String headImage;

    /**
     * Missing keys become empty strings through optString; key lookup is case-sensitive, so a
     * lower-case key such as user_name would not be found.
     */
    public Feedback(JSONObject object) {
        this.userName = object.optString("USER_NAME");
        this.createTime = object.optString("CREATE_TIME");
        this.feedbackContent = object.optString("FEEDBACK_CONTENT");
        this.headImage = object.optString("HEAD_IMAGE");

    }

    /**
     * Leaves all four fields null until the setters fill them.
     */
    public Feedback() {
    }


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFeedbackContent() {
        return feedbackContent;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * Every element must be a JSON object, since a null from optJSONObject is passed on unchecked.
     */
    public static List<Feedback> parseList(JSONArray array) {
        List<Feedback> list = new ArrayList<>();
        for (int index = 0; index < array.length(); index++) {
            list.add(new Feedback(array.optJSONObject(index)));
        }
        return list;
    }
}
