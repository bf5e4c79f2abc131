/*
 * Full-screen image viewer that splits a comma-separated "url" extra into pages of a
 * ViewPaperGallery2, opens at the "index" page, and shows a delete button when the "from" extra is
 * true. A photo tap goes through AutoPlayCallback into toolbarHandler, which slides the toolbar in
 * (message 0) or out (message 1) and keeps toolbarShown in step. The back button, the back key and
 * deleting the last image each finish the activity with the deleted indexes under "deleteIndex".
 */
package cn.norvovik.pccn.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.view.BaseLayout;

import java.util.ArrayList;

public final class ImageBrowser extends BaseLayout{
	
	/**
	 * Expected to be the hosting Activity, since the back and delete handlers cast it to set a
	 * result and finish.
	 */
	public Context context;
	
	View toolbar;
	TextView backButton;
	
	TextView deleteButton;
	
	
	/**
	 * 图片地址，多个以逗号分隔
	 */
	String url;
	
	/**
	 * 图片地址集合
	 */
	ArrayList<String> urls = new ArrayList<String>();
	
	/**
	 * 已删除图片的索引集合
	 */
	ArrayList<Integer> deletedIndexes;
	
	/**
	 * 图片影集
	 */
	ViewPaperGallery2 gallery;
	
	/**
	 * 图片路径集合
	 */
	ArrayList<String> paths = new ArrayList<String>();
	
	/**
	 * Page to open, taken from the "index" extra, 0 by default.
	 */
	int index = 0;
	private int animDuration = 300;
	
	/**
	 * Changed only from the animation callbacks, so it turns true when a show starts and false
	 * when a hide ends.
	 */
	boolean toolbarShown = false; 
	
	//是否显示删除按钮
	private boolean fromDelete;
	
	/**
	 * Message 0 makes the toolbar visible and slides it down from one toolbar height above into
	 * place. Message 1 slides it up by its height and makes it invisible once the animation ends.
	 * Each animation lasts animDuration ms.
	 */
	@SuppressLint("HandlerLeak")
	Handler toolbarHandler = new Handler(){
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 0: // 显示工具栏
				if (toolbar != null) {
					final View toolbarView = toolbar;
					toolbarView.setVisibility(View.VISIBLE);

					Animation animation = new TranslateAnimation(0f, 0f, -toolbarView.getHeight(), 0f);
					animation.setDuration(animDuration);
					toolbarView.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							toolbarView.setVisibility(View.VISIBLE);
							toolbarShown = true;
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
						}
					});
				}
				break;

			case 1: // 隐藏工具栏
				if (toolbar != null) {
					final View toolbarView = toolbar;
					Animation animation = new TranslateAnimation(0f, 0f, 0, -toolbarView.getHeight());
					animation.setDuration(animDuration);
					toolbarView.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							toolbarView.setVisibility(View.INVISIBLE);
							toolbarShown = false;
						}
					});
				}
				break;
			}
		};
	};
	
	public ImageBrowser(Context context) {
		super(context);
		this.context = context;
		this.addView(LayoutInflater.from(context).
				inflate(R.layout.image_browser,null),new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT
					));
		// An empty url makes initViews build no pages.
		this.url="";
		initViews();
	}

	public ImageBrowser(Context context, Intent intent) {
		super(context);
		this.context = context;
		this.addView(LayoutInflater.from(context).
				inflate(R.layout.image_browser,null),new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT
					));
		// Each extra is read only if present, so missing keys leave url null, index 0 and the
		// delete button hidden.
		if(intent!= null && intent.getExtras()!= null && intent.getExtras().containsKey("url")){
			this.url = intent.getExtras().getString("url");
		}
		if(intent!= null && intent.getExtras()!= null && intent.getExtras().containsKey("index")){
			this.index = intent.getExtras().getInt("index");
		}
		if(intent!= null && intent.getExtras()!= null && intent.getExtras().containsKey("from")){
			this.fromDelete = intent.getExtras().getBoolean("from");
		}
		initViews();
	}

	/**
	 * Runs after the layout is inflated because it looks up child views. Data is loaded before
	 * AutoPlayCallback replaces EmptyCallback, and setCurrentItem comes last because setData
	 * resets the pager to page 0.
	 */
	private void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener(this));
		
		deleteButton = (TextView) findViewById(R.id.img_delete_tv);
		if(fromDelete)deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		
		toolbar = findViewById(R.id.rl_toolbar);
		gallery = (ViewPaperGallery2) findViewById(R.id.page_gallery);
		gallery.setViewPaperGalleryCallback(new EmptyCallback(this));
		// These are fresh lists for each init. When non-empty they become the gallery's own lists,
		// so a removal in DeleteClickListener also shrinks the adapter's count.
		urls = new ArrayList<String>();
		paths = new ArrayList<String>();

		if(url!=null) {
			if(!url.equals("")){
				// Splitting "a,b" gives two pages. A url made only of commas, such as ",", splits
				// to an empty array, and then the whole url becomes the single page.
				String[] urls = url.split(",");
				if(urls!=null && urls.length>0){
					for(int i =0 ; i < urls.length; i++){
						this.urls.add(urls[i]);
						this.paths.add(urls[i]);
					}
				}else {
					this.urls.add(this.url);
					this.paths.add(this.url);
				}
			}
		}
		gallery.setData(urls, paths);
		gallery.setIndexVisible(true);
		gallery.setViewPaperGalleryCallback(new AutoPlayCallback(this));
		gallery.pager.setCurrentItem(this.index);
	}

	/**
	 * Queues showing the toolbar after 300 ms when it is not already shown.
	 */
	@Override
	public final void onHide() {
        if (this.toolbarHandler != null && !this.toolbarShown) {
            this.toolbarHandler.sendEmptyMessageDelayed(0, 300L);
        }
	}
	
	/**
	 * The back key finishes with the deleted indexes and still passes the event on to the
	 * superclass.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("deleteIndex", deletedIndexes);
			((Activity) context).setResult(Activity.RESULT_OK, intent);
			((Activity) context).finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
