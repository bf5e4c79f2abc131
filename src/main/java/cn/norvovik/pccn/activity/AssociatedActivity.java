/*
 * Shows the details of one store, picked by the "sid" intent extra, and lets the signed-in user
 * ask to be associated with it. onCreate reads the user id from the app prefs and the store id
 * from the extras, binds the views and starts a LoadStoreTask whose result fills the text views on
 * the UI thread. The submit button starts an AssociateSubmitTask, and its outcome is shown only as
 * a toast. The submitting and progress-bar state is shared between onClick and that task.
 * onDestroy cancels whichever tasks were created.
 */
package cn.norvovik.pccn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.VisitorAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.UpgradeGridView;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociatedActivity extends BaseActivity implements View.OnClickListener{
    
    private Button backButton;
    private ScrollView scrollView;
    private UpgradeGridView authUserGridView;
    private TextView cityTextView;
    private TextView companyNameTextView;
    private TextView companySimpleNameTextView;
    private TextView addressTextView;
    
    private TextView phoneTextView;
    private TextView productTextView;
    private ImageView authImageView;
    private Button submitButton;

    /**
     * Taken from the app-wide prefs in onCreate and sent as "uid" with the association request.
     */
    private String userId;
    /**
     * Stays null when the intent carries no "sid" extra, and is then passed as-is to both
     * requests.
     */
    private String storeId;
	private boolean submitting;

	private ProgressBarCircularIndeterminate progressBar;
	
	private Store2 store;
	
	private VisitorAdapter authUserAdapter;
	
	private LoadStoreTask loadStoreTask;
	private boolean storeLoaded;
	/**
	 * Only created on a tap while no submit is pending, so onDestroy has to null-check it.
	 */
	private AssociateSubmitTask associateSubmitTask;
	private ImageLoader imageLoader;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;
		case R.id.associated_submit_btn:
			// The flag stays true from the tap until the result arrives, so taps in
			// that window start no second request.
			if (!submitting) {
				submitting = true;
				associateSubmitTask = new AssociateSubmitTask();
				associateSubmitTask.execute();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 申请关联
	 */
	private final class AssociateSubmitTask extends AsyncTask<String, Object, String> {

        @Override
        protected final String doInBackground(String... params) {
            submitting = true;
            // The request is the form parameters action=add, uid and sid.
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("action", "add"));
            nvps.add(new BasicNameValuePair("uid", userId));
            nvps.add(new BasicNameValuePair("sid", storeId));

            // The raw response string is returned; onPostExecute treats null as a failed request.
            return ApiCaller.associateStore(nvps);
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so clearing the flag here allows submission again after both
            // success and failure.
            submitting = false;
            if (progressBar != null) {
            	progressBar.setVisibility(View.GONE);
            }
            if (result != null) {
                try {
                    JSONObject res = new JSONObject(result);
                    String statusCode = res.optString("status");
                    String errorMessage = res.optString("error_msg");
                    // Only the status string "200" counts as success; a missing status reads as ""
                    // through optString and shows the failure toast.
                    if (statusCode.equals("200")) {
                        ToastUtil.show(AssociatedActivity.this, "关联成功");
                    } else {
                        ToastUtil.show(AssociatedActivity.this, "关联失败");
                    }
                } catch (JSONException e) {
                    // A body that is not JSON is logged and reported the same way as a non-200
                    // status.
                    e.printStackTrace();
                    ToastUtil.show(AssociatedActivity.this, "关联失败");
                }
            } else {
                ToastUtil.show(AssociatedActivity.this, "请求失败");
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
            	// The bar stays visible from before the request until onPostExecute hides it.
            	progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
	
	 /**
	  * Fetches the store by id and, on the UI thread, fills the text views from the parsed result.
	  */
	 private final class LoadStoreTask extends AsyncTask<String, Object, String> {
        @Override
        protected final String doInBackground(String... params) {
            storeLoaded = false;
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("sid", storeId));
            return ApiCaller.getStoreDetail(nvps);
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            storeLoaded = true;
            if (result != null) {
                try {
                    JSONObject res = new JSONObject(result);
                    String statusCode = res.optString("status");
                    String errorMessage = res.optString("error_msg");
                    // The "stores" value is read as a string and left for JsonParser to decode.
                    String storesStr = res.optString("stores");

                    if (statusCode.equals("200")) {
                        // The field is overwritten even when parsing yields null; in that case the
                        // views keep their previous text.
                        store = JsonParser.parseStoreJson(storesStr);
                        if (store != null) {
                            
                            Store2 loadedStore = store;
                            
                            cityTextView.setText(store.area);
                            companyNameTextView.setText(store.name);
                            companySimpleNameTextView.setText(store.simplyName);
                            addressTextView.setText(store.address);
                            phoneTextView.setText(store.phone);
                            
                            // The product line joins the category name, each non-null brand name
                            // and the seller type, with a space after every part except the seller
                            // type; category "A", brands "B" and "C" and seller type "D" give "A B
                            // C D", while a null seller type leaves "A B C " with a trailing
                            // space.
                            StringBuilder desBuilder = new StringBuilder();
                            if (loadedStore.categoryName != null) {
                                desBuilder.append(loadedStore.categoryName).append(" ");
                            }
                            if (loadedStore.authBrands != null && loadedStore.authBrands.size() > 0) {
                                for (int i = 0; i < loadedStore.authBrands.size(); i++) {
                                    AuthBrand b = loadedStore.authBrands.get(i);
                                    if (b != null && b.name != null) {
                                        desBuilder.append(b.name).append(" ");
                                    }
                                }
                            }
                            if (loadedStore.sellerType != null) {
                                desBuilder.append(loadedStore.sellerType);
                            }
                            // The joined text is also stored on the model, not only shown.
                            loadedStore.product = desBuilder.toString();
                            productTextView.setText(loadedStore.product);
                        }
                    } else {
                        // A non-200 reply shows the server's error_msg, which optString turns into
                        // "" when the key is absent.
                        ToastUtil.show(AssociatedActivity.this, errorMessage);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; the user sees no toast and the views stay
                    // empty.
                    e.printStackTrace();
                }
            } else {
                ToastUtil.show(AssociatedActivity.this, "获取店铺数据失败");
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * This list backs the grid adapter.
     */
    List<ApplyUser> authUsers = new ArrayList<ApplyUser>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.associated);
        
        imageLoader = ImageLoader.getInstance(this);
        userId = PccnApp.getInstance().appPrefs.userId;
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("sid")) {
        	this.storeId = bundle.getString("sid");        	
        }

        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        scrollView = (ScrollView) findViewById(R.id.associated_sv);
        authUserGridView = (UpgradeGridView) findViewById(R.id.associated_auth_user_gv);
        cityTextView = (TextView) findViewById(R.id.associated_city_tv);
        companyNameTextView = (TextView) findViewById(R.id.associated_company_name_tv);
        companySimpleNameTextView = (TextView) findViewById(R.id.associated_company_simplyname_tv);
        addressTextView = (TextView) findViewById(R.id.associated_addr_tv);
        
        phoneTextView = (TextView) findViewById(R.id.associated_phone_tv);
        productTextView = (TextView) findViewById(R.id.associated_product_tv);
        authImageView = (ImageView) findViewById(R.id.associated_authimg_iv);
        submitButton = (Button) findViewById(R.id.associated_submit_btn);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.associated_pb);
       
        // Hidden at start; only the submit task shows it.
        progressBar.setVisibility(View.GONE);
        authUserAdapter = new VisitorAdapter(this, authUsers);
        authUserGridView.setAdapter(authUserAdapter);
        authUserGridView.setParentScrollView(scrollView);
        
        backButton.setText("申请关联公司");
        
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        
        loadStoreTask = new LoadStoreTask();
        // The store is requested once per onCreate.
        loadStoreTask.execute();
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AsyncTask calls onCancelled instead of onPostExecute after cancel, so a destroyed screen
        // gets no view updates or toasts.
        if (associateSubmitTask != null) {
            associateSubmitTask.cancel(true);
        }
        
        if (loadStoreTask != null) {
            loadStoreTask.cancel(true);
        }
    }
}
