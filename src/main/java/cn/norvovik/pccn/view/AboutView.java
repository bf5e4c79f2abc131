/*
 * Shows a screen with a title and an HTML body, both taken from the extras of an optional Intent.
 * Each constructor inflates the about layout into this view and then calls initViews. The
 * two-argument constructor reads the "title" and "text" extras before that call, because initViews
 * only fills the title bar and the WebView when those fields are non-empty. The back button
 * assumes the context is an Activity, which it finishes.
 */
package cn.norvovik.pccn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;

public final class AboutView  extends BaseLayout{

	TextView titleView;
	WebView webView;
	Button backButton;
	String title;
	String text;
	public Context context;



	public AboutView(Context context) {
		super(context);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View ps = inflater.inflate(R.layout.about, null);
		addView(ps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

		initViews();
	}

	/**
	 * Extras are optional: a null Intent, a null Bundle or a missing key leaves the field null,
	 * and initViews then skips that part of the screen.
	 */
	public AboutView(Context context, Intent i) {
		super(context);
		this.context = context;

		if(i!=null){
			Bundle b=i.getExtras();
			if(b!=null){
				if(b.containsKey("title")){
					title = b.getString("title");
				}

				if(b.containsKey("text")){
					text=b.getString("text");
				}
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View ps = inflater.inflate(R.layout.about, null);
		addView(ps, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));

		initViews();
	}

	private void initViews(){

		// The cast in the click handler throws a ClassCastException if this view was built with a
		// context that is not an Activity.
		backButton = (Button) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// The soft keyboard is hidden before the Activity is finished.
				InputMethodManager imm = (InputMethodManager)AboutView.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(AboutView.this.getWindowToken(), 0);
				((Activity)AboutView.this.context).finish();
			}
		});

		titleView = (TextView) this.findViewById(R.id.tv_title);

		webView = (WebView) this.findViewById(R.id.wv_content);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Asking for focus on every touch lets the page take key input; returning false
				// leaves the touch for the WebView's own handling.
				v.requestFocus();

				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			// Returning false lets the WebView load clicked links itself instead of handing them
			// to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		// An empty title keeps whatever text the layout already gives the title view.
		if(title!=null&&!title.equals("")){
			titleView.setText(title);
		}

		if(text!=null&&!text.equals("")){
			// The text is inserted into the body unescaped, so any HTML markup in the extra is
			// rendered as markup.
			StringBuffer sb = new StringBuffer();
			sb.append("<html><head><title></title></head><body>");
			sb.append(text.toString());
			sb.append("</body></html>");
			String url = "http://local/digtel.html";
			webView.loadDataWithBaseURL(url, sb.toString(), "text/html", "utf-8",null);
		}

	}

}
