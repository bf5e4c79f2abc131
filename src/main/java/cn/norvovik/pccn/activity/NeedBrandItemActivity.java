/*
 * Shows the brands held in the app-wide contactItems list as a grid and, when one is tapped, opens
 * NewNeedActivity with the type code and text, the category name, and the tapped brand's id and
 * name. NeedProductItemActivity refills that list just before starting this screen, so the grid
 * shows the result of its latest query. After starting the next screen, this activity sends the
 * BR2 broadcast, which both it and NeedProductItemActivity listen for in order to finish.
 */
package cn.norvovik.pccn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.BrandGridAdapter;
import cn.norvovik.pccn.modle.Brand;

import java.util.ArrayList;

public class NeedBrandItemActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private GridView brandGrid;
	private ArrayList<Brand> brands;
	private int brandId;
	private String brandName;
	private String catName;
	private String catId;
	private String typeCode;
	private String typeText;

	/**
	 * Ends this screen for whichever view calls it.
	 */
	public void Click(View view) {
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_all);
		brandGrid = (GridView) findViewById(R.id.gv_brand_all);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("d_type_code")) {
				typeCode = extras.getString("d_type_code");
			}
			if (extras.containsKey("d_type_text")) {
				typeText = extras.getString("d_type_text");
			}
			if(extras.containsKey("catName")){
				catName=extras.getString("catName");
			}
			if(extras.containsKey("catid")){
				catId=extras.getString("catid");
			}
		}
		// Keeps a reference to the app's own list, so positions in onItemClick index exactly the
		// items the adapter draws.
		brands = PccnApp.getInstance().contactItems;
		BrandGridAdapter brandAdapter = new BrandGridAdapter(this, brands);
		brandGrid.setAdapter(brandAdapter);
		brandGrid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		brandName = brands.get(position).brandName;
		// brandId must be a decimal integer string, or parseInt throws NumberFormatException; the
		// parsed value is sent as a string under the catid key, so the next screen gets the brand
		// id there rather than the incoming category id.
		brandId = Integer.parseInt(brands.get(position).brandId);
		Intent intent = new Intent(NeedBrandItemActivity.this, NewNeedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("d_type_code", typeCode);
		bundle.putString("d_type_text", typeText);
		bundle.putString("catName", catName);
		bundle.putString("catid", String.valueOf(brandId));
		bundle.putString("brandName", brandName);
		intent.putExtras(bundle);
		startActivity(intent);
		Intent i = new Intent();
		// Sent after startActivity, so the new screen is already launched when this screen and the
		// category screen finish on receiving the action.
		i.setAction("com.infothinker.pccn.activity.needChoice.BR2");
		sendBroadcast(i);
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters here only when the activity is really finishing; setting the field to null
		// stops onDestroy from unregistering the same receiver again.
		if (isFinishing()) {
			if (finishReceiver != null) {
				unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}
		}
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.infothinker.pccn.activity.needChoice.BR2");
		registerReceiver(finishReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
	}
}
