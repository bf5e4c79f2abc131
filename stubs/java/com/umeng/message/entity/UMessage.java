// Stand-in for the Umeng push SDK: a push message (builder id, title, text, custom payload).
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    public int r;
    public String e;
    public String f;
    public String l;

    public UMessage(JSONObject json) {
        r = json.optInt("builder_id");
        e = json.optString("title");
        f = json.optString("text");
        l = json.optString("custom");
    }
}
