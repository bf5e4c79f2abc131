/*
 * Activity that only runs BaseActivity's onCreate and sets up no layout or state of its own.
 */
package cn.norvovik.pccn.person.activity;

import android.os.Bundle;

import cn.norvovik.pccn.activity.BaseActivity;

public class PersonalEditionSearchActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
