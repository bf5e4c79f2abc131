/*
 * Shows a product's comments. onActivityCreated reads the product from the fragment arguments and
 * starts LoadCommentsTask, and onViewCreated binds the comments list to the adapter.
 * CommentScrollListener starts another load when a touch ends with the scroll view at its bottom.
 * The loading flag is checked before a new load starts, and pageCount holds the page number to
 * request next.
 */
package cn.norvovik.pccn.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public final class ProductCommentFragment extends Fragment {

	private ProductCommentAdapter adapter;

	private TextView commentCountView;

	private TextView goodRateView;

	private Product product;

	private String productId;

	private ProductCommentListView commentListView;

	private boolean loading;

	private LoadCommentsTask loadTask;

	/**
	 * The adapter holds this same list instance, so entries added here are what it shows.
	 */
	List<Region> comments = new ArrayList<Region>();

	/**
	 * Recomputed from comments.size() and pageSize before each extra load.
	 */
	int pageCount = 0;

	int pageSize = 10;

	/**
	 * 在commentListView界面里面嵌套一个scrollView
	 */
	public SpringBackScrollView scrollView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments may be missing or hold no product; productId stays null then.
		Bundle data = getArguments();
		if (null != data && data.containsKey("product")) {
			product = (Product) data.getParcelable("product");
			if (null != product) {
				productId = product.productId;
			}
		}
		loadTask = new LoadCommentsTask();
		loadTask.execute();
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_detail_comment,
				null);
		commentCountView = (TextView) view
				.findViewById(R.id.fragment_product_detail_commentnum_tv);
		goodRateView = (TextView) view
				.findViewById(R.id.fragment_product_detail_goodrate_tv);
		commentListView = (ProductCommentListView) view
				.findViewById(R.id.fragment_product_detail_comment_lv);
		
		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	public final class CommentScrollListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Counts as the bottom when the content height is no more than the visible height
				// plus the scroll offset, e.g. content 1500, view 800, scrollY 700.
				if (scrollView.getChildAt(0).getMeasuredHeight() <= v.getHeight() + v.getScrollY()) {
					//滚动到底部
					Log.d("ProductDetailCommentFragment", "bottom");
					Log.d("ProductDetailCommentFragment", "view.getMeasuredHeight() = "+scrollView.getMeasuredHeight()+", v.getHeight() = "+v.getHeight()+", v.getScrollY() = "+v.getScrollY()+", view.getChildAt(0).getMeasuredHeight() = "+scrollView.getChildAt(0).getMeasuredHeight());
					//加载更多
					if (!loading) {
						// Pages already held is the size divided by pageSize rounded up, plus one
						// for the next page: 25 comments give 3 pages, so pageCount is 4; 20 give
						// 2, so 3.
						pageCount = comments.size() / pageSize;
						if (comments.size() % pageSize != 0) {
							pageCount++;
						}
						pageCount += 1;
						LoadCommentsTask loadTask = new LoadCommentsTask();
						loadTask.execute();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:

				break;
			}
			return false;
		}
		
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Region region = new Region();
		// The adapter gets the comments list itself, so later additions need only a data-set
		// change.
		adapter = new ProductCommentAdapter(getActivity(), comments);
		commentListView.setAdapter(adapter);
	}

	private final class LoadCommentsTask extends
			AsyncTask<String, Object, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
		}
	}
}
