/*
 * Lets the user pick brands for the category given by the intent extra "catId" and saves the
 * choice. LoadBrandsTask fetches the brands with ApiCaller.getCategories off the main thread while
 * a progress dialog shows, then appends them to the list the adapter shares. Which rows are
 * checked lives in checkedStates, keyed by list position; row taps and checkbox taps flip it, and
 * getView redraws each checkbox from it. The toolbar button joins the checked names and ids into
 * comma-separated strings, stores them on the PccnApp singleton and its storeInfo, saves, and
 * opens SellerTypeChoiceActivity.
 */
package cn.norvovik.pccn.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

public class BrandChoiceActivity extends BaseActivity {

	/**
	 * Both child screens are started with this code 1, so onActivityResult cannot tell a result
	 * from SellerTypeChoiceActivity apart from one from AddBrandActivity.
	 */
	int requestCode = 1;
	private ArrayList<Category> brands = new ArrayList<Category>();

	private String catId;
	private ListView brandListView;
	private ProgressDialog progressDialog;
	private LoadBrandsTask loadBrandsTask;
	BrandAdapter adapter;
	private Button backButton, nextButton;
	private LinearLayout addBrandLayout;
	PccnApp app = PccnApp.getInstance();

	/**
	 * Maps list position to checked; a position with no entry reads as false through get().
	 */
	SparseBooleanArray checkedStates = new SparseBooleanArray();
	private List<String> brandNames;

	/**
	 * Kept in step by the checkbox's checked-change listener in getView; remove() takes out only
	 * the first equal string, so duplicate names or ids leave one copy behind.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>(0);
	private ArrayList<String> selectedNames = new ArrayList<String>(0);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The requestCode parameter hides the field, so the field is named through this; any
		// RESULT_OK under code 1 closes this screen and passes RESULT_OK further back.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();

		}

	}

	/**
	 * 品牌选择列表
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_choice_new);
		// When the extra is absent, catId stays null and onCreate shows a toast instead of
		// loading, leaving the list empty.
		catId = getIntent().getStringExtra("catId");

		brandNames = new ArrayList<String>(0);

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		brandListView = (ListView) findViewById(R.id.homeproduct_choice_lv);
		nextButton = (Button) findViewById(R.id.toolbar_other_btn);
		// The layout's own next button is hidden; the toolbar button found above takes its role.
		findViewById(R.id.brand_choice_new_next_btn).setVisibility(View.GONE);

		brandListView.setOnItemClickListener(new ItemClickListener());

		addBrandLayout = (LinearLayout) findViewById(R.id.layout_add_brand);

		adapter = new BrandAdapter(this, brands);
		brandListView.setAdapter(adapter);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BrandChoiceActivity.this.finish();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StringBuilder brandNames = new StringBuilder();
				StringBuilder brandIds = new StringBuilder();
				Category b;
				// SparseBooleanArray keeps its keys in ascending order, so names come out in list
				// order. For example, positions 0 and 2 checked with names A and C give "A,C,".
				if (checkedStates.size() > 0) {
					for (int i = 0; i < checkedStates.size(); i++) {
						// 只收集已勾选的品牌
						if (!checkedStates.valueAt(i)) {
							continue;
						}
						b = adapter.getBrand(checkedStates.keyAt(i));
						brandNames.append(b.name);
						brandNames.append(",");

						brandIds.append(b.catId);
						brandIds.append(",");
					}

					// Cuts the trailing comma, so "A,C," becomes "A,C". With nothing checked, both
					// builders stay empty and empty strings are stored.
					if (brandNames.indexOf(",") != -1
							&& brandIds.indexOf(",") != -1) {
						brandNames = brandNames.replace(brandNames
								.lastIndexOf(","), brandNames.length(), "");
						brandIds = brandIds.replace(brandIds.lastIndexOf(","),
								brandIds.length(), "");
					}

				}
				System.out.println("所选品牌:" + brandNames.toString());
				System.out.println("所选品牌ID:" + brandIds.toString());
				app.selectedBrandNames = brandNames.toString();
				app.selectedBrandIds = brandIds.toString();
				// This local shadows the field but fetches the same singleton, so storeInfo
				// receives the values just set.
				PccnApp app = PccnApp.getInstance();
				app.storeInfo.brandNames = app.selectedBrandNames;
				app.storeInfo.brandIds = app.selectedBrandIds;
				app.saveStoreInfo();

				Intent intent = new Intent(BrandChoiceActivity.this,
						SellerTypeChoiceActivity.class);
				// A RESULT_OK from the next screen comes back under this code and finishes this
				// activity.
				startActivityForResult(intent, requestCode);
			}
		});

		addBrandLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(BrandChoiceActivity.this,
						AddBrandActivity.class);
				BrandChoiceActivity.this.startActivityForResult(intent, 1);
			}
		});

		if (catId != null) {
			loadBrandsTask = new LoadBrandsTask();
			loadBrandsTask.execute(catId);
		} else {
			Toast.makeText(this, "加载数据失败,请重新选择", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// cancel(true) also stops onPostExecute from running, so a late result is not written into
		// a destroyed screen.
		if (loadBrandsTask != null) {
			loadBrandsTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	final class BrandAdapter extends BaseAdapter {
		ArrayList<Category> brands;
		LayoutInflater inflater;

		/**
		 * Holds the activity's own list, not a copy, so brands added in onPostExecute appear after
		 * notifyDataSetChanged.
		 */
		BrandAdapter(Context context, ArrayList<Category> brands) {
			this.brands = brands;
			inflater = LayoutInflater.from(context);
		}

