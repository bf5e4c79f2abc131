/*
 * Lists a user's comments as a paged list under a 350dp spacer header and forwards every scroll to
 * the tab holder together with this tab's position. The first page is requested when the view is
 * created. When the list stops scrolling with its end in view and no load is running, the page
 * number is recomputed from how many comments are held and the next page is fetched. Page 1
 * replaces the list, and later pages are appended to it.
 */
package cn.norvovik.pccn.fragments;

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
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.util.JsonUtil;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends ScrollTabHolderFragment implements OnScrollListener {
	
	private static final String TAG = "CommentFragment";
	
	private ListView lv;
	private String uid;
	List<PersonalComment> mData = new ArrayList<PersonalComment>();
	private PersonalCommentAdapter adapter;
	private int mPosition;
	private GetCommentTask commentTask;
	private boolean isCommentLoading;
	/**
	 * One-based; page 1 is treated as a reload that clears mData.
	 */
	private int page = 1;
	private int pageSize = 10;
	int mLastVisibleItem = 0;
	/**
	 * An empty 350dp row at the top of the list. As a header view it counts in the scroll
	 * positions onScroll receives.
	 */
	private View createHeadView()
	{
		View v = new View(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(),  350));
		v.setLayoutParams(lp);
		return v;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv= getListView();
		lv.addHeaderView(createHeadView());
		
		adapter = new PersonalCommentAdapter(getActivity(), mData);
		setListAdapter(adapter);
		
		lv.setOnScrollListener(this);
		
		loadNetCommentData();
	}
	
	private void loadNetCommentData()
	{
		commentTask = new GetCommentTask();
		commentTask.execute();
		
	}
	/**
	 * The number of pages the current data spans, rounding up: e.g. 23 comments with pageSize 10
	 * give 23 / 10 = 2, and the remainder 3 makes it 3; an empty list gives 0.
	 */
	public void countPage()
	{
		int num = mData.size() / pageSize;
		if(mData.size() % pageSize != 0)
			num ++;
		page = num;
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滑动到底部加载数据
		switch(scrollState)
		{
			case OnScrollListener.SCROLL_STATE_IDLE:
				// With the header counted, 10 comments fully in view give a last position of 11,
				// which is at least 10, so a load starts. On an empty list countPage gives 0 and
				// the increment makes it page 1 again.
				if(mLastVisibleItem >= mData.size() )
					if(!isCommentLoading)
					{
						countPage();
						page ++;
						loadNetCommentData();
					}
				break;
		}
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int position) {
		this.mPosition = position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One past the last visible position, including the header row.
		mLastVisibleItem = firstVisibleItem + visibleItemCount;
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		
	}
	
	private class GetCommentTask extends AsyncTask<String, Object, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			isCommentLoading = true;
			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			netParams.add(new BasicNameValuePair("uid", uid));
			// page is read when the task runs, after onScrollStateChanged has already advanced it.
			netParams.add(new BasicNameValuePair("page", page + ""));
			netParams.add(new BasicNameValuePair("page_count", pageSize + ""));
			
			Log.i(TAG, "uid = " + uid);
			Log.i(TAG, "page = " + page);
			Log.i(TAG, "page_count = " + pageSize);
			
			return ApiCaller.getPersonalComment(netParams);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isCommentLoading = false;
			if(result == null)
				return;
			try
			{
				JSONObject obj = new JSONObject(result);
				String status = obj.optString("status");
				if(status.equals("200"))
				{
					
					
					String commentArr = obj.optString("myreview");
					// The "myreview" value is passed as a string to JsonUtil for conversion.
					List<PersonalComment> newData = JsonUtil.convertPersonalCommentList(commentArr);
					if(newData != null && newData.size() > 0)
					{

						// An empty or missing page leaves both the list and page as they were, so
						// the next idle scroll to the end computes the same page again.
						if(page == 1)
							mData.clear();
						mData.addAll(newData);
						adapter.notifyDataSetChanged();
					}
				}else
				{
					obj.optString("error_msg");
				}
			}catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		
	}
}
