/*
 * Screen with a city button above a pinned-header list. Tapping the button opens
 * ChangeCityActivity, and the city name it returns replaces the button text. initView runs before
 * setListener, so btnSelectCity is already looked up when the listener is attached.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import java.util.List;

public class LocalActivity extends BaseActivity implements View.OnClickListener{

	
	private Button btnSelectCity;
	
	private PinnedHeaderListView listView;
	
	private List<StoreParcelable> mData;
	
	/**
	 * Request code that links the launch in onClick to its result in onActivityResult; both sides
	 * read this same field.
	 */
	private int request_code_city = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local);
		initView();
		setListener();
	}
	
	
	
	private void initView(){
		btnSelectCity = (Button) findViewById(R.id.toolbar_back_btn);
		listView = (PinnedHeaderListView) findViewById(R.id.local_listview);
		
		// setTitle and setCityText both write btnSelectCity, so the later call decides what shows:
		// the button ends up with the city name.
		setTitle("示例应用");
		setCityText("广州");
		setCityDrawable();
	}
	
	private void setTitle(String title){
		btnSelectCity.setText(title);
	}
	
	private void setCityText(String text){
		btnSelectCity.setText(text);
	}
	
	private void setCityDrawable(){
		Drawable rightDrawable = getResources().getDrawable(R.drawable.arrow_white_bottom);
		btnSelectCity.setCompoundDrawables(null, null, rightDrawable, null);	
	}
	
	private void setListener(){
		btnSelectCity.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			Intent intent = new Intent(LocalActivity.this,ChangeCityActivity.class);
			startActivityForResult(intent, request_code_city);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted here. Only a matching request code and a non-null Intent are
		// needed, and the name is read from its "cName" extra.
		if (requestCode == request_code_city && data != null) {
			setCityText(data.getStringExtra("cName"));
		}
	}
	
	private class GetStoreTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			return null;
		}
		
	}
	
}
