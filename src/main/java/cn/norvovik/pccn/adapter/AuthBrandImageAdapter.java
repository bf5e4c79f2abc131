/*
 * Shows each AuthBrand as a title with one thumbnail that is fetched again on every bind. getView
 * clears the ImageView, tags it with a fresh ThumbTask and starts that task. The task asks
 * ApiCaller for the brand's picture data, then on the main thread loads the returned thumb URL
 * through the shared ImageLoader. The tag under R.id.auth_brand_item_container is the shared state
 * that lets a finished task tell whether its view has since been bound to another brand.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.ViewFinder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthBrandImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AuthBrand> brands;
	private Context context;
	private ImageLoader imageLoader;
	private int imageWidth;
	private int imageHeight;
	private int itemHeight;				// item高度
	private int columnCount = 3;		// 图片数量
	private String baseUrl;

	public AuthBrandImageAdapter(Context context, List<AuthBrand> brands, String baseUrl) {
		this.context = context;
		this.brands = brands;
		this.baseUrl = baseUrl;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(this.context);
		
		int width = this.context.getResources().getDisplayMetrics().widthPixels;
		width -= DensityUtil2.dip2px(this.context, 24);// 左右各12dp的间距
		// Uses the same sizing as AuthBrandAdapter; for example, (1080 − 72) / 3 = 336 px wide and
		// 436 px high.
		imageWidth = width / 3;// 1/3的宽度
		imageHeight = (int)(imageWidth * 1.3);
		Log.i("AuthCertificateAdapter", "authImgWidth = " + imageWidth);
		itemHeight = imageHeight + DensityUtil2.dip2px(this.context, 20) * 2;// 上下各20dp的间距
	}

	public int getCount() {
		return brands.size();
	}

	public Object getItem(final int position) {
		return brands.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View layout = convertView;
		if(layout == null) {
			layout = inflater.inflate(R.layout.auth_brand_item3, null);
		}
		TextView titleView = (TextView)ViewFinder.findViewCached(layout, R.id.auth_brand_item_produt_tv);
		ImageView image = (ImageView)ViewFinder.findViewCached(layout, R.id.auth_brand_item_container);
		
		AuthBrand brand = brands.get(position);
		titleView.setText(brand.name + " " + brand.parentName + " " + brand.type);
		
		String name = brand.name;
		// The brand's categoryId is what gets sent as brandId to getAuthPic.
		String brandId = brand.categoryId;
		// Each bind starts a new ThumbTask for this row's ImageView; the image is set only when
		// that task finishes and is still the latest task bound to that view.
		ThumbTask task = new ThumbTask(baseUrl, brandId, image);
		// Clearing the image first keeps a recycled row from showing the previous brand's
		// thumbnail while the request is in flight.
		image.setImageDrawable(null);
		// The view id serves as the tag key, so this tag does not collide with an object set
		// through setTag(Object).
		image.setTag(R.id.auth_brand_item_container, task);
		task.execute();//显示缩略图

		return layout;
	}
	
	// 获取品牌缩略图
	final class ThumbTask extends AsyncTask<String, Object, String> {
		private String baseUrl;
		private String brandId;
		private ImageView imageView;
		
		public ThumbTask(String baseUrl, String brandId, ImageView imageView) {
			this.baseUrl = baseUrl;
			this.brandId = brandId;
			this.imageView = imageView;
		}
		
		protected String doInBackground(String... params) {
			return ApiCaller.getAuthPic(this.baseUrl, this.brandId);
		}
	
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A newer bind has replaced the tag, so this result belongs to a brand the view no
			// longer shows and is dropped.
			if (this.imageView.getTag(R.id.auth_brand_item_container) != this) {
				return;
			}
			if (result != null) {   
				JSONObject json;
				try {
					json = new JSONObject(result);
					// Only a "200" status with a "data" object changes the image; any other reply
					// leaves the view empty, as it was cleared in getView.
					String status = json.optString("status");
					if (status.equals("200")) {
						final JSONObject dataObj = json.optJSONObject("data");
						if (dataObj != null) {
							String imgUrl = dataObj.optString("thumb");
							// optString yields "" for a missing thumb key, which selects the
							// store_aaa fallback drawable.
							if (imgUrl != null && !imgUrl.equals("")) {
								imageLoader.displayImage(imgUrl, this.imageView);
							} else {
								this.imageView.setImageResource(R.drawable.store_aaa);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
