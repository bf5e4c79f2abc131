package cn.norvovik.pccn.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class DynamicPagerActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	ViewPager viewPager;
	List<View> pageViews;
	LocalActivityManager activityManager;

	private TextView friendTab;
	private TextView quanzTab;
	private ImageView friendUnderline;
	private ImageView quanzUnderline;

	private String currentTab = "friend";
	private BadgeView badge;
	private View scanLayout;

	private View createPage(String tag) {
		Intent intent = new Intent(this, DynamicActivity.class);
		intent.putExtra("type", tag);
		return activityManager.startActivity(tag, intent).getDecorView();
	}

	public void checkMessage(View v) {
		if (badge != null) {
			badge.hide();
		}

		Intent intent = new Intent();
		intent.setAction("action_no_req_msg");
		this.sendOrderedBroadcast(intent, null);

		Intent messageIntent = new Intent(this,
				RequirementMessageActivity.class);
		startActivity(messageIntent);
	}

	public void new_requirement(View view) {
		Intent intent = new Intent(this, NewNeedActivity.class);
		startActivity(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("DynamicPagerActivity", "DynamicPagerActivity..........onActivityResult ");
		if(1 == requestCode && resultCode == RESULT_OK){
			Log.i("DynamicPagerActivity", activityManager.getCurrentActivity()+"");
			((DynamicActivity)activityManager.getActivity(currentTab)).removeSelectedItem();
		}
		
	}
	
	final class UnreadCountTask extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			return ApiCaller.getUnreadCount();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result > 0) {
				badge = new BadgeView(DynamicPagerActivity.this, scanLayout);
				badge.setTextSize(10);
				badge.setText(String.valueOf(result));
				badge.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dynamic_pager_friend_tv:
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.dynamic_pager_quanzi_tv:
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_pager);
		activityManager = new LocalActivityManager(this, false);
		activityManager.dispatchCreate(savedInstanceState);

		pageViews = new ArrayList<View>();
		pageViews.add(createPage("friend"));
		pageViews.add(createPage("quanzi"));

		friendTab = (TextView) findViewById(R.id.dynamic_pager_friend_tv);
		quanzTab = (TextView) findViewById(R.id.dynamic_pager_quanzi_tv);

		friendUnderline = (ImageView) findViewById(R.id.dynamic_pager_friend_underline);
		quanzUnderline = (ImageView) findViewById(R.id.dynamic_pager_quanzi_underline);

		scanLayout = findViewById(R.id.client_page_scan_layout);

		viewPager = (ViewPager) findViewById(R.id.dynamic_pager_vp);
		viewPager.setAdapter(new TabPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		friendTab.setOnClickListener(this);
		quanzTab.setOnClickListener(this);

		new UnreadCountTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityManager.dispatchPause(isFinishing());
	}

	private final class TabPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageSelected(int idx) {
		if (idx == 0) {
			friendUnderline.setVisibility(View.VISIBLE);
			quanzUnderline.setVisibility(View.GONE);
			currentTab = "friend";
		} else {
			friendUnderline.setVisibility(View.GONE);
			quanzUnderline.setVisibility(View.VISIBLE);
			currentTab = "quanzi";
		}
	}
}
