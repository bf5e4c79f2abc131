/*
 * Shows one row per AuthBrand, with a text line made of its name, parent name and type, plus one
 * certification image loaded separately for each row. getView fills the text, clears the image,
 * tags the ImageView with a new GetAuthImageTask and starts it. The task calls
 * ApiCaller.getAuthPic off the main thread and, back on the main thread, applies the answer only
 * while it is still the tag on that ImageView. The constructor works out the image and item sizes
 * once from the screen width, and the view-building helpers inside the task use those sizes.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 显示品牌和品牌认证图片
 */
public class AuthCertificateAdapter2 extends BaseAdapter {
	private static final String TAG = "AuthCertificateAdapter";
	private int maxImgNum = 3;
	private List<AuthBrand> mData;
	private LayoutInflater inflater;
	private Context mContext;
	private String storeId;
	private ImageLoader imgLoader ;
	/**
	 * Set once in the constructor from the screen width; itemHeight equals the image height plus
	 * two 20 dp text rows.
	 */
	private int authImgWidth,authImgHeight,itemHeight;//认证图片的宽和高，品牌的Item的高度
	
	public AuthCertificateAdapter2(Context c,List<AuthBrand> data,String storeId){
		mContext = c;
		mData = data;
		this.storeId = storeId;
		inflater = LayoutInflater.from(c);
		imgLoader = ImageLoader.getInstance(c);
		int screenWidth =  mContext.getResources().getDisplayMetrics().widthPixels;
		// The screen width, less 24 dp converted by DensityUtil.dip2px, is split into three
		// columns. For example, a width of 1080 px with dip2px(24) = 72 gives (1080 - 72) / 3 =
		// 336.
		authImgWidth = (screenWidth - DensityUtil.dip2px(mContext, 24))/3;
		// The cast truncates, so 336 * 1.3 = 436.8 becomes 436.
		authImgHeight = (int) (authImgWidth * 1.3);
		Log.i(TAG, "authImgWidth = "+authImgWidth);
		// If dip2px(20) returns 60, this gives 436 + 120 = 556, the height of one image column
		// with its name and price rows.
		itemHeight = authImgHeight + DensityUtil.dip2px(mContext, 20)*2;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.auth_brand_item3, null);
		}
		 
		TextView tvProduct = ViewFinder.findViewCached(convertView, R.id.auth_brand_item_produt_tv);
		ImageView authIv = ViewFinder.findViewCached(convertView, R.id.auth_brand_item_container);
		AuthBrand ab = mData.get(position);
		// The StringBuilder is passed to setText as a CharSequence; a null field shows up as the
		// text "null".
		tvProduct.setText(new StringBuilder().append(ab.name).append(" ").append(ab.parentName).append(" ")
				.append(ab.type));
		
		@SuppressWarnings("unused")
		String pic = ab.fileName;
		// The image request sends the row's categoryId as its brand id.
		String brandId = ab.categoryId;
		
		// A new request starts on every bind, including for recycled rows. The ImageView is
		// captured here, and only the latest request bound to it applies its result.
		authIv.setImageDrawable(null);
		GetAuthImageTask task = new GetAuthImageTask(storeId, brandId,authIv);
		authIv.setTag(R.id.auth_brand_item_container, task);
		task.execute();
		return convertView;
	}
	
	class GetAuthImageTask extends AsyncTask<String, Object, String>{
		private String storeId;
		private String brandId;
		private ImageView authIv;
		
		public GetAuthImageTask(String storeId,String brandId,ImageView iv){
			this.storeId = storeId;
			this.brandId = brandId;
			authIv = iv;
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread and hands the raw response string to onPostExecute.
			return ApiCaller.getAuthPic(storeId, brandId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A recycled row may already carry a newer task, and this check drops the older task's
			// answer.
			if(authIv.getTag(R.id.auth_brand_item_container) != this){
				return;
			}
			// The answer must look like {"status":"200","data":{"thumb":url}}. Any other status,
			// or a missing data object, leaves the image cleared, and a parse error is only
			// printed.
			if(result != null){
				try {
					JSONObject obj = new JSONObject(result);
					if(obj.optString("status").equals("200")){
						JSONObject dataObj = obj.optJSONObject("data");
						if(dataObj != null){
							String picUrl = dataObj.optString("thumb");
							// optString returns "" for a missing key, so an absent or empty thumb
							// shows the store_aaa placeholder.
							if(picUrl != null && !picUrl.equals("")){
								imgLoader.displayImage(picUrl, authIv);
							}else{
								authIv.setImageResource(R.drawable.store_aaa);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		
		/**
		 * Builds one vertical column with 3 dp side margins: a centre-cropped image of
		 * authImgWidth by authImgHeight, then a name row and a price row, each 20 dp high and one
		 * image wide. The column is appended to container.
		 */
		private void createProductView(LinearLayout container, Product p) {
			LinearLayout ll = new LinearLayout(mContext);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			lp.leftMargin = DensityUtil.dip2px(mContext, 3);
			lp.rightMargin = DensityUtil.dip2px(mContext, 3);
			ll.setLayoutParams(lp);
			ll.setOrientation(LinearLayout.VERTICAL);
			
			//产品图片
			ImageView iv = new ImageView(mContext);
			LayoutParams imageParams = new LayoutParams(authImgWidth,authImgHeight);
			iv.setLayoutParams(imageParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ll.addView(iv);
			
			//产品图片
			List<ProductPicture> pps = p.pictures;
			String imgPath = null;
			// Only the first picture is used; a missing list, an empty list or a blank url falls
			// back to the grey default icon.
			if(pps != null && pps.size()>0){
				imgPath = pps.get(0).url;
			}
			if(imgPath != null && !imgPath.trim().equals("")){
				imgLoader.displayImage(imgPath, iv);
			}else{
				iv.setImageResource(R.drawable.default_icon_grey);
			}
			
			//产品名称
			TextView tvName = new TextView(mContext);
			int tvHeight = DensityUtil.dip2px(mContext, 20);
			LayoutParams nameParams = new LayoutParams(authImgWidth, tvHeight);
			tvName.setLayoutParams(nameParams);
			tvName.setGravity(Gravity.CENTER);
			tvName.setSingleLine(true);
			ll.addView(tvName);
			tvName.setText(p.goodsName);
			
			//产品价格
			TextView tvPrice = new TextView(mContext);
			tvHeight = DensityUtil.dip2px(mContext, 20);
			LayoutParams priceParams = new LayoutParams(authImgWidth, tvHeight);
			tvPrice.setLayoutParams(priceParams); 
			tvPrice.setGravity(Gravity.CENTER);
			tvPrice.setSingleLine(true);
			ll.addView(tvPrice);
			tvPrice.setText(p.showPrice);

			
			//最后添加LL
			container.addView(ll);
		}
		
		/**
		 * Adds a full-width message row that is itemHeight tall, so it takes the same height as a
		 * product column.
		 */
		private void createNoProduct(LinearLayout container){
			TextView tv = new TextView(mContext);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setText("该品牌没有添加报价");
			container.addView(tv);
		}
	}
	
}
