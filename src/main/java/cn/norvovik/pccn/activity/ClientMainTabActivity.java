package cn.norvovik.pccn.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

import cn.norvovik.pccn.R;

/**
 * 主界面的标签页容器, 各标签页是独立的 Activity
 */
public class ClientMainTabActivity extends TabActivity {

	public static ClientMainTabActivity instance;
	private TabHost tabHost;

	public static ClientMainTabActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.client_main_tab);
		tabHost = getTabHost();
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
		if (instance == this) {
			instance = null;
		}
	}
}
