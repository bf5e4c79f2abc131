package cn.norvovik.pccn.component;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvovik.pccn.activity.SdkActivity;

/**
 * 图片浏览Activity: hosts ImageBrowser, which reads the extras "url" (comma-separated),
 * "index" and "from" (true shows delete) and returns the deleted positions as "deleteIndex".
 */
public class ImageBrowserActivity extends SdkActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customView = new ImageBrowser(this, getIntent());
		setContentView(customView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The browser sets the result and finishes on Back; default handling still runs.
		customView.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the toolbar each time the screen comes back.
		customView.onHide();
	}
}
