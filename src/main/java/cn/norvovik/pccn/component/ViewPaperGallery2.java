/*
 * Paged image gallery. setData builds one indicator dot per URL and installs GalleryAdapter, which
 * inflates a PhotoView page per position. A URL naming an existing file is decoded directly, and
 * any other URL goes through ImageLoader. PageChangeListener paints the selected page's dot white
 * and the rest black, and photo taps are forwarded to the current Callback. Code that removes a
 * page must update urls, dots and indicatorGroup together and then call notifyDataSetChanged.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.photoview.HackyViewPager;
import cn.norvovik.pccn.photoview.PhotoView;
import cn.norvovik.pccn.photoview.PhotoViewController;
import cn.norvovik.pccn.util.ImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 图片影集
 */
public class ViewPaperGallery2 extends LinearLayout{
	Context context;
	HackyViewPager pager;
	ArrayList<String> urls;
	ArrayList<String> paths;
	ImageView dot;
	/**
	 * One dot per URL, index-aligned with urls and with the children of indicatorGroup.
	 */
	ImageView[] dots;
	
	/**
	 * 索引
	 */
	View indicatorGroup;
	
	/**
	 * 当前图片的索引
	 */
	private int currentIndex = 0;
	
	/**
	 * Null until set, and taps are dropped while it is null.
	 */
	Callback callback;
	
	private int autoPlayInterval = 5000;
	
	/**
	 * Holds the gallery only weakly, so a pending message does not keep the view reachable.
	 */
	private Handler handler = new GalleryHandler(this);
	
