/*
 * Full-screen image pager that takes a comma-separated list of image URLs, a start index and a
 * flag from the launching Intent, and feeds them to a ViewPaperGallery2. When the flag is set, the
 * user can delete the current image. Each deletion's page index goes into deleteImgIndexs, which
 * is returned to the host Activity as the "deleteIndex" result. That happens on the back button,
 * on the hardware back key, or when the last image is deleted. A tap on the gallery toggles the
 * top toolbar through backHandler, which animates it in or out and keeps showTool in step.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.view.BaseView;

import java.util.ArrayList;

import org.apache.commons.lang.ArrayUtils;

public class ImageBrowserView extends BaseView {
	public Context context;
	ViewPaperGallery2 viewPaperGallery;
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> list2 = new ArrayList<String>();
	String url;
	int index = 0;
	private int animationTime = 300;
	/**
	 * True only when the Intent's "from" extra is true; then the delete button is made visible.
	 */
	private boolean isFromComm;
	View backView;
	/**
	 * Set true when the show animation starts and false only after the hide animation ends.
	 */
	boolean showTool = false;
	private final static int BACK_SHOW = 0;
	private final static int BACK_HIDE = 1;
	TextView btn_back;
	TextView tv_imgDelete;
	/**
	 * Each index is taken from the list as it was at that moment, so deleting page 0 of [a,b,c]
	 * and then page 0 of [b,c] records 0, 0; it stays null until the first deletion.
	 */
	ArrayList<Integer> deleteImgIndexs;
	/**
	 * 显示/隐藏顶部工具栏
	 */
	@SuppressLint("HandlerLeak")
	private Handler backHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BACK_SHOW:
				if(backView != null){
					final View view = backView;
					view.setVisibility(View.VISIBLE);
					// Slides the toolbar down from one full view height above its place over
					// animationTime milliseconds.
					TranslateAnimation tranAnim = new TranslateAnimation(0, 0, -view.getHeight(), 0);
					tranAnim.setDuration(animationTime);
					view.startAnimation(tranAnim);
					tranAnim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							view.setVisibility(View.VISIBLE);
							showTool = true;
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
			case BACK_HIDE:
				if(backView != null){
					final View view = backView;
					// Slides upward by the view's own height; the view is made INVISIBLE only once
					// the animation ends, so it stays drawn while it moves.
					TranslateAnimation tranAnim = new TranslateAnimation(0, 0, 0, -view.getHeight());
					tranAnim.setDuration(animationTime);
					view.startAnimation(tranAnim);
					tranAnim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.INVISIBLE);
							showTool = false;
						}
					});
				}
				break;
			default:
				break;
			}
			
			
		}
	};

	public ImageBrowserView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View imageBrowser = inflater.inflate(R.layout.image_browser, null, false);
		this.addView(imageBrowser, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		url = "";
		initialize();
	}

	/**
	 * Reads the optional "url", "index" and "from" extras before initialize(), since initButtons
	 * builds the image list and the delete button's visibility from them.
	 */
	public ImageBrowserView(Context context, Intent intent) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View imageBrowser = inflater.inflate(R.layout.image_browser, null, false);
		this.addView(imageBrowser, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("url")) {
			url = intent.getExtras().getString("url");
		}
		if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("index")) {
            index = intent.getExtras().getInt("index");
        } 
		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("from")) {
			isFromComm = intent.getExtras().getBoolean("from");
		}


		initialize();
	}

	public void initData() {
	}
	
	private void initButtons() {
		btn_back = (TextView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the soft keyboard before finishing the Activity with the deletion list as
				// its result.
				final InputMethodManager imm = (InputMethodManager)context.getSystemService(
						   Context.INPUT_METHOD_SERVICE);
						   	imm.hideSoftInputFromWindow(getWindowToken(), 0);
						   Intent data = new Intent();
						   data.putIntegerArrayListExtra("deleteIndex", deleteImgIndexs);
						   ((Activity)context).setResult(Activity.RESULT_OK, data);
						((Activity)context).finish();
			}
		});
		tv_imgDelete = (TextView)findViewById(R.id.img_delete_tv);
		if(isFromComm){
			tv_imgDelete.setVisibility(View.VISIBLE);
		}
		tv_imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(deleteImgIndexs  == null) {
					deleteImgIndexs = new ArrayList<Integer>(3);
				}
				// Removes the current page at the same index from the dot array, the indicator
				// views and list, so all three stay aligned, then refreshes the pager; list2 is
				// left with every original URL.
				int currentIndex = viewPaperGallery.pager.getCurrentItem();
				viewPaperGallery.dots = (ImageView[]) ArrayUtils.remove(viewPaperGallery.dots, currentIndex);
				((ViewGroup) viewPaperGallery.indicatorGroup).removeViewAt(currentIndex);
				list.remove(currentIndex);
				viewPaperGallery.pager.getAdapter().notifyDataSetChanged();
				deleteImgIndexs.add(currentIndex);
				// Deleting the last remaining image ends the browser at once with the result.
				if(list.size() == 0) {
					Intent data = new Intent();
					data.putIntegerArrayListExtra("deleteIndex", deleteImgIndexs);
					 ((Activity)context).setResult(Activity.RESULT_OK, data);
					((Activity)context).finish();
				}
			}
		});
		backView=findViewById(R.id.rl_toolbar);
		viewPaperGallery = (ViewPaperGallery2)findViewById(R.id.page_gallery);
		viewPaperGallery.setViewPaperGalleryCallback(new ViewPaperGallery2.Callback() {
			@Override
			public void onTap() {
			}
		});
		list = new ArrayList<String>();
		list2 = new ArrayList<String>();
		// Splits, for example, "a.jpg,b.jpg" into two entries, added to both lists in order; an
		// empty url leaves both lists empty.
		if(url != null && !url.equals("")){
			String urls[] = url.split(",");
			if (urls != null && urls.length > 0) {
				for (int i = 0; i < urls.length; i++) {
					list.add(urls[i]);
					list2.add(urls[i]);
				}
			} else {
				list.add(url);
				list2.add(url);
			}
		}
		viewPaperGallery.setData(list, list2);
		viewPaperGallery.setIndexVisible(true);
		// Replaces the listener set above; each tap posts a show or hide message 300 ms later,
		// chosen by showTool's value at tap time.
		viewPaperGallery.setViewPaperGalleryCallback(new ViewPaperGallery2.Callback() {
			@Override
			public void onTap() {
				if(showTool){
					backHandler.sendEmptyMessageDelayed(BACK_HIDE, 300);
				}else{
					backHandler.sendEmptyMessageDelayed(BACK_SHOW,300);
				}
			}
		});
		viewPaperGallery.pager.setCurrentItem(index, true);
	}
	private void initialize() {
		initButtons();
		initData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the back button, then still passes the event to
		// super.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			   Intent data = new Intent();
			   data.putIntegerArrayListExtra("deleteIndex", deleteImgIndexs);
			   ((Activity)context).setResult(Activity.RESULT_OK, data);
			((Activity)context).finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		// Shows the toolbar 300 ms after resume unless it is already shown.
		if(backHandler != null && !showTool){
			backHandler.sendEmptyMessageDelayed(BACK_SHOW,300);
		}
	}

}
