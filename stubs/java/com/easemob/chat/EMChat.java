// Stand-in for the Easemob chat SDK: entry point; keeps the application context.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private Context appContext;
    private boolean debugMode;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    Context getAppContext() {
        return appContext;
    }
}
