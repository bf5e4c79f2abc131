/*
 * Shows one store's authorized brands and links to that store's other management screens. onCreate
 * reads the "sid" extra, binds the buttons and a BrandAdapter over the shared brands list, then
 * calls loadStores. loadStores runs LoadStoresTask, which fetches the store detail off the main
 * thread and refills that list in place. The category id and name of the first brand returned are
 * kept so the add-brand button can pass them on; until a load yields at least one brand, that
 * button does nothing. Adding a brand is started for result with request code 2, and a matching OK
 * result triggers another load.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.util.ViewFinder;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManagerActivity extends PccnBaseActivity implements View.OnClickListener {
	private Button baseInfoButton;
	private Button intoStoreButton;
	private Button storeImgButton;
	private Button backButton;
	private Button addBrandButton;
	private ListView listView;
	/**商铺id*/
	String storeId;
	private String tag=StoreManagerActivity.class.getSimpleName();
	private boolean loading;
	private ProgressBarCircularIndeterminate progressBar;
	private LoadStoresTask loadTask;
	Store2 store;
	/**
	 * Backing list handed to BrandAdapter in onCreate; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps reading the current brands.
	 */
	List<AuthBrand> brands=new ArrayList<AuthBrand>();
	BrandAdapter adapter;
	/**
	 * Copied from the first loaded brand's parentId; it stays null until a load returns at least
	 * one brand, and onClick uses that null to ignore the add-brand button.
	 */
	String categoryId;
	String categoryName;
	private PccnApp app=PccnApp.getInstance();
	
	/**
	 * onPreExecute and onPostExecute touch the progress bar, list and fields on the main thread,
	 * while doInBackground only builds the parameters and makes the request.
	 */
	private final class LoadStoresTask extends AsyncTask<String, Object, String>{

		@Override
		protected String doInBackground(String... params) {
			loading=false;
			
			List<NameValuePair> paramsList=new ArrayList<NameValuePair>();
			// storeId comes from the "sid" extra read in onCreate and is sent unchanged as the
			// "sid" request parameter.
			paramsList.add(new BasicNameValuePair("sid", storeId));
			
			return ApiCaller.getStoreDetail(paramsList);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loading=true;
			progressBar.setVisibility(View.GONE);
			
			// A null response, an unparsable body and a non-"200" status each end in a toast; only
			// the non-"200" case shows the server's error_msg text.
			if(result!=null){
				try {
					JSONObject object=new JSONObject(result);
					
					String status=object.optString("status");
					String errorMsg=object.optString("error_msg");
					String storeJson=object.optString("stores");
					
					if(status.equals("200")){
						store=JsonParser.parseStoreJson(storeJson);
						
						List<AuthBrand> brandList=store.authBrands;
						
						// When the store comes back with no brands, the previous list, category
						// and adapter contents are left as they were.
						if(brandList!=null&&brandList.size()>0){
							categoryId=brandList.get(0).parentId;
							categoryName=brandList.get(0).parentName;
							
							brands.clear();
							brands.addAll(brandList);
							adapter.notifyDataSetChanged();
						}
						
					}else{
						ToastUtil.show(StoreManagerActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(StoreManagerActivity.this, "获取店铺数据失败");
				}
				
			}else{
				ToastUtil.show(StoreManagerActivity.this, "获取店铺数据失败");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads the list it is given by reference, so changes made to the activity's brands appear
	 * after notifyDataSetChanged.
	 */
	final class BrandAdapter extends BaseAdapter{

		private List<AuthBrand> brands;
		private Context context;
		
		public BrandAdapter(List<AuthBrand> brands,Context context){
			this.brands=brands;
			this.context=context;
		}
		
		@Override
		public int getCount() {
			return brands.size();
		}

		@Override
		public Object getItem(int position) {
			return brands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a row only when no recycled view is passed in; otherwise the old row is
			// reused and only its two texts are overwritten.
			if(view==null){
				view=LayoutInflater.from(context).inflate(R.layout.store_manager_item, null);
			}
			
			TextView nameText=(TextView) ViewFinder.findViewCached(view, R.id.store_manager_item_name_tv);
			TextView sellerText=(TextView) ViewFinder.findViewCached(view, R.id.store_manager_item_seller_tv);
			
			AuthBrand brand=brands.get(position);
			
			nameText.setText(brand.name);
			sellerText.setText(brand.type);
			
			return view;
		}
		
	}
	
	final void loadStores(){
		loadTask=new LoadStoresTask();
		loadTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 is the one used when starting the add-brand screen from onClick, so only
		// that screen's OK result reloads the store.
		if(requestCode==2&&resultCode==RESULT_OK){
			Log.i(tag, "执行---");
			
			loadStores();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bt:
			finish();
			break;
		// The base-info and image screens finish this activity after starting, while the in-store
		// view below keeps it on the back stack.
		case R.id.my_store_base_info:
			
			Intent intent=new Intent(StoreManagerActivity.this,StoreInfoActivity.class);
			intent.putExtra("sid",storeId);
			
			startActivity(intent);
			finish();
			break;
		case R.id.my_store_into_store:
			/************在本店查看*************/
			
			Intent detailIntent=new Intent(StoreManagerActivity.this,StoreDetailActivity5.class);
			detailIntent.putExtra("sid",storeId);
			startActivity(detailIntent);
			
			break;
		case R.id.my_store_store_img:
			
			Intent imgIntent=new Intent(StoreManagerActivity.this,StoreImgActivity2.class);
			imgIntent.putExtra("sid", storeId);
			startActivity(imgIntent);
			finish();
			break;
		case R.id.add_brand:
			Log.i(tag, "catid="+categoryId);
			
			Intent addBrandIntent=new Intent(this,AddStoreActivity2.class);
			
			// Without a category taken from a loaded brand, the click is ignored and nothing is
			// started.
			if(categoryId!=null){
				addBrandIntent.putExtra("categoryName", categoryName);
				addBrandIntent.putExtra("categoryId", categoryId);
				addBrandIntent.putExtra("sid", storeId);
				startActivityForResult(addBrandIntent, 2);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_manager);
		
		StatusBarHelper statusBarHelper=new StatusBarHelper(this);
		statusBarHelper.applyStatusBarTint();
		
		Bundle bundle=getIntent().getExtras();
		
		if(bundle!=null&&bundle.containsKey("sid")){
			storeId=bundle.getString("sid");
		}
		
		baseInfoButton=(Button) findViewById(R.id.my_store_base_info);
		backButton=(Button) findViewById(R.id.back_bt);
		intoStoreButton=(Button) findViewById(R.id.my_store_into_store);
		storeImgButton=(Button) findViewById(R.id.my_store_store_img);
		listView=(ListView)findViewById(R.id.my_store_sjt_gv);
		addBrandButton=(Button)findViewById(R.id.add_brand);
		
		progressBar=(ProgressBarCircularIndeterminate) findViewById(R.id.store_manager_pb);
		
		adapter=new BrandAdapter(brands, this);
		listView.setAdapter(adapter);
		
		baseInfoButton.setOnClickListener(this);
		intoStoreButton.setOnClickListener(this);
		storeImgButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addBrandButton.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AuthBrand brand=brands.get(position);
				
				Intent intent=new Intent(StoreManagerActivity.this,PriceActivity3.class);
				intent.putExtra("brandId", brand.categoryId);
				intent.putExtra("sid", storeId);
				intent.putExtra("isEdit", true);
				intent.putExtra("title", brand.name+brand.parentName+brand.type);
				
				// The auth image path is passed only when fileName holds non-blank text; otherwise
				// the price screen gets no authImgPath extra.
				if(brand.fileName!=null&&!brand.fileName.trim().equals("")){
					intent.putExtra("authImgPath", brand.fileName);
				}
				
				startActivity(intent);
			}
		});
		
		// The first load starts only after the adapter is attached, so its result lands in a list
		// that is already on screen.
		loadStores();
	}
	
}
