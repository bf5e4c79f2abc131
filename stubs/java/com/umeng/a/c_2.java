// Stand-in for the Umeng analytics SDK's setup calls at start under the names the splash screen uses.
package com.umeng.a;

import android.content.Context;

public class c_2 {
    /** Setup at start; nothing to set up. */
    public static void c(Context context) {
    }

    /** Setup at start; nothing to set up. */
    public static void a() {
    }
}
