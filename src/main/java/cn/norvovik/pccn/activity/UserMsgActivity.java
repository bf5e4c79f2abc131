/*
 * Shows a paged list of user messages for the item named by the "sid" intent extra, and lets the
 * user add a message locally. onCreate requests page 1 through loadComments, which posts on a
 * background thread and hands the response body to messageHandler on the main thread; the handler
 * parses the "comment_list" field, appends the entries to messages and refreshes the adapter.
 * TouchDirectionListener records whether the last gesture moved upward, and ScrollLoadListener
 * uses that, the loading flag and the visible range to request the next page when the list comes
 * to rest at its end. The send button puts a locally built entry, dated today, at the top of the
 * list and clears the input.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.UserMsgAdapter;
import cn.norvovik.pccn.modle.UserMsg;
import cn.norvovik.pccn.util.HttpUtil;
import cn.norvovik.pccn.util.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgActivity extends BaseActivity {
	private EditText inputEdit;
	private Button sendButton;
	private String sid;
	private ListView listView;
	private ImageView backImage;
	private TextView compNameView;
	private String compName;

	private final int commentType = 1;
	/**
	 * Bundle key that carries the response body from the fetch thread to the handler.
	 */
	private String jsonKey = "comments";
	/**
	 * Set on every ACTION_UP by TouchDirectionListener; the scroll listener pages only when it is
	 * true.
	 */
	private boolean swipedUp;
	private boolean swipedDown;

	/**
	 * The same list instance is given to UserMsgAdapter, so rows appear by changing this list and
	 * calling notifyDataSetChanged.
	 */
	private List<UserMsg> messages = new ArrayList<UserMsg>();

	/**
	 * Built with the no-argument constructor during field initialisation, so it is bound to the
	 * main thread's Looper and handleMessage may touch views and the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message m) {
			JSONObject jsonObj;
			switch (m.what) {
			case 1:
				// Cleared before parsing, so an empty or malformed page still lets the next scroll
				// request another page.
				loading = false;
				String commentsResp = m.getData().getString(jsonKey);
				try {
					jsonObj = new JSONObject(commentsResp);
					Log.i("UserMsgActivity", "111111");
					String json = jsonObj.getString("comment_list");
					List<UserMsg> temp = JsonParser.parseUserMsgs(json);
					Log.i("UserMsgActivity", "2222");
					// A null or empty parse result is treated as the end of the data: nothing is
					// appended and a toast is shown.
					if (temp != null && temp.size() > 0) {
						messages.addAll(temp);
						adapter.notifyDataSetChanged();
						Log.i("UserMsgActivity", "3333");
					} else {
						Toast.makeText(UserMsgActivity.this, "没有更多数据",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A body that is not valid JSON, or has no "comment_list", gets the same toast
					// as an empty page.
					Toast.makeText(UserMsgActivity.this, "没有更多数据",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts to url on a new thread and hands the body to messageHandler as what 1. On IOException
	 * a pending next-page request is undone on the main thread, so paging can retry.
	 */
	private void loadComments(final String url) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				try {
					// An empty form list is posted, because every parameter travels in the query
					// string of url.
					String response = HttpUtil.postForm(url,
							new ArrayList(0));
					Message m = messageHandler.obtainMessage();
					m.what = 1;
					m.getData().putString(jsonKey, response);
					messageHandler.sendMessage(m);
				} catch (IOException e) {
					e.printStackTrace();
					// Posted back to the main thread because loading and page are read there by
					// the scroll listener.
					messageHandler.post(new Runnable() {
						@Override
						public void run() {
							// Only a pending next-page request is undone. The first load in
							// onCreate never sets loading, so a failure there leaves page at 1. If
							// the page 2 request fails, page drops back to 1, and the next
							// qualifying scroll asks for page 2 again.
							if (loading) {
								loading = false;
								page--;
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 1-based number of the last requested page; it is raised before each next-page request.
	 */
	private int page = 1;
	/**
	 * Sent as the page size, and also the minimum row count before the list pages at all.
	 */
	private int pageCount = 10;
	/**
	 * True only from a next-page request until its response or failure is handled.
	 */
	private boolean loading = false;
	private UserMsgAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msg);

		sid = getIntent().getStringExtra("sid");
		// Keeps the keyboard hidden on entry and resizes the window so the input row stays visible
		// when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		backImage = (ImageView) findViewById(R.id.usermsg_backimg_iv);
		compNameView = (TextView) findViewById(R.id.usermsg_compname_tv);
		compName = getIntent().getStringExtra("compName");
		compNameView.setText(compName);
		inputEdit = (EditText) findViewById(R.id.usermsg_input_et);
		sendButton = (Button) findViewById(R.id.usermsg_send_bt);

		listView = (ListView) findViewById(R.id.usermsg_lv);
		adapter = new UserMsgAdapter(this, messages);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollLoadListener());
		listView.setOnTouchListener(new TouchDirectionListener());

		View loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.footer_more, null);
		listView.addFooterView(loadMoreView);

		backImage.setOnClickListener(new ClickHandler());
		sendButton.setOnClickListener(new ClickHandler());

		// First-page request; loading stays false for it.
		String url = "http://www.api.example/app.php?act=get_comment_list&sid="
				+ sid + "&page=" + page + "&page_count=" + pageCount;
		loadComments(url);
	}

	private final class ScrollLoadListener implements AbsListView.OnScrollListener {
		@Override
		public final void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("UserMsgActivity",
					"adapter ..count = " + view.getAdapter().getCount());
			// Positions are kept only while the list has rows, so an empty list keeps the last
			// reported values.
			if (view.getAdapter().getCount() > 0) {
				this.firstVisible = firstVisibleItem;
				this.visibleCount = visibleItemCount;
			}
		}

		/**
		 * Last reported visible window, read when scrolling stops.
		 */
		int firstVisible = 0, visibleCount = 0;

		@Override
		public final void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// load the next page once the list has been swiped up to its end
				if (!loading && (firstVisible + visibleCount) >= view
						.getAdapter().getCount()
						&& view.getAdapter().getCount() >= pageCount
						&& swipedUp) {
					// Example: with 10 rows and pageCount 10, firstVisible 4 and visibleCount 6
					// give 10 >= 10. If the last swipe was upward and nothing is loading, page
					// goes from 1 to 2. A list with fewer than pageCount rows never pages.
					page++;
					String url = "http://www.api.example/app.php?act=get_comment_list&sid="
							+ sid + "&page=" + page + "&page_count=" + pageCount;
					// Set before the request so further idle events do not ask for the same page
					// again.
					loading = true;
					loadComments(url);
					Log.i("UserMsgActivity",
							"...........loading more data........");
					listView.requestFocusFromTouch();
				}
				break;
			default:
				break;
			}
		}
	}

	private final class TouchDirectionListener implements View.OnTouchListener {
		float rawYDown;
		float rawYUp;

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rawYDown = event.getRawY();
				Log.i("UserMsgActivity", "point_raw_y_down = " + rawYDown);
				Log.i("UserMsgActivity", "point_y_down = " + event.getY());
				break;
			case MotionEvent.ACTION_UP:
				rawYUp = event.getRawY();
				// Compares screen-relative Y values. A finger going down at 800 and up at 500
				// gives -300, which counts as an upward swipe. A tap with no movement counts as
				// downward.
				if (rawYUp - rawYDown < 0) {
					swipedUp = true;
					swipedDown = false;
				} else {
					swipedUp = false;
					swipedDown = true;
				}
				break;
			}
			// Returns false so the ListView still receives the events and scrolls normally.
			return false;
		}
	}

	private final class ClickHandler implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			switch (view.getId()) {
			case R.id.usermsg_backimg_iv:
				finish();
				break;
			case R.id.usermsg_send_bt:
				String content = inputEdit.getText().toString();
				if (content != null && !content.trim().equals("")) {
					String url = "http://www.api.example/app.php?act=add_comment&title=''&content="
							+ content
							+ "&sort1=5&id="
							+ sid
							+ "&subject="
							+ compName
							+ "&idtype=item_subject&best=1";
				}
				// The entry takes the current input text and today's date as yyyy-MM-dd. It is
				// inserted at index 0, so it shows at the top.
				UserMsg temp = new UserMsg();
				temp.content = inputEdit.getText().toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.CHINA);
				Date date = new Date(System.currentTimeMillis());
				temp.time = sdf.format(date);
				temp.userName = "demo_user";
				messages.add(0, temp);
				adapter.notifyDataSetChanged();
				// Clearing happens after the entry has copied the text.
				inputEdit.setText("");
				inputEdit.clearFocus();
				break;
			default:
				break;
			}
		}
	}
}
