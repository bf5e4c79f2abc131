// Stand-in for the Umeng SDK's internal logger: writes to android.util.Log.
package com.umeng.b.a;

import android.util.Log;

public class b_2 {
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
