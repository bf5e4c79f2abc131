/*
 * Shows an AboutView built from the launching intent. Each key press goes to that view before the
 * normal activity handling.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvovik.pccn.view.AboutView;

/**
 * 关于与用户协议, 内容来自 intent 的 "title" 和 "text"
 */
public class AboutActivity extends SdkActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customView = new AboutView(this, getIntent());
		setContentView(customView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view sees the key first, and the default handling, such as back, still runs
		// afterwards.
		customView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
