/*
 * Builds the four main tabs, each hosting its own activity, and picks the home and "me" screens by
 * appPrefs.isPeer. It keeps a static reference to itself, returned by getInstance(). When the user
 * is logged in, the requirement tab's badge is filled from a background unread count. An
 * "action_no_req_msg" broadcast hides that badge; its receiver is registered in onCreate and
 * removed in onDestroy.
 */
package cn.norvovik.pccn.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.activity.PersonalEditionHomeActivity;

/**
 * 主界面的标签页容器, 各标签页是独立的 Activity. 同行版 (appPrefs.isPeer == 1) 的首页和"我的"
 * 与个人版不同.
 */
public class ClientMainTabActivity extends TabActivity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this activity, so an
	 * older instance's teardown cannot wipe a newer one.
	 */
	public static ClientMainTabActivity instance;
	private TabHost tabHost;
	private TextView needBadge;
	private NoReqMsgReceiver noReqMsgReceiver;

	public static ClientMainTabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.client_main_tab);
		tabHost = getTabHost();

		boolean peer = PccnApp.getInstance().appPrefs.isPeer == 1;
		// Tab order matters: home is added first, which makes it index 0 for setCurrentTab().
		addTab("home", "首页", peer ? ClientMainActivity2.class : PersonalEditionHomeActivity.class);
		// Only this tab's badge is kept; the badges returned for the other tabs are dropped.
		needBadge = addTab("need", "需求", RequirementMainActivity.class);
		addTab("dynamic", "动态", DynamicPagerActivity.class);
		addTab("me", "我的", peer ? PersonalActivity.class : PersonalActivity3.class);
		// 提交加盟申请后回到"我的"
		if (getIntent().getBooleanExtra("apply", false)) {
			tabHost.setCurrentTabByTag("me");
		}

		// 需求回复已查看
		noReqMsgReceiver = new NoReqMsgReceiver();
		registerReceiver(noReqMsgReceiver, new IntentFilter("action_no_req_msg"));
		if (PccnApp.getInstance().isLoggedIn()) {
			new UnreadTask().execute();
		}
	}

	/**
	 * 添加标签, 返回标签上的未读提示
	 */
	private TextView addTab(String tag, String title, Class<?> root) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
		((TextView) indicator.findViewById(R.id.main_tab_title)).setText(title);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(new Intent(this, root)));
		// The badge comes from the same inflated indicator view, so changing it changes the tab
		// itself.
		return (TextView) indicator.findViewById(R.id.main_tab_badge);
	}

	/**
	 * 回到首页标签
	 */
	public void setCurrentTab() {
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(noReqMsgReceiver);
		if (instance == this) {
			instance = null;
		}
	}

	private final class UnreadTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return ApiCaller.getUnreadCount();
		}

		@Override
		protected void onPostExecute(Integer count) {
			// A count of zero leaves the badge untouched.
			if (count > 0) {
				needBadge.setText(String.valueOf(count));
				needBadge.setVisibility(View.VISIBLE);
			}
		}
	}

	private final class NoReqMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			needBadge.setVisibility(View.GONE);
		}
	}
}
