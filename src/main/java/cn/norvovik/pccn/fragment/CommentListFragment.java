/*
 * Pages a user's comments into a list under a blank header of headerHeight pixels. The first page
 * is requested when the view is created; after that, each time scrolling comes to rest with the
 * end of the list in view and no request running, the next page number is derived from how many
 * comments are held and another LoadCommentsTask is started. Results for page 1 replace the list,
 * later pages are appended, and every scroll event is forwarded with scrollOffset to the
 * scrollListener inherited from ScrollStateFragment.
 */
package cn.norvovik.pccn.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.PersonalCommentAdapter;
import cn.norvovik.pccn.modle.PersonalComment;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心评论
 */
public final class CommentListFragment extends ScrollStateFragment implements OnScrollListener {
	
	/**
	 * list view
	 */
	private ListView listView;
	/**
	 * list view adapter
	 */
    private PersonalCommentAdapter commentAdapter;
    /**
     * 顶部高度
     */
    public int headerHeight;
    private LoadCommentsTask loadTask;
    private boolean loading;
    
    /**
     * 用户uid
     */
    public String userId;

    /**
     * 评论列表
     */
    List<PersonalComment> comments;
    
    /**
     * Pages are 1-based; pageCount is both the page size asked of the server and the divisor used
     * to derive the next page.
     */
    private int page = 1;
    private int pageCount = 10;

    /**
     * 滚动偏移
     */
    public int scrollOffset;
    
    /**
     * First visible position plus visible count, measured in list rows, which include the header.
     */
    int lastVisibleIndex = 0;


    public CommentListFragment() {
        this.comments = new ArrayList<PersonalComment>();
    }
    
    /**
     * 加载评论数据
     */
    private void loadComments() {
    	// Set before the task starts and cleared in onPostExecute, it keeps the scroll handler
    	// from starting a second request while one runs.
    	loading = true;
    	this.loadTask = new LoadCommentsTask();
        this.loadTask.execute();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    /**
     * 加载评论数据异步类
     */
    private final class LoadCommentsTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(final String... params) {

            //加载参数
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("uid", userId));
            parameters.add(new BasicNameValuePair("page", page + ""));
            parameters.add(new BasicNameValuePair("page_count", pageCount + ""));
            Log.i("CommentFragment", "uid = "+userId);
            Log.i("CommentFragment", "page = "+page);
            Log.i("CommentFragment", "page_count = "+pageCount);
            //请求加载评论
            return ApiCaller.getPersonalComments(parameters);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading = false;

            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (status.equals("200")) {
                        String commentsStr = jsonObject.optString("myreview");
                        List<PersonalComment> comments = JsonParser.parseComments(commentsStr);
                        // An empty or failed page leaves the list unchanged, so the next idle
                        // scroll at the end asks for the same page again.
                        if (comments != null && comments.size() > 0) {
                        	// Page 1 clears old comments so a reload does not duplicate them.
                        	if (page == 1) {
                        		CommentListFragment.this.comments.clear();
                        	}
                        	CommentListFragment.this.comments.addAll(comments);
                        	commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String error_msg = jsonObject.optString("error_msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// With the header counted, ten comments make eleven rows, and showing rows 0 to 9 gives 0
		// + 10 = 10, which already meets the load test below before the last comment is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		if (this.scrollListener != null) {
			scrollListener.onScrollStateChanged2(view, this.scrollOffset);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				// The next page is the number of pages held, rounded up, plus one: 20 comments
				// give 2 and page 3, 25 give 3 and page 4, none give 0 and page 1.
				if (lastVisibleIndex>=this.comments.size() && !this.loading) {
					int extra = this.comments.size() / this.pageCount;
					if (this.comments.size() % this.pageCount != 0) {
						extra = extra+1;
					}
					this.page = extra + 1;
					loadComments();
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        this.listView = getListView();

        View headerView = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
        		AbsListView.LayoutParams.MATCH_PARENT, this.headerHeight);
        headerView.setLayoutParams(lp);
        this.listView.addHeaderView(headerView);
        
        this.commentAdapter = new PersonalCommentAdapter(getActivity(), this.comments);
    	setListAdapter(commentAdapter); 
    	this.listView.setOnScrollListener(this);
    	
    	loadComments();
    	
	}


}
