/*
 * Hosts three embedded activities as pages of a ViewPager: store info, store manager and store
 * images. Each is started through a LocalActivityManager with the same "sid", and its window's
 * decor view becomes the page. Tab buttons only move the pager. The page-change listener restyles
 * the tabs and records currentTabId, which onActivityResult uses to choose the embedded activity
 * that gets the result. The host's resume, pause and destroy are forwarded to the manager so the
 * embedded activities follow the host's lifecycle.
 */
package cn.norvovik.pccn.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity3 extends BaseActivity implements View.OnClickListener {

	LocalActivityManager activityManager;
	private List<View> pageViews;
	private ViewPager pager;
	Button baseInfoButton;
	Button storeImgButton;
	Button storeManagerButton;
	private Button intoStoreButton;
	private Button backButton;

	ImageView baseInfoDivider, storeImgDivider, storeManagerDivider;

	private String storeId;

	/**
	 * Holds the key of the page in view. It starts as "baseinfo" to match page 0 and changes only
	 * in onPageSelected. The same strings are the manager's activity ids, so
	 * getActivity(currentTabId) returns that page's activity.
	 */
	String currentTabId = "baseinfo";

	/**
	 * Always three pages. Each view is built once in onCreate and is only added to or removed from
	 * the container, so the embedded activities keep their state while the user swipes. The count
	 * must match the size of pageViews.
	 */
	private final class StorePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	/**
	 * id is also the LocalActivityManager key. The order of calls in onCreate sets the page index:
	 * baseinfo 0, storemanager 1, storeimg 2.
	 */
	private View createPage(String id) {
		Intent i = null;
		if ("storemanager".equals(id)) {
			i = new Intent(this, StoreManagerActivity.class);
		} else if ("storeimg".equals(id)) {
			i = new Intent(this, StoreImgActivity2.class);
		} else if ("baseinfo".equals(id)) {
			i = new Intent(this, StoreInfoActivity.class);
		}
		i.putExtra("sid", storeId);
		return activityManager.startActivity(id, i).getDecorView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("StoreActivity", "currentId=" + currentTabId);
		Log.i("StoreActivity", "requestCode=" + requestCode);
		Log.i("StoreActivity", "resultCode=" + resultCode);
		Log.i("StoreActivity", "data=" + data);
		if ("storemanager".equals(currentTabId)) {
			if (requestCode == 2 && resultCode == RESULT_OK) {
				// Code 2 on the manager tab reloads the store list and refreshes that activity's
				// adapter.
				StoreManagerActivity sma = (StoreManagerActivity) activityManager.getActivity(currentTabId);
				sma.loadStores();
				sma.adapter.notifyDataSetChanged();
			}
		} else if ("storeimg".equals(currentTabId)) {
			// 111: photo taken, 112: photo picked
			if ((requestCode == 111 || requestCode == 112) && resultCode == RESULT_OK) {
				// Code 112 takes the path from the URI in the returned intent. Code 111 ignores
				// the intent and uses the image activity's own imageUri instead. Both turn the URI
				// into a file path through FileUtils.getPath and then call processSelectedImage.
				StoreImgActivity2 imgActivity2 = (StoreImgActivity2) activityManager.getActivity(currentTabId);
				if (requestCode == 112) {
					Log.i(imgActivity2.tag, "loading image....." + PccnApp.getInstance().valueO);
					if (data != null) {
						if (data.getData() != null) {
							imgActivity2.imagePath = FileUtils.getPath(
									imgActivity2.getApplicationContext(), data.getData());
							imgActivity2.processSelectedImage();
						}

					}
				}
				if (requestCode == 111 && resultCode == RESULT_OK) {

					Log.d(imgActivity2.tag, "\u76f8\u7247uri : " + imgActivity2.imageUri);
					if (imgActivity2.imageUri != null) {
						imgActivity2.imagePath = FileUtils.getPath(imgActivity2, imgActivity2.imageUri);
						imgActivity2.processSelectedImage();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bt:
			finish();
			break;
		case R.id.my_store_base_info: {
			// Tab buttons only change the pager; onPageSelected does the styling. The indexes are
			// base info 0, store manager 1 and images 2.
			if (pager.getCurrentItem() != 0) {
				pager.setCurrentItem(0);
			}

		}
			break;
		// Opens the store detail screen without changing the page in view.
		case R.id.my_store_into_store: {
			Intent intent = new Intent();
			intent.setClass(this, StoreDetailActivity5.class);
			intent.putExtra("sid", storeId);

			startActivity(intent);
		}
			break;
		case R.id.my_store_store_manager: {
			if (pager.getCurrentItem() != 1) {
				pager.setCurrentItem(1);
			}
		}
			break;
		case R.id.my_store_store_img: {
			if (pager.getCurrentItem() != 2) {
				pager.setCurrentItem(2);
			}

		}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store3);
		StatusBarHelper sb = new StatusBarHelper(this);
		sb.applyStatusBarTint();
		// Passing false means single mode is off, so the manager may keep more than one embedded
		// activity resumed at once.
		activityManager = new LocalActivityManager(this, false);
		// This must run before createPage starts any embedded activity; it passes the saved state
		// on to the manager.
		activityManager.dispatchCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("sid")) {
			storeId = b.getString("sid");
		}
		// storeId has to be read before this point because createPage copies it into each page's
		// intent.
		pageViews = new ArrayList<View>();
		pageViews.add(createPage("baseinfo"));
		pageViews.add(createPage("storemanager"));
		pageViews.add(createPage("storeimg"));

		backButton = (Button) findViewById(R.id.back_bt);
		baseInfoDivider = (ImageView) findViewById(R.id.my_store_base_info_dv);
		storeImgDivider = (ImageView) findViewById(R.id.my_store_store_img_dv);
		storeManagerDivider = (ImageView) findViewById(R.id.my_store_store_manager_dv);
		baseInfoButton = (Button) findViewById(R.id.my_store_base_info);
		intoStoreButton = (Button) findViewById(R.id.my_store_into_store);
		storeManagerButton = (Button) findViewById(R.id.my_store_store_manager);
		storeImgButton = (Button) findViewById(R.id.my_store_store_img);
		pager = (ViewPager) findViewById(R.id.my_store_vp);
		pager.setAdapter(new StorePagerAdapter());
		// The page listener is attached after this call, so it does not apply page 0's tab styling
		// at startup.
		pager.setCurrentItem(0);

		backButton.setOnClickListener(this);
		storeImgButton.setOnClickListener(this);
		storeManagerButton.setOnClickListener(this);
		storeImgButton.setOnClickListener(this);
		intoStoreButton.setOnClickListener(this);
		baseInfoButton.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public final void onPageScrollStateChanged(int state) {
			}

			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public final void onPageSelected(int position) {

				// Each branch gives one tab its selected drawable and visible divider, gives the
				// other two their normal drawables and hidden dividers, and records the matching
				// key.
				if (position == 0) {
					baseInfoButton.setBackgroundResource(R.drawable.my_store_base_info_s);
					baseInfoDivider.setVisibility(View.VISIBLE);
					storeManagerButton.setBackgroundResource(R.drawable.my_store_store_manager_n);
					storeManagerDivider.setVisibility(View.INVISIBLE);
					storeImgButton.setBackgroundResource(R.drawable.my_store_img_n);
					storeImgDivider.setVisibility(View.INVISIBLE);
					currentTabId = "baseinfo";
				} else if (position == 1) {
					baseInfoButton.setBackgroundResource(R.drawable.my_store_base_info_n);
					baseInfoDivider.setVisibility(View.INVISIBLE);
					storeManagerButton.setBackgroundResource(R.drawable.my_store_store_manager_s);
					storeManagerDivider.setVisibility(View.VISIBLE);
					storeImgButton.setBackgroundResource(R.drawable.my_store_img_n);
					storeImgDivider.setVisibility(View.INVISIBLE);
					currentTabId = "storemanager";
				} else if (position == 2) {
					baseInfoButton.setBackgroundResource(R.drawable.my_store_base_info_n);
					baseInfoDivider.setVisibility(View.INVISIBLE);
					storeManagerButton.setBackgroundResource(R.drawable.my_store_store_manager_n);
					storeManagerDivider.setVisibility(View.INVISIBLE);
					storeImgButton.setBackgroundResource(R.drawable.my_store_img_s);
					storeImgDivider.setVisibility(View.VISIBLE);
					currentTabId = "storeimg";
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded activities are being paused because
		// the host is finishing.
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The manager is destroyed after the host's own onDestroy, and isFinishing again says
		// whether the host is finishing.
		activityManager.dispatchDestroy(isFinishing());
	}

}
