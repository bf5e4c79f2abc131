/*
 * Lets the user search other users by keyword, shows the results page by page in a pull-to-refresh
 * list, and sends an Easemob friend request with a verification message. onCreateView finds the
 * input and search button, then onActivityCreated calls initView to build the list and its
 * listeners and loadData to attach the adapter. That order matters because initView uses the
 * button and input, and loadData uses the list initView creates. Every search, refresh or
 * load-more starts a GetDataTask, which shares page, list, keyword, loadingMore and currentTask
 * with the fragment. The row views read list through FriendListAdapter and open addContact when
 * the plus icon is tapped.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;
import cn.norvovik.pccn.view.CircleImageView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;

public class FragmentAddFriend extends Fragment {

	private View rootView;
	View homeBottom;
	private EditText editText;
	private Button searchBtn;
	/**
	 * Spaces are stripped before the keyword is stored; it is reused for load-more and retry
	 * requests.
	 */
	private String keyword = "";// 当前输入框的关键字
	/**
	 * Set when a row's plus icon is tapped and read by the dialog's OK button to mark that row as
	 * requested.
	 */
	private UserProfile curSelectUser;
	private LinearLayout curSelectItemView;
	private ProgressDialog progressDialog;
	private Dialog addFriendDialog;
	private ProgressDialog searchDialog;
	private GetDataTask currentTask;

	/**
	 * One-based page number sent to the server; each task copies it when it starts.
	 */
	int page = 1;
	/**
	 * Page size used both to count loaded pages and to cut the list back before a later page is
	 * appended.
	 */
	int page_count = 10;
	ArrayList<UserProfile> list = new ArrayList<UserProfile>();

	PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	FriendListAdapter mAdapter;
	/**
	 * Raised in a task's background step and cleared in its result step; while true, reaching the
	 * last row starts no new load.
	 */
	boolean loadingMore;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		loadData();
		// The first search runs with an empty keyword, so the list is filled before the user
		// types.
		new GetDataTask().execute(keyword);
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param activity
	 */
	public static void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager mInputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view there is no window token to use, so the keyboard is left as it
			// is.
			View view = activity.getCurrentFocus();
			if (view != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Each dialog still showing is dismissed, so none outlives the fragment's window.
		if (addFriendDialog != null) {
			addFriendDialog.dismiss();
			addFriendDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (searchDialog != null) {
			searchDialog.dismiss();
		}
	}

	public void addContact(final String uid) {
		// This progress dialog stays up behind the input dialog until the request finishes or No
		// is pressed.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		addFriendDialog = new Dialog(getActivity());
		addFriendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.addfriend_dialog, null);
		addFriendDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		addFriendDialog.setContentView(v);
		WindowManager.LayoutParams params = addFriendDialog.getWindow()
				.getAttributes();
		// Width is screen width minus 20dp, so 1080 px at density 3 gives 1080 - 60 = 1020 px.
		params.width = (int) (dm.widthPixels - 20 * dm.density);
		addFriendDialog.getWindow().setAttributes(params);
		final EditText editText = (EditText) v
				.findViewById(R.id.addfriend_edit);
		editText.setBackgroundDrawable(null);
		Button okBtn = (Button) v.findViewById(R.id.addfriend_ok);
		Button noBtn = (Button) v.findViewById(R.id.addfriend_no);

		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
				addFriendDialog.dismiss();
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String reason = editText.getText().toString();
				Log.i("xxxx", "验证消息：" + reason);
				// The row switches to the sent state at once, before the server answers, and keeps
				// it even if the request fails. The flag on curSelectUser keeps that state when
				// the row is rebound.
				curSelectUser.verified = true;
				TextView tvDelete = (TextView) curSelectItemView
						.findViewById(R.id.tv_delete);
				ImageView ivDelete = (ImageView) curSelectItemView
						.findViewById(R.id.iv_delete);
				tvDelete.setVisibility(View.VISIBLE);
				tvDelete.setText("已发请求");
				ivDelete.setVisibility(View.GONE);
				// The activity is captured here because getActivity can return null once the
				// fragment is detached, while the thread still needs it to post back to the UI.
				final Activity activity = getActivity();
				new Thread(new Runnable() {
					public void run() {

						try {
							// The request runs on its own thread because this call does not return
							// until the server answers; both outcomes post back to the UI thread
							// to close the progress dialog.
							EMContactManager.getInstance().addContact(uid,
									reason);// 需异步处理
							Log.i("xxxx", "请求添加" + uid + "为好友");
							activity.runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(activity,
											"发送请求成功,等待对方验证", Toast.LENGTH_LONG)
											.show();
								}
							});
						} catch (final EaseMobException e) {
							e.printStackTrace();
							Log.i("xxxx", "请求好友失败" + e.getMessage());
							activity.runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(activity,
											"请求添加好友失败:" + e.getMessage(),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();

				addFriendDialog.dismiss();
			}
		});
		addFriendDialog.show();
	}

	public void countPage() {
		// Rounds up list.size() / page_count, so 25 items give 2 full pages plus 1 partial, and
		// page becomes 3; an empty list gives 0.
		page = list.size() / page_count;
		if (list.size() % page_count != 0) {
			page++;
		}
	}

	public void initView() {
		LinearLayout p = (LinearLayout) getActivity().findViewById(
				R.id.addcontactt_container);

		mPullRefreshListView = new PullToRefreshListView(getActivity(),
				PullToRefreshBase.Mode.BOTH,
				PullToRefreshBase.AnimationStyle.FLIP);
		mPullRefreshListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		p.addView(mPullRefreshListView);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// The toast is only a warning; the refresh still restarts from page 1 with
						// the current input.
						if (!PccnApp.getInstance().isNetworkConnected()) {
							Toast.makeText(getActivity(), "网络没连接", Toast.LENGTH_SHORT).show();
						}
						page = 1;
						keyword = editText.getText().toString().replaceAll(" ", "");
						new GetDataTask().execute(keyword);
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Guards against starting a second load while one is still in flight.
						if (!loadingMore) {
							// 重置网络状态
							PccnApp.getInstance().updateNetworkState();
							// 如果没有网络,提示
							if (!PccnApp.getInstance().isNetworkConnected()) {
								Toast.makeText(getActivity(), "网络没连接", Toast.LENGTH_SHORT).show();
							}

							// 更新footer
							homeBottom.setVisibility(View.VISIBLE);
							if (PccnApp.getInstance().isNetworkConnected()) {
								refreshLoadMore(true);
							} else {
								refreshLoadMore(false);
							}

							// 计算下一页
							countPage();
							page++;
							// This correction keeps (page - 1) * page_count no larger than
							// list.size(), which the subList cut in GetDataTask needs.
							if (list.size() < (page - 1) * page_count) {
								page--;
							}

							new GetDataTask().execute(keyword);
						}
					}
				});

		listView = mPullRefreshListView.getRefreshableView();
		listView.setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xe0));
		listView.setFadingEdgeLength(0);

		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		// homebottom
		homeBottom = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_bottom, null);
		homeBottom.setTag("homeBottom");
		homeBottom.setVisibility(View.INVISIBLE);
		listView.addFooterView(homeBottom);

		homeBottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the footer retries with the same page arithmetic as the last-row
				// listener, without the loadingMore check.
				refreshLoadMore(true);
				PccnApp.getInstance().updateNetworkState();
				countPage();
				page++;
				if (list.size() < (page - 1) * page_count) {
					page--;
				}

				new GetDataTask().execute(keyword);
			}
		});

		// 设置搜索事件
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.search_btn_shape));
				// A new search always restarts at the first page.
				page=1;
				searchContact();

			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 只有输入框有文字时,才显示搜索
				if (s.length() > 0) {
					searchBtn.setVisibility(View.VISIBLE);
					searchBtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.search_btn_shape));
				} else {
					searchBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	public void loadData() {
		mAdapter = new FriendListAdapter();
		listView.setAdapter(mAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_addfrined, null);
		// 初始化软键盘消失动作
		setupUI(rootView.findViewById(R.id.fg_addfriend_ll_main));
		editText = (EditText) rootView.findViewById(R.id.edit_note);
		searchBtn = (Button) rootView.findViewById(R.id.search);
		return rootView;
	}

	/**
	 * 刷新listview底部
	 * 
	 * @param isLoading
	 *            是否在加载
	 */
	public void refreshLoadMore(boolean isLoading) {
		if (isLoading) {
			// The footer holds both a loading view and a failure view, and exactly one of them is
			// shown.
			View load = homeBottom.findViewById(R.id.ll_loading);
			View fail = homeBottom.findViewById(R.id.ll_loading_fail);

			load.setVisibility(View.VISIBLE);
			fail.setVisibility(View.GONE);
		} else {
			View load = homeBottom.findViewById(R.id.ll_loading);
			View fail = homeBottom.findViewById(R.id.ll_loading_fail);
			TextView result = (TextView) homeBottom.findViewById(R.id.tv_fail);

			// The failure text depends on the network state, so with no network it asks the user
			// to retry after connecting, and otherwise it says there is no more data.
			if (!PccnApp.getInstance().isNetworkConnected()) {
				result.setText("网络没有连接,点击重试");
			} else {
				result.setText("没有更多数据,点击重试");
			}
			load.setVisibility(View.GONE);
			fail.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 查找联系人
	 */
	public void searchContact() {
		String name = editText.getText().toString();
		String curBtnText = searchBtn.getText().toString();
		// The search runs only while the button shows the search label.
		if (getString(R.string.button_search).equals(curBtnText)) {
			// 1.输入空字符串
			if (TextUtils.isEmpty(name)) {
				startActivity(new Intent(getActivity(), AlertDialog.class)
						.putExtra("msg", "请输入用户名"));
			} else {
				// The old results are cleared and the list redrawn right away, so they disappear
				// while the new search loads.
				list = new ArrayList<UserProfile>();
				mAdapter.notifyDataSetChanged();
				keyword = name.replaceAll(" ", "");
				new GetDataTask().execute(keyword);
			}
		}
	}

	public class FriendListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddFriendItemView itemView;
			// Every row is an AddFriendItemView, so a recycled view can be cast directly. The
			// footer added with addFooterView is handled by ListView itself and never reaches this
			// method.
			if (convertView != null) {
				itemView = (AddFriendItemView) convertView;
			} else {
				itemView = new AddFriendItemView(getActivity());
			}
			UserProfile user = list.get(position);
			itemView.setUser(user);
			return itemView;
		}

		@Override
		public int getViewTypeCount() {
			return super.getViewTypeCount();
		}

	}

	class AddFriendItemView extends LinearLayout {
		CircleImageView iv_icon;
		TextView tv_name;
		TextView tv_pinpai;
		ImageView iv_delete;
		TextView tv_delete;

		public AddFriendItemView(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.add_friend_item, null);

			// The inflated row layout is wrapped in this LinearLayout, which is why the child
			// views are looked up on it.
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

			iv_icon = (CircleImageView) findViewById(R.id.iv_icon);
			tv_name = (TextView) findViewById(R.id.tv_name);
			tv_pinpai = (TextView) findViewById(R.id.tv_pinpai);
			iv_delete = (ImageView) findViewById(R.id.iv_delete);
			iv_delete.setImageResource(R.drawable.addfriend_addfriend);
			tv_delete = (TextView) findViewById(R.id.tv_delete);
		}

		public void setUser(final UserProfile user) {
			if (user == null) {
				return;
			}
			ImageLoader.getInstance(getContext()).displayImage(user.icon, iv_icon);
			String name = user.username;
			tv_name.setText(name);
			tv_pinpai.setText(user.brand);
			// friendId "1" marks an existing friend, which shows the label in place of the plus
			// icon and gets no click listener.
			if ("1".equals(user.friendId)) { // 我们要区分是否是好友，如果是好友关系，就不能显示+号，要显示已经是好友了
				iv_delete.setVisibility(View.GONE);
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setText("已为好友");
			} else {
				// Rows are recycled, so the icon, visibility and listener are set again on every
				// bind.
				iv_delete.setTag(user.userId);
				iv_delete.setImageResource(R.drawable.addfriend_addfriend);
				// 已经发送过请求，等待验证中
				if (user.verified) {
					iv_delete.setVisibility(View.GONE);
					tv_delete.setVisibility(View.VISIBLE);
					tv_delete.setText("已发请求");
				} else {
					iv_delete.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.GONE);
				}
				iv_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The taps are turned away before any request in two cases: the user's own
						// id, and an id already in the app's contact list.
						if (user.userId.equals(PccnApp.getInstance().appPrefs.userId)) {
							Toast.makeText(getActivity(), "不能添加自己为好友",
									Toast.LENGTH_SHORT).show();
						} else {
							// 如果已经在好友列表中，就提示
							if (PccnApp.getInstance().getContactList2()
									.containsKey(user.userId)) {
								Toast.makeText(getActivity(), "你两已经是好友了",
										Toast.LENGTH_SHORT).show();
							} else {
								// curSelectItemView and curSelectUser are only read when OK is
								// tapped in the dialog, so setting them just after addContact
								// still comes before that read.
								addContact(user.userId);
								// The parent of the plus icon is the row layout that holds
								// tv_delete and iv_delete, which the OK handler updates.
								curSelectItemView = (LinearLayout) v
										.getParent();
								curSelectUser = user;
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Copies the page field when execute is called; only the latest task's result is used. Page 1 replaces
	 * the list; later pages are appended.
	 */
	private class GetDataTask
			extends
			AsyncTask<Object, Object, ArrayList<UserProfile>> {
		ProgressDialog pd;
		String keyword;
		int page;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread during execute, so this task becomes currentTask
			// and captures page before any later change to the field.
			currentTask = this;
			page = FragmentAddFriend.this.page;
			pd = new ProgressDialog(getActivity());
			pd.setMessage("正在搜索中...");
			pd.show();
			// Stored in searchDialog so onDestroy can dismiss it if the fragment goes away
			// mid-search.
			searchDialog = pd;
		}

		@Override
		protected ArrayList<UserProfile> doInBackground(Object... params) {
			loadingMore = true;
			keyword = (String) params[0];
			// The page is sent to the server as a decimal string along with the stripped keyword
			// and the current user's id.
			return ApiCaller.searchUser(keyword, PccnApp.getInstance().appPrefs.userId, page + "");
		}

		@Override
		protected void onPostExecute(ArrayList<UserProfile> result) {
			// Every task closes its own progress dialog, even when its result is ignored below.
			if (pd != null) {
				pd.dismiss();
			}
			// A result from a task that a newer search replaced is dropped, so it cannot overwrite
			// the newer list.
			if (currentTask != this) {
				return;
			}
			// With no results, the current list is kept when the network is up; with no network it
			// is replaced by an empty list. Either way the footer shows the failure text.
			if (result == null || result.size() <= 0) {
				// 如果是无网络
				if (!PccnApp.getInstance().isNetworkConnected()) {
					list = new ArrayList<UserProfile>();
					homeBottom.setVisibility(View.VISIBLE);
					refreshLoadMore(false);
				} else {
					refreshLoadMore(false);
					homeBottom.setVisibility(View.VISIBLE);

				}
			} else {
				if (page == 1) {
					list = result;
				} else {
					// Before a later page is appended, the list is cut back to the full pages
					// before it. For page 3 with 25 items, items from index 20 are removed and the
					// new page is added, so a partial page is replaced rather than duplicated.
					list.subList((page - 1) * page_count, list.size()).clear();
					list.addAll(result);
				}
				homeBottom.setVisibility(View.INVISIBLE);
			}
			loadingMore = false;

			// Stops the pull-to-refresh indicator whichever way the load ended, then redraws the
			// rows from list.
			mPullRefreshListView.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * Walks the view tree recursively and gives every view except an EditText a touch listener
	 * that hides the keyboard.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(getActivity());
					// Returning false leaves the touch unconsumed, so the view's own click and
					// scroll handling still runs.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setupUI(((ViewGroup) view).getChildAt(i));
			}
		}
	}

}
