/*
 * Drives a search screen: text typed in the box fetches keyword suggestions from the shop server
 * after a pause, an empty box shows the saved search history, and submitting or tapping a list
 * entry shows product or store results in a fragment. afterTextChanged posts a delayed message to
 * searchHandler, which starts SearchKeywordTask; the task fetches on a background thread through
 * fetchSuggestions and, back on the UI thread, refills keywordList, which keywordAdapter displays.
 * History lives both in historyList and as one comma-joined string under "key" in the "search_key"
 * preferences, written by saveHistory and wiped by the history label. The category label's text,
 * swapped through a drop-down popup, decides whether a search builds a SearchProductFragment or a
 * SearchStoreFragment in the result container.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragments.SearchStoreFragment;
import cn.norvovik.pccn.fragment.SearchProductFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends PccnBaseActivity implements
		TextWatcher, OnClickListener {

	private Button backButton;
	private ImageView categoryArrowIv;
	private LinearLayout categoryLayout;
	AutoCompleteTextView inputEt;

	private TextView submitTv;
	private TextView deleteTv;
	private TextView historyTv;
	private LinearLayout deleteLayout;
	private InputMethodManager inputMethodManager;

	private ProgressBar refreshProgress;

	LinearLayout resultContainer, keywordContainer;
	private ListView keywordListView;
	private ArrayAdapter<String> keywordAdapter;
	/**
	 * Backing list of keywordAdapter, holding either the history or the latest suggestions; it is
	 * changed in place and followed by notifyDataSetChanged, since the adapter was built on this
	 * list object.
	 */
	List<String> keywordList = new ArrayList<String>();

	/**
	 * Latest text used for suggestions or a search; SearchKeywordTask compares its own copy
	 * against this to drop replies that arrive after the text changed.
	 */
	String keyword = "";
	SearchProductFragment productFragment;
	SearchStoreFragment storeFragment;
	FragmentManager fragmentManager;
	android.support.v4.app.FragmentTransaction transaction;

	PopupWindow categoryPopup;
	TextView categoryKeyTv, popupCategoryTv;
	/**
	 * Compared against categoryKeyTv's text to pick the search type; if the label shows neither
	 * string, a search builds no fragment.
	 */
	String productCategory = "产品", storeCategory = "店铺";

	private int screenWidth;
	private int popupMinWidth = 0;
	/**
	 * Size of the category popup, copied from categoryLayout in onWindowFocusChanged; both stay
	 * zero until then.
	 */
	private int popupWidth, popupHeight;

	/**
	 * Passed to SearchStoreFragment as currentStoreType; onCreate replaces this default when the
	 * starting intent carries that extra.
	 */
	String storeType = "5855";

	/**
	 * Debounce for suggestions: only message 1 is handled, and afterTextChanged removes any
	 * pending one before posting a new one, so a fetch starts only after 800 ms without typing. It
	 * reads keyword when the message is delivered, not when it was posted.
	 */
	@SuppressLint("HandlerLeak")
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("search", "handle is run");
				new SearchKeywordTask(keyword).execute();
				break;
			}
		}
	};

	/**
	 * In-memory history, newest first; loadHistory fills it, and saveHistory and the history label
	 * keep it in step with the stored string.
	 */
	List<String> historyList = new ArrayList<String>();

	/**
	 * Splits the stored comma-joined string and appends each non-empty piece to historyList,
	 * returning that same list object. For a stored value "shoes,,bag" it adds "shoes" and "bag";
	 * an absent or empty value adds nothing.
	 */
	private List<String> loadHistory() {
		// 获得SharedPreferences对象
		SharedPreferences preference = this.getSharedPreferences("search_key",
				Context.MODE_PRIVATE);
		String key = preference.getString("key", "");

		if (!key.equals("")) {
			String[] keyArray = key.split(",");
			for (String item : keyArray) {
				if (!item.equals("")) {
					historyList.add(item);
				}
			}
		}
		return historyList;
	}

	final void hideKeyboard(View view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Newest first, at most 20 entries. A full list drops its oldest items until 19 remain before
	 * the new one goes in at index 0, so the size stays at most 20.
	 */
	final void saveHistory(String key) {
		if (historyList != null) {
			while (historyList.size() >= 20) {
				historyList.remove(historyList.size() - 1);
			}
			historyList.add(0, key);
			StringBuilder historyBuilder = new StringBuilder();
			for (String item : historyList) {
				historyBuilder.append(item).append(',');
			}
			// Drops the trailing comma; the list always holds at least the key just added, so the
			// builder is never empty here. For ["c","a","b"] the stored value is "c,a,b".
			historyBuilder.delete(historyBuilder.length() - 1,
					historyBuilder.length());

			// 获得SharedPreferences对象
			SharedPreferences preference = this.getSharedPreferences(
					"search_key", Context.MODE_PRIVATE);
			// 保存字符串
			Editor editor = preference.edit();
			editor.putString("key", historyBuilder.toString());
			// commit writes synchronously, so the new value is persisted before this method
			// returns.
			editor.commit();
		}
	}

	/**
	 * Blocking HTTP GET for suggestions, so it must run off the UI thread. Returns the "name" of
	 * each object in the reply's "keyword" array, in order; a non-200 status, an I/O error or a
	 * JSON error yields null, which SearchKeywordTask treats as no update.
	 */
	private static List<String> fetchSuggestions(String key) {
		List<String> suggestionList = new ArrayList<String>();
		HttpURLConnection connection = null;
		try {
			StringBuilder sb = new StringBuilder(
					"http://www.shop.example/app.php?act=search&listkey=1&keyword=");
			// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the
			// query string.
			sb.append(URLEncoder.encode(key, "UTF-8"));
			Log.i("search", sb.toString());
			URL url = new URL(sb.toString());
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);

			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StringBuilder resultBuilder = new StringBuilder();
				InputStream inputStream = connection.getInputStream();
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				int len = 0;
				byte[] arr = new byte[1024];
				// Copies the body in 1 KB chunks until read reports end of stream;
				// byteStream.toString decodes with the platform default charset.
				while ((len = inputStream.read(arr, 0, arr.length)) != -1) {
					byteStream.write(arr, 0, len);
				}
				inputStream.close();
				resultBuilder.append(byteStream.toString());
				Log.i("search", "result = " + resultBuilder.toString());
				JSONObject resultJson = new JSONObject(
						resultBuilder.toString());
				// A reply lacking the "keyword" array, or an entry lacking "name", throws
				// JSONException, so the whole result becomes null rather than a partial list.
				JSONArray suggestions = resultJson.getJSONArray("keyword");
				for (int i = 0; i < suggestions.length(); i++) {
					JSONObject suggestion = suggestions.getJSONObject(i);
					suggestionList.add(suggestion.getString("name"));
				}
				return suggestionList;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return with results, so the connection is
			// always disconnected.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Keeps its own copy of the keyword, taken when the handler fires; the varargs passed to
	 * execute are not read.
	 */
	private final class SearchKeywordTask extends AsyncTask<String, Object, List<String>> {
		String keyword;

		SearchKeywordTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected final List<String> doInBackground(String... params) {
			return fetchSuggestions(keyword);
		}

		@Override
		protected final void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			refreshProgress.setVisibility(View.INVISIBLE);
			// Applies the reply only if the box is still non-empty, the fetch succeeded and the
			// keyword is unchanged since this task was created; a slow reply for "ca" therefore
			// cannot overwrite suggestions meant for "cat". The spinner is hidden either way.
			if (inputEt.getText().toString().length() > 0
					&& result != null
					&& SearchResultActivity.this.keyword.equals(keyword)) {
				keywordList.clear();
				keywordList.addAll(result);
				keywordAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			refreshProgress.setVisibility(View.VISIBLE);
			// Hidden because the list is about to show suggestions instead of history.
			historyTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty box: show history in the list, hide the results area and remove both result
		// fragments. A debounce message already queued is not removed, so its fetch still runs,
		// but onPostExecute discards the reply because the box is empty.
		if (s.toString().length() <= 0) {
			if (historyList.size() > 0) {
				historyTv.setVisibility(View.VISIBLE);
			}
			deleteLayout.setVisibility(View.GONE);
			keywordList.clear();
			keywordList.addAll(historyList);
			keywordAdapter.notifyDataSetChanged();
			keywordContainer.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.GONE);
			// One transaction removes whichever result fragments exist; with neither, it commits
			// an empty transaction.
			transaction = fragmentManager.beginTransaction();
			if (productFragment != null) {
				transaction.remove(productFragment);
			}
			if (storeFragment != null) {
				transaction.remove(storeFragment);
			}
			transaction.commit();
		} else {
			historyTv.setVisibility(View.GONE);
			deleteLayout.setVisibility(View.VISIBLE);
			// Cancels the pending fetch so each new character restarts the 800 ms wait.
			searchHandler.removeMessages(1);
			keyword = s.toString();
			Message msg = searchHandler.obtainMessage();
			msg.what = 1;
			searchHandler.sendMessageDelayed(msg, 800);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final int requestCode = 102;
	private PccnApp app = PccnApp.getInstance();

	@Override
	public void onClick(View v) {
		if (popupMinWidth == 0) {
			popupMinWidth = screenWidth / 4;
		}

		switch (v.getId()) {
		case R.id.layout_top_back:
			hideKeyboard(v);
			this.finish();
			break;
		case R.id.search_category_ll:
			Log.i("SearchResultActivity", "ll_category is clicked..");
			// The popup is built on the first click and reused afterwards; its size is whatever
			// popupWidth and popupHeight hold at that moment.
			if (categoryPopup == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View contentView = inflater.inflate(R.layout.popup_category,
						null);

				popupCategoryTv = (TextView) contentView
						.findViewById(R.id.popup_category_select_tv);
				popupCategoryTv.setText(productCategory);
				categoryPopup = new PopupWindow(contentView, popupWidth,
						popupHeight);

				categoryPopup.setBackgroundDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				// Being focusable with a non-null background lets a touch outside or the back key
				// dismiss the popup.
				categoryPopup.setFocusable(true);
				categoryPopup.setOutsideTouchable(true);

				// Swaps the two labels: the popup's text becomes the active category and the old
				// one moves into the popup. With "产品" active and "店铺" in the popup, a tap makes
				// "店铺" active and shows "产品" in the popup.
				popupCategoryTv.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(View v) {
						String currentCategory = popupCategoryTv.getText()
								.toString();
						String nextCategory = categoryKeyTv.getText()
								.toString();
						categoryKeyTv.setText(currentCategory);
						popupCategoryTv.setText(nextCategory);
						// 切换分类时移除另一分类的fragment
						if (currentCategory.equals(productCategory)
								&& storeFragment != null) {
							transaction = fragmentManager
									.beginTransaction();
							transaction.remove(storeFragment);
							transaction.commit();
						} else if (currentCategory.equals(storeCategory)
								&& productFragment != null) {
							transaction = fragmentManager
									.beginTransaction();
							transaction.remove(productFragment);
							transaction.commit();
						}
						// Clearing the box also runs afterTextChanged with empty text, which shows
						// history and removes both fragments.
						inputEt.setText("");
						categoryPopup.dismiss();
					}
				});
			}
			categoryPopup.showAsDropDown(v);
			break;
		case R.id.search_submit_tv:
			hideKeyboard(v);
			// Trimmed text is searched, and blank input does nothing. A keyword already in history
			// is not saved again, so it keeps its old position instead of moving to the front.
			keyword = inputEt.getText().toString().trim();
			if (!keyword.equals("")) {
				if (!historyList.contains(keyword)) {
					saveHistory(keyword);
				}
				// The category is decided by the label text. Each search replaces the fragment in
				// the result container.
				if (categoryKeyTv.getText().toString().equals(productCategory)) {
					// 搜索产品
					productFragment = new SearchProductFragment();
					Bundle bundle = new Bundle();
					bundle.putString("key", keyword);
					productFragment.setArguments(bundle);
					transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.search_result_container_ll,
							productFragment, "product");
					transaction.commit();
				} else if (categoryKeyTv.getText().toString()
						.equals(storeCategory)) {
					storeFragment = new SearchStoreFragment();
					Bundle bundle = new Bundle();
					bundle.putString("key", keyword);
					bundle.putString("currentStoreType", storeType);
					storeFragment.setArguments(bundle);
					transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.search_result_container_ll,
							storeFragment, "store");
					transaction.commit();
				}
				resultContainer.setVisibility(View.VISIBLE);
				keywordContainer.setVisibility(View.GONE);
			}

			break;
		case R.id.search_delete_tv:
			hideKeyboard(v);
			inputEt.setText("");
			break;
		case R.id.search_history_tv:
			historyTv.setVisibility(View.GONE);
			// Clears history in memory, in preferences and in the visible list; the label
			// reappears only once history is non-empty again and the box is emptied.
			historyList.clear();
			// 获得SharedPreferences对象
			SharedPreferences preference = this.getSharedPreferences(
					"search_key", Context.MODE_PRIVATE);
			// 保存字符串
			Editor editor = preference.edit();
			editor.putString("key", "");
			editor.commit();
			keywordList.clear();
			keywordAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_filter);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;

		// The extra is optional; without it storeType keeps its default.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("currentStoreType")) {
			storeType = bundle.getString("currentStoreType");
		}

		fragmentManager = getSupportFragmentManager();
		backButton = (Button) findViewById(R.id.layout_top_back);
		refreshProgress = (ProgressBar) findViewById(R.id.pb_refresh);

		resultContainer = (LinearLayout) findViewById(R.id.search_result_container_ll);

		categoryLayout = (LinearLayout) findViewById(R.id.search_category_ll);
		categoryKeyTv = (TextView) findViewById(R.id.search_category_key_tv);
		categoryArrowIv = (ImageView) findViewById(R.id.search_category_arrow_iv);
		deleteLayout = (LinearLayout) findViewById(R.id.search_delete_ll);
		deleteTv = (TextView) findViewById(R.id.search_delete_tv);
		keywordContainer = (LinearLayout) findViewById(R.id.search_keyword_container_ll);
		historyTv = (TextView) findViewById(R.id.search_history_tv);
		historyTv.setOnClickListener(this);
		keywordListView = (ListView) findViewById(R.id.search_keyword_lv);
		// Tapping an entry fills the box, saves the keyword to history if new and runs the same
		// category-based search as the submit button. Setting the text also fires
		// afterTextChanged, which schedules another suggestion fetch whose reply fills the hidden
		// keyword list.
		keywordListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public final void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						keyword = keywordList.get(position);
						inputEt.setText(keyword);
						inputEt.setSelection(keyword.length());
						hideKeyboard(view);
						if (!historyList.contains(keyword)) {
							saveHistory(keyword);
						}
						if (categoryKeyTv.getText().toString()
								.equals(productCategory)) {
							// 搜索产品
							productFragment = new SearchProductFragment();
							Bundle bundle = new Bundle();
							bundle.putString("key", keyword);
							productFragment.setArguments(bundle);
							transaction = fragmentManager.beginTransaction();
							transaction.replace(R.id.search_result_container_ll,
									productFragment, "product");
							transaction.commit();
						} else if (categoryKeyTv.getText().toString()
								.equals(storeCategory)) {
							storeFragment = new SearchStoreFragment();
							Bundle bundle = new Bundle();
							bundle.putString("key", keyword);
							bundle.putString("currentStoreType", storeType);
							storeFragment.setArguments(bundle);
							transaction = fragmentManager.beginTransaction();
							transaction.replace(R.id.search_result_container_ll,
									storeFragment, "store");
							transaction.commit();
						}
						resultContainer.setVisibility(View.VISIBLE);
						keywordContainer.setVisibility(View.GONE);
					}
				});

		// History is loaded before keywordList is seeded and the adapter built, so the first
		// screen shows the saved keywords.
		historyList = loadHistory();
		Log.i("search", "key size = " + historyList.size());
		if (historyList.size() > 0) {
			historyTv.setVisibility(View.VISIBLE);
		}
		keywordList.addAll(historyList);
		keywordAdapter = new ArrayAdapter<String>(this,
				R.layout.search_keyword_item, keywordList);
		keywordListView.setAdapter(keywordAdapter);

		submitTv = (TextView) findViewById(R.id.search_submit_tv);
		inputEt = (AutoCompleteTextView) findViewById(R.id.search_input_et);

		backButton.setOnClickListener(this);
		categoryLayout.setOnClickListener(this);
		submitTv.setOnClickListener(this);
		inputEt.addTextChangedListener(this);
		deleteTv.setOnClickListener(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The category row is not yet measured during onCreate, so its size is read once the
		// window gains focus, and again on each focus change.
		popupWidth = categoryLayout.getWidth();
		popupHeight = categoryLayout.getHeight();
	}
}
