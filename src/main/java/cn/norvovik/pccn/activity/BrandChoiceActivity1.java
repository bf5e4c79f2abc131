/*
 * Shows the categories fetched for the "catId" intent extra as a selectable list and passes the
 * user's pick back to the caller. LoadBrandsTask fetches on a worker thread, refills the shared
 * brands list and resets checkedStates before notifying the adapter. The adapter draws each row's
 * check mark from checkedStates and writes to it on row clicks. The separate listener classes read
 * the package-visible fields directly, and NextClickListener turns checkedStates into the stored
 * result.
 */
package cn.norvovik.pccn.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.modle.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandChoiceActivity1 extends BaseActivity {
	private Button backButton;
	private Button nextButton;
	ListView brandListView;
	SwipeRefreshLayout refreshLayout;
	BrandChoiceAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is refilled in place with clear/addAll rather
	 * than reassigned.
	 */
	ArrayList<Category> brands = new ArrayList<>();
	PccnApp app = PccnApp.getInstance();
	/**
	 * Stays false unless the intent carries a "register" extra.
	 */
	private boolean isRegister;
	String catId;
	EditText brandEditText;
	TextView tipText;
	private LinearLayout addBrandLayout;
	/**
	 * Only results returning with this code (1) are passed on in onActivityResult.
	 */
	private int requestCode = 1;
	/**
	 * Keys are list positions, not category ids; a missing key counts as unchecked when a row is
	 * drawn.
	 */
	HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>(0); // 记录选择框的状态
	private ArrayList<String> selectedIds = new ArrayList<String>(0);
	private ArrayList<String> selectedNames = new ArrayList<String>(0);
	private List<String> brandNames;
	private ProgressDialog progressDialog;
	private LoadBrandsTask loadTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here releases the dialog window; cancelling the task stops onPostExecute from
		// running against a destroyed activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	// 加载品牌列表
	private final class LoadBrandsTask extends AsyncTask<Object, Object, List<Category>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new dialog is made for each load and cannot be cancelled by the user, so the
			// screen is blocked until onPostExecute hides it.
			progressDialog = new ProgressDialog(BrandChoiceActivity1.this);
			progressDialog.setMessage("正在加载...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected List<Category> doInBackground(Object... params) {
			// Reads the catId field when the task runs; the argument passed to execute is not
			// used.
			return ApiCaller.getCategories(catId);
		}

		@Override
		protected void onPostExecute(List<Category> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.hide();
			}
			// Stops the spinner whether the load came from a swipe or from onCreate.
			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}

			Log.i("yyyy", "111111");
			// A null or empty result keeps the previous list, so a failed refresh does not wipe
			// rows. For 3 results, positions 0, 1 and 2 are set to false, clearing any earlier
			// choice.
			if (result != null && result.size() != 0) {
				brands.clear();
				brands.addAll(result);
				for (int i = 0; i < brands.size(); i++) {
					checkedStates.put(i, false);
				}
				Log.i("yyyy", "size = " + brands.size());
			}
			// Called even on failure so the list redraws and the empty view can show.
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Each call creates a new task because an AsyncTask runs only once; the field keeps the latest
	 * one for onDestroy to cancel.
	 */
	final void loadBrands() {
		loadTask = new LoadBrandsTask();
		loadTask.execute(catId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When the following screen returns RESULT_OK, that result is passed up and this screen
		// closes too.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 加载布局

		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_choice_new);
		new StatusBarHelper(this).applyStatusBarTint();

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("register")) {
			isRegister = extras.getBoolean("register");
		}

		// May be null; then nothing is loaded and a toast is shown further down.
		catId = getIntent().getStringExtra("catId");
		brandNames = new ArrayList<>(0);

		// 找到基本的ui控件

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		brandEditText = (EditText) findViewById(R.id.et_brand);
		tipText = (TextView) findViewById(R.id.brand_choice_new_tip);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.homeproduct_choice_refreshlayout);
		brandListView = (ListView) findViewById(R.id.homeproduct_choice_lv);
		nextButton = (Button) findViewById(R.id.brand_choice_new_next_btn);
		findViewById(R.id.toolbar_other_btn).setVisibility(View.GONE);
		// Item clicks do nothing here; selection is handled by each row's own click listener in
		// the adapter.
		brandListView.setOnItemClickListener(new NoOpItemClickListener());
		addBrandLayout = (LinearLayout) findViewById(R.id.layout_add_brand);
		adapter = new BrandChoiceAdapter(this, brands);
		brandListView.setAdapter(adapter);

		// 设置listview
		ListView listView = brandListView;

		// Ten dp converted to pixels for the empty view's top and bottom padding.
		int padding = DensityUtil2.dpToPx(this, 10.0F);

		TextView emptyView = new TextView(this);
		emptyView.setTextSize(14);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setPadding(0, padding, 0, padding);
		emptyView.setTextColor(getResources().getColor(R.color.text_grey_shape));
		emptyView.setLines(1);
		emptyView.setText("没有数据，下拉刷新");
		emptyView.setEllipsize(TextUtils.TruncateAt.END);

		// The list shows this view when the adapter reports zero rows.
		listView.setEmptyView(emptyView);
		nextButton.setText("下一步");
		backButton.setText("选择品牌");

		// 返回按钮的监听
		backButton.setOnClickListener(new BackClickListener(this));

		tipText.setOnClickListener(new ToggleSearchClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		addBrandLayout.setOnClickListener(new ShowSearchClickListener(this));
		refreshLayout.setOnRefreshListener(new RefreshClickListener(this));

		if (catId != null) {
			loadBrands();
		} else {
			Toast.makeText(this, "加载数据失败,请重新选择", Toast.LENGTH_SHORT).show();
		}
	}

	private final class NoOpItemClickListener implements AdapterView.OnItemClickListener {
		private NoOpItemClickListener() {
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	final class BrandChoiceAdapter extends BaseAdapter {
		ArrayList<Category> items;
		LayoutInflater inflater;
		/**
		 * Set false in the constructor, so row clicks take the single-choice path.
		 */
		boolean multiChoice;

		BrandChoiceAdapter(Context context, ArrayList items) {
			this.items = items;
			this.inflater = LayoutInflater.from(context);
			this.multiChoice = false;
		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		@Override
		public final long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public final Object getItem(int position) {
			return getBrand(position);
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			BrandViewHolder viewHolder = null;
			// Only a freshly inflated row gets a checkbox added; a recycled row reuses the one
			// stored in its tag, so rows never gain a second checkbox.
			if (convertView == null) {
				viewHolder = new BrandViewHolder();
				convertView = inflater.inflate(R.layout.brand_choice_item, null);
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item_main);
				CheckBox checkBox = new CheckBox(BrandChoiceActivity1.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, DensityUtil2.dpToPx(BrandChoiceActivity1.this, 15.0F), 0);
				checkBox.setTextColor(getResources().getColor(R.color.text_grey_shape));
				checkBox.setButtonDrawable(R.drawable.circle_choice_brand_selected);
				checkBox.setTextSize(16);
				// Keeping the checkbox out of focus lets the row layout receive the touch.
				checkBox.setFocusable(false);
				checkBox.setFocusableInTouchMode(false);
				checkBox.setLayoutParams(params);
				viewHolder.itemLayout.addView(checkBox);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_brand_name);
				viewHolder.checkBox = checkBox;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BrandViewHolder) convertView.getTag();
			}

			final Category category = getBrand(position);

			viewHolder.nameView.setText(category.name);

			// A position with no entry shows as unchecked.
			boolean checked = (checkedStates.get(position) == null ? false : checkedStates.get(position));
			viewHolder.checkBox.setChecked(checked);
			// The checkbox ignores taps; its state changes only through the row listener below
			// updating checkedStates.
			viewHolder.checkBox.setClickable(false);

			// A new listener is set on every bind so it captures the position currently shown by
			// this row.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					// Multi-choice flips the entry; single-choice clears the map and marks only
					// this row, so at most one entry is true. Example: clicking row 2 after row 0
					// leaves {2: true}.
					if (multiChoice) {

						if (checkedStates.get(position)) {
							checkedStates.put(position, false);
						} else {
							checkedStates.put(position, true);
						}
					} else {
						checkedStates.clear();
						checkedStates.put(position, true);
					}

					// Redraws every visible row so each checkbox matches the map.
					notifyDataSetChanged();
				}
			});

			// Keeps selectedIds and selectedNames in step with the checkbox; remove drops only the
			// first equal string.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						selectedIds.add(category.catId);
						selectedNames.add(category.name);
					} else {
						selectedIds.remove(category.catId);
						selectedNames.remove(category.name);
					}
				}
			});

			return convertView;
		}

		/**
		 * Throws IndexOutOfBoundsException for a position outside the list.
		 */
		public final Category getBrand(int position) {
			return this.items.get(position);
		}

		/**
		 * Stored in each row's tag so a recycled row skips the findViewById calls.
		 */
		public final class BrandViewHolder {
			/** 存放view */
			TextView nameView;
			CheckBox checkBox;
			LinearLayout itemLayout;
		}
	}
}
