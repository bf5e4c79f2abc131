/*
 * Shows the signed-in user's requirement replies in a pull-to-refresh list and lets them act on a
 * tapped reply. onCreate builds the list, its retry footer and the listeners, then starts
 * MyRquirementFavoriteTask. That task fetches replies off the main thread and fills the shared
 * messages list before the adapter is notified. Tapping a row opens an action dialog, whose reply
 * action opens a comment dialog that posts through CommentTask and reports the outcome with a
 * toast. pageIndex is shared by the refresh listener, the footer and the fetch task, and decides
 * whether a result replaces or extends messages.
 */
package cn.norvovik.pccn.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.RequirementMessageAdapter;
import cn.norvovik.pccn.modle.RequirementReply;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class RequirementMessageActivity extends BaseActivity{
	Context context;
	PullToRefreshListView refreshListView;
	private ListView listView;
	private View footerMoreView;
	private RequirementMessageAdapter adapter;
	
	private RelativeLayout processBar;
	/**
	 * 1-based page number; the value 1 makes the next fetch result replace messages, and any other
	 * value makes it append.
	 */
	int pageIndex = 1;
	private final String tag =  "RequirementMessageActivity";
	/**
	 * Rows shown by the adapter; the fetch task fills this list in place, and row taps index it at
	 * position minus one.
	 */
	ArrayList<RequirementReply> messages = new ArrayList<RequirementReply>();
	int pageSize = 10;
	/**
	 * Set to true on the background thread while a fetch runs, and cleared again in onPostExecute.
	 */
	private boolean loading = false;
	/**
	 * True while noMoreView is attached as a footer, so onPostExecute adds it only once per run of
	 * small results.
	 */
	private boolean noMoreFooterShown = false;
	private View noMoreView;
	private int loadCount = 0;
	View bottomFooterView;
	WindowManager windowManager;
	boolean loadingMore = false;
	boolean pendingRefresh = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_message_layout);
		windowManager = this.getWindowManager();
		context = this;
		processBar = (RelativeLayout)findViewById(R.id.rl_process_bar);
		// Progress overlay stays hidden until a fetch starts; onPreExecute shows it and
		// onPostExecute hides it.
		processBar.setVisibility(View.GONE);
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.category_detail_content);
		// Mode.BOTH allows pulling from either end of the list, and every pull reaches the single
		// refresh listener below.
		refreshListView = new PullToRefreshListView(RequirementMessageActivity.this, PullToRefreshBase.Mode.BOTH, PullToRefreshBase.AnimationStyle.FLIP);
		contentLayout.addView(refreshListView);
		refreshListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull resets to the first page, so the fetched list replaces the rows instead
				// of extending them.
				pageIndex = 1;
				new MyRquirementFavoriteTask().execute();
				
			}
		});

		refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		
		listView = refreshListView.getRefreshableView();
		listView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		listView.setBackgroundColor(Color.rgb(243, 243, 243));
		listView.setFadingEdgeLength(0);
		listView.setPadding(0, 0, 0, 0);
		listView.setDivider(this.getResources().getDrawable(R.drawable.list_divider));
		listView.setDividerHeight(0);
		listView.setScrollbarFadingEnabled(true);
		listView.setSmoothScrollbarEnabled(true);
		listView.setVerticalScrollBarEnabled(true);
		listView.setScrollingCacheEnabled(false);
		
		// Footer is added hidden; onPostExecute shows it with a failure message when a fetch
		// returns nothing, and tapping it retries.
		bottomFooterView = LayoutInflater.from((this)).inflate(R.layout.home_bottom, null);
		bottomFooterView.setTag("homeBottom");
		bottomFooterView.setVisibility(View.GONE);
		listView.addFooterView(bottomFooterView);
		
		footerMoreView = LayoutInflater.from((this)).inflate(R.layout.footer_more, null);
		footerMoreView.setClickable(false);
		footerMoreView.setSelected(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// Reply actions need a logged-in user; otherwise only a "not logged in" toast
				// appears.
				if(PccnApp.getInstance().isLoggedIn()){
					Log.i(tag, "show the item location:" + (position));
					// Tap positions are offset by one, so position 1 reads messages index 0.
					final RequirementReply reply = RequirementMessageActivity.this.messages.get(position -1);
					final Dialog dialog = new Dialog(RequirementMessageActivity.this.context, R.style.SendNeedDialog);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
					View view = inflater.inflate(R.layout.message_dialog_layout, null);
					dialog.setContentView(view);
					
					
					TextView btnLookReq = (TextView)view.findViewById(R.id.tv_look_req);
					TextView btnReplyComment = (TextView)view.findViewById(R.id.tv_reply_comment);
					TextView btnDeleteComment = (TextView)view.findViewById(R.id.tv_delete_comment);
					TextView btnReport = (TextView)view.findViewById(R.id.tv_report);
					View divideView = view.findViewById(R.id.divide_view);
					// The delete action and its divider stay visible only when the reply's reqUid
					// equals the stored userId.
					if(!reply.reqUid.equals(PccnApp.getInstance().appPrefs.userId)){
						divideView.setVisibility(View.GONE);
						btnDeleteComment.setVisibility(View.GONE);
					}
					
					
					// Ids are captured as finals so the nested click listeners can still read them
					// after onItemClick returns.
					final String reqId = reply.reqId;
					final String commId = reply.commId;
					Log.i(tag, reply.toString());
					btnReplyComment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The action dialog closes first, then a separate comment dialog opens
							// at the bottom of the screen.
							dialog.dismiss();
							final Dialog commentDialog = new Dialog(context, R.style.EditCommentDialog);
							LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);				
							View commentView = inflater.inflate(R.layout.comment_edit_dialog, null);
							commentDialog.setContentView(commentView);
							final EditText commentInput = (EditText)commentView.findViewById(R.id.chat_editmessage);
							Button commitComment = (Button)commentView.findViewById(R.id.iv_commit_comment);
							// The hint names the person being answered: replyUserName for type 1,
							// commUser for type 0; other types keep the layout's hint.
							if(reply.replyType==1){
								commentInput.setHint("回复:@" + reply.replyUserName);
							}
							if(reply.replyType==0){
								commentInput.setHint("回复:@" +reply.commUser);
							}
							commitComment.setOnClickListener(new View.OnClickListener() {	
								@Override
								public void onClick(View v) {
									String content = commentInput.getText().toString();
									// Empty input only shows a toast; the dialog is dismissed in
									// either case below, so the typed text is not kept.
									if(content.equals("")||content==null){
										Toast.makeText(context, "评论内容不能为空", Toast.LENGTH_SHORT).show();
									}else{
										Log.i(tag,"type=" + reply.replyType);
										// Both known reply types post with type "1" against the
										// same commId; any other replyType posts nothing.
										switch (reply.replyType) {
										case 0:
											CommentTask commentTask = new CommentTask(reqId, commId, PccnApp.getInstance().appPrefs.userId, content,"1");
											commentTask.execute();
											break;
										case 1:
										{
											CommentTask commtask = new CommentTask(reqId, commId, PccnApp.getInstance().appPrefs.userId, content,"1");
											commtask.execute();
											break;
										}
										}
									}
									commentDialog.dismiss();
								}
							});
							
							Display defaultDisplay = windowManager.getDefaultDisplay();
							
							// Gravity and width are set after show(): the dialog sits at the
							// bottom and spans the full display width, so a 1080 px display gives
							// 1080.
							commentDialog.show();
							Window window = commentDialog.getWindow();
							window.setGravity(Gravity.BOTTOM);
							window.setWindowAnimations(R.style.pop_diaolog_style);
							WindowManager.LayoutParams lp = window.getAttributes();
							int dialogWidth = defaultDisplay.getWidth() * 1;
							lp.width = dialogWidth;
							window.setAttributes(lp);
							
						}
					});
					
					btnLookReq.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							//查看需求
							Intent requirementIntent = new Intent();
							// Opens the requirement detail with reqId in a bundle and the
							// requirement poster's id as a separate "userId" extra.
							requirementIntent.setClass(context, RequirementDetailActivity2.class);
							Bundle bundle = new Bundle();
							bundle.putString("reqId", reply.reqId);
							Log.i(tag, ".....reqId = " + reply.reqId);
							requirementIntent.putExtras(bundle); 		  
							requirementIntent.putExtra("userId", reply.reqUid);
							startActivity(requirementIntent);
							
						}
					});
					
					btnDeleteComment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast toast = Toast.makeText(context, "删除功能尚未添加", Toast.LENGTH_SHORT);
							toast.show();
							dialog.dismiss();
						}
					});
					
					btnReport.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast toast = Toast.makeText(context, "举报功能尚未添加", Toast.LENGTH_SHORT);
							toast.show();
							dialog.dismiss();
					
						}
					});
					
					Display defaultDisplay = RequirementMessageActivity.this.windowManager.getDefaultDisplay();
					
					dialog.show();
					Window window = dialog.getWindow();
					window.setWindowAnimations(R.style.pop_diaolog_style);
					//获取对话框当前的参数值
					WindowManager.LayoutParams lp = window.getAttributes();
					// The action dialog takes 70% of the display width, truncated to an int, so
					// 1080 px gives 756.
					int dialogWidth = (int) (defaultDisplay.getWidth() * 0.7);
					lp.width = dialogWidth;
					window.setAttributes(lp);
					
					Log.i(tag, "show the item location:" + (position));
				}else{
					Toast toast = Toast.makeText(RequirementMessageActivity.this.context, "未登录", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		bottomFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap swaps the fail view for the loading view and updates the app's network
				// state before the retry.
				View loadingView = bottomFooterView.findViewById(R.id.ll_loading);
				View failView = bottomFooterView.findViewById(R.id.ll_loading_fail);
				loadingView.setVisibility(View.VISIBLE);
				failView.setVisibility(View.GONE);
				PccnApp.getInstance().updateNetworkState();
				
				
				
				// The next page is derived from the rows already held. For example, 25 rows with
				// pageSize 10 gives 2, the remainder of 5 raises it to 3, and the final step gives
				// 4; 20 rows gives 2 and then 3.
				pageIndex = messages.size()/pageSize;
				if(messages.size()%pageSize!=0) pageIndex += 1;
				pageIndex += 1;
				// Puts the list into its refreshing state from code instead of from a user pull.
				refreshListView.setRefreshing(false);
			}
		});
		// The adapter receives the messages list before the first fetch runs, so onPostExecute
		// only has to call notifyDataSetChanged.
		MyRquirementFavoriteTask task = new MyRquirementFavoriteTask();
		adapter = new RequirementMessageAdapter(context,messages);
		listView.setAdapter(adapter);
		task.execute();
	}

	/**
	 * Finishes the activity; the public signature with a single View parameter is the shape
	 * Android needs for a layout onClick handler.
	 */
	public void onback(View view) {
		this.finish();
	}
	
	
	/**
	 * Fetch task; its String arguments are not read, and each run requests demands for the stored
	 * userId through ApiCaller.getUserDemands.
	 */
	final class MyRquirementFavoriteTask extends
	AsyncTask<String, String, ArrayList<RequirementReply>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			RequirementMessageActivity.this.processBar.setVisibility(View.VISIBLE);
			
		}

		@Override
		protected ArrayList<RequirementReply> doInBackground(String... uid) {
			RequirementMessageActivity.this.loading = true;
			return ApiCaller.getUserDemands(PccnApp.getInstance().appPrefs.userId);
		}

		@Override
		protected void onPostExecute(ArrayList<RequirementReply> messages) {
			super.onPostExecute(messages);
			RequirementMessageActivity.this.processBar.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			RequirementMessageActivity.this.loading = false;
			// A non-empty result replaces the rows on page 1, is appended on later pages, and
			// hides the footer. A null or empty result keeps the current rows and shows the retry
			// footer.
			if (messages != null && messages.size() > 0) {
				Log.i(tag, "商家信息：" + messages.toString());
				if (pageIndex == 1) {
					RequirementMessageActivity.this.messages.clear();
					RequirementMessageActivity.this.messages.addAll(messages);
				} else {
					RequirementMessageActivity.this.messages.addAll(messages);
				}
				RequirementMessageActivity.this.bottomFooterView.setVisibility(View.GONE);
			} else {
				PccnApp.getInstance().isNetworkConnected();
				View loadingView = RequirementMessageActivity.this.bottomFooterView.findViewById(R.id.ll_loading);
				View failView = RequirementMessageActivity.this.bottomFooterView.findViewById(R.id.ll_loading_fail);
				TextView loadingFailTextView = (TextView)RequirementMessageActivity.this.bottomFooterView.findViewById(R.id.tv_fail);
				// The footer text depends on connectivity: one message says the network is not
				// connected, the other says there is no more data, and both ask for a tap to
				// retry.
				if(!PccnApp.getInstance().isNetworkConnected()){
					loadingFailTextView.setText("网络没有连接,点击重试");
				}else{
					loadingFailTextView.setText("没有更多数据,点击重试");
				}
				loadingView.setVisibility(View.GONE);
				failView.setVisibility(View.VISIBLE);
				RequirementMessageActivity.this.bottomFooterView.setVisibility(View.VISIBLE);
			}
			
			// With three or fewer rows, the retry footer is swapped for the no-more view.
			// noMoreFooterShown stops the same view from being added twice.
			if(RequirementMessageActivity.this.messages!=null && RequirementMessageActivity.this.messages.size()<=3){
				// noMoreView is inflated on first need and reused on later fetches.
				if(RequirementMessageActivity.this.noMoreView==null){
					RequirementMessageActivity.this.noMoreView = LayoutInflater.from(RequirementMessageActivity.this.context).inflate(R.layout.no_more_requirements, null);
					RequirementMessageActivity.this.noMoreView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						  
						}
					});
				}
				listView.removeFooterView(bottomFooterView);
				if(!noMoreFooterShown){
					listView.addFooterView(noMoreView);
					noMoreFooterShown = true;
				}	
				
			}else{
				// Above three rows the flag is cleared, so a later small result adds noMoreView
				// again.
				noMoreFooterShown = false;
			}
			
			RequirementMessageActivity.this.loading = false;
			adapter.notifyDataSetChanged();
			
			// Ends the pull animation only after the adapter has been told about the new rows.
			refreshListView.onRefreshComplete();
			super.onPostExecute(messages);
		}
	}
	
	/**
	 * Posts one comment off the main thread; all request values are fixed by the constructor.
	 */
	final class CommentTask extends AsyncTask<String,String,String>{
		private String requirementId;
		private String targetId;
		private String userId;
		private String content;
		private String type;
		
		/**
		 * Argument order is requirement id, target comment id, author user id, comment text, then
		 * the type string.
		 */
		protected CommentTask(String rid, String sid, String uid, String ct, String type){
			this.requirementId = rid;
			this.targetId = sid;
			this.userId = uid;
			this.content = ct;
			this.type = type;
		}
		
		protected void onPreExecute(){
			super.onPreExecute();
			
		}		
		protected String doInBackground(String... arg0) {
			Log.i(tag, "rid:" + requirementId +"did:" + targetId + "uid:" + userId+"content:" + content);
			return ApiCaller.addDemandComment(requirementId, targetId, userId, content,type);
		}
		
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			Log.i(tag, "result of the task:"+ result);
			// Only the exact string "ok" counts as success; any other result shows the failure
			// toast.
			if(result.equals("ok")){
				Toast toast = Toast.makeText(RequirementMessageActivity.this.context, "评论成功", Toast.LENGTH_SHORT);
				toast.show();				
			}else{
				Toast toast = Toast.makeText(RequirementMessageActivity.this.context, "评论失败", Toast.LENGTH_SHORT);
				toast.show();				
			}		
		}
	}
}
