// Stand-in for the Umeng push SDK: a push message (builder id, title, text, custom payload, display type, action on tap).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public int builder_id;
    public String title;
    public String text;
    public String custom;
    public String display_type;
    public String after_open;

    public UMessage(JSONObject json) {
        builder_id = json.optInt("builder_id");
        title = json.optString("title");
        text = json.optString("text");
        custom = json.optString("custom");
        display_type = json.optString("display_type", "notification");
        after_open = json.optString("after_open", "go_app");
    }
}
