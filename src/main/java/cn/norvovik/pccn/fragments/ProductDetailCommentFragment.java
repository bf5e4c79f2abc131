/*
 * Shows a product's comment count, good rating and comment list, with the product read from the
 * "product" fragment argument. GetCommentTask is started once in onActivityCreated, and again
 * whenever a touch ends with the outer scroll view at its bottom. That scroll view is supplied by
 * setmSv, which installs the touch listener. Before each later load, countPage works out the page
 * from how many comments are held, and the page number is then increased. As shown, the task
 * returns null and its onPostExecute only calls super, so commentData keeps its initial empty
 * contents.
 */
package cn.norvovik.pccn.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.ProductCommentAdapter;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.Region;
import cn.norvovik.pccn.view.ProductCommentListView;
import cn.norvovik.pccn.widget.SpringBackScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductDetailCommentFragment extends Fragment {

	private TextView tv_commentNum;
	private TextView tv_goodRate;
	private ProductCommentListView lv_comment;
	private Product product;
	private String productId;
	private List<Region> commentData = new ArrayList<Region>();
	private ProductCommentAdapter commentAdapter;
	private GetCommentTask task;
	private static final String TAG = "ProductDetailCommentFragment";
	private boolean isLoading;
	private int page = 0;
	/**
	 * The number of comments per page, used by countPage.
	 */
	private int page_count = 10;
	private SpringBackScrollView mSv;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without a "product" argument, product and productId stay null, and the first load still
		// starts.
		Bundle b = getArguments();
		if (b != null && b.containsKey("product")) {
			product = (Product) b.getParcelable("product");
			if (product != null) {
				productId = product.productId;
			}
		}
		task = new GetCommentTask();
		task.execute();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentContainer = inflater.inflate(
				R.layout.fragment_product_detail_comment, null);
		tv_commentNum = (TextView) fragmentContainer
				.findViewById(R.id.fragment_product_detail_commentnum_tv);
		tv_goodRate = (TextView) fragmentContainer
				.findViewById(R.id.fragment_product_detail_goodrate_tv);
		lv_comment = (ProductCommentListView) fragmentContainer
				.findViewById(R.id.fragment_product_detail_comment_lv);

		return fragmentContainer;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Region pComment = new Region();
		commentAdapter = new ProductCommentAdapter(getActivity(), commentData);
		lv_comment.setAdapter(commentAdapter);
	}

	public SpringBackScrollView getmSv() {
		return mSv;
	}

	/**
	 * The argument must not be null, because a listener is attached to it at once; the bottom
	 * check later reads mSv, so it must be set before touches arrive.
	 */
	public void setmSv(SpringBackScrollView mSv) {
		this.mSv = mSv;
		mSv.setOnTouchListener(new MyOnTouchListener());
	}

	@SuppressLint("ClickableViewAccessibility")
	private class MyOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_UP:
			
				// The bottom is reached when the content height is no more than the visible height
				// plus the scroll offset; for example a 2000 px child with an 800 px view scrolled
				// by 1200 px gives 2000 <= 2000.
				if (mSv.getChildAt(0).getMeasuredHeight() <= v.getHeight()
						+ v.getScrollY()) {

					Log.d(TAG, "bottom");
					Log.d(TAG,
							"view.getMeasuredHeight() = "
									+ mSv.getMeasuredHeight()
									+ ", v.getHeight() = " + v.getHeight()
									+ ", v.getScrollY() = " + v.getScrollY()
									+ ", view.getChildAt(0).getMeasuredHeight() = "
									+ mSv.getChildAt(0).getMeasuredHeight());
					if (!isLoading) {
						// With 25 comments held, countPage sets page to 3 (25 / 10 = 2, plus one
						// for the remainder of 5), and the increment makes the request use page 4.
						countPage();
						page++;
						new GetCommentTask().execute();
					}

				}
				break;

			}

			// Returning false leaves the event to the scroll view, so scrolling and spring-back
			// still work.
			return false;
		}

	}

	private class GetCommentTask extends AsyncTask<String, Object, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
		
			
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

		}
	}
	public void countPage(){
		// Ceiling division: the number of pages needed to hold the loaded comments, with zero when
		// none are held.
		int num = commentData.size() / page_count;
		if (commentData.size() % page_count != 0) {
			num++;
		}
		page = num;
	
	}
}
