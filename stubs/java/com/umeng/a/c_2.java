// Stand-in for the Umeng analytics SDK's session calls under the names the activities use.
package com.umeng.a;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class c_2 {
    public static void a(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void b(Context context) {
        MobclickAgent.onResume(context);
    }

    /** Setup at start; nothing to set up. */
    public static void c(Context context) {
    }

    /** Setup at start; nothing to set up. */
    public static void a() {
    }
}
