/*
 * Collects a company name, address and mobile number. A background task posts them to the store
 * API together with the user id and city id from appPrefs. The submit button stays disabled while
 * the task runs. A reply starting with "true" closes the screen; any other reply re-enables the
 * button and is shown as a toast.
 */
package cn.norvovik.pccn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索不到公司时新建公司
 */
public class AddCompanyActivity extends BaseActivity {

	private EditText nameEdit, addressEdit, mobileEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_company);
		nameEdit = (EditText) findViewById(R.id.add_company_name_et);
		addressEdit = (EditText) findViewById(R.id.add_company_addr_et);
		mobileEdit = (EditText) findViewById(R.id.add_company_mobile_et);
		((Button) findViewById(R.id.add_company_submit_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.add_company_submit_btn) {
			return;
		}
		// Only the name is required; the address and mobile number may be left empty.
		if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			ToastUtil.show(this, "请输入公司名称");
			return;
		}
		// Stops a second submission while the first request is pending; the task's failure branch
		// turns the button back on.
		v.setEnabled(false);
		new AddCompanyTask().execute();
	}

	private final class AddCompanyTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			PccnApp app = PccnApp.getInstance();
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("uid", app.appPrefs.userId));
			pairs.add(new BasicNameValuePair("name", nameEdit.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("aid", app.appPrefs.cityId));
			pairs.add(new BasicNameValuePair("c_address", addressEdit.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("c_mobile", mobileEdit.getText().toString().trim()));
			return ApiCaller.uploadStore(pairs, "http://www.store-api.example/app.php?act=add_subject&op=add");
		}

		@Override
		protected void onPostExecute(String result) {
			// Success is judged only by a leading "true", so text after it is accepted, and a null
			// reply counts as failure.
			if (result != null && result.startsWith("true")) {
				ToastUtil.show(AddCompanyActivity.this, "公司已提交");
				finish();
			} else {
				findViewById(R.id.add_company_submit_btn).setEnabled(true);
				ToastUtil.show(AddCompanyActivity.this, result);
			}
		}
	}
}
