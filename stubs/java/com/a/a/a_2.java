// Stand-in for the allinpay payment plugin under the name one order screen uses; same as APPayAssistEx.startPay.
package com.a.a;

import android.app.Activity;

import com.allinpay.appayassistex.APPayAssistEx;

public class a_2 {
    public static boolean a(Activity activity, String payData, String serverMode) {
        return APPayAssistEx.startPay(activity, payData, serverMode);
    }
}
