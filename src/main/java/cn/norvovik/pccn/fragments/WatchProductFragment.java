/*
 * Lets the user pick a second-level category under a first-level one on two linked wheels, and
 * sends the choice to a server. onCreateView registers the fragment as change listener on both
 * wheels. It then calls initData to build the sorted first-level list and a map from each
 * first-level id to its children, and fills the second wheel for the first wheel's row. Turning
 * the first wheel swaps the second wheel's list. uploadIfModify reads the chosen id and starts
 * SetPushTask, which shows a progress dialog, posts the seller type and category id, and passes a
 * "true" reply to the registered listener or shows any other reply as a toast.
 */
package cn.norvovik.pccn.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.RegisterInfoActivity;
import cn.norvovik.pccn.adapter.CategoryWheelAdapter;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.CategoryNew;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WatchProductFragment extends Fragment implements
		OnWheelChangedListener {
	private static final String TAG = "WatchProductFragment";
	/**
	 * Told when the server replies "true"; when null, a successful upload gives no callback.
	 */
	private ModifyWatchProductListener mModifyWatchProductListener;
	/**
	 * Read from the host activity in onPreExecute, so the fragment must be hosted by
	 * RegisterInfoActivity or the cast there fails.
	 */
	private String sellerTypeId;
	/**
	 * Set whenever the second wheel moves and again in uploadIfModify just before the task sends
	 * it.
	 */
	private String selectCatId;

	private LinearLayout llContainer;
	private WheelView wheelView1;
	private WheelView wheelView2;
	private CategoryWheelAdapter adapter2;

	/**
	 * Flat list of every category; initData groups it by parentId into map.
	 */
	private List<Category> allData;
	private List<Category> firstLevel;
	private List<Category> allSecondLevel;
	/**
	 * The list shown on the second wheel; updateWheel2 replaces it with a map entry rather than
	 * copying it.
	 */
	private List<Category> secondLevel;

	private HashMap<String, List<Category>> map;

	public ProgressDialog loadDialog;
	private Thread uploadThread;

	private SetPushTask doTask;
	private boolean isLoading;

	/**
	 * Throws when the second wheel's list is empty, as List.get does for any index there.
	 */
	public Category getCurrentCategory() {
		return secondLevel.get(wheelView2.getCurrentItem());
	}

	public interface ModifyWatchProductListener {
		public void isWatchProductDone(String obj);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_watch_product,
				container, false);
		llContainer = (LinearLayout) fragmentView
				.findViewById(R.id.fragment_watch_product_container);
		wheelView1 = (WheelView) fragmentView
				.findViewById(R.id.fragment_watch_product_1);
		wheelView2 = (WheelView) fragmentView
				.findViewById(R.id.fragment_watch_product_2);
		wheelView1.setDrawShadows(false);
		wheelView1.setVisibleItems(7);
		wheelView2.setDrawShadows(false);
		wheelView2.setVisibleItems(7);

		wheelView1.addChangingListener(this);
		wheelView2.addChangingListener(this);

		// Must run before the adapters are set, since both the first adapter and updateWheel2 read
		// firstLevel and map.
		initData();

		CategoryWheelAdapter adapter1 = new CategoryWheelAdapter(getActivity(),
				firstLevel);
		wheelView1.setViewAdapter(adapter1);
		// firstLevel needs at least one entry here, because updateWheel2 reads the first wheel's
		// current row from it.
		updateWheel2();
		return fragmentView;
	}

	private void initData() {

		if (allData == null) {
			this.allData = new ArrayList<Category>(0);
		}
		// Each list is created only once and emptied before it is filled again.
		if (firstLevel == null)
			this.firstLevel = new ArrayList<Category>(0);
		if (this.secondLevel == null)
			this.secondLevel = new ArrayList<Category>(0);
		if (this.allSecondLevel == null)
			this.allSecondLevel = new ArrayList<Category>();
		// When no CategoryNew is available the lists keep whatever they held before, which on a
		// first call is nothing.
		CategoryNew categoryNew = LogicControl.getCategoryNew();
		if (categoryNew != null) {
			this.allData.clear();
			this.allSecondLevel.clear();
			this.firstLevel.clear();
			this.allData
					.addAll(JsonUtil.convertCategoryAll(categoryNew
							.getContent()));
			this.allSecondLevel.addAll(JsonUtil
					.convertAllSecondLevelCategory(categoryNew.getContent()));
			this.firstLevel
					.addAll(JsonUtil
							.convertFirstLevelCategory(categoryNew.getContent()));
			// Sorts ascending by listOrder read as a number, so "3" comes before "10" (3 - 10 =
			// -7), unlike string order; a non-numeric listOrder makes parseInt throw.
			Collections.sort(firstLevel, new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					return (Integer.parseInt(lhs.listOrder) - Integer
							.parseInt(rhs.listOrder));
				}
			});
		}

		// group the categories under their first-level parent id
		map = this.map == null ? new HashMap<String, List<Category>>(0)
				: map;
		// Each first-level id scans all of allData, so a parent with no matching children maps to
		// an empty list and leaves the second wheel empty.
		for (int i = 0; i < this.firstLevel.size(); i++) {
			Category category = firstLevel.get(i);
			String cid = category.catId;
			List<Category> lst = new ArrayList<Category>(0);
			for (int j = 0; j < this.allData.size(); j++) {
				Category c = allData.get(j);
				if (c.parentId.equals(cid))
					lst.add(c);
			}
			map.put(cid, lst);
		}

	}

	/**
	 * Builds a new adapter for the children of the first wheel's current row and resets the second
	 * wheel to row 0, so its index never points past the shorter new list.
	 */
	private void updateWheel2() {

		int currentIndexforWheel1 = wheelView1.getCurrentItem();
		Log.i("oooo", "currentIndexforWheel1=" + currentIndexforWheel1);
		String curCatId = firstLevel.get(currentIndexforWheel1).catId;
		this.secondLevel = map.get(curCatId);
		adapter2 = new CategoryWheelAdapter(getActivity(), secondLevel);
		wheelView2.setViewAdapter(adapter2);
		wheelView2.setCurrentItem(0);

	}

	private TextView createCenterTextView(int height) {
		int padding = DensityUtil.dip2px(getActivity(), 10.0f);
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height));
		tv.setGravity(Gravity.CENTER);
		tv.setText("产品");
		tv.setPadding(padding, 0, padding, 0);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setBackgroundColor(Color.parseColor("#838182"));
		return tv;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A first-wheel change rebuilds the second wheel; a second-wheel change only records the
		// selected category id.
		if (wheel == wheelView1) {
			updateWheel2();
		} else if (wheel == wheelView2) {
			int currentIndexforWheel2 = wheel.getCurrentItem();
			selectCatId = this.secondLevel.get(currentIndexforWheel2)
					.catId;
			Log.i(TAG, "current item = " + selectCatId);
		}
	}

	/**
	 * Does nothing when the second wheel has no categories, so no request is sent without a
	 * category id.
	 */
	public void uploadIfModify() {
		if (this.secondLevel.isEmpty())
			return;
		selectCatId = this.secondLevel.get(wheelView2.getCurrentItem())
				.catId;
		// Only one upload at a time. isLoading is set here before the task starts and cleared on
		// success, failure or dialog cancel.
		if (!isLoading) {
			isLoading = true;
			doTask = new SetPushTask();
			doTask.execute();
		}
	}

	/**
	 * Created lazily by onPreExecute. Cancelling the dialog cancels the task with interruption and
	 * clears isLoading so a later upload can start.
	 */
	public void createLoadDialog() {
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage(getString(R.string.committing));
		loadDialog.setIndeterminate(true);
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (doTask != null) {
					Log.i(TAG, "doTask is not null  and is running ");
					doTask.cancel(true);
					isLoading = false;
				}
			}
		});

	}

	private class SetPushTask extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sellerTypeId = ((RegisterInfoActivity) getActivity())
					.cType;
			if (loadDialog == null)
				createLoadDialog();
			loadDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			isLoading = true;
			uploadThread = Thread.currentThread();
			String url = "http://www.shop.example/app.php?act=userinfo&op=save";
			List<NameValuePair> ps = new ArrayList<NameValuePair>();
			ps.add(new BasicNameValuePair("c_type", sellerTypeId));
			ps.add(new BasicNameValuePair("catid", selectCatId));
			// Returns the server's reply as a string; onPostExecute treats only the exact text
			// "true" as success.
			return ApiCaller.commitPushSetting(url, ps);
		}

		@Override
		protected void onCancelled() {
			if (isCancelled()) {
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			// hide keeps the dialog for reuse by the next upload; onDestroy dismisses it.
			if (loadDialog != null)
				loadDialog.hide();
			if (result != null && result.equals("true")) {
				if (mModifyWatchProductListener != null)
					mModifyWatchProductListener.isWatchProductDone(result);
			} else {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	public void setModifyWatchProductListener(
			ModifyWatchProductListener modifyWatchProductListener) {
		mModifyWatchProductListener = modifyWatchProductListener;
	}

	/**
	 * Same lookup as getCurrentCategory: the category under the second wheel's current row.
	 */
	public Category getCurrentItem() {
		int index = wheelView2.getCurrentItem();
		return secondLevel.get(index);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed and dropped when the fragment is destroyed, so the next onPreExecute would
		// build a fresh one.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

}
