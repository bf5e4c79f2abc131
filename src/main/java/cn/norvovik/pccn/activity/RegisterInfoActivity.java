/*
 * Runs a registration wizard in one container, moving through an avatar step, a user-type step and
 * a product step, then finishing in one of three ways. A caller that passed "from" gets the
 * choices back as a result. The add-company flow posts the category straight to the server.
 * Otherwise it chains to brand choice and then city choice activities before posting the collected
 * user info. Fragments are added once and afterwards only shown or hidden, and currentFragment
 * records which step the next and back buttons act on. Both background tasks reuse the base
 * class's loadDialog.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.fragment.AvatarFragment;
import cn.norvovik.pccn.fragment.UserTypeFragment;
import cn.norvovik.pccn.fragment.WatchProductFragment;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfoActivity extends PccnBaseActivity implements View.OnClickListener, 
UserTypeFragment.UserTypeListener, AvatarFragment.AvatarListener, WatchProductFragment.WatchProductListener {

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	/**
	 * The step that next and back act on; showFragment sets it, and callers reassign it afterwards
	 * to the step's field.
	 */
	Fragment currentFragment;
	
	AvatarFragment addAvatarFragment;
	UserTypeFragment userTypeFragment;
	WatchProductFragment watchProductFragment;
	
	private List<UserType> userTypes;
	private UserType selectedUserType;
	private Category selectedCategory;
	private City2 selectedCity; 
	
	private SaveUserInfoTask saveUserInfoTask;
	private SubmitCategoryTask submitCategoryTask;
	
	/**
	 * Values gathered across the steps and the two activity results; SaveUserInfoTask sends only
	 * the ones that are non-null.
	 */
	private String catId;
	private String subCatIds;
	private String cityId;
	public String cType;
	private String companyAddr;
	private String companyName;
	private String companyDuty;
	
	private Button backButton;
	private Button nextButton;
	
	/**
	 * Set true when SaveUserInfoTask starts its background work and false in its onPostExecute.
	 */
	private boolean loading;
	/**
	 * These three flags depend only on whether the extra's key is present, so an extra "from"
	 * carrying false still sets fromCaller.
	 */
	boolean fromCaller;
	boolean isApply;
	boolean isAddCompany;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_info);
		
		StatusBarHelper statusBar = new StatusBarHelper(this);
	    statusBar.applyStatusBarTint();
	    
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			if(bundle.containsKey("from")) {
				fromCaller = true;
			}
			if(bundle.containsKey("isApply")) {
				isApply = true;
			}
			if(bundle.containsKey("isAddCompany")) {
				isAddCompany = true;
			}
		}
		
		// Loaded once here and handed to the UserTypeFragment when that step is first created.
		userTypes = LocalDao.getAllUserTypes();
		
		fragmentManager = getSupportFragmentManager();
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		nextButton = (Button) findViewById(R.id.register_info_next_btn);
		
		if(isApply) {
			backButton.setText("选择您的身份");
		} else {
			backButton.setText("完善个人信息");
		}
		
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		// A caller or an application skips the avatar step, so addAvatarFragment stays null in
		// those flows.
		if(fromCaller || isApply) {
			showFragment("usertype");
		} else {
			showFragment("addavatar");
		}
	}
	
	/**
	 * Each call opens and commits its own transaction. The usertype and watchproduct steps are
	 * found again by tag and shown if already added, while addavatar always adds a new
	 * AvatarFragment. The step being left is hidden here, so the steps stay stacked in the
	 * container.
	 */
	private void showFragment(String tag) {
		fragmentTransaction = fragmentManager.beginTransaction();
		currentFragment = fragmentManager.findFragmentByTag(tag);
		if(tag.equals("addavatar")) {
			currentFragment = new AvatarFragment();
			addAvatarFragment = (AvatarFragment) currentFragment;
			addAvatarFragment.avatarListener = this;
			fragmentTransaction.add(R.id.register_info_container, currentFragment, tag);
		} else if(tag.equals("usertype")) {
			if(currentFragment != null) {
				fragmentTransaction.show(currentFragment);
			} else {
				// In caller mode the back button is made visible and relabelled, and the user-type
				// step is made read-only.
				if(fromCaller) {
					backButton.setVisibility(View.VISIBLE);
					backButton.setText("选择您的身份");
				}
				currentFragment = new UserTypeFragment();
				userTypeFragment = (UserTypeFragment) currentFragment;
				userTypeFragment.listener = this;
				userTypeFragment.userTypes = userTypes;
				userTypeFragment.readOnly = fromCaller;
				fragmentTransaction.add(R.id.register_info_container, currentFragment, tag);
			}
			// Only the plain registration flow created the avatar step before this one, so only
			// that flow has it to hide.
			if(!fromCaller && !isApply) {
				fragmentTransaction.hide(addAvatarFragment);
			}
		} else if(tag.equals("watchproduct")) {
			if(currentFragment != null) {
				fragmentTransaction.show(currentFragment);
			} else {
				currentFragment = new WatchProductFragment();
				watchProductFragment = (WatchProductFragment) currentFragment;
				watchProductFragment.listener = this;
				fragmentTransaction.add(R.id.register_info_container, currentFragment, tag);
			}
			// The add-company flow reaches products straight from the avatar step, while the other
			// flows come from the user-type step.
			if(isAddCompany && addAvatarFragment != null) {
				fragmentTransaction.hide(addAvatarFragment);
			}
			if(userTypeFragment != null) {
				fragmentTransaction.hide(userTypeFragment);
			}
		}
		fragmentTransaction.commit();
	}

	/**
	 * The back key is always consumed and routed through handleBack, so it steps back through the
	 * wizard instead of closing the activity; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	/**
	 * Steps back one level by hiding the current fragment and showing the previous one, falling
	 * back to finish when there is no earlier step.
	 */
	private void handleBack() {
		fragmentTransaction = fragmentManager.beginTransaction();
		Log.i("RegisterInfoActivity", currentFragment + " IS VISIABLE...");
		if(currentFragment instanceof AvatarFragment) {
			// Leaving the add-company flow from its first step logs the user out. Prefs are loaded
			// before the reset so that fields not touched here survive saveAppPrefs; cityId
			// becomes "0" and login becomes "false".
			if(isAddCompany) {
				PccnApp.getInstance().clearCookies();
				PccnApp.getInstance().loadAppPrefs();
				PccnApp.getInstance().appPrefs.userId = "";
				PccnApp.getInstance().appPrefs.username = "";
				PccnApp.getInstance().appPrefs.cityId = "0";
				PccnApp.getInstance().appPrefs.login = "false";
				PccnApp.getInstance().saveAppPrefs();
			}
			finish();
		} else if(currentFragment instanceof UserTypeFragment) {
			if(addAvatarFragment != null) {
				fragmentTransaction.hide(currentFragment);
				fragmentTransaction.show(addAvatarFragment);
				currentFragment = addAvatarFragment;
				backButton.setText("完善个人信息");
			} else {
				finish();
			}
		} else if(currentFragment instanceof WatchProductFragment) {
			if(userTypeFragment != null) {
				fragmentTransaction.hide(currentFragment);
				fragmentTransaction.show(userTypeFragment);
				currentFragment = userTypeFragment;
				backButton.setText("选择您的身份");
			} else if(addAvatarFragment != null) {
				fragmentTransaction.hide(currentFragment);
				fragmentTransaction.show(addAvatarFragment);
				currentFragment = addAvatarFragment;
				backButton.setText("完善个人信息");
			}
		}
		// The transaction is committed even when finish was called.
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first, then the two buttons handled here.
		super.onClick(v);
		switch(v.getId()) {
		case R.id.toolbar_back_btn:
			// If no step is visible, the back button just closes the activity.
			if(currentFragment != null && currentFragment.isVisible()) {
				handleBack();
			} else {
				finish();
			}
			break;
		case R.id.register_info_next_btn:
			if(currentFragment != null && currentFragment.isVisible()) {
				Log.i("RegisterInfoActivity", currentFragment + " IS VISIABLE...");
				if(currentFragment instanceof AvatarFragment) {
					// The avatar step advances only through onAvatarModified, not here.
					addAvatarFragment.uploadAvatar();
				} else if(currentFragment instanceof UserTypeFragment) {
					
					selectedUserType = userTypeFragment.getSelectedUserType();
					
					// With no type selected the wizard still moves on to products and cType keeps
					// any earlier value.
					if(null != selectedUserType) {
						cType = selectedUserType.id;
						companyAddr = userTypeFragment.getCompanyAddr();
						companyName = userTypeFragment.getCompanyName();
						companyDuty = userTypeFragment.getCompanyDuty();
						
						// Company address, name and duty are required only when applying with a
						// type id other than "6000". The first field that is blank after trimming
						// shows a toast and stops the step.
						if(isApply && !cType.equals("6000")) {
							if(companyAddr.trim().equals("")) {
								ToastUtil.show(this, "请填写公司地址");
								return;
							}
							if(companyName.trim().equals("")) {
								ToastUtil.show(this, "请填写公司名称");
								return;
							}
							if(companyDuty.trim().equals("")) {
								ToastUtil.show(this, "请填写您的职务");
								return;
							}
						}
					}
					
					showFragment("watchproduct");
					currentFragment = watchProductFragment;
					backButton.setText("选择您的产品");
				} else if(currentFragment instanceof WatchProductFragment) {
					
					// A missing product selection leaves the step as is, except in caller mode.
					selectedCategory = watchProductFragment.getSelectedProduct();
					
					// In caller mode the result intent is set only when both a type and a category
					// were chosen. For catId "12" named "Pumps" the category extra is "12 Pumps".
					// The choices are stored on the app singleton and the activity finishes even
					// if they are null.
					if(fromCaller) {
						if(null != selectedUserType && null != selectedCategory) {
							Intent resultIntent = new Intent().putExtra("userType", selectedUserType).putExtra("category", selectedCategory.catId + " " + selectedCategory.name);
							setResult(RESULT_OK, resultIntent);
						}
						PccnApp.getInstance().userType = selectedUserType;
						PccnApp.getInstance().chatItem = selectedCategory;
						finish();
					} else {
						if(isAddCompany && null != selectedCategory) {
							catId = selectedCategory.catId;
							submitCategoryTask = new SubmitCategoryTask();
							submitCategoryTask.execute();
						} else if(null != selectedCategory) {
							catId = selectedCategory.catId;
							
							Intent intent = new Intent(this, BrandChoiceActivity1.class);
							intent.putExtra("catId", catId);
							intent.putExtra("register", true);
							// The brand screen reports back through onActivityResult with request
							// code 1.
							startActivityForResult(intent, 1);
						}
					}
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The selected brand ids are read from the app singleton, not from the returned intent,
		// and then the city screen is opened as request 2.
		if(requestCode == 1 && resultCode == RESULT_OK) {
			subCatIds = PccnApp.getInstance().selectedBrandIds;
			
			Intent intent = new Intent(this, ChoiceCityActivity.class);
			intent.putExtra("from", true);
			startActivityForResult(intent, 2);
		}
		// The save is started only when the result carries a "city" extra. A null city parcel
		// keeps the previous cityId, which is omitted from the request if still null.
		if(requestCode == 2 && resultCode == RESULT_OK && null != data) {
			Bundle bundle = data.getExtras();
			if(null != bundle && bundle.containsKey("city")) {
				selectedCity = (City2) bundle.getParcelable("city");
				if(null != selectedCity) {
					cityId = selectedCity.id;
				}
				
				saveUserInfoTask = new SaveUserInfoTask();
				saveUserInfoTask.execute();
			}
		}
	}

	/**
	 * Posts the gathered registration fields. The exact response "true" means success; any other
	 * response text is shown as a toast.
	 */
	private final class SaveUserInfoTask extends AsyncTask<String, Object, String> {

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			loading = false;
			if(loadDialog != null) {
				loadDialog.hide();
            }
			if(null != result && result.equals("true")) {
				// An application returns RESULT_OK to its caller, while a fresh registration opens
				// the main tab screen; both close this activity.
				if(isApply) {
					setResult(RESULT_OK);
				} else {
					Intent intent = new Intent(RegisterInfoActivity.this, ClientMainTabActivity.class);
					startActivity(intent);
				}
				finish();
			} else {
				Toast.makeText(RegisterInfoActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if(loadDialog == null) {
				createLoadDialog();
            }
	        loadDialog.show();
		}

		/**
		 * Runs off the main thread and reads fields set on the UI thread before execute. Each
		 * non-null field becomes one form pair: cityId goes out as "aid" and companyDuty as
		 * "job_id".
		 */
		@Override
		protected final String doInBackground(String... params) {
			loading = true;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			if(cType != null) {
            	nvps.add(new BasicNameValuePair("c_type", cType));
            }
            if(catId != null) {
            	nvps.add(new BasicNameValuePair("catid", catId));
            }
            if(subCatIds != null) {
            	nvps.add(new BasicNameValuePair("sub_catids", subCatIds));
            }
            if(cityId != null) {
            	nvps.add(new BasicNameValuePair("aid", cityId));
            }
            if(companyAddr != null) {
            	Log.e("RegisterInfoActivity", "companyAddr = " + companyAddr);
            	nvps.add(new BasicNameValuePair("address", companyAddr));
            }
            if(companyName != null) {
            	Log.e("RegisterInfoActivity", "companyName = " + companyName);
            	nvps.add(new BasicNameValuePair("company_name", companyName));
            }
            if(companyDuty != null) {
            	Log.e("RegisterInfoActivity", "companyDuty = " + companyDuty);
            	nvps.add(new BasicNameValuePair("job_id", companyDuty));
            }
            
            String url = "http://www.market.example/app.php?act=userinfo&op=save";
			return ApiCaller.submitAction(url, nvps);
		}
	}
	
	/**
	 * Callback after the avatar step; it advances the wizard. The add-company flow skips the
	 * user-type step, goes straight to products and relabels the next button as its final action.
	 */
	@Override
	public final void onAvatarModified(String avatarInfo) {
		Log.i("RegisterInfoActivity", "avatar modify is done " + avatarInfo);
		if(isAddCompany) {
			showFragment("watchproduct");
			currentFragment = watchProductFragment;
			backButton.setText("选择您关注的产品");
			nextButton.setText("完成");
		} else {
			showFragment("usertype");
			currentFragment = userTypeFragment;
			backButton.setText("选择您的身份");
		}
	}
	
	/**
	 * Submits the chosen category as a custom selection. Only the response "true" opens the main
	 * tab and finishes; a null or other response is shown as a toast.
	 */
	private final class SubmitCategoryTask extends AsyncTask<String, Object, String> {

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			if(loadDialog != null) {
				loadDialog.hide();
            }
			// Comparing from the literal side lets a null result fall through to the toast branch.
			if("true".equals(result)) {
				Intent intent = new Intent(RegisterInfoActivity.this, ClientMainTabActivity.class);
				startActivity(intent);
				finish();
			} else {
				ToastUtil.show(RegisterInfoActivity.this, result);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if(loadDialog == null) {
				createLoadDialog();
            }
	        loadDialog.show();
		}

		@Override
		protected final String doInBackground(String... params) {

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// "op" repeats the save operation as a form field, and "is_push" is sent as "0".
			nvps.add(new BasicNameValuePair("op", "save"));
			nvps.add(new BasicNameValuePair("is_push", "0"));
			
			// The single category is sent as a one-element JSON array, so catId "12" gives
			// batch_product [{"catid":"12"}].
			JSONArray array = new JSONArray();
            JSONObject product = new JSONObject();
            
            try {
				product.put("catid", catId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            array.put(product);
            Log.i("RegisterInfoActivity", array.toString());
            nvps.add(new BasicNameValuePair("batch_product", array.toString()));
            
            String url = "http://www.market.example/app.php?act=custom_made";
			return ApiCaller.submitAction(url, nvps);
		}
		
	}

}
