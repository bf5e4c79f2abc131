/*
 * Shows a list of four hard-coded electronic product archive entries in a swipe-to-refresh list,
 * with grey spacing between rows. Pulling to refresh only ends the spinner, and the back button
 * closes the screen. The list and adapter are created once in onCreate and never changed
 * afterwards.
 */
package cn.norvovik.pccn.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ArchivesAdapter;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

public class ItArchivesActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
	private Button backButton;
	private Button otherButton;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;

	private List<ItArchives> archives;
	private ArchivesAdapter adapter;

	@Override
	public final void onRefresh() {
		Log.i("ItArchivesActivity2", "onRefresh..IS RUN.");
		// Hides the spinner; the list holds fixed entries, so it is not reloaded here.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; taps on the other toolbar button, which shares this
		// listener, fall through the switch and do nothing.
		switch (v.getId()) {
			case R.id.toolbar_back_btn:
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.itarchives2);

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		otherButton = (Button) findViewById(R.id.toolbar_other_btn);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.itarchives_swiperefreshlayout);
		listView = (ListView) findViewById(R.id.itarchives_listview);
		// Rows are separated by a light grey band 10 dp tall, converted to pixels for this device
		// by DensityUtil2.
		ColorDrawable dividerDrawable = new ColorDrawable(Color.parseColor("#F3F3F3"));
		listView.setDivider(dividerDrawable);
		listView.setDividerHeight(DensityUtil2.dip2px(this, 10));
		// These four colours cycle in the refresh spinner while it is showing.
		refreshLayout.setColorSchemeResources(R.color.holo_red_light, R.color.holo_purple_light, R.color.holo_orange_light, R.color.holo_blue_light);

		// The entries are built in code, and some carry very long brand, category or model text,
		// so the adapter's rows must handle text wider than the screen.
		archives = new ArrayList<ItArchives>();
		ItArchives archives1 = new ItArchives();
		archives1.brandName = "华为华为华为华为华为华为华为华为华为华为华为华为华为";
		archives1.categoryName = "手机";
		archives1.model = "mate7";
		archives.add(archives1);

		ItArchives archives2 = new ItArchives();
		archives2.brandName = "苹果";
		archives2.categoryName = "笔记本笔记本笔记本笔记本笔记本笔记本笔记本笔记本笔记本";
		archives2.model = "macbook Air";
		archives.add(archives2);

		ItArchives archives3 = new ItArchives();
		archives3.brandName = "三星";
		archives3.categoryName = "手机";
		archives3.model = "NOTE4";
		archives.add(archives3);

		ItArchives archives4 = new ItArchives();
		archives4.brandName = "DLIN";
		archives4.categoryName = "无线路由器";
		archives4.model = "8口无线路由器无线路由器无线路由器无线路由器无线路由器无线路由器";
		archives.add(archives4);

		adapter = new ArchivesAdapter(this, archives);
		listView.setAdapter(adapter);

		// The back button's text doubles as the screen title.
		backButton.setText("电子产品档案");
		backButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(this);

	}

}
