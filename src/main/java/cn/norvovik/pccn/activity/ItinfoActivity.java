/*
 * Shows a web news list and lets the user share whichever article page is open. onCreate wires the
 * toolbar buttons, scales the page to the screen width and installs a JavaScript bridge, a page
 * client and a progress client. After each page load, PageEventClient injects a script that
 * reports the document title into pageTitle through the bridge, and it stores the URL in pageUrl
 * when the WebView has history to go back to. onClick reads those two fields to fill the share
 * dialog, so a share reflects the last page whose load finished. Both back paths step through
 * WebView history before closing the activity.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;

import com.gc.materialdesign.views.ProgressBarDeterminate;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ItinfoActivity extends PccnBaseActivity implements View.OnClickListener {
	private Button backButton;
	private Button otherButton;
	private WebView webView;
	ProgressBarDeterminate progressBar;
	
	/**
	 * Written in onPageFinished only when view.canGoBack() is true, so it stays null until a page
	 * past the first finishes loading.
	 */
	private String pageUrl;
	/**
	 * Filled by ShareJsBridge.getTitle from the script injected after each load; null until the
	 * first load completes.
	 */
	private String pageTitle;
	
	public final class ShareJsBridge {
		@SuppressWarnings("unused")
		@JavascriptInterface
		public final void openImage(String img) {
			
		}	
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public final void getTitle(String title) {
			pageTitle = title;
		}
	}		

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.itinfo);

		this.backButton = (Button) findViewById(R.id.toolbar_back_btn);
		this.webView = (WebView) findViewById(R.id.itinfo_web);
		this.progressBar = (ProgressBarDeterminate) findViewById(R.id.itinfo_progress);
		this.otherButton = (Button) findViewById(R.id.toolbar_other_btn);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// intrinsic size first; without this the icon has zero size.
		Drawable drawable = getResources().getDrawable(R.drawable.share_big);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		this.otherButton.setCompoundDrawables(drawable, null, null, null);
		// Hidden until onPageFinished sees a page with back history.
		this.otherButton.setVisibility(View.GONE);
		this.backButton.setText("IT资讯");
		this.backButton.setOnClickListener(this);
		this.otherButton.setOnClickListener(this);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scale is the screen width divided by 420, rounded to two decimals; for example, 1080 px
		// gives 2.5714, formatted as "2.57", so the initial scale is 257 percent. Locale.US keeps
		// the separator a dot so Float.valueOf can parse it.
		String sca = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format((float)metrics.widthPixels / (float)420 );
		Log.i("xxx", "scale = " + Float.valueOf(sca));
		this.webView.setInitialScale((int)(Float.valueOf(sca) * 100f));
		
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		this.webView.loadUrl("http://www.itnews.example/app_web/news_list.php");
		// The name must match window.itemlistner in the script injected by onPageFinished.
		this.webView.addJavascriptInterface(new ShareJsBridge(), "itemlistner");
		this.webView.setWebViewClient(new PageEventClient());
		
		this.webView.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
            	// The WebChromeClient reports progress from 0 to 100, matching the bar's range.
            	progressBar.setProgress(progress);
            }
        } );
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			// Steps back through page history first and closes the activity only at the first
			// page.
			if(this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				this.finish();
			}
			break;
		case R.id.toolbar_other_btn:{
			// Falls back to a fixed string when no page URL has been recorded yet.
			String url = ((this.pageUrl == null) ? "星河汇" : this.pageUrl);
			String title = this.pageTitle;
			String wechatUrl = ((this.pageUrl == null) ? "星河汇" : this.pageUrl);
			String imagePath = PccnApp.copyAssetToFile("icon1.png", "icon1.png");
			Log.i("ItinfoActivity", imagePath);
			String text = title + url;
			this.setShareTitle("星河汇APP");
			this.setShareTitleUrl(url);
			this.setShareText(title);
			this.setShareWechatUrl(wechatUrl);
			this.setShareImagePath(imagePath);
			this.setShareTextMsg(text);
			// The dialog is created once on first use and reused for later shares.
			if(this.shareDialog == null) {
				this.createShareDialog();
			}
			this.shareDialog.show();
		}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check means holding the back key steps back one page, not several.
		if (this.webView.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {// 点击的是返回键
			// 网页内后退
			this.webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	private final class PageEventClient extends WebViewClient 
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Log.i("ItinfoActivity", "onPageStarted.is running........");
			view.getSettings().setJavaScriptEnabled(true);
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			Log.i("ItinfoActivity", "onPageFinished.is running........");
			view.getSettings().setJavaScriptEnabled(true);
			view.scrollTo(0, 0);
	        progressBar.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
			// Runs after the load so the DOM exists. The script sends the first title element's
			// text to getTitle and attaches an onclick to every anchor that passes its href to
			// openImage.
			ItinfoActivity.this.webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"a\"); var title =  document.getElementsByTagName(\"title\")[0].innerHTML; window.itemlistner.getTitle(title);  for(var i=0;i<objs.length;i++)  {    objs[i].onclick=function()      {          window.itemlistner.openImage(this.href);      }  }})()");		
			// The share button is shown only for pages reached by navigation, which is also the
			// only case where pageUrl is updated.
			if(view.canGoBack()) {
				ItinfoActivity.this.otherButton.setVisibility(View.VISIBLE);
				ItinfoActivity.this.pageUrl = url;
			} else {
				ItinfoActivity.this.otherButton.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
