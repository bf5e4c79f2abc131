/*
 * Shows one product's details and a purchase quantity picker. onActivityCreated takes the
 * "product" Parcelable from the arguments and starts GetProductDetailTask, which fetches the full
 * record by productId off the UI thread. Its onPostExecute swaps in the result and, while the
 * fragment is still attached to an activity, initDataByProduct fills the texts and the gallery.
 * The views and imgPathList are set up in onCreateView, which the fragment lifecycle runs before
 * onActivityCreated, so they exist when the task finishes. Gallery taps open ImageBrowserActivity
 * with every image path, and the minus and plus views change num and report it to an
 * OnSelectNumberListener.
 */
package cn.norvovik.pccn.fragments;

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
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailFragment extends Fragment
{

	private static final String TAG = "ProductDetailFragment";

	private Product product;

	private ViewPaperGallery gallery;

	private TextView tv_detail;

	private TextView tv_price;

	private TextView tv_minus;

	private TextView tv_plus;

	private TextView tv_num;

	private TextView tv_remark;
	
	private RadioGroup rg_color;
	
	/**
	 * Chosen quantity. It starts at 0, and the minus button only lowers it while it is above 1, so
	 * minus never takes it below 1.
	 */
	private int num;
	
	/**
	 * Gallery image URLs in display order, filled by initDataByProduct with one entry per picture
	 * or a single fallback; the same list is sent to the image browser.
	 */
	private ArrayList<String> imgPathList;

	private GetProductDetailTask getDetailTask;
	/**
	 * Fallback image used for pictures with a blank URL and when the product has no pictures at
	 * all.
	 */
	private String defaultImgPath = "http://www.shop.example//uploads/adv/2014-11/95_1415590039.png";

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		// If "product" is absent the field stays null, yet the task reads product.productId, so
		// callers must supply this argument.
		if (b.containsKey("product"))
		{
			product = b.getParcelable("product");
		}

		// 启动AsyncTask从服务器获取商品详情
		getDetailTask = new GetProductDetailTask();
		getDetailTask.execute();
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentContainer = inflater.inflate(R.layout.fragment_product_detail, null);

		gallery = (ViewPaperGallery) fragmentContainer.findViewById(R.id.product_detail_page_gallery);
		tv_detail = (TextView) fragmentContainer.findViewById(R.id.product_detail_detail_tv);
		tv_price = (TextView) fragmentContainer.findViewById(R.id.product_detail_price_tv);

		tv_minus = (TextView) fragmentContainer.findViewById(R.id.product_detail_minus_tv);
		tv_plus = (TextView) fragmentContainer.findViewById(R.id.product_detail_plus_tv);
		tv_num = (TextView) fragmentContainer.findViewById(R.id.product_detail_num_tv);
		tv_remark = (TextView) fragmentContainer.findViewById(R.id.product_detail_remark_tv);
		
		rg_color = (RadioGroup) fragmentContainer.findViewById(R.id.fragment_product_detail_rg);

		imgPathList = new ArrayList<String>();
		gallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener()
		{

			@Override
			public void onItemClick(int index)
			{
				// The browser only opens once initDataByProduct has added at least one path.
				if (imgPathList.size() >= 1)
				{

					Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
					String urls = "";
					// Each path is followed by a comma, so paths a and b give "a,b,"; the index
					// extra tells the browser which one was tapped.
					for (int i = 0; i < imgPathList.size(); i++)
					{
						urls += imgPathList.get(i) + ",";
					}
					intent.putExtra("url", urls);
					intent.putExtra("index", index);
					startActivity(intent);
				}
			}
		});

		tv_minus.setOnClickListener(new MyViewClickListener());
		tv_plus.setOnClickListener(new MyViewClickListener());

		return fragmentContainer;
	}

	private class MyViewClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.product_detail_minus_tv:
				// At 1 a tap does nothing: the listener is not called and the label is not
				// changed.
				if (num > 1)
				{
					num = num - 1;
					if (mOnSelectNumberListener != null)
					{
						mOnSelectNumberListener.currentSelectNumber(num);
					}
					tv_num.setText(num + "");
				}
				break;
			case R.id.product_detail_plus_tv:
				// There is no upper bound; from the initial 0 the first tap gives 1.
				num = num + 1;
				if (mOnSelectNumberListener != null)
				{
					mOnSelectNumberListener.currentSelectNumber(num);
				}
				tv_num.setText(num + "");
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 根据product对象初始化显示各项数据
	 */
	private void initDataByProduct()
	{
		// Name and detail are joined with a single space into one text view.
		tv_detail.setText(product.goodsName + " " + product.detail);
		tv_price.setText("￥ " + product.showPrice);

		List<ProductPicture> pps = product.pictures;
		if (pps != null && pps.size() > 0)
		{
			for (ProductPicture pp : pps)
			{
				Log.i(TAG, "IMGPATH = " + pp.url);
				// A blank or whitespace-only URL is replaced by the fallback rather than skipped,
				// so the gallery keeps one slot per picture.
				if (pp.url != null && !pp.url.trim().equals(""))
				{
					imgPathList.add(pp.url);
				}
				else
				{
					imgPathList.add(defaultImgPath);
				}
			}
		}
		else
		{
			imgPathList.add(defaultImgPath);
		}
		gallery.setCropData(imgPathList, imgPathList);
	}

	private class GetProductDetailTask extends AsyncTask<String, Object, Product>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Product doInBackground(String... params)
		{
			// Runs on a worker thread; a null return is treated as a failure in onPostExecute and
			// shown as a toast.
			return ApiCaller.getProductDetail(product.productId);
		}

		@Override
		protected void onPostExecute(Product result)
		{
			super.onPostExecute(result);
			if (result != null)
			{
				ProductDetailFragment.this.product = result;
				// The fragment may have been detached while the request ran; with no activity
				// attached, both the UI update and the toast are skipped.
				if (getActivity() != null)
					initDataByProduct();
			}
			else
			{
				if (getActivity() != null)
					MyToast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Optional; the quantity buttons check it for null before each call.
	 */
	private OnSelectNumberListener mOnSelectNumberListener;

	public OnSelectNumberListener getOnSelectNumberListener()
	{
		return mOnSelectNumberListener;
	}

	public void setOnSelectNumberListener(OnSelectNumberListener mOnSelectNumberListener)
	{
		this.mOnSelectNumberListener = mOnSelectNumberListener;
	}

	/**
	 * 用户选择购买数量监听器接口
	 * 
	 */
	public static interface OnSelectNumberListener
	{
		/**
		 * 当前用户选择的数量
		 * 
		 * @param number 选择的数量
		 */
		public void currentSelectNumber(int number);
	}

}
