/*
 * Adds two helpers to PccnBaseActivity: the back-slide transition to play after finish(), and a
 * broadcast of ACTION_CITY_CHANGED to send after the city is saved.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Intent;

import cn.norvovik.pccn.R;

/**
 * 多数页面的基类, 即 PccnBaseActivity
 */
public class BaseActivity extends PccnBaseActivity {

    /**
     * Action string of the broadcast sent by notifyCityChanged.
     */
    public static final String ACTION_CITY_CHANGED = "cn.norvovik.pccn.action.CITY_CHANGED";

    /** finish() 之后调用: 返回的切换动画 */
    public static void afterFinish(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** appPrefs 的城市保存之后调用: 通知其他页面城市已改变 */
    public static void notifyCityChanged(Activity activity) {
        activity.sendBroadcast(new Intent(ACTION_CITY_CHANGED));
    }
}
