/*
 * Shows a logout confirmation dialog sized to the screen width minus 20 dp. On confirm it clears
 * cookies and the stored login fields, then runs LogoutTask, which logs out in the background and
 * afterwards opens LoginNewActivity and closes this dialog.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

public class DialogActivity extends BaseActivity {
	
	private Button confirmButton;
	/**
	 * Set after the first confirm tap so that later taps start no second logout.
	 */
	boolean logoutStarted = false;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		setContentView(R.layout.dialog2);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For a screen 1080 px wide at density 3 this gives 1080 - 60 = 1020 px.
		lp.width = (int) (displayMetrics.widthPixels - 20 * displayMetrics.density);
		getWindow().setAttributes(lp);
		
		confirmButton = (Button) findViewById(R.id.positiveButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (!logoutStarted) {
					
					Log.i("xxxx","点击确定按钮");
					PccnApp.getInstance().clearCookies();

					PccnApp.getInstance().loadAppPrefs();
					
					// Blanks the user fields and sets login to "false" before saving, so the
					// preferences read as logged out even before LogoutTask finishes.
					PccnApp.getInstance().appPrefs.userId = "";
					PccnApp.getInstance().appPrefs.username = "";
					PccnApp.getInstance().appPrefs.isPeer = 0;
					PccnApp.getInstance().appPrefs.login = "false";
					PccnApp.getInstance().saveAppPrefs();

					new LogoutTask().execute();
					logoutStarted = true;
				}
			}
		});
	}	

	/**
	 * Runs both logout calls off the UI thread; navigation to the login screen waits for
	 * onPostExecute.
	 */
	final class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			PccnApp.getInstance().logout();
			ApiCaller.logout();
			return null;
		}

		protected void onPostExecute(Void voids) {
			super.onPostExecute(voids);
			Log.i("xxxx","已退出登录，数据更新完毕！");
			Intent intent = new Intent(DialogActivity.this,
					LoginNewActivity.class);
			DialogActivity.this.startActivity(intent);

			DialogActivity.this.finish();
		}
	}
}
