/*
 * Lets the user pick an identity on a wheel and, unless opened from the add-company flow, shows
 * company name, address and duty fields for any choice other than the one named 用户.
 * setIsAddCompany and setUserTypeList need to be called before onCreateView, which reads both. The
 * host reads the choice through getCurrentUserType and the text getters. uploadIfModify sends the
 * selected type's server id with EditPersonalInfo in a background task and passes a status 200
 * reply to the registered ModifyShenfenDoneListener. isLoading, doTask and loadDialog are shared
 * by that task, the dialog's cancel handler and onDestroy.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ShenfenWheelAdapter;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTypeFragment extends Fragment implements OnWheelChangedListener{

	private static final String TAG = "UserTypeFragment";
	
	private WheelView wheelView;
	private List<UserType> mUserTypeList ;//身份列表
	private boolean mIsAddCompany;//用户添加公司来的
	
	private RelativeLayout llContainer;
	private LinearLayout llCompany;
	private EditText etCompanyName;
	private EditText etCompanyAddr;
	private EditText etDuty;

	public void setIsAddCompany(boolean isAddCompany){
		mIsAddCompany = isAddCompany;
	}
	
	public void setUserTypeList(List<UserType> userTypeList){
		mUserTypeList = userTypeList;
	}
	
	//从添加公司界面来时 不显示公司信息输入
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_user_type, container, false);
		llContainer = (RelativeLayout) fragmentView.findViewById(R.id.fragment_user_type_container);
		wheelView = (WheelView) fragmentView.findViewById(R.id.fragment_user_type_wheelview);
		llCompany = (LinearLayout) fragmentView.findViewById(R.id.fragment_user_type_company_ll);
		etCompanyName = (EditText) fragmentView.findViewById(R.id.fragment_user_type_company_name_et);
		etCompanyAddr = (EditText) fragmentView.findViewById(R.id.fragment_user_type_company_addr_et);
		etDuty = (EditText) fragmentView.findViewById(R.id.fragment_user_type_company_duty_et);
		
		if(mIsAddCompany){
			// INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift
			// when onChanged toggles it.
			llCompany.setVisibility(View.INVISIBLE);
		}else{
			llCompany.setVisibility(View.VISIBLE);
		}
		
		wheelView.setDrawShadows(false);
		wheelView.addChangingListener(this);
		if(mUserTypeList!=null){
			Log.i(TAG, "count = "+mUserTypeList.size());
		}
		
		
		ShenfenWheelAdapter adapter = new ShenfenWheelAdapter(
				getActivity(), mUserTypeList);
		wheelView.setViewAdapter(adapter);
		// Starts the wheel on the entry at index 2, the third type in the list.
		wheelView.setCurrentItem(2);
		
		return fragmentView;
	}

	
	//居中显示的标题TextView
	private TextView createCenterTextView(int height){
		// 10dp of horizontal padding converted to pixels; the caller supplies the height in
		// pixels.
		final int padding = DensityUtil.dip2px(getActivity(), 10);
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, height));
		tv.setGravity(Gravity.CENTER);
		tv.setText("身份");
		tv.setPadding(padding, 0, padding, 0);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setBackgroundColor(Color.parseColor("#838182"));
		return tv;
	}

	//由外部 调用 获取当前用户选择的身份
	public UserType getCurrentUserType(){
		// The wheel position indexes mUserTypeList directly, because the adapter was built from
		// the same list.
		return mUserTypeList.get(wheelView.getCurrentItem());
	}
	

	
	/*
	 * edit modifyShenfen
	 */
	private String currentSellerTypeId;
	private EditPersonalInfoTask doTask;
	private  boolean isLoading;
	private Thread uploadThread;
	public ProgressDialog loadDialog;
	
	
	public void uploadIfModify() {
		
		// The id is read on the UI thread before the task starts, so the request carries the type
		// selected at call time.
		currentSellerTypeId = mUserTypeList.get(wheelView.getCurrentItem()).getServerId();
		 
		// While a request is pending, a call only refreshes currentSellerTypeId; isLoading is
		// cleared by onPostExecute, the dialog's cancel handler or onDestroy.
		if (!isLoading) {
			isLoading = true;
			doTask = new EditPersonalInfoTask();
			doTask.execute();
		}

	}

	public void createLoadDialog() {
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage(getString(R.string.committing));
		loadDialog.setIndeterminate(true);
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the request and clears isLoading so a later
				// uploadIfModify can start again; a cancelled AsyncTask runs onCancelled instead
				// of onPostExecute.
				if (doTask != null ) {
					Log.i(TAG, "doTask is not null  and is running ");
					doTask.cancel(true);
					isLoading = false;
				}
			}
		});
	}

	//身份修改成功 的 回调接口
	public interface ModifyShenfenDoneListener{
		/**
		 * Receives the full JSON reply string once the server reports status 200.
		 */
		void isShenfenDone(String result);
	}

	private ModifyShenfenDoneListener mModifyShenfenDoneListener;
	public void setModifyShenfenDoneListener(ModifyShenfenDoneListener modifyShenfenDoneListener){
		mModifyShenfenDoneListener = modifyShenfenDoneListener;
	}
	
	private class EditPersonalInfoTask extends
			AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Already set by uploadIfModify before execute. uploadIfModify checks it to avoid a
			// second concurrent request.
			isLoading = true;
			uploadThread = Thread.currentThread();
			return ApiCaller.EditPersonalInfo(PccnApp.getInstance().appSettings.uid,
					null, currentSellerTypeId, null);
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
			// Cleared first, so any reply, including an error or unparsable one, lets the next
			// upload start.
			isLoading = false;
			if (loadDialog != null) {
				loadDialog.hide();
			}
			
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// optString returns an empty string for a missing key, so equals never sees
					// null; any status other than 200 shows error_msg as a toast.
					String statusCode = jsonObject.optString("status");
					String message = jsonObject.optString("error_msg");
					if (statusCode.equals("200")) {
						if(mModifyShenfenDoneListener!=null){
							mModifyShenfenDoneListener.isShenfenDone(result);
						}
					} else {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					// Unparsable JSON is only logged; the listener is not called and no message is
					// shown.
					e.printStackTrace();
				}
				
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (doTask != null) {
			// After cancellation, onPostExecute does not run against this destroyed fragment.
			doTask.cancel(true);
			isLoading = false;
		}
		if(loadDialog!=null){
			// dismiss releases the dialog window instead of only hiding it.
			loadDialog.dismiss();
			loadDialog = null;
		}
	}




	/* 选择"用户"以外的身份时 显示公司信息输入 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// The list is indexed by the wheel's current item rather than by newValue.
		int index = wheel.getCurrentItem();
		if(!mIsAddCompany){//如果是添加公司界面跳过
		
			if(mUserTypeList.get(index).getName().equals("用户")){
				llCompany.setVisibility(View.INVISIBLE);
			}else{
				llCompany.setVisibility(View.VISIBLE);
			}
		}
	}




	
	/*
	 * 用户填写的公司信息
	 */
	public String getCompanyName(){
		// Returns the typed text even while the company panel is invisible; an untouched field
		// gives an empty string.
		return etCompanyName.getText().toString();
	}
	public String getCompanyAddr(){
		return etCompanyAddr.getText().toString();
	}
	public String getCompanyDuty(){
		return etDuty.getText().toString();
	}
	
}
