// Stand-in for the Umeng push SDK: a push message (builder id, title, text, custom payload, display type, action on tap).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public int r;
    public String e;
    public String f;
    public String l;
    public String display_type;
    public String after_open;

    public UMessage(JSONObject json) {
        r = json.optInt("builder_id");
        e = json.optString("title");
        f = json.optString("text");
        l = json.optString("custom");
        display_type = json.optString("display_type", "notification");
        after_open = json.optString("after_open", "go_app");
    }
}
