/*
 * Shows a list of comment posts in a pull-to-refresh list built in code. onCreateView inflates
 * only a container, and onViewCreated adds the list to it and binds CommentsAdapter to mData. Both
 * refresh callbacks have empty bodies, so the list shows whatever mData holds, and mData starts
 * empty.
 */
package cn.norvovik.pccn.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CommentsAdapter;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase.AnimationStyle;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase.Mode;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ProductCommentFragment extends Fragment {

	private PullToRefreshListView mPullToRefreshListView;
	private LinearLayout ll_container;
	private ListView lv_comment;
	private ArrayList<Post> mData;
	private CommentsAdapter commentAdapter;

	/**
	 * The list is created with the fragment, not with its view, so the adapter always receives a
	 * non-null list, and the same list is kept if the view is rebuilt.
	 */
	public ProductCommentFragment() {
		this.mData = new ArrayList<Post>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ll_container = (LinearLayout) inflater.inflate(
				R.layout.list_fragment_layout, container, false);
		
		return ll_container;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mPullToRefreshListView = new PullToRefreshListView(getActivity(),
				Mode.BOTH, AnimationStyle.FLIP);
		ll_container.addView(mPullToRefreshListView);
		mPullToRefreshListView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPullToRefreshListView
				.setOnRefreshListener(new MyOnrefreshListener());

		// The adapter goes on the inner ListView that the pull-to-refresh wrapper hosts.
		lv_comment = mPullToRefreshListView.getRefreshableView();

		commentAdapter = new CommentsAdapter(getActivity(), mData);
		lv_comment.setAdapter(commentAdapter);

		super.onViewCreated(view, savedInstanceState);
	}

	private class MyOnrefreshListener implements
			OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {

		}
		

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
	
		}

	}
}
