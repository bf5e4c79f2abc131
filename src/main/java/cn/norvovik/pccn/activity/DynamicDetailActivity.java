/*
 * Shows the dynamic_detail layout, on top of PccnActivity's base setup, which also notifies the
 * push agent when the screen is created.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;

import cn.norvovik.pccn.R;

public class DynamicDetailActivity extends PccnActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_detail);
	}
}
