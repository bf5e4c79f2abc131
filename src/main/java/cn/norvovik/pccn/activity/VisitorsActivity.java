/*
 * Uses a VisitorsView as the activity's whole content and builds it from the launch Intent when
 * one is present. Key presses go to the view before the default handling runs. The view reloads
 * each time the activity becomes visible.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvovik.pccn.view.VisitorsView;

/**
 * 访客记录Activity
 */
public class VisitorsActivity extends SdkActivity {
	private Intent intent;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		intent = getIntent();
		if (intent == null) {
			customView = new VisitorsView(this);
		}else {
			customView = new VisitorsView(this, intent);
		}
		setContentView(customView);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view's return value is ignored, so the default key handling still decides the
		// result.
		customView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart follows onCreate, so customView is already set here. The reload also repeats
		// every time the activity returns to the foreground.
		customView.reload();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}
	
}
