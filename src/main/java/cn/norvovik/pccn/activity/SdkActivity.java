/*
 * Starts ShareSDK on create and stops it on destroy before the base class cleanup runs, and
 * reports pause and resume to the Umeng analytics agent.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;

import cn.sharesdk.framework.ShareSDK;
import cn.norvovik.pccn.view.BaseLayout;
import com.umeng.analytics.MobclickAgent;

public class SdkActivity extends PccnBaseActivity {
	protected boolean sharing;
	public BaseLayout customView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
	}
	
	@Override
	public void onDestroy() {
	    ShareSDK.stopSDK(this);
	    super.onDestroy();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	    System.gc();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
}