	public ViewPaperGallery2(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.view_paper_gallery,null),new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		initViews();
	}

	public ViewPaperGallery2(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.view_paper_gallery,null),new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		initViews();
	}
	
	private void initViews() {
		indicatorGroup = findViewById(R.id.viewGroup);
		pager = (HackyViewPager) findViewById(R.id.viewPager);
		// Sets an 80 dp gap between pages scaled by ImageConfig.density, and keeps one page on
		// each side alive.
		pager.setPageMargin((int)(ImageConfig.density * 80));
		pager.setPageMarginDrawable(R.drawable.page_margin);
		pager.setOffscreenPageLimit(1);
	}

	/**
	 * 设置影集图片数据
	 * @param urls 图片地址集合
	 * @param paths 图片路径集合
	 */
	public final void setData(ArrayList<String> urls, ArrayList<String> paths){
		((ViewGroup)indicatorGroup).removeAllViews();
		pager.removeAllViews();
		
		((ViewGroup)indicatorGroup).removeAllViews();
		pager.removeAllViews();
		
		currentIndex = 0;
		
		// Null or empty input is replaced with fresh empty lists, leaving no pages; if only one
		// list is empty, both are replaced.
		if(urls == null || paths==null || urls.size()<=0 || paths.size()<=0){
			urls = new ArrayList<String>();
			paths = new ArrayList<String>();
		}
		
		
		// The lists are kept by reference, so later edits by the caller change what the adapter
		// reports.
		this.urls = urls;
		this.paths = paths;

		dots = new ImageView[urls.size()];
	
		for(int i=0;i<urls.size();i++){
			dot = new ImageView(context);
			// Each dot is 8 dp square with 2 dp margins and 6 dp below; at density 2 that is 16 px
			// with 4 px and 12 px margins.
			dot.setLayoutParams(new LayoutParams(
					(int)(8*ImageConfig.density),(int)(8*ImageConfig.density)
				));
			
			((LayoutParams)dot.getLayoutParams()).setMargins(
					(int)(2*ImageConfig.density),(int)(2*ImageConfig.density),
					(int)(2*ImageConfig.density),(int)(6*ImageConfig.density));
			dots[i] = dot;
			// The first dot starts white to match page 0, which setData selects.
			if(i == 0){
				dots[i].setBackgroundResource(R.drawable.guide_dot_white);
			} else {
				dots[i].setBackgroundResource(R.drawable.guide_dot_black);
			}
			((ViewGroup)indicatorGroup).addView(dot);
		}
		
		// A new adapter each time, so the pager rebuilds every page for the new data.
		pager.setAdapter(new GalleryAdapter());
		pager.setOnPageChangeListener(new PageChangeListener());
		pager.setCurrentItem(0);
	}
	
	/**
	 * 设置索引区可见性
	 */
	public void setIndexVisible(boolean indexVisible) {
		if(indexVisible)
			indicatorGroup.setVisibility(View.VISIBLE);
		else
			indicatorGroup.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 页面改变监听器
	 */
	final class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public final void onPageSelected(int position) {
			// Reduces the position modulo the URL count, then the loop paints that dot white and
			// every other dot black.
			int newIndex = position % ViewPaperGallery2.this.urls.size();
			for (int i = 0; i < dots.length; i++) {
				dots[newIndex].setBackgroundResource(R.drawable.guide_dot_white);
				if (newIndex != i) {
					dots[i].setBackgroundResource(R.drawable.guide_dot_black);
				}
			}
		}

	};
	
	/**
	 * 图片的适配器
	 */
	final class GalleryAdapter extends PagerAdapter{

		@Override
		public final int getCount() {
			return ViewPaperGallery2.this.urls.size();
		}

		@Override
		public final int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which is
			// how a deletion refreshes the shown images.
			return POSITION_NONE;
		}

		@Override
		public final void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			if (view != null) {
				((ViewPager) container).removeView(view);
				System.gc();
			}
		}

		@Override
		public final void finishUpdate(View container) {
		}

		@Override
		public final Object instantiateItem(View view, int itemIndex) {
			// This wrapped position is used for the ImageLoader path, while the file check and
			// direct decode use itemIndex.
			int position = itemIndex % ViewPaperGallery2.this.urls.size();
			
			View pageView = LayoutInflater.from(context).inflate(R.layout.
					image_page,null);
			pageView.setLayoutParams(new LinearLayout.LayoutParams(
					ImageConfig.screenWidth,ImageConfig.screenHeight
					));
			((LayoutParams)pageView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			
			PhotoView imageView = (PhotoView) pageView.findViewById(R.id.iv_page);
			
			// An existing local file is decoded here, scaled to the screen width.
			File file = new File(urls.get(itemIndex));  
	        if(file.exists()){   
	        	 imageView.setImageBitmap(ImageUtils.loadBitmapScaled(context, urls.get(itemIndex),ImageConfig.screenWidth));
	        }else{  
	        	 ImageLoader.getInstance(context).displayImage(urls.get(position), imageView);
	        }
			
			
			if(pageView.getParent() == null){
				((ViewPager) view).addView(pageView);
			}
			
			// The tap handler reads the callback field at tap time, so replacing the callback also
			// affects pages already built.
			imageView.setOnPhotoTapListener(new PhotoViewController.OnPhotoTapListener(){
				@Override
				public final void onPhotoTap() {
					if(callback != null){
						callback.onTap();
					}
				}
			});
			
			return pageView;
		}
		
		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own view, which instantiateItem returns.
			return view == object;
		}

		@Override
		public final void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public final Parcelable saveState() {
			return null;
		}

		@Override
		public final void startUpdate(View container) {
		}
		
	}
	
	/**
	 * 图片点击回调
	 */
	public interface Callback{
		void onTap();
	}
	
	/**
	 * Replaces any earlier callback.
	 */
	public void setViewPaperGalleryCallback(Callback callback){
		this.callback = callback;
	}
	
	/**
	 * 切换到下一张图片的 Handler
	 */
	static final class GalleryHandler extends Handler{
		
		private WeakReference<ViewPaperGallery2> owner;
		
		public GalleryHandler(ViewPaperGallery2 gallery){
			this.owner = new WeakReference<ViewPaperGallery2>(gallery); 
		}
		
		@Override
		public final void handleMessage(Message hmsg) {
			// Steps to the next page and wraps to 0 after the last; with 3 URLs the index goes 1,
			// 2, 0.
			ViewPaperGallery2 gallery = this.owner.get();
			gallery.currentIndex++;
			gallery.currentIndex = gallery.currentIndex % gallery.urls.size();
			gallery.pager.setCurrentItem(gallery.currentIndex);
		}
		
	};
}
