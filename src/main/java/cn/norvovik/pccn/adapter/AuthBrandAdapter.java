/*
 * Shows each AuthBrand as a title line above a row of up to three product columns built in code,
 * each column an image over a name and a price. Image size is computed once in the constructor
 * from the screen width, so every column in every row has the same size. A brand without products
 * gets one centred placeholder text whose height matches a filled row.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.ViewFinder;

import java.util.List;

public final class AuthBrandAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AuthBrand> brands;
	private Context context;
	private ImageLoader imageLoader;
	private int imageWidth;
	private int imageHeight;
	private int itemHeight;			// item高度
	/**
	 * Caps how many products are laid out per brand; any further products are not shown.
	 */
	private int columnCount = 3;	// 图片数量

	public AuthBrandAdapter(Context context, List<AuthBrand> brands) {
		this.context = context;
		this.brands = brands;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance(this.context);
		
		int width = this.context.getResources().getDisplayMetrics().widthPixels;
		width -= DensityUtil2.dip2px(this.context, 24);	// 左右各12dp的间距
		// Example: on a 1080-pixel-wide screen where dip2px maps 24dp to 72 px, (1080 − 72) / 3 =
		// 336 px per image, and 336 × 1.3 = 436.8 truncates to a height of 436 px.
		imageWidth = width / 3;							// 1/3的宽度
		imageHeight = (int)(imageWidth * 1.3);
		Log.i("AuthCertificateAdapter", "authImgWidth = " + imageWidth);
		// Continuing the example with 20dp as 60 px, itemHeight = 436 + 120 = 556 px; only the
		// empty-brand placeholder uses it.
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
			layout = inflater.inflate(R.layout.auth_brand_item2, null);
		}
		TextView titleView = (TextView)ViewFinder.findViewCached(layout, R.id.auth_brand_item_produt_tv);
		LinearLayout container = (LinearLayout)ViewFinder.findViewCached(layout, R.id.auth_brand_item_container);
		
		AuthBrand brand = brands.get(position);
		titleView.setText(brand.name + " " + brand.parentName + " " + brand.type);
		// The row may be recycled from another brand, so its old columns and background are
		// cleared before new children are added.
		container.removeAllViews();
		container.setBackgroundResource(0);
		
		List<Product> products = brand.products;
		if (products != null && products.size() > 0) {
			// Takes the smaller of the product count and columnCount: 5 products give 3 columns,
			// and 2 products give 2.
			int count = products.size() > columnCount ? columnCount : products.size();
			for (int i = 0; i < count; i++) {
				Product p = products.get(i);
				
				// 竖向orientation
				LinearLayout productLayout = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
				);
				// Puts 3dp on each side of every column; these margins come on top of the three
				// image widths.
				params.leftMargin = DensityUtil2.dip2px(context, 3);
				params.rightMargin = DensityUtil2.dip2px(context, 3);
				productLayout.setLayoutParams(params);
				productLayout.setOrientation(LinearLayout.VERTICAL);
				// 产品图片
				ImageView imageView = new ImageView(context);
				LayoutParams imageParams = new LayoutParams(imageWidth, imageHeight);
				imageView.setLayoutParams(imageParams);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				productLayout.addView(imageView);
				// 获取图片地址，如果没有显示默认图片
				List<ProductPicture> pictures = p.pictures;
				String imgUrl = null;
				// Only the first picture is used; a missing list, an empty list or a blank URL
				// falls back to default_icon_grey.
				if (pictures != null && pictures.size() > 0) {
					ProductPicture picture = pictures.get(0);
					imgUrl = picture.url;
				}
				// Because of trim(), a URL made only of spaces counts as blank.
				if (imgUrl != null && !imgUrl.trim().equals("")) {
					imageLoader.displayImage(imgUrl, imageView);
				} else {
					imageView.setImageResource(R.drawable.default_icon_grey);			
				}
				// 产品名称
				TextView nameView = new TextView(context);
				// The name and price rows are each 20dp tall and as wide as the image, and
				// single-line so long text does not make the column taller.
				int height = DensityUtil2.dip2px(context, 20);
				LayoutParams nameParams = new LayoutParams(imageWidth, height);
				nameView.setLayoutParams(nameParams);
				nameView.setGravity(Gravity.CENTER);
				nameView.setSingleLine(true);
				productLayout.addView(nameView);
				nameView.setText(p.goodsName);
				// 产品报价
				TextView priceView = new TextView(context);
				int priceHeight = DensityUtil2.dip2px(context, 20);
				LayoutParams priceParams = new LayoutParams(imageWidth, priceHeight);
				priceView.setLayoutParams(priceParams);
				priceView.setGravity(Gravity.CENTER);
				priceView.setSingleLine(true);
				productLayout.addView(priceView);
				priceView.setText(p.showPrice);
				
				container.addView(productLayout);
			}
		} else {// 没有任何数据
			TextView nullView = new TextView(context);
			// Spans the row width at itemHeight, so an empty brand takes about the same space as
			// one with products.
			LayoutParams emptyParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
			nullView.setLayoutParams(emptyParams);
			nullView.setGravity(Gravity.CENTER);
			nullView.setText("该品牌没有添加报价");
			container.addView(nullView);
		}
		
		return layout;
	}
}
