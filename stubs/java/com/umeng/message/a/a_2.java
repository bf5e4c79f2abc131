// Stand-in for the Umeng push SDK's message class under the name the push service uses.
package com.umeng.message.a;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class a_2 extends UMessage {
    public a_2(JSONObject json) {
        super(json);
    }
}
