/*
 * Lets the user view and edit their profile, seeded from the cached store detail in the PccnApp
 * singleton. Text fields are edited in a shared overlay editor, gender with a spinner, and avatar
 * from the gallery or camera. City, identity/category, brands and mobile come back from child
 * activities in onActivityResult. Each change is written to a pending field that stays null until
 * set, and the visible confirm button serves as the unsaved-changes flag. SaveProfileTask uploads
 * only the non-null pending fields plus an optional avatar file, while CityListTask must finish
 * before the city picker can open.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;

import com.gc.materialdesign.views.ButtonFlat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles toolbar, row, avatar and editor-submit clicks, dispatching on the
 * clicked view's id.
 */
public class PersonalInfoActivity2 extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout containerLayout;
	private Button backButton;
	Button confirmButton;
	private CircleImageView avatarView;
	private RelativeLayout nickLayout;
	private RelativeLayout genderLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout signLayout;
	private RelativeLayout companyLayout;
	private RelativeLayout simplyNameLayout;
	private RelativeLayout addrLayout;
	private RelativeLayout productLayout;
	private RelativeLayout dutyLayout;

	private TextView nickText;
	private TextView cityText;
	private TextView signText;
	private TextView productText;
	private TextView companyText;
	private TextView simplyNameText;
	private TextView addrText;
	private TextView mobileText;
	private TextView dutyText;

	private LinearLayout modifyPswLayout;
	private UserDetail userProfile;
	private String uid;
	private Spinner genderSpinner;
	private ImageLoader imageLoader;
	private ArrayAdapter<String> genderAdapter;
	private EditText editText;
	private View editView;
	private ButtonFlat submitButton;
	/**
	 * Distinct from the codes 1 to 4 used for child screens, so onActivityResult can tell gallery
	 * and camera results apart.
	 */
	private final int galleryRequestCode = 10;
	private final int cameraRequestCode = 11;
	/**
	 * Rebuilt on every call to showExitDialog.
	 */
	private Dialog exitDialog;
	/**
	 * Created lazily by SaveProfileTask.onPreExecute through createLoadDialog, then reused for
	 * later saves.
	 */
	public ProgressDialog loadingDialog;

	public PersonalInfoActivity2() {
		// -1 means no spinner position has been recorded yet, so the spinner's first selection
		// callback is not counted as a user edit.
		this.genderIndex = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(cn.norvovik.pccn.R.layout.personal_info2);
		StatusBarHelper tintManager = new StatusBarHelper(this);
		tintManager.applyStatusBarTint();
		// Starts the province/city fetch at once so the city picker is likely ready by the time
		// the row is tapped.
		new CityListTask().execute();

		uid = PccnApp.getInstance().appPrefs.userId;
		userProfile = PccnApp.getInstance().storeDetail;
		// A bio of "0" means no business card, and any other value, including null, means one
		// exists. If there is no cached profile, hasBusinessCard keeps its default of false, which
		// locks the short-name and duty rows.
		if (userProfile != null) {
			if ("0".equals(userProfile.bio)) {
				hasBusinessCard = false;
			} else {
				hasBusinessCard = true;
			}
		}

		imageLoader = ImageLoader.getInstance(this);
		containerLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_container_rl);
		backButton = (Button) findViewById(cn.norvovik.pccn.R.id.toolbar_back_btn);
		confirmButton = (Button) findViewById(cn.norvovik.pccn.R.id.toolbar_other_btn);
		confirmButton.setText("确定");
		// The confirm button stays hidden until something is edited, and its
		// visibility is what marks unsaved changes for the back handling.
		confirmButton.setVisibility(View.INVISIBLE);

		avatarView = (CircleImageView) findViewById(cn.norvovik.pccn.R.id.personal_info_avatar_iv);
		nickLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_nick_rl);
		genderLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_gender_rl);
		cityLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_city_rl);
		signLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_sign_rl);
		companyLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_companyname_rl);
		simplyNameLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_simplyname_rl);
		addrLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_addr_rl);
		productLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.rl_product);
		dutyLayout = (RelativeLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_duty_rl);

		nickText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_nick_tv);
		genderSpinner = (Spinner) findViewById(cn.norvovik.pccn.R.id.personal_info_gender_spinner);
		cityText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_city_tv);
		signText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_sign_tv);
		productText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_product_tv);
		companyText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_companyname_tv);
		simplyNameText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_simplyname_tv);
		addrText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_addr_tv);

		modifyPswLayout = (LinearLayout) findViewById(cn.norvovik.pccn.R.id.personal_info_modifypsw_ll);
		mobileText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_mobile_tv);
		dutyText = (TextView) findViewById(cn.norvovik.pccn.R.id.personal_info_duty_tv);

		backButton.setText("个人中心");
		// Spinner positions 0, 1 and 2 line up with the gender codes "0", "1" and "2" used by the
		// listener below and by bindProfile.
		List<String> genderList = new ArrayList<String>();
		genderList.add("保密");
		genderList.add("男");
		genderList.add("女");
		genderAdapter = new ArrayAdapter<String>(this,
				cn.norvovik.pccn.R.layout.add_product_category_text, genderList);
		genderAdapter
				.setDropDownViewResource(cn.norvovik.pccn.R.layout.add_product_category_list_text);
		genderSpinner.setAdapter(genderAdapter);
		genderSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position maps straight to the code string, so a position outside 0
						// to 2 would leave the code null.
						String genderCode = null;
						switch (position) {
						case 0:
							genderCode = "0";
							break;
						case 1:
							genderCode = "1";
							break;
						case 2:
							genderCode = "2";
							break;

						}
						// Marks unsaved changes only if a previous position is known and differs
						// from the new one. After bindProfile selects, say, position 2 and sets
						// genderIndex to 2, the first callback reports 2 and leaves the confirm
						// button hidden. Once the callback has run, gender is non-null, so later
						// saves include it.
						if (genderIndex != -1 && genderIndex != position) {
							confirmButton.setVisibility(View.VISIBLE);
						}
						genderIndex = position;
						gender = genderCode;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// One editor overlay is inflated and added over the whole container, then hidden.
		// showEditor reveals it, and back or submit hide it, while editingField records which
		// field it is editing.
		this.editView = LayoutInflater.from(this).inflate(
				cn.norvovik.pccn.R.layout.personal_info_modify, null);
		this.editText = (EditText) editView
				.findViewById(cn.norvovik.pccn.R.id.personal_info_content_et);
		this.submitButton = (ButtonFlat) this.editView
				.findViewById(cn.norvovik.pccn.R.id.personal_info_submit_bf);
		submitButton.setOnClickListener(this);
		this.editView.setVisibility(View.GONE);
		this.containerLayout.addView(this.editView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nickLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		companyLayout.setOnClickListener(this);
		simplyNameLayout.setOnClickListener(this);
		addrLayout.setOnClickListener(this);
		productLayout.setOnClickListener(this);
		dutyLayout.setOnClickListener(this);
		modifyPswLayout.setOnClickListener(this);
		// Runs after the spinner listener is attached, so the selection it sets reaches
		// genderIndex and gender through that listener.
		bindProfile();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the avatar thumbnail's pixels and dismisses any open dialogs so they don't outlive
		// the window.
		if (this.avatarBitmap != null && !this.avatarBitmap.isRecycled()) {
			this.avatarBitmap.recycle();
			this.avatarBitmap = null;
		}
		if (this.avatarDialog != null) {
			this.avatarDialog.dismiss();
			this.avatarDialog = null;
		}
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
	}

	/**
	 * Copies the cached profile into the views. It sets only genderIndex, productInfo and mobile
	 * among the state fields, so the pending edit fields stay null and an unchanged field is never
	 * uploaded.
	 */
	private void bindProfile() {
		if (userProfile != null) {
			imageLoader.displayImage(userProfile.avatarUrl, avatarView);
			nickText.setText(userProfile.realName);
			String genderCode = userProfile.gender;
			if (genderCode != null) {
				if (genderCode.equals("0")) {
					genderSpinner.setSelection(0);
					genderIndex = 0;
				} else if (genderCode.equals("1")) {
					genderSpinner.setSelection(1);
					genderIndex = 1;
				} else if (genderCode.equals("2")) {
					genderSpinner.setSelection(2);
					genderIndex = 2;
				}
			}
			cityText.setText(userProfile.memberAddress);
			signText.setText(userProfile.signature);
			// With at least one store, the product line is built from the first store: each brand
			// name followed by a space, then the store name and seller type id. Brands A and B,
			// store S and id 3 give "A B  S 3".
			List<Store2> list = userProfile.items;
			if (list != null && list.size() > 0) {
				Store2 store = list.get(0);
				String storeName = store.name;
				String ctId = store.sellerTypeId;
				List<AuthBrand> brands = store.authBrands;
				StringBuilder sb = new StringBuilder();
				if (brands != null && brands.size() > 0) {
					for (AuthBrand brand : brands) {
						if (brand != null) {
							sb.append(brand.name).append(" ");
						}
					}
				}
				// Because this text is non-blank, the identity row refuses further edits.
				productInfo = sb.toString() + " " + storeName + " " + ctId;
				productText.setText(sb.toString() + " " + storeName + " "
						+ ctId);
			} else {
				// With no stores, the line falls back to the profile's own brands, category name
				// and type text.
				Collection<AuthBrand> brandList = userProfile.brands;
				StringBuilder sb = new StringBuilder();
				if (brandList != null) {
					for (AuthBrand brand : brandList) {
						if (brand != null) {
							sb.append(brand.name).append(" ");
						}
					}
				}
				productInfo = sb.toString() + " " + userProfile.categoryName
						+ " " + userProfile.typeText;
				productText.setText(sb.toString() + " "
						+ userProfile.categoryName + " "
						+ userProfile.typeText);
			}
			companyText.setText(userProfile.companyName);
			addrText.setText(userProfile.address);
			mobile = userProfile.mobile;
			mobileText.setText(mobile);
			dutyText.setText(userProfile.jobName);
		}
	}

	/**
	 * needsResult becomes true once any save response arrives, and later exits then return
	 * RESULT_OK. saving blocks a second upload while one is in flight.
	 */
	private boolean needsResult;
	private boolean saving;

	private void saveProfile() {
		// Set here on the UI thread before the task starts, so a quick second tap already sees it.
		saving = true;
		saveTask = new SaveProfileTask();
		saveTask.execute();
	}

	@Override
	public void createLoadDialog() {
		// An indeterminate spinner with the committing message, shown for the duration of an
		// upload.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(cn.norvovik.pccn.R.string.committing));
		loadingDialog.setIndeterminate(true);
	}

	/**
	 * Collects the pending edits as name/value pairs and uploads them with the optional avatar
	 * file. The raw response string goes to onPostExecute, which parses it as JSON.
	 */
	private final class SaveProfileTask extends
			AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... params) {
			PersonalInfoActivity2.this.saving = true;
			// Each entry is a two-element name/value pair, and only non-null fields are added. The
			// uid is sent twice, once as "uid" and once as "profile[uid]".
			List<String[]> list = new ArrayList<String[]>();
			if (uid != null) {
				list.add(new String[] { "uid", uid });
				Log.i("PersonalInfoActivity2", "uid  = " + uid);
			}
			if (uid != null) {
				list.add(new String[] { "profile[uid]", uid });
				Log.i("PersonalInfoActivity2", "uid  = " + uid);
			}
			if (realName != null) {
				list.add(new String[] { "profile[realname]",
						realName });
				Log.i("PersonalInfoActivity2", "userName  = " + realName);
			}
			if (gender != null) {
				list.add(new String[] { "profile[gender]",
						gender });
			}
			if (address != null) {
				list.add(new String[] { "profile[address]",
						address });
				Log.i("PersonalInfoActivity2", "addr  = " + address);
			}
			if (signature != null) {
				list.add(new String[] { "profile[signature]",
						signature });
				Log.i("PersonalInfoActivity2", "sign= " + signature);
			}
			// The user type and city are added only when they carry an id, because the id is what
			// gets sent.
			if (userType != null && userType.id != null) {
				list.add(new String[] { "profile[c_type]",
						userType.id });
				Log.i("PersonalInfoActivity2", "sellertype id = " + userType.id);
			}
			if (city != null && city.id != null) {
				list.add(new String[] { "profile[aid]", city.id });
				Log.i("PersonalInfoActivity2", "selectCity= " + city);
			}
			if (categoryId != null) {
				list.add(new String[] { "profile[catid]",
						categoryId });
				Log.i("PersonalInfoActivity2", "selectCategoryId  = " + categoryId);
			}
			if (brandIds != null) {
				list.add(new String[] { "profile[sub_catids]",
						brandIds });
				Log.i("PersonalInfoActivity2", "selectBrandIds  = " + brandIds);
			}
			if (companyName != null) {
				list.add(new String[] {
						"profile[company_name]", companyName });
				Log.i("PersonalInfoActivity2", "companyName  = " + companyName);
			}
			if (jobId != null) {
				list.add(new String[] { "profile[job_id]",
						jobId });
				Log.i("PersonalInfoActivity2", "duty  = " + jobId);
			}
			// The avatar file is attached only after the gallery or camera path has set
			// avatarPath, and null otherwise.
			return ApiCaller.editUserFace(
					list,
					avatarPath == null ? null : new File(
							avatarPath));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				// hide rather than dismiss, so the same dialog can be shown again by the next
				// save. onDestroy dismisses it.
				loadingDialog.hide();
			}
			PersonalInfoActivity2.this.saving = false;
			// A null result is treated as a failed request and gets the retry toast.
			if (result != null) {
				Log.i("bzy", result);
				needsResult = true;
				try {
					JSONObject json = new JSONObject(result);
					// On status "200", hiding the confirm button clears the unsaved flag so no
					// exit prompt appears. The code flags a category update if one was chosen,
					// then returns RESULT_OK and finishes. The error_msg toast that follows runs
					// for every parsed response.
					if (json.optString("status").equals("200")) {
						PersonalInfoActivity2.this.confirmButton
								.setVisibility(View.INVISIBLE);
						if (categoryId != null) {
							PccnApp.getInstance().categoryUpdated = true;
						}
						PersonalInfoActivity2.this.setResult(RESULT_OK);
						finish();
					}
					String msg = json.optString("error_msg");
					ToastUtil.show(PersonalInfoActivity2.this, msg);
				} catch (JSONException e) {
					// A body that is not valid JSON also gets the retry toast.
					e.printStackTrace();
					ToastUtil.show(PersonalInfoActivity2.this, "请求失败，重试一次");
				}
			} else {
				ToastUtil.show(PersonalInfoActivity2.this, "请求失败，重试一次");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog == null) {
				createLoadDialog();
			}
			loadingDialog.show();
		}
	}

	private SaveProfileTask saveTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 4 comes from ModifyMobileActivity. The new number is also written into the
		// cached profile held by PccnApp, so it outlives this screen.
		if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
			mobile = data.getStringExtra("newMobile");
			mobileText.setText(mobile);
			if (userProfile != null) {
				userProfile.mobile = mobile;
			}
		}
		// Request 1 comes from the city picker. The row shows "province city", and city.id is what
		// save sends.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("city")) {
					city = (City2) bundle.getParcelable("city");
					Log.i("PersonalInfoActivity2", "selectCity = " + city.name + " " + city.provinceName);
					cityText.setText(city.provinceName + " " + city.name);
				}
			}
		}
		// Request 2 comes from RegisterInfoActivity and may return a user type, a category as "id
		// name", or both. Splitting "12 Phones" on a space gives id 12 and name Phones, then the
		// brand chooser opens with request 3. A name containing a space splits into more than two
		// parts and is ignored.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("userType")) {
					userType = (UserType) bundle
							.getParcelable("userType");
					Log.i("PersonalInfoActivity2",
							"selectUserType = " + userType.name + " "
									+ userType.id);
				}
				if (bundle.containsKey("category")) {
					String productInfo = bundle
							.getString("category");
					if (productInfo != null) {
						String[] products = productInfo.split(" ");
						if (products != null && products.length == 2) {
							categoryId = products[0];
							categoryName = products[1];
							Intent intent = new Intent(this,
									BrandChoiceActivity1.class);
							intent.putExtra("catId", categoryId);
							startActivityForResult(intent, 3);
						}
					}
					Log.i("PersonalInfoActivity2", "selectCategory = " + categoryId + " "
							+ categoryName);
				}
			}
		}
		// Request 3 does not read the intent: the brand ids and names come from the PccnApp
		// singleton. The product row is rebuilt as category, brands and type name, skipping any
		// that are null.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			brandIds = PccnApp.getInstance().selectedBrandIds;
			brandNames = PccnApp.getInstance().selectedBrandNames;
			Log.i("PersonalInfoActivity2", "selectBrandIds = " + brandIds);
			Log.i("PersonalInfoActivity2", "selectBrandNames = " + brandNames);
			StringBuilder sb = new StringBuilder();
			if (categoryName != null) {
				sb.append(categoryName).append(" ");
			}
			if (brandNames != null) {
				sb.append(brandNames).append(" ");
			}
			if (userType != null) {
				if (userType.name != null) {
					sb.append(userType.name);
				}
			}
			productText.setText(sb.toString());
		}
		// The picked image is compressed so its longest side is at most 100dp in pixels, and that
		// compressed file is what gets uploaded. A thumbnail scaled to 60dp is shown. The final
		// block in this method shows the confirm button because data is non-null.
		if (data != null && requestCode == galleryRequestCode) {
			avatarPath = ImageUtils.compressToMaxSide(
					FileUtils.getPath(this, data.getData()),
					DensityUtil2.dpToPx(this, 100.0F));
			avatarBitmap = ImageUtils.loadBitmapScaled(this, avatarPath,
					DensityUtil2.dpToPx(this, 60.0F));
			avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatarView.setImageBitmap(avatarBitmap);
		}
		// The camera writes to the EXTRA_OUTPUT file recorded in cameraUri, and its result may
		// carry no data, so the confirm button is shown explicitly here.
		if (requestCode == cameraRequestCode) {
			if (cameraUri == null) {
				return;
			}
			String filePath = FileUtils.getPath(this, cameraUri);
			File f = new File(filePath);
			if (f.exists()) {
				Log.i("PersonalInfoActivity2", "f is exists");
				avatarPath = ImageUtils.compressToMaxSide(filePath,
						DensityUtil2.dpToPx(this, 100.0F));
				avatarBitmap = ImageUtils.loadBitmapScaled(this, avatarPath,
						DensityUtil2.dpToPx(this, 60.0F));
				avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				avatarView.setImageBitmap(avatarBitmap);
				confirmButton.setVisibility(View.VISIBLE);
			} else {
				Log.i("PersonalInfoActivity2", "f is not exists");
			}
		}
		// Any result that carries data marks unsaved changes, whatever its request or result code.
		if (data != null) {
			confirmButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.norvovik.pccn.R.id.toolbar_back_btn:
			// Back follows a fixed order. An open editor is closed first. Otherwise, unsaved
			// changes raise the save prompt, and with none the screen finishes, returning
			// RESULT_OK if a save response came earlier.
			if (editView.getVisibility() == View.VISIBLE) {
				editView.setVisibility(View.GONE);
			} else if (editView.getVisibility() == View.GONE
					&& confirmButton.getVisibility() == View.VISIBLE) {
				showExitDialog();
			} else {
				if (needsResult) {
					PersonalInfoActivity2.this.setResult(RESULT_OK);
				}
				finish();
			}
			break;
		case cn.norvovik.pccn.R.id.toolbar_other_btn:
			if (!saving) {
				saveProfile();
			}
			break;
		case cn.norvovik.pccn.R.id.personal_info_avatar_iv:
			// The chooser dialog is built once and reused. It is shown before its window's content
			// is replaced with the custom layout, whose buttons are then looked up on that window.
			if (avatarDialog == null) {
				avatarDialog = new AlertDialog.Builder(this).create();
				avatarDialog.setCanceledOnTouchOutside(false);
				avatarDialog.show();

				Window window = avatarDialog.getWindow();
				window.setContentView(cn.norvovik.pccn.R.layout.persion_icon_choice);

				Button camera = (Button) window
						.findViewById(cn.norvovik.pccn.R.id.person_head_camera);
				Button square = (Button) window
						.findViewById(cn.norvovik.pccn.R.id.person_head_choice);
				Button cancel = (Button) window
						.findViewById(cn.norvovik.pccn.R.id.person_head_cancel);
				camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// From Android M on, the camera permission is checked at runtime through
						// the base class. On older versions it is granted at install, so the
						// callback runs directly.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							checkPermission(new ArrayList<String>(){{add(permission_camara);}}, permissionCallback);
						} else {
							permissionCallback.onSuccess(new ArrayList<String>(){{add(permission_camara);}});
						}
					}
				});
				square.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opens the system image picker. The result arrives under
						// galleryRequestCode and is handled in onActivityResult.
						Intent intent = new Intent(Intent.ACTION_PICK);// 选择图片
						intent.setType("image/*");
						startActivityForResult(intent,
								PersonalInfoActivity2.this.galleryRequestCode);
						avatarDialog.dismiss();

					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						avatarDialog.dismiss();
					}
				});
			}
			avatarDialog.show();
			break;
		case cn.norvovik.pccn.R.id.personal_info_nick_rl:
			showEditor("nick");
			break;
		case cn.norvovik.pccn.R.id.personal_info_city_rl:
			// The picker opens only after CityListTask has stored a non-empty list. Before that, a
			// tap starts a fetch if none is running, or shows a wait toast if one is.
			if (cityLoaded) {
				Intent intent = new Intent(this, ChoiceCityActivity.class);
				intent.putExtra("from", true);
				startActivityForResult(intent, 1);
			} else {
				if (!cityLoading) {
					new CityListTask().execute();
					Log.i("PersonalInfoActivity2", "load data ");
				} else {
					ToastUtil.show(this, "请稍等,正在获取城市信息");
				}
			}
			break;
		case cn.norvovik.pccn.R.id.personal_info_sign_rl:
			showEditor("sign");
			break;
		case cn.norvovik.pccn.R.id.personal_info_companyname_rl:
			showEditor("companyName");
			break;
		case cn.norvovik.pccn.R.id.personal_info_simplyname_rl:
			// The short-name and duty rows are editable only when hasBusinessCard is true.
			// Otherwise a toast asks the user to create the card first.
			if (hasBusinessCard) {
				// 电子名片
				showEditor("companySimplyName");
			} else {
				ToastUtil.makeText(this, "请先创建电子名片!", Toast.LENGTH_SHORT).show();
			}
			break;
		case cn.norvovik.pccn.R.id.personal_info_addr_rl:
			showEditor("addr");
			break;
		case cn.norvovik.pccn.R.id.rl_product:
			// The identity row can be set only once. If productInfo is non-blank, the user is told
			// to contact support instead.
			if (productInfo != null && !"".equals(productInfo.trim())) {
				Toast.makeText(this, "您已经设置过身份，重新设置请联系客服！", Toast.LENGTH_LONG)
						.show();
			} else {
				Intent intent = new Intent(this, RegisterInfoActivity.class);
				intent.putExtra("from", true);
				startActivityForResult(intent, 2);
			}
			break;
		case cn.norvovik.pccn.R.id.personal_info_duty_rl:
			if (hasBusinessCard) {
				showEditor("duty");
			} else {
				ToastUtil.makeText(this, "请先创建电子名片!", Toast.LENGTH_SHORT).show();
			}
			break;
		case cn.norvovik.pccn.R.id.personal_info_modifypsw_ll: {
			Intent intent = new Intent(this, ModifyMobileActivity.class);
			intent.putExtra("bindMobile", mobile);
			startActivityForResult(intent, 4);
		}
			break;
		case cn.norvovik.pccn.R.id.personal_info_submit_bf: {
			hideSoftKeyboard(this);
			// The editor text goes to the pending field named by editingField and to that field's
			// row. For companySimplyName only the row label changes, with no pending field, so it
			// isn't uploaded. For duty the text itself is stored as jobId.
			String content = editText.getText().toString();
			if (editingField.equals("nick")) {
				realName = content;
				nickText.setText(content);
			} else if (editingField.equals("sign")) {
				signature = content;
				signText.setText(content);
			} else if (editingField.equals("companyName")) {
				companyName = content;
				companyText.setText(content);
			} else if (editingField.equals("companySimplyName")) {
				simplyNameText.setText(content);
			} else if (editingField.equals("addr")) {
				address = content;
				addrText.setText(content);
			} else if (editingField.equals("duty")) {
				jobId = content;
				dutyText.setText(jobId);
			}
			editView.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
		}
			break;
		}
	}

	/**
	 * Pre-fills the editor from the current row text. companySimplyName has no branch here, so the
	 * editor keeps whatever text it last held.
	 */
	private void showEditor(String field) {
		this.editingField = field;
		if (field.equals("nick")) {
			editText.setText(nickText.getText().toString());
		} else if (field.equals("sign")) {
			editText.setText(signText.getText().toString());
		} else if (field.equals("companyName")) {
			editText.setText(companyText.getText().toString());
		} else if (field.equals("addr")) {
			editText.setText(addrText.getText().toString());
		} else if (field.equals("duty")) {
			editText.setText(dutyText.getText().toString());
		}
		this.editView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the toolbar back button. An open editor is closed and the key consumed, unsaved
		// changes raise the save prompt, and otherwise super handles back after RESULT_OK is set
		// if a save response arrived.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editView.getVisibility() == View.VISIBLE) {
				editView.setVisibility(View.GONE);
				return true;
			} else if (confirmButton.getVisibility() == View.VISIBLE) {
				showExitDialog();
				return false;
			} else {
				if (needsResult) {
					PersonalInfoActivity2.this.setResult(RESULT_OK);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		// The dialog can't be cancelled, so the user must choose. Confirm starts a save, which
		// finishes the screen only on success. Cancel drops the edits and finishes.
		exitDialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否保存修改后的个人信息")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!PersonalInfoActivity2.this.saving) {
							saveProfile();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PersonalInfoActivity2.this.exitDialog.dismiss();
						PersonalInfoActivity2.this.finish();
					}
				}).setCancelable(false).create();
		exitDialog.show();
	}

	/**
	 * cityLoading is set in doInBackground and cleared in onPostExecute. cityLoaded turns true
	 * only on a non-empty result.
	 */
	private boolean cityLoaded, cityLoading;

	/**
	 * Fetches the province list. A null or empty result leaves cityLoaded false, so the next tap
	 * on the city row retries.
	 */
	private final class CityListTask extends AsyncTask<String, Void, List<Province>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<Province> doInBackground(String... params) {
			cityLoading = true;
			return ApiCaller.getCities();
		}

		@Override
		protected void onPostExecute(List<Province> result) {
			super.onPostExecute(result);
			cityLoading = false;
			if (result != null && result.size() > 0) {
				PccnApp.getInstance().groupList = result;
				cityLoaded = true;
			}
		}
	};

	/**
	 * Set just before the camera launches, and read back when its result returns.
	 */
	Uri cameraUri;// 相机拍照所得的原图存储路径
	AlertDialog avatarDialog;
	/**
	 * The pending edit fields below stay null until the user changes them, and SaveProfileTask
	 * sends only the non-null ones.
	 */
	private String avatarPath, productInfo, categoryId, categoryName,
			brandIds, brandNames;
	private String realName, address, signature, companyName, jobId,
			mobile;
	String gender;
	private City2 city;
	private UserType userType;
	private String editingField;
	private Bitmap avatarBitmap;
	private boolean hasBusinessCard;
    /**
     * The last spinner position seen, or -1 before any.
     */
    int genderIndex;

	/**
	 * When permission is granted, the photo target is a file in the external storage root named
	 * after the current milliseconds, with a .jpg extension. If storage is not mounted, a toast is
	 * shown and nothing is launched. The chooser dialog is dismissed only after the camera starts.
	 */
	PermissionCallback permissionCallback = new PermissionCallback() {
		@Override
		public void onSuccess(List<String> permission) {
			if(permission.contains(permission_camara)) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File rootFile;
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					rootFile = Environment.getExternalStorageDirectory();
					String path = rootFile.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
					rootFile = new File(path);
				} else {
					Toast.makeText(PersonalInfoActivity2.this,"未找到存储目录",Toast.LENGTH_SHORT).show();
					rootFile = null;
				}
				if (rootFile == null) {
					return;
				}
				cameraUri = Uri.fromFile(rootFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(cameraIntent,cameraRequestCode);
				avatarDialog.dismiss();
			}
		}

		@Override
		public void onDeny(List<String> deniedPermission) {
			// The message is shown only when the camera permission is among the denied ones.
			if(deniedPermission.contains(permission_camara)) {
                ToastUtil.show(PersonalInfoActivity2.this, "没有权限");
            }
		}


	};
}
