/*
 * Fills in the resource about title and text when the intent has no text, then shows them through
 * AboutView. Key presses are forwarded to the view as on the plain about screen.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.view.AboutView;

/**
 * 设置页的关于页面; 没有 "title"/"text" 时用资源中的关于文字
 */
public class AboutActivity2 extends SdkActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Only "text" is tested, so when it is missing, any "title" that was passed is overwritten
		// as well.
		if (!intent.hasExtra("text")) {
			intent.putExtra("title", getString(R.string.about_title));
			intent.putExtra("text", getString(R.string.about_text));
		}
		customView = new AboutView(this, intent);
		setContentView(customView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		customView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}
}
