/*
 * Lets the user turn content pushes on or off, choose which content types to receive, and follow
 * category/brand pairs, keeping these choices in step with a server. onCreate reads the stored
 * push flag and starts LoadSettingTask, which ticks the type checkboxes and rebuilds the list of
 * followed pairs from the server reply. A pair is added in two steps: onCategorySelected keeps the
 * chosen category and opens the brand picker, then onBrandSelected records the pair in
 * followedItems and shows a row for it. The commit button turns followedItems and selectedTypeIds
 * into request values for SaveSettingTask, while CancelSettingTask and DeleteFollowTask send
 * removals. categoryShown and brandShown track which picker is on screen, so Back closes a picker
 * before it leaves the screen.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.BrandFragment;
import cn.norvovik.pccn.fragment.CategoryFragment;
import cn.norvovik.pccn.fragment.ChangeCityFragment;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and receives the results of both pickers, so each chosen
 * category or brand comes back through the callbacks below.
 */
@SuppressWarnings("deprecation")
public class PushSettingActivity extends PccnBaseActivity implements
		View.OnClickListener, BrandFragment.BrandSelectListener,
		CategoryFragment.OnCategorySelectedListener {
	private final String logTag = PushSettingActivity.class.getSimpleName()
			+ "\t";
	/**
	 * Shared application object that holds the stored push flag and the app-wide category state
	 * that onCategorySelected and onKeyDown write.
	 */
	private PccnApp app = PccnApp.getInstance();
	private LayoutInflater layoutInflater;
	private FragmentManager fragmentManager;
	private CategoryFragment categoryFragment;
	private BrandFragment brandFragment;

	private LinearLayout productLayout, tuiguangLayout, ershouLayout,
			itInfoLayout;
	private CheckBox productCheckBox, ershouCheckBox, tuiguangCheckBox,
			itInfoCheckBox;
	private FragmentTransaction fragmentTransaction;
	private Button backButton, commitButton;
	private ImageView addIcon;
	private LinearLayout followContent, pushContent, switchLayout;
	private TextView categoryText, brandText;
	/**
	 * pushEnabled mirrors the stored flag and decides what a tap on the switch does. After either
	 * toggle method runs, at most one of categoryShown and brandShown is true.
	 */
	private boolean pushEnabled, categoryShown, brandShown;
	private ProgressBarCircularIndeterminate progressBar;
	/**
	 * Comma-joined type ids built on commit and read in the background by SaveSettingTask as the
	 * d_type value.
	 */
	private StringBuilder selectedTypes;
	private ImageView switchIcon;
	/**
	 * Pairs chosen on this screen that have not been saved yet, each a map with the keys "catId"
	 * and "brandId"; cleared after a successful save.
	 */
	List<Map<String, String>> followedItems;
	/**
	 * JSON array of the pending pairs, rebuilt on every commit and sent as batch_product.
	 */
	private JSONArray batchProducts;
	/**
	 * Id of the last chosen category, compared on each selection to decide whether the shared
	 * contact items must be reset.
	 */
	private String selectedCategoryId;
	/**
	 * Set by onCategorySelected and read, then cleared, by onBrandSelected, so a brand pick needs
	 * a category pick before it.
	 */
	private Category selectedCategory;
	private Brand selectedBrand;
	/**
	 * Type ids of the checked boxes, taken from each checkbox's content description and the server
	 * reply; kept free of duplicates.
	 */
	List<String> selectedTypeIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_setting);
		pushEnabled = app.appPrefs.enablePush;
		progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_gcRefresh);
		commitButton = (Button) findViewById(R.id.btn_push_commit);
		addIcon = (ImageView) findViewById(R.id.iv_push_add);
		followContent = (LinearLayout) findViewById(R.id.layout_follow_content);
		productCheckBox = (CheckBox) findViewById(R.id.cb_push_setting_product);
		ershouCheckBox = (CheckBox) findViewById(R.id.cb_push_setting_ershou);
		tuiguangCheckBox = (CheckBox) findViewById(R.id.cb_push_setting_tuiguang);
		itInfoCheckBox = (CheckBox) findViewById(R.id.cb_push_setting_it_info);
		productLayout = (LinearLayout) findViewById(R.id.layout_push_setting_product);
		ershouLayout = (LinearLayout) findViewById(R.id.layout_push_setting_ershou);
		tuiguangLayout = (LinearLayout) findViewById(R.id.layout_push_setting_tuiguang);
		itInfoLayout = (LinearLayout) findViewById(R.id.layout_push_setting_it_Info);
		backButton = (Button) findViewById(R.id.btn_back);
		pushContent = (LinearLayout) findViewById(R.id.layout_push_content);
		switchLayout = (LinearLayout) findViewById(R.id.layout_push_switch);
		switchIcon = (ImageView) findViewById(R.id.iv_switch_open_notification);
		// Shows or hides the settings and the commit button to match the stored flag before
		// anything is loaded.
		if (pushEnabled) {
			switchIcon.setBackgroundResource(R.drawable.open_icon);
			pushContent.setVisibility(View.VISIBLE);
			commitButton.setVisibility(View.VISIBLE);
		} else {
			switchIcon.setBackgroundResource(R.drawable.close_icon);
			pushContent.setVisibility(View.GONE);
			commitButton.setVisibility(View.GONE);
		}
		fragmentManager = getSupportFragmentManager();
		layoutInflater = LayoutInflater.from(this);
		followedItems = new ArrayList<Map<String, String>>();
		selectedTypeIds = new ArrayList<String>();
		commitButton.setOnClickListener(this);
		pushContent.setOnClickListener(this);
		switchLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addIcon.setOnClickListener(this);
		productLayout.setOnClickListener(this);
		tuiguangLayout.setOnClickListener(this);
		ershouLayout.setOnClickListener(this);
		itInfoLayout.setOnClickListener(this);
		// The saved settings load only when a network is available; otherwise a toast is shown and
		// the screen stays empty.
		if (app.isNetworkConnected()) {
			new LoadSettingTask().execute();
		} else {
			ToastUtil.show(this, getResources().getString(R.string.netError));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back closes an open picker first and leaves the screen only when no picker is
			// showing.
			if (brandShown || categoryShown) {
				hideFragments();
			} else {
				finish();
			}
			break;
		case R.id.layout_push_switch:
			// Turning pushes off waits for the server to confirm in CancelSettingTask, while
			// turning them on only shows the settings; nothing is saved until commit.
			if (pushEnabled) {
				if (app.isNetworkConnected()) {
					new CancelSettingTask().execute();
				} else {
					ToastUtil
							.show(this, getResources().getString(R.string.netError));
				}
			} else {
				switchIcon.setBackgroundResource(R.drawable.open_icon);
				pushContent.setVisibility(View.VISIBLE);
				commitButton.setVisibility(View.VISIBLE);
				pushEnabled = true;
			}
			break;
		case R.id.btn_push_commit:
			try {
				// Renames the keys for the server. Example: followedItems [{catId:"3",
				// brandId:"7"}] becomes [{"catid":"3","brand_id":"7"}].
				batchProducts = new JSONArray();
				for (int i = 0; i < followedItems.size(); i++) {
					Map<String, String> map = followedItems.get(i);
					Log.e(logTag, "catId: " + map.get("catId") + "\tbrandId: "
							+ map.get("brandId"));
					JSONObject temp = new JSONObject();
					temp.put("catid", map.get("catId"));
					temp.put("brand_id", map.get("brandId"));
					batchProducts.put(temp);
				}
				Log.i(logTag, batchProducts.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Joins the ids and then drops the trailing comma. Example: ["a","b"] gives "a,b," and
			// then "a,b"; an empty list gives an empty string.
			selectedTypes = new StringBuilder();
			for (String item : selectedTypeIds) {
				selectedTypes.append(item);
				selectedTypes.append(",");
			}
			if (selectedTypes.toString().contains(",")) {
				selectedTypes.deleteCharAt(selectedTypes.lastIndexOf(","));
			}
			if (app.isNetworkConnected()) {
				new SaveSettingTask().execute();
			} else {
				ToastUtil.show(this, getResources().getString(R.string.netError));
			}

			break;
		case R.id.iv_push_add:
			toggleCategoryFragment();
			break;
		case R.id.layout_category:
			toggleCategoryFragment();
			break;
		case R.id.layout_brand:
			toggleBrandFragment();
			break;
		// Each type row flips its checkbox and keeps selectedTypeIds in step, using the checkbox's
		// content description as the type id. If the description is empty, only the box changes.
		case R.id.layout_push_setting_product: {
			if (productCheckBox.isChecked()) {
				productCheckBox.setChecked(false);
				String contentDescription = (String) productCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)) {
					selectedTypeIds.remove(contentDescription);
				}
			} else {
				productCheckBox.setChecked(true);
				String contentDescription = (String) productCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)
						&& !selectedTypeIds.contains(contentDescription)) {
					selectedTypeIds.add(contentDescription);
				}
			}
			break;
		}
		case R.id.layout_push_setting_tuiguang: {
			if (tuiguangCheckBox.isChecked()) {
				tuiguangCheckBox.setChecked(false);
				String contentDescription = (String) tuiguangCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)) {
					selectedTypeIds.remove(contentDescription);
				}
			} else {
				tuiguangCheckBox.setChecked(true);
				String contentDescription = (String) tuiguangCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)
						&& !selectedTypeIds.contains(contentDescription)) {
					selectedTypeIds.add(contentDescription);
				}
			}
			break;
		}
		case R.id.layout_push_setting_ershou: {
			if (ershouCheckBox.isChecked()) {
				ershouCheckBox.setChecked(false);
				String contentDescription = (String) ershouCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)) {
					selectedTypeIds.remove(contentDescription);
				}
			} else {
				ershouCheckBox.setChecked(true);
				String contentDescription = (String) ershouCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)
						&& !selectedTypeIds.contains(contentDescription)) {
					selectedTypeIds.add(contentDescription);
				}
			}
			break;
		}
		case R.id.layout_push_setting_it_Info: {
			if (itInfoCheckBox.isChecked()) {
				itInfoCheckBox.setChecked(false);
				String contentDescription = (String) itInfoCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)) {
					selectedTypeIds.remove(contentDescription);
				}
			} else {
				itInfoCheckBox.setChecked(true);
				String contentDescription = (String) itInfoCheckBox
						.getContentDescription();
				if (!TextUtils.isEmpty(contentDescription)
						&& !selectedTypeIds.contains(contentDescription)) {
					selectedTypeIds.add(contentDescription);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while a picker is showing, so the first press only closes the picker.
		if (keyCode == KeyEvent.KEYCODE_BACK && (categoryShown || brandShown)) {
			hideFragments();
			return true;
		} else {
			// Leaving the screen (Back) resets the app-wide category state that onCategorySelected sets.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				PccnApp.getInstance().contactItems = null;
				PccnApp.getInstance().selectedCategoryId = "";
				PccnApp.getInstance().categoryPosition = -1;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Hides every picker found by tag in a single transaction, clears both visibility flags and
	 * closes the soft keyboard.
	 */
	private void hideFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		CategoryFragment shownCategoryFragment = (CategoryFragment) fragmentManager
				.findFragmentByTag("fragmentCategory");
		if (shownCategoryFragment != null) {
			transaction.setCustomAnimations(
					R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.hide(shownCategoryFragment);
		}
		BrandFragment shownBrandFragment = (BrandFragment) fragmentManager
				.findFragmentByTag("fragmentBrand");
		if (shownBrandFragment != null) {
			transaction.setCustomAnimations(
					R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.hide(shownBrandFragment);
		}
		ChangeCityFragment areaFragment = (ChangeCityFragment) fragmentManager
				.findFragmentByTag("fragmentArea");
		if (areaFragment != null) {
			transaction.setCustomAnimations(
					R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.hide(areaFragment);
		}
		transaction.commit();
		brandShown = false;
		categoryShown = false;
		hideKeyboard(PushSettingActivity.this);
	}

	/**
	 * Reuses the category picker found by its tag and adds it to the container only when none
	 * exists. Any exception is printed and the flags may then be left unchanged.
	 */
	private void toggleCategoryFragment() {
		try {
			fragmentTransaction = fragmentManager.beginTransaction();
			categoryFragment = (CategoryFragment) fragmentManager
					.findFragmentByTag("fragmentCategory");
			if (categoryShown) {
				fragmentTransaction.setCustomAnimations(
						R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				if (categoryFragment != null) {
					fragmentTransaction.hide(categoryFragment);
				}
				categoryShown = false;
				brandShown = false;
			} else {
				if (categoryFragment == null) {
					categoryFragment = new CategoryFragment();
					fragmentTransaction.add(R.id.fragment_container,
							categoryFragment, "fragmentCategory");
				}
				// Hides the brand picker so that only one picker is visible at a time.
				if (brandFragment != null) {
					fragmentTransaction.hide(brandFragment);
				}
				fragmentTransaction.setCustomAnimations(
						R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
				// The listener is set on every show, so selections are delivered to
				// onCategorySelected.
				categoryFragment.listener = this;
				fragmentTransaction.show(categoryFragment);
				categoryShown = true;
				brandShown = false;
			}
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toggleBrandFragment() {
		fragmentTransaction = fragmentManager.beginTransaction();
		brandFragment = (BrandFragment) fragmentManager
				.findFragmentByTag("fragmentBrand");
		if (brandShown) {
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			if (brandFragment != null) {
				fragmentTransaction.hide(brandFragment);
			}
			brandShown = false;
			categoryShown = false;
		} else {
			// A new picker each time, so it loads the brands of the category just picked.
			brandFragment = new BrandFragment();
			if (categoryFragment != null && categoryShown) {
				fragmentTransaction.hide(categoryFragment);
			}
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_top,
					R.anim.slide_out_to_bottom);
			// replace swaps out the fragments in the container, so a later toggleCategoryFragment
			// may find no tagged category picker and add a new one.
			fragmentTransaction.replace(R.id.fragment_container, brandFragment,
					"fragmentBrand");
			// Brand choices come back through onBrandSelected.
			brandFragment.listener = this;
			brandShown = true;
			categoryShown = false;
		}
		fragmentTransaction.commit();
	}

	/**
	 * Hides the soft keyboard using the window token of the view that has focus; if no view has
	 * focus, nothing happens. Exceptions are printed, not thrown.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row of the followed pair being deleted, set by its delete button and removed once the server
	 * confirms.
	 */
	View deleteItemView;

	/**
	 * Sends the deletion of one followed category by id; on "true" it removes the row and reloads
	 * the settings, otherwise it shows the returned text as a toast.
	 */
	final class DeleteFollowTask extends AsyncTask<String, String, String> {
		String deleteId;

		public DeleteFollowTask(String id) {
			deleteId = id;
		}

		@Override
		protected final String doInBackground(String... params) {
			return ApiCaller.deletePushSetting(deleteId);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(logTag, "deleteResult : " + result);
			if (result.equals("true")) {
				followContent.removeView(deleteItemView);
				ToastUtil.show(PushSettingActivity.this, "删除成功");
				if (app.isNetworkConnected()) {
					new LoadSettingTask().execute();
				} else {
					ToastUtil.show(PushSettingActivity.this, getResources()
							.getString(R.string.netError));
				}
			} else {
				ToastUtil.show(PushSettingActivity.this, result);
			}
		}

	}

	/**
	 * Posts is_push=0. On "true" it stores the flag as off and hides the settings. On any other
	 * reply it stores the flag as on and shows the reply.
	 */
	private final class CancelSettingTask extends
			AsyncTask<String, String, String> {
		@Override
		protected final String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("is_push", "0"));
			return ApiCaller.submitOperation(
					"http://www.app-server.example/app.php?act=custom_made&op=save",
					list);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(logTag, result);
			if (result.equals("true")) {
				ToastUtil.show(PushSettingActivity.this, "取消定制成功");
				app.appPrefs.enablePush = false;
				app.saveAppPrefs();
				switchIcon.setBackgroundResource(R.drawable.close_icon);
				pushContent.setVisibility(View.GONE);
				commitButton.setVisibility(View.GONE);
				pushEnabled = false;
			} else {
				app.appPrefs.enablePush = true;
				app.saveAppPrefs();
				ToastUtil.show(PushSettingActivity.this, result);
			}
		}

	}

	/**
	 * Posts the joined type ids, is_push=1 and the pending pairs built by the commit click, so it
	 * must run after that click has filled selectedTypes.
	 */
	private final class SaveSettingTask extends
			AsyncTask<String, String, String> {

		@Override
		protected final String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("d_type", selectedTypes.toString()));
			list.add(new BasicNameValuePair("is_push", "1"));
			if (batchProducts != null) {
				list.add(new BasicNameValuePair("batch_product", batchProducts
						.toString()));
			}
			return ApiCaller.submitAction(
					"http://www.app-server.example/app.php?act=custom_made&op=save",
					list);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("true")) {
				app.appPrefs.enablePush = true;
				app.saveAppPrefs();
				ToastUtil.show(PushSettingActivity.this, "定制成功");
				// The pending pairs are cleared because the reload lists the saved pairs from the
				// server reply.
				followedItems.clear();
				new LoadSettingTask().execute();
			} else {
				// A failed save stores pushes as off and shows the server reply as a toast.
				app.appPrefs.enablePush = false;
				app.saveAppPrefs();
				ToastUtil.show(PushSettingActivity.this, result);
			}
		}

	}

	@Override
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(PushSettingActivity.this);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	@Override
	public final void onBrandSelected(Brand b) {
		selectedBrand = b;

		Map<String, String> map = new HashMap<String, String>();
		map.put("catId", selectedCategory.catId);
		map.put("brandId", selectedBrand.brandId);
		followedItems.add(map);

		View view = layoutInflater.inflate(R.layout.push_setting_followed_item,
				null);
		categoryText = (TextView) view
				.findViewById(R.id.tv_push_setting_category);
		brandText = (TextView) view.findViewById(R.id.tv_push_setting_brand);
		Button btn_push_delete = (Button) view.findViewById(R.id.btn_push_delete);
		btn_push_delete.setVisibility(View.INVISIBLE);
		brandText.setText(selectedBrand.brandName);
		categoryText.setText(selectedCategory.name);
		followContent.addView(view);
		selectedCategory = null;
		selectedBrand = null;
		if (brandShown || categoryShown) {
			hideFragments();
		}
	}

	@Override
	public final void onCategorySelected(Category currentCategory) {
		selectedCategory = currentCategory;
		if (brandShown || categoryShown) {
			hideFragments();
		}
		// The shared contact items are reset and the id is published app-wide only when the
		// category differs from the previous pick.
		if (!currentCategory.catId.equals(selectedCategoryId)) {
			PccnApp.getInstance().contactItems = null;
			selectedCategoryId = currentCategory.catId;
			PccnApp.getInstance().selectedCategoryId = selectedCategoryId;
		}
		toggleBrandFragment();
	}

	/**
	 * Fetches the saved settings with no request parameters, then merges the saved type ids into
	 * selectedTypeIds and rebuilds the followed-pair rows from the reply.
	 */
	private final class LoadSettingTask extends
			AsyncTask<String, String, String> {
		@Override
		protected final String doInBackground(String... params) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			return ApiCaller.postIfSuccess(
					"http://www.app-server.example/app.php?act=custom_made", nvps);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(logTag, "getPushSetting: " + result);
			progressBar.setVisibility(View.GONE);
			try {
				JSONObject jsonObject = new JSONObject(result)
						.optJSONObject("mycustom");
				// A reply without "mycustom" is treated as an empty object, so no boxes are ticked
				// and the list is left empty.
				if (jsonObject == null) {
					jsonObject = new JSONObject();
				}
				JSONArray arr_type = jsonObject.optJSONArray("arr_d_type");
				if (null != arr_type) {
					for (int i = 0; i < arr_type.length(); i++) {
						JSONObject object = (JSONObject) arr_type.get(i);
						String dType = object.optString("d_type");
						// Reloads must not add the same type twice
						if (!selectedTypeIds.contains(dType)) {
							selectedTypeIds.add(dType);
						}
					}
					// Ticks each box whose type id appears in the list. Boxes are only ever set to
					// checked here, never unchecked.
					for (String s : selectedTypeIds) {
						if (s.equals("5854")) {
							productCheckBox.setChecked(true);
						}
						if (s.equals("5856")) {
							ershouCheckBox.setChecked(true);
						}
						if (s.equals("5855")) {
							itInfoCheckBox.setChecked(true);
						}
						if (s.equals("5852")) {
							tuiguangCheckBox.setChecked(true);
						}
					}
				}
				JSONArray arr_product = jsonObject.optJSONArray("arr_product");
				if (arr_product == null) {
					arr_product = new JSONArray();
				}
				// Clears the rows before adding one row per saved product, so a reload replaces
				// the list instead of adding to it.
				followContent.removeAllViews();
				for (int i = 0; i < arr_product.length(); i++) {
					JSONObject product = (JSONObject) arr_product.get(i);
					String catName = product.optString("cat_name");
					String brandName = product.optString("brand_name");
					final String catId = product.optString("cid");
					final View view = layoutInflater.inflate(
							R.layout.push_setting_followed_item, null);
					categoryText = (TextView) view
							.findViewById(R.id.tv_push_setting_category);
					brandText = (TextView) view
							.findViewById(R.id.tv_push_setting_brand);
					final Button deleteButton = (Button) view
							.findViewById(R.id.btn_push_delete);
					// The delete button keeps the category id ("cid") as its content description,
					// which becomes the id that DeleteFollowTask sends.
					deleteButton.setContentDescription(catId);
					deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String target = deleteButton.getContentDescription()
									.toString();
							deleteItemView = view;
							// A delete is started only when DateUtils.isRapidRepeat() returns
							// false.
							if (!DateUtils.isRapidRepeat()) {
								new DeleteFollowTask(target).execute();
							}
						}
					});
					brandText.setText(brandName);
					categoryText.setText(catName);
					followContent.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// The spinner is shown only while pushes are on. When they are off it is made
			// invisible, which still takes up its layout space.
			if (pushEnabled) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}

	}
}
