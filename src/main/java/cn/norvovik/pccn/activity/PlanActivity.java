/*
 * Shows a plan page that ships in the app's assets inside a WebView, and the back label closes the
 * activity.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.norvovik.pccn.R;

public class PlanActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan);

		TextView backTv = (TextView) findViewById(R.id.plan_back);
		backTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				PlanActivity.this.finish();
			}
		});
		WebView planWebView = (WebView) findViewById(R.id.plan_webview);
		planWebView.loadUrl("file:///android_asset/plan.html");
	}
}
