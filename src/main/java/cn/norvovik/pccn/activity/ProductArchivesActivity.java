/*
 * Product archive screen. After the layout is inflated and the views looked up, GetArchivesTask
 * runs only when PccnApp reports a network connection; otherwise a long toast says the network
 * cannot be reached. The task shows a progress dialog in onPreExecute and dismisses it in
 * onPostExecute, with the background step between them. A single ViewClickListener serves the back
 * text, the invoice image and the businessman button.
 */
package cn.norvovik.pccn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;

public class ProductArchivesActivity extends BaseActivity {

	private TextView titlebar_title;
	private TextView titlebar_back;

	private TextView pa_tv_type;
	private TextView pa_tv_brand;
	private TextView pa_tv_producttype;
	private TextView pa_tv_date;
	private TextView pa_tv_businessman;
	private ImageView pa_iv_invoice;
	private Button pa_btn_businessman;

	/**
	 * Passed to ImageBrowserActivity under the "url" extra when the invoice image is tapped.
	 */
	private String image_path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productarchives_activity);
		initView();
		setListener();
		
		if(PccnApp.getInstance().isNetworkConnected()){
			new GetArchivesTask().execute();
		}else{
			Toast.makeText(this, "无法链接到网络", Toast.LENGTH_LONG).show();
		}
	}

	public void initView() {
		titlebar_back = (TextView) findViewById(R.id.titlebar_back);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("产品档案");

		pa_tv_type = (TextView) findViewById(R.id.pa_tv_type);
		pa_tv_brand = (TextView) findViewById(R.id.pa_tv_brand);
		pa_tv_producttype = (TextView) findViewById(R.id.pa_tv_producttype);
		pa_tv_date = (TextView) findViewById(R.id.pa_tv_date);
		pa_tv_businessman = (TextView) findViewById(R.id.pa_tv_businessman);

		pa_iv_invoice = (ImageView) findViewById(R.id.pa_iv_invoice);

		pa_btn_businessman = (Button) findViewById(R.id.pa_btn_businessman);
	}

	public void setListener() {
		ViewClickListener listener = new ViewClickListener();
		titlebar_back.setOnClickListener(listener);
		pa_iv_invoice.setOnClickListener(listener);
		pa_btn_businessman.setOnClickListener(listener);
	}

	class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent ;
			switch (v.getId()) {
			case R.id.titlebar_back:
				// Back just finishes this activity and returns to whichever screen started it.
				ProductArchivesActivity.this.finish();
				break;
			case R.id.pa_iv_invoice:
				intent = new Intent(ProductArchivesActivity.this,ImageBrowserActivity.class);
				intent.putExtra("url",image_path);
				startActivity(intent);
				break;
			default:
				break;
			}

		}

	}

	class GetArchivesTask extends AsyncTask<String, Object, Object> {

		
		/**
		 * Created in onPreExecute, which AsyncTask runs on the UI thread before doInBackground, so
		 * it already exists when onPostExecute dismisses it.
		 */
		ProgressDialog pd;
		
		@Override
		protected Object doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			pd.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ProductArchivesActivity.this);
			pd.setMessage("正在获取资料...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		
	}

}
