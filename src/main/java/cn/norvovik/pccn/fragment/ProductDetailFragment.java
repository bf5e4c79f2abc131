/*
 * Shows a product's pictures, description and price, with a quantity stepper. onActivityCreated
 * takes the product from the arguments and starts LoadProductTask, which fetches full details by
 * productId in the background and on success fills the text views and the image gallery. Tapping a
 * gallery image opens ImageBrowserActivity with all picture URLs joined into one string. The minus
 * and plus buttons change quantity and report it to quantityListener.
 */
package cn.norvovik.pccn.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetailFragment extends Fragment {

	private ViewPaperGallery imageGallery;

	private TextView detailView;

	private TextView priceView;

	private TextView minusView;

	private TextView plusView;

	private TextView numView;

	private TextView remarkView;

	private Product product;

	private LoadProductTask loadTask;

	/**
	 * Set by the host to hear each quantity change; when it is null, changes are only shown on
	 * screen.
	 */
	public QuantityChangeListener quantityListener;

	/**
	 * Starts at 0; minus acts only above 1, so it never takes the count below 1, and plus has no
	 * upper limit.
	 */
	private int quantity;

	/**
	 * Gallery URLs, one per product picture with blank ones replaced by the default; created in
	 * onCreateView and filled in onPostExecute.
	 */
	private ArrayList<String> imageUrls;

	/**
	 * Used for any picture without a URL and when the product has no pictures at all.
	 */
	private String defaultImageUrl = "http://www.mall.example//uploads"
			+ "/adv/2014-11/95_1415590039.png";

	private RadioGroup specRadioGroup;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle data = getArguments();
		// getArguments() must be non-null here, and the task below reads product.productId, so the
		// product must have been passed.
		if (data.containsKey("product")) {
			product = (Product) data.getParcelable("product");
		}
		loadTask = new LoadProductTask();
		loadTask.execute();
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_detail, null);

		imageGallery = (ViewPaperGallery) view
				.findViewById(R.id.product_detail_page_gallery);
		detailView = (TextView) view
				.findViewById(R.id.product_detail_detail_tv);
		priceView = (TextView) view
				.findViewById(R.id.product_detail_price_tv);
		minusView = (TextView) view
				.findViewById(R.id.product_detail_minus_tv);
		plusView = (TextView) view
				.findViewById(R.id.product_detail_plus_tv);
		numView = (TextView) view
				.findViewById(R.id.product_detail_num_tv);
		remarkView = (TextView) view
				.findViewById(R.id.product_detail_remark_tv);
		
		specRadioGroup = (RadioGroup) view
				.findViewById(R.id.fragment_product_detail_rg);

		imageUrls = new ArrayList<String>();

		imageGallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// Joins every URL with a trailing comma, e.g. a and b become a,b, and the browser
				// also gets the tapped position.
				if (imageUrls.size() > 0) {
					Intent intent = new Intent(getActivity(),
							ImageBrowserActivity.class);
					String url = "";
					for (int i = 0; i < imageUrls.size(); i++) {
						url += imageUrls.get(i) + ",";
					}
					intent.putExtra("url", url);
					intent.putExtra("index", position);
					startActivity(intent);
				}
			}
		});

		minusView.setOnClickListener(new QuantityClickListener());
		plusView.setOnClickListener(new QuantityClickListener());

		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private final class LoadProductTask extends
			AsyncTask<String, Object, Product> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Product doInBackground(String... params) {
			// Runs off the main thread and depends on product having been set from the arguments.
			return ApiCaller.getProductDetail(product.productId);
		}

		@Override
		protected void onPostExecute(Product result) {
			super.onPostExecute(result);
			// Views are filled only while the fragment is attached; a null result shows a failure
			// toast instead.
			if (null != result) {
				product = result;
				if (getActivity() != null) {
					detailView.setText(product.goodsName + " "
							+ product.detail);
					priceView.setText("￥ " + product.showPrice);
					List<ProductPicture> listPictureObj = product.pictures;
					// Each picture adds exactly one entry, so gallery positions follow the picture
					// order; with no pictures the default fills a single slot.
					if (listPictureObj != null && listPictureObj.size() > 0) {
						for (ProductPicture productPicture : listPictureObj) {
							Log.i("ProductDetailFragment",
									"IMGPATH = "
											+ productPicture.url);
							if (productPicture.url != null
									&& !productPicture.url.trim()
											.equals("")) {
								imageUrls.add(productPicture.url);
							} else {
								imageUrls.add(defaultImageUrl);
							}
						}
					} else {
						imageUrls.add(defaultImageUrl);
					}
					imageGallery.setCropData(imageUrls, imageUrls);
				}
			} else {
				if (getActivity() != null) {
					ToastUtil.makeText(getActivity(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private final class QuantityClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.product_detail_minus_tv:
				if (quantity > 1) {
					quantity--;
					if (quantityListener != null) {
						quantityListener.onQuantityChanged(quantity);
					}
					numView.setText(quantity + "");
				}
				break;
			case R.id.product_detail_plus_tv:
				quantity++;
				if (quantityListener != null) {
					quantityListener.onQuantityChanged(quantity);
				}
				numView.setText(quantity + "");
				break;
			}
		}
	}

	/**
	 * Implemented by whoever sets quantityListener; it receives the new count after each minus or
	 * plus change.
	 */
	public static interface QuantityChangeListener {
		void onQuantityChanged(int quantity);
	}
}
