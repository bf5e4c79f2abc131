// Stand-in for the allinpay payment plugin: no payment is made; a call answers unpaid unless a test sets it otherwise.
package com.allinpay.appayassistex;

import android.app.Activity;

public class APPayAssistEx {
    private static boolean paid;
    private static String lastPayData;

    /** For tests only: the answer later calls give. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The pay data of the last call, or null. */
    public static String getLastPayData() {
        return lastPayData;
    }

    /** Returns whether the order was paid: false unless a test called setPaid(true). */
    public static boolean startPay(Activity activity, String payData, String serverMode) {
        lastPayData = payData;
        return paid;
    }
}
