/*
 * Collects a company and contact application through one form and posts it to the server. Area,
 * seller type, store search and brand are picked in child activities started for result; those
 * pickers leave their choices in the shared PccnApp singleton, and onActivityResult reads them
 * back. The product category is picked in a CategoryFragment laid over rl_fragment. Choosing a
 * category opens brand choice, and a confirmed brand result opens seller type choice. Submit
 * checks the fields in a fixed order and runs SubmitTask, which on success marks the user as a
 * peer and returns to ClientMainTabActivity.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.view.inputmethod.InputMethodManager;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.CategoryFragment;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;

import com.gc.materialdesign.views.CheckBox;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApplyActivity extends PccnBaseActivity implements View.OnClickListener,
		CategoryFragment.OnCategorySelectedListener {
	Button changeEditionButton;
	Button submitButton;
	private LinearLayout cityLayout;
	private LinearLayout personWorkLayout;
	private LinearLayout companyTypeLayout;

	private boolean categoryShown; // if CategoryFragment is shown
	private FragmentManager fragmentManager;
	/**
	 * Created or found by tag when the product row is clicked, and null until then.
	 */
	private CategoryFragment categoryFragment;

	private LinearLayout brandLayout;
	private LinearLayout productLayout;
	private ImageButton searchButton;

	private TextView cityText;
	private TextView brandText;
	private TextView productText;
	TextView workText;
	private TextView companyTypeText;
	private EditText companyNameInput;
	private EditText companyAddressInput;
	private EditText personNameInput;
	Intent intent;
	/**
	 * Each request code tells onActivityResult which picker returned; the area result is accepted
	 * on resultCode 1 rather than RESULT_OK.
	 */
	private int provinceRequestCode = 2;
	private final int brandRequestCode = 1;
	private final int searchRequestCode = 4;
	private final int sellerTypeRequestCode = 3;
	PccnApp app = PccnApp.getInstance();

	/**
	 * Ids posted by SubmitTask; they start empty, so a picker the user never opened posts an empty
	 * value.
	 */
	private String areaId = "";
	private String catId = "";
	String jobId = "";
	private String subCatIds = "";
	private String companyTypeId = "";
	private String city;
	private String companyType;

	private String companyName;
	private String companyAddress;
	private String personName;
	private String personIntroduce;

	/**
	 * Guards against a second SubmitTask while one is in flight; cleared in onPostExecute.
	 */
	private boolean submitting;
	private LoadingDialog loadingDialog;
	private static String TAG = ApplyActivity.class.getName();
	/**
	 * Job labels written into workText by the job dialog; the text of workText is what gets posted
	 * as p_introduce.
	 */
	private final String titleOwner = "公司负责人";
	private final String titleSalesManager = "销售经理";
	private final String titleStaff = "职员";
	String jobTitle = "";

	/**
	 * Result arrives under sellerTypeRequestCode; opened from the type row and also after every
	 * confirmed brand result.
	 */
	private void openSellerTypeChoice() {
		intent = new Intent(this, SellerTypeChoiceActivity.class);
		startActivityForResult(intent, sellerTypeRequestCode);
	}

	/**
	 * Does nothing when no view has focus; any exception is printed and swallowed, so a failure
	 * never reaches the caller.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();

			if (view != null) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * catId travels in the intent, so the brand list follows the chosen category; it must be set
	 * before this is called.
	 */
	private void openBrandChoice() {
		intent = new Intent(this, BrandChoiceActivity1.class);
		intent.putExtra("catId", catId);
		startActivityForResult(intent, brandRequestCode);
	}

	/**
	 * Hides Category Fragment.
	 */
	private void hideCategoryFragment() {
		// Both categoryFragment and fragmentManager are first set in the product-row click, so
		// this null check also keeps fragmentManager from being used while still null.
		if (categoryFragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The animations mirror the ones used to show the fragment, so it slides back out the
			// way it came in.
			transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			transaction.remove(categoryFragment).commit();
			categoryShown = false;
		}
	}

	@Override
	public final void onCategorySelected(Category category) {
		// update view, hide Category Fragment, and proceed to brand choice
		productText.setText(category.name);
		// Set before openBrandChoice, which reads catId into its intent.
		catId = category.catId;
		hideCategoryFragment();
		openBrandChoice();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Joins the three names from the app with spaces, e.g. province A, city B, district C
		// gives "A B C", then copies them into storeInfo and saves it.
		if (requestCode == provinceRequestCode && resultCode == 1) {
			Log.i(TAG, "area is choice");
			String area = app.provinceName + " " + app.cityName + " "
					+ app.districtName;
			cityText.setText(area);

			areaId = app.areaId;
			app.storeInfo.province = PccnApp.getInstance().provinceName;
			app.storeInfo.area = PccnApp.getInstance().districtName;
			app.storeInfo.city = PccnApp.getInstance().cityName;

			app.saveStoreInfo();
		} else if (requestCode == sellerTypeRequestCode && resultCode == RESULT_OK) {
			companyTypeText.setText(app.sellerType);
			companyTypeId = app.sellerTypeId;
		} else if (requestCode == searchRequestCode && resultCode == RESULT_OK && data != null) {
			// A found store fills the name, city text, areaId and address, but leaves
			// companyTypeId as it was.
			StoreParcelable store = data.getParcelableExtra("data");
			companyNameInput.setText(store.name);
			cityText.setText(store.addressDetail);
			areaId = store.areaId;
				companyAddressInput.setText(store.address);
		}
		// A separate if, not else-if; the brand text is the selected names plus the other-brand
		// text, and the seller type picker opens right after.
		if (requestCode == brandRequestCode && resultCode == RESULT_OK) {
			String brand = app.selectedBrandNames;
			brandText.setText(brand + " " + app.otherBrand);
			subCatIds = app.selectedBrandIds;
			openSellerTypeChoice();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_changeEdition:
			// While the category overlay is up, this button closes it instead of leaving.
			if (categoryShown) {
				hideCategoryFragment();
			} else {
				// Any running main tab instance is finished first, so the new one started with
				// NEW_TASK does not sit beside an old copy.
				if (ClientMainTabActivity.getInstance() != null) {
					ClientMainTabActivity.getInstance().finish();
				}
				intent = new Intent(this, ClientMainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}
			break;

		case R.id.layout_companyCity:
			intent = new Intent(this, ProvinceChoiceActivity.class);
			startActivityForResult(intent, provinceRequestCode);
			break;

		case R.id.layout_personWork:
			// The job dialog ignores outside touches; each checkbox sets title, id and text, then
			// dismisses, whatever the check value passed in.
			final AlertDialog jobDialog = new AlertDialog.Builder(this).create();
			jobDialog.setCanceledOnTouchOutside(false);
			jobDialog.show();

			Window win = jobDialog.getWindow();
			win.setContentView(R.layout.apply_work_choice);

			CheckBox cbOwner = (CheckBox) win.findViewById(R.id.cb_companyCharger);
			CheckBox cbSaleManager = (CheckBox) win.findViewById(R.id.cb_salesManager);
			CheckBox cbStaff = (CheckBox) win.findViewById(R.id.cb_saleman);

			cbOwner.setOncheckListener(new CheckBox.OnCheckListener() {
				@Override
				public final void onCheck(boolean check) {
					jobTitle = titleOwner;
					jobId = "5800";
					workText.setText(jobTitle);

					jobDialog.dismiss();
				}
			});
			cbSaleManager.setOncheckListener(new CheckBox.OnCheckListener() {
				@Override
				public final void onCheck(boolean check) {
					jobTitle = titleSalesManager;
					jobId = "5801";
					workText.setText(jobTitle);
					jobDialog.dismiss();
				}
			});
			cbStaff.setOncheckListener(new CheckBox.OnCheckListener() {
				@Override
				public final void onCheck(boolean check) {
					jobTitle = titleStaff;
					jobId = "5802";
					workText.setText(jobTitle);
					jobDialog.dismiss();
				}
			});
			break;
		case R.id.ib_search_company:
			intent = new Intent(this, SearchStoreActivity.class);
			startActivityForResult(intent, searchRequestCode);
			break;
		case R.id.layout_companyProduct:
			if (fragmentManager == null) {
				fragmentManager = getSupportFragmentManager();
			}
			// Reusing the fragment found under "fragmentCategory" and using replace means repeated
			// clicks do not stack copies in rl_fragment.
			CategoryFragment oldFragment = (CategoryFragment) fragmentManager.findFragmentByTag("fragmentCategory");
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			if (oldFragment == null) {
				categoryFragment = new CategoryFragment();
			} else {
				categoryFragment = oldFragment;
			}

			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			// Set on every show, so a reused fragment also reports its selection to this activity.
			categoryFragment.listener = this;
			transaction.replace(R.id.rl_fragment, categoryFragment, "fragmentCategory");
			categoryShown = true;
			transaction.commit();
			break;
		case R.id.layout_companyBrand:
			// Brand choice needs a category, checked through the product text rather than catId.
			if (TextUtils.isEmpty(productText.getText().toString().trim())) {
				Toast.makeText(this, "请先选择产品", Toast.LENGTH_SHORT).show();
			} else {
				openBrandChoice();
			}
			break;
		case R.id.layout_companyType:
			openSellerTypeChoice();
			break;
		case R.id.btn_submit:
			// Fields are copied into members here because SubmitTask reads them later on a
			// background thread.
			companyName = companyNameInput.getText().toString().trim();
			companyAddress = companyAddressInput.getText().toString().trim();
			personName = personNameInput.getText().toString().trim();
			personIntroduce = workText.getText().toString().trim();
			city = cityText.getText().toString().trim();
			companyType = companyTypeText.getText().toString().trim();

			boolean nextStep = true;

			// The checks run in order and stop at the first empty field, so only one message is
			// shown per tap.
			if (TextUtils.isEmpty(personName)) {
				ToastUtil.show(this, "请填写你的姓名");
				nextStep = false;
			} else if (TextUtils.isEmpty(companyName)) {
				ToastUtil.show(this, "请填写公司名称");
				nextStep = false;
			} else if (TextUtils.isEmpty(city)) {
				ToastUtil.show(this, "请选择城市");
				nextStep = false;
			} else if (TextUtils.isEmpty(companyAddress)) {
				ToastUtil.show(this, "请填写公司地址");
				nextStep = false;
			} else if (TextUtils.isEmpty(companyType)) {
				ToastUtil.show(this, "请选择公司类型");
				nextStep = false;
			} else if (TextUtils.isEmpty(productText.getText().toString().trim())) {
				ToastUtil.show(this, "请选择主营产品");
				nextStep = false;
			} else if (TextUtils.isEmpty(brandText.getText().toString().trim())) {
				ToastUtil.show(this, "请选择产品品牌");
				nextStep = false;
			}

			// A tap while a submission is running passes validation but starts nothing.
			if (nextStep && !submitting) {
				submitting = true;
				new SubmitTask().execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply);

		// Hooks every non-input view under the root so that touching outside an input hides the
		// keyboard.
		setupUI(findViewById(R.id.ll_main));

		changeEditionButton = (Button) findViewById(R.id.btn_changeEdition);
		submitButton = (Button) findViewById(R.id.btn_submit);
		cityLayout = (LinearLayout) findViewById(R.id.layout_companyCity);
		personWorkLayout = (LinearLayout) findViewById(R.id.layout_personWork);
		companyTypeLayout = (LinearLayout) findViewById(R.id.layout_companyType);
		brandLayout = (LinearLayout) findViewById(R.id.layout_companyBrand);
		productLayout = (LinearLayout) findViewById(R.id.layout_companyProduct);
		searchButton = (ImageButton) findViewById(R.id.ib_search_company);

		cityText = (TextView) findViewById(R.id.tv_companyCity);
		brandText = (TextView) findViewById(R.id.tv_companyBrand);
		productText = (TextView) findViewById(R.id.tv_companyProduct);
		workText = (TextView) findViewById(R.id.tv_personWork);

		companyNameInput = (EditText) findViewById(R.id.et_companyName);
		companyAddressInput = (EditText) findViewById(R.id.et_companyAddress);
		personNameInput = (EditText) findViewById(R.id.et_personName);
		companyTypeText = (TextView) findViewById(R.id.tv_companyType);

		changeEditionButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		personWorkLayout.setOnClickListener(this);
		companyTypeLayout.setOnClickListener(this);
		personWorkLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		productLayout.setOnClickListener(this);
		brandLayout.setOnClickListener(this);

		// A tip dialog appears on every creation; outside touches do not close it, and it closes
		// only through its OK button.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Window window = dialog.getWindow();
		LayoutInflater inflater = LayoutInflater.from(this);
		View continueView = inflater.inflate(R.layout.apply_tip_view, null);
		window.setContentView(continueView);

		// Zero padding together with the screen-sized width and height below makes the dialog fill
		// the whole display.
		window.getDecorView().setPadding(0, 0, 0, 0);

		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高

		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		p.width = dm.widthPixels; // 宽度
		p.height = dm.heightPixels; // 高度

		dialog.getWindow().setAttributes(p);

		Button btRight = (Button) continueView.findViewById(R.id.btn_apply_tip_ok);
		btRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the category overlay first; otherwise it asks before leaving, and returning
		// true stops the default handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (categoryShown) {
				hideCategoryFragment();
				return true;
			}
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Window window = dialog.getWindow();
			LayoutInflater inflater = LayoutInflater.from(this);
			View continueView = inflater.inflate(R.layout.give_up_apply, null);
			window.setContentView(continueView);
			Button btLeft = (Button) continueView.findViewById(R.id.btn_apply_exit);
			Button btRight = (Button) continueView.findViewById(R.id.btn_apply_cancel);
			btRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Only this exit button finishes the activity; the other button just closes the
			// dialog.
			btLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session calls are paired with the one in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	/**
	 * onPreExecute shows a loading dialog on the UI thread, doInBackground posts the form, and
	 * onPostExecute closes the dialog and handles the reply.
	 */
	private final class SubmitTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Set when submit is clicked and cleared in onPostExecute. While true, further submit
			// clicks do not start another task.
			submitting = true;

			// The name is posted under two keys, once as the person and once as the contact.
			List<NameValuePair> data = new ArrayList<NameValuePair>(0);
			data.add(new BasicNameValuePair("p_truename", personName));
			data.add(new BasicNameValuePair("c_lianxiren", personName));
			data.add(new BasicNameValuePair("p_introduce", personIntroduce));
			data.add(new BasicNameValuePair("uid", app.appPrefs.userId));
			data.add(new BasicNameValuePair("name", companyName));
			data.add(new BasicNameValuePair("aid", areaId));
			data.add(new BasicNameValuePair("c_type", companyTypeId));
			data.add(new BasicNameValuePair("c_address", companyAddress));
			data.add(new BasicNameValuePair("c_other_brand", app.otherBrand));
			data.add(new BasicNameValuePair("business", ""));

			data.add(new BasicNameValuePair("catid", catId));

			data.add(new BasicNameValuePair("sub_catids", subCatIds));

			data.add(new BasicNameValuePair("c_other_brand", app.otherBrand));
			data.add(new BasicNameValuePair("p_job_id", jobId));

			// ApiCaller.applyPeer's string reply is checked in onPostExecute.
			return ApiCaller.applyPeer(data);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// loadingDialog was created in onPreExecute, so it exists here; clearing it lets the
			// next submission build a fresh one.
			loadingDialog.dismiss();
			loadingDialog = null;

			submitting = false;

			// A reply starting with "true" counts as success; any other reply text is shown to the
			// user as is.
			if (result.startsWith("true")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ApplyActivity.this);
				builder.setMessage("提交成功,现在您可以添加您自己的店铺了");
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marking the user as a peer is saved, and storeInfo and otherBrand are
						// cleared so later forms start empty.
						app.appPrefs.isPeer = 1;
						app.saveAppPrefs();
						app.clearStoreInfo();
						app.otherBrand = "";
						Intent intent = new Intent(ApplyActivity.this, ClientMainTabActivity.class);
						startActivity(intent);
						finish();
					}
				});
				builder.show();
			} else {
				ToastUtil.show(ApplyActivity.this, result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(ApplyActivity.this);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setCancelable(false);
			loadingDialog.setTip("正在提交...");
			loadingDialog.show();
		}
	}

	/**
	 * Walks the view tree depth-first; EditTexts get no listener, so tapping an input does not
	 * hide the keyboard.
	 */
	@Override
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(ApplyActivity.this);
					// Returning false leaves the touch unconsumed, so buttons and rows still get
					// their normal clicks.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Every child is visited, so views at any depth, including those inside nested
			// layouts, get the listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}
}
