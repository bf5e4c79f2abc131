/*
 * Shows a screen with a start button and a back button. Start opens RegisterInfoActivity with the
 * "isApply" extra set to true and waits for its result under PersonalActivity3.requestCodeRefresh.
 * An OK result with that code is passed up to this screen's own caller, and then this screen
 * closes. onCreate wires both buttons to onClick.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.StatusBarHelper;

public class RegisterInfoTempActivity extends BaseActivity  implements View.OnClickListener{

	private Button startButton;
	private Button backButton;
	private Intent registerIntent;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK reply to the request started in onClick is forwarded. The same data Intent is
		// handed to setResult, so the caller receives whatever RegisterInfoActivity returned.
		if(requestCode == PersonalActivity3.requestCodeRefresh && resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK,data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_info_start_btn:
			registerIntent = new Intent(this, RegisterInfoActivity.class);
			registerIntent.putExtra("isApply", true);
			// Uses the shared request code, so onActivityResult can recognise this reply.
			startActivityForResult(registerIntent, PersonalActivity3.requestCodeRefresh);
			
			break;
		case R.id.bt_temp_back:
			finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerinfo_temp);
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();
		backButton = (Button) findViewById(R.id.bt_temp_back);
		startButton = (Button) findViewById(R.id.register_info_start_btn);
		startButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	

	
	
	
}
