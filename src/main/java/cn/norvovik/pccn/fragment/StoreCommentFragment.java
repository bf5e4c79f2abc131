/*
 * Shows a product's comments in a RecyclerView together with positive, moderate and negative
 * totals. onViewCreated wires the views and adapter to the shared comments list, adds a scroll
 * listener that requests the next page when the end is reached, and starts the first
 * StoreCommentLoadTask. Each task fetches one page for productId and ratingFilter, appends it to
 * comments and refreshes the three count views. A touch listener decides, per move, whether the
 * parent may take over the gesture.
 */
package cn.norvovik.pccn.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.RecyclerCommentsAdapter;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.Map;

/**
 * 店铺评价页面。
 */
public final class StoreCommentFragment extends Fragment {
	public String productId;
	/** 评论适配器 */
	private RecyclerCommentsAdapter commentAdapter;
	private RecyclerView recyclerView;

	/** 是否正在加载 */
	private boolean loading;
	/**
	 * Sent unchanged as the rating argument of every request; nothing in this class changes it.
	 */
	private int ratingFilter = -1;
	ArrayList<Post> comments = new ArrayList<Post>();
	int page = 1;
	int pageSize = 10;
	int count = 0;

	final void loadComments() {
		loadTask = new StoreCommentLoadTask();
		loadTask.execute();
	}

	/** 加载评论的异步任务 */
	private StoreCommentLoadTask loadTask;

	/** 异步加载评论 */
	private final class StoreCommentLoadTask extends AsyncTask<Object, Object,
			Map<String, Object>> {
		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			loading = true;
			Log.i("StoreCommentFragment", " comments is loading .....");

			// productId must be assigned by the owner before the fragment's view is created, since
			// the first load starts from onViewCreated.
			return ApiCaller.getComments(productId, page + "",
					pageSize + "", ratingFilter);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);

			loading = false;

			//把读取到数据交由adapter写到界面上.
			ArrayList<Post> newComments =(ArrayList<Post>) result.get("list");
			if (newComments != null && newComments.size() > 0) {
				comments.addAll(newComments);
				commentAdapter.notifyDataSetChanged();
			}

			// Each count arrives as a string and is parsed with Integer.valueOf; an absent key
			// keeps the previous number and text, and a non-numeric string throws
			// NumberFormatException.
			if (result.get("positive_num") != null) {
				goodNum = Integer.valueOf((String) result.get("positive_num"));
				goodNumView.setText(goodNum + "");
			}

			if (result.get("moderate_num") != null) {
				midNum = Integer.valueOf((String) result.get("moderate_num"));
				midNumView.setText(midNum + "");
			}

			if (result.get("negative_num") != null) {
				badNum = Integer.valueOf((String) result.get("negative_num"));
				badNumView.setText(badNum + "");
			}

			Log.e("StoreCommentFragment", "goodnum = " + goodNum
					+ " midnum = " + midNum + "  badnum = " + badNum);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		//页面布局
		return inflater.inflate(R.layout.fragment_store_comment, container,
				false);

	}

	private TextView goodNumView;
	private TextView midNumView;
	private TextView badNumView;
	private int goodNum;
	private int midNum;
	private int badNum;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		goodNumView = (TextView) view.findViewById(R.id.tv_good_num);
		midNumView = (TextView) view.findViewById(R.id.tv_mid_num);
		badNumView = (TextView) view.findViewById(R.id.tv_bad_num);

		recyclerView = (RecyclerView) view.findViewById(R.id.list);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		commentAdapter= new RecyclerCommentsAdapter(getActivity(),comments);
		recyclerView.setAdapter(commentAdapter);


		// 滚动到底部时请求更多的数据
		RecyclerView.OnScrollListener scrollListener = new EndlessScrollListener(mLayoutManager){
			@Override
			public void loadMore() {
				// The next page is derived from the comments already held: 20 comments gives page
				// 2 and the increment asks for 3; 25 gives 2, rounds up to 3 and asks for 4.
				int page = comments.size() / pageSize;
				if(comments.size() % pageSize != 0)
					page++;
				StoreCommentFragment.this.page = page;
				StoreCommentFragment.this.page++;
				loadComments();
			}
		};
		recyclerView.addOnScrollListener(scrollListener);

		// While a finger moves, the parent may intercept only when the list is at the very top
		// (first item at position 0 with its top edge at 0) and the finger is moving down; any
		// other move keeps the gesture in the list, and returning false leaves event handling to
		// the list.
		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			float ydown=0f;
			@Override
			public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
				float y1=0.0f;
				switch (event.getAction()){
					case MotionEvent.ACTION_DOWN:
						ydown = event.getY();
						Log.e("xxxxx", "down y = " + ydown);
						break;
					case MotionEvent.ACTION_MOVE:
						Log.e("xxxxx","move y = "+ydown);
						y1 = event.getY();
						Log.e("xxxxx","y1 = "+y1);
						if(((LinearLayoutManager)(view.getLayoutManager())).findFirstVisibleItemPosition()==0) {
							if (view.getChildAt(0).getTop()==0&&y1-ydown>0)
								view.getParent().requestDisallowInterceptTouchEvent(false);//允许父控件拦截触摸事件
							else
								view.getParent().requestDisallowInterceptTouchEvent(true);//禁止父控件拦截触摸事件
						}
						else {
							view.getParent().requestDisallowInterceptTouchEvent(true);//禁止父控件拦截触摸事件
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView view, MotionEvent event) {
			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			}
		});


		// First load, for page 1; later pages come only through loadMore.
		loadComments();

	}

	/**
	 * Largest item count the scroll listener has seen; it lives on the fragment and starts at 0.
	 */
	private int maxCount;
	/**
	 * 滚动到列表末尾时触发加载更多的监听器
	 */
	abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

		/**
		 * The listener alternates between two states: while loadable is true it waits for the item
		 * count to exceed maxCount, then records it and arms itself; once armed, the first scroll
		 * that shows the last item calls loadMore and returns to waiting. After a 10-item page,
		 * maxCount becomes 10, showing the tenth item requests more, and nothing else is requested
		 * until the count passes 10.
		 */
		int totalCount;
		int firstVisible;
		int visibleCount;
		LinearLayoutManager layoutManager;
		EndlessScrollListener(LinearLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		private int currentPage = 1;

		// 为true时等待数据总数增加
		private boolean loadable = true;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			totalCount = layoutManager.getItemCount();
			firstVisible = layoutManager.findFirstVisibleItemPosition();
			visibleCount = recyclerView.getChildCount();

			if (loadable) {
				if (totalCount > maxCount) { // 数据增多后记录新的总数
					loadable = false;
					maxCount = totalCount;
				}
			}

			if (!loadable) {
				if (firstVisible + visibleCount >= totalCount) {
					currentPage++;
					loadMore();
					loadable = true;

				}
			}
		}
		public abstract void loadMore();
	}




}
