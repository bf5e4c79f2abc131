/*
 * A LinearLayout base whose activity-style lifecycle hooks do nothing here, so subclasses override
 * only what they need. The Intent-taking constructor ignores its intent, and onKeyDown defers to
 * LinearLayout.
 */
package cn.norvovik.pccn.view;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class BaseView extends LinearLayout
{

	public BaseView(Context context)
	{
		super(context);
	}

	public BaseView(Context context, Intent intent)
	{
		super(context);
	}

	public void onStart() {

	}

	public void onResume() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onStop() {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void onDestroy() {

	}

}
