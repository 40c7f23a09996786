/*
 * parse reads each field with optString, so missing keys don't make it fail.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the old Weibo SDK's user profile, read from the users/show answer.
 */
public class User {
    /**
     * 用户id (idstr)
     */
    public String id;
    public String name;
    /**
     * 大头像的地址
     */
    public String avatar_large;

    /**
     * @return null when the text is no JSON object
     */
    public static User parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            User user = new User();
            user.id = json.optString("idstr");
            user.name = json.optString("name");
            user.avatar_large = json.optString("avatar_large");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
