/*
 * Shows one web page in a WebView, using the "URL" and "title" extras from the starting intent.
 * Toolbar buttons step back, forward and reload through the WebView history. A context menu offers
 * to open the intent's URL in an external browser. The WebViewClient keeps link navigation inside
 * the view, shows the progress bar while a page loads, and enables the back and forward buttons
 * from the history after each page. Downloads are handed to another app through an ACTION_VIEW
 * intent.
 */
package cn.norvovik.pccn.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;

public class WebActivity extends BaseActivity {
	ImageButton 		backButton,forwardButton, sendButton;
	private ImageButton reloadButton;
	private Button closeButton;
	private TextView titleView;
	ProgressBar progressBar;
	
	WebView webView;
	
	String url;
	private String title;
	
	private Intent intent;
	
	
	
	/**
	 * onCreate Method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.web_browser);
		
		initSource();
		
		closeButton = ((Button) findViewById(R.id.btn_back));
		closeButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				finish();			
			}
		});
		backButton = (ImageButton)findViewById(R.id.btn_wv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(webView.canGoBack()){			
					webView.goBack();
				}
			}
		});
		forwardButton = (ImageButton)findViewById(R.id.btn_wv_forward);		
		forwardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(webView.canGoForward()){			
					webView.goForward();
				}
			}
		});	
		reloadButton = (ImageButton)findViewById(R.id.btn_wv_reload);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView.reload();
			}
		});
		sendButton = (ImageButton)findViewById(R.id.btn_wv_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap opens the context menu built by the listener below, instead of requiring a
				// long press.
				sendButton.showContextMenu();
			}
		});
		sendButton.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.clear();
				menu.setHeaderIcon(android.R.drawable.ic_menu_more);
				// The header and the browse item use the url field from the extras, not a page
				// reached later inside the WebView.
				menu.setHeaderTitle(url);
				MenuItem browseItem = menu.add(0, 0, 0, "在浏览器中打开");
				MenuItem cancelItem = menu.add(0, 1, 0, "取消");
				browseItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// NEW_TASK is needed because the activity is started from the application
						// context rather than from this activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PccnApp.getInstance().startActivity(intent);
						return true;
					}	 			 					
				});
				cancelItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						return true;
					}	 			 					
				});
			}	 			 				
		});
		
		progressBar = (ProgressBar)findViewById(R.id.pr_loading);
		titleView = (TextView)findViewById(R.id.tv_title);
		
		webView = (WebView)findViewById(R.id.wv_web);
		
		WebSettings webSettings = webView.getSettings();
    	webSettings.setSupportZoom(true);
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    	webSettings.setBuiltInZoomControls(true);
    	
    	webSettings.setJavaScriptEnabled(true);
    	webSettings.setUseWideViewPort(true);
    	webSettings.setLoadWithOverviewMode(true);
    	webView.setDrawingCacheEnabled(false); 
    	
    	// Focus is requested on touch so fields in the page can take keyboard input; returning
    	// false lets the WebView still handle the touch.
    	webView.setOnTouchListener(new android.view.View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				webView.requestFocus();
				return false;
			}
		});
    	
    	webView.setWebViewClient(new WebViewClient() {	 			 			
			public void onPageFinished(WebView view, String url) {
				// Button states follow the history after each finished page; they start disabled
				// below because the history is empty before the first load.
				backButton.setEnabled(webView.canGoBack());
    			forwardButton.setEnabled(webView.canGoForward());
    			progressBar.setVisibility(View.INVISIBLE);
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}
			// Every link is loaded in this same WebView rather than handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
    	webView.setDownloadListener(new WebDownloadListener());
    	
    	backButton.setEnabled(false);
    	forwardButton.setEnabled(false);
    	
		titleView.setText(title);
    	webView.loadUrl(url);    
	}	 		
	
	
	/**
	 * init source
	 */
	private void initSource() {
		intent = this.getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			intent = null;
			if(bundle != null) {
				// Both keys must be present; if either is missing, url and title stay null.
				if(bundle.containsKey("URL") && bundle.containsKey("title")) {
					url = bundle.getString("URL");
					title = bundle.getString("title");
				}
			}
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the activity only when there is no
		// earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {			
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	 			
	
	/**
	 * download listener
	 */	
	private final class WebDownloadListener implements DownloadListener {
		public final void onDownloadStart(String url, String uerAgent, String contentDisposition, String mimetype, long contentLength) {
			// The download is passed on as a view intent for another app to handle, rather than
			// fetched here.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app can view this link; the download is skipped.
			}
		}
	}
}