		public final Category getBrand(int position) {
			return brands.get(position);
		}

		@Override
		public final int getCount() {
			return brands.size();
		}

		@Override
		public final Object getItem(int position) {
			return getBrand(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View view,
				ViewGroup parent) {
			ViewHolder holder;

			// The checkbox is built in code only when a row is first inflated; recycled rows reach
			// it through the ViewHolder tag.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.brand_choice_item, null);

				// 在条目右侧用代码添加复选框
				LinearLayout body = (LinearLayout) view
						.findViewById(R.id.layout_item_main);

				CheckBox checkBox = new CheckBox(BrandChoiceActivity.this);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);

				layoutParams.setMargins(0, 0,
						DensityUtil2.dip2px(BrandChoiceActivity.this, 10.0F), 0);

				checkBox.setTextColor(getResources().getColor(
						R.color.text_grey_shape));

				checkBox.setTextSize(16);
				// Without this, a focusable child would keep the ListView's OnItemClickListener
				// from getting row taps.
				checkBox.setFocusable(false);
				checkBox.setFocusableInTouchMode(false);

				checkBox.setLayoutParams(layoutParams);

				body.addView(checkBox);

				holder.nameView = (TextView) view
						.findViewById(R.id.tv_brand_name);

				holder.checkBox = checkBox;

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();

			}

			final Category brand = getBrand(position);

			holder.nameView.setText(brand.name);
			// Redrawing from checkedStates makes a recycled row show the state of its new position
			// rather than its old one.
			boolean isChoosed = checkedStates.get(position);
			holder.checkBox.setChecked(isChoosed);

			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flips the stored state, then rebinds all rows so the checkbox matches
					// checkedStates.
					if (checkedStates.get(position)) {
						checkedStates.put(position, false);
					} else {
						checkedStates.put(position, true);
					}
					notifyDataSetChanged();
				}
			});
			// Adds or removes this row's brand id and name in the selection lists whenever the
			// box's checked state changes.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {
								selectedIds.add(brand.catId);
								selectedNames.add(brand.name);
							} else {
								selectedIds.remove(brand.catId);
								selectedNames.remove(brand.name);
							}

						}
					});

			return view;
		}

		public final class ViewHolder {
			TextView nameView;
			CheckBox checkBox;
		}
	}

	/**
	 * A row tap decides the new state from the checkbox on screen, not from checkedStates, then
	 * rebinds so both agree.
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			BrandAdapter.ViewHolder holder = (BrandAdapter.ViewHolder) view
					.getTag();
			if (holder.checkBox.isChecked()) {
				checkedStates.put(position, false);
			} else {
				checkedStates.put(position, true);
			}

			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 异步加载所有品牌
	 */
	private final class LoadBrandsTask extends
			AsyncTask<Object, Object, List<Category>> {

		@Override
		protected final List<Category> doInBackground(Object... arg) {
			// Runs on a worker thread and reads the catId field; the parameters passed to execute
			// are not used.
			return ApiCaller.getCategories(catId);
		}

		@Override
		protected final void onPostExecute(List<Category> result) {

			super.onPostExecute(result);
			// The dialog was created and shown in onPreExecute, so it is normally non-null here.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Log.i("yyyy", "111111");

			// A null or empty result adds nothing, and the list is still refreshed.
			if (result != null && result.size() != 0) {
				brands.addAll(result);
				// Sets every position to unchecked, so a key exists for each row after loading.
				for (int i = 0; i < brands.size(); i++) {
					checkedStates.put(i, false);
				}
				Log.i("yyyy", "size = " + brands.size());
			}

			adapter.notifyDataSetChanged();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(BrandChoiceActivity.this);
			progressDialog.setMessage("正在处理...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the user cannot dismiss it and must wait for the load to finish.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

}
