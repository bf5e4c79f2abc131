/*
 * Image carousel built from a pager and a row of dot indicators, with optional timed auto-advance.
 * setFitData or setCropData replaces the image list. Each call builds one dot and one page
 * ImageView per URL, then installs a fresh adapter and page listener. The page listener records
 * the selected position and recolours the dots. A handler message, posted every intervalMs while
 * autoPlay is on, advances one page from that position and wraps to the first. Page images load
 * from a local file when the path exists, or otherwise through ImageLoader.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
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
import cn.norvovik.pccn.util.ImageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ViewPaperGallery extends LinearLayout{

	Context context;

	/**
	 * Page views are built once per data call and reused by instantiateItem; the list index equals
	 * the page position.
	 */
	private ArrayList<ImageView> pageViews;
	private ArrayList<String> imageUrls;
	private ArrayList<String> imageDescs;
	View viewGroup;
	HackyViewPager viewPager;
	ImageView[] dotViews;
	/**
	 * Holds the last dot created; each dot is also stored in dotViews.
	 */
	ImageView dotView;

	/**
	 * Target page index computed by the handler; setFitData and setCropData also reset it to 0.
	 */
	private int currentIndex = 0;
	/**
	 * Delay in milliseconds between automatic page changes.
	 */
	private int intervalMs = 5000;
	private Handler handler = new GalleryHandler(this);
	private boolean autoPlay = false;
	/**
	 * Starts true and is set true again by every data call; startAutoPlay does nothing while it is
	 * false.
	 */
	private boolean running = true;

	/**
	 * Last selected page, set by PageChangeListener; the handler advances from here, so manual
	 * swipes are followed.
	 */
	private int currentPosition;
	public ViewPaperGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The inflated layout is added to fill this view before initViews looks up its children.
		addView(LayoutInflater.from(context).inflate(R.layout.view_paper_gallery,null), new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		initViews();
	}

	public ViewPaperGallery(Context context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.view_paper_gallery,null), new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		initViews();
	}

	ItemClickListener listener;

	public interface ItemClickListener{
		public void onItemClick(int id);
	}

	private void initViews()
	{
		viewGroup = findViewById(R.id.viewGroup);

		viewPager = (HackyViewPager) findViewById(R.id.viewPager);

		// Keeps one page on each side of the current page alive, so instantiateItem and
		// destroyItem run as the user moves.
		viewPager.setOffscreenPageLimit(1);
	}


	/*
	 * 开始轮播图切换
	 */
	public final void startAutoPlay() {
		// Any pending advance is dropped first, so repeated calls leave exactly one message
		// queued, due intervalMs from now.
		if(running)
		{
			autoPlay = true;
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, intervalMs);
		}
	}

	/*
	 * 停止轮播图切换
	 */
	public final void stopAutoPlay() {
		handler.removeMessages(0);
		autoPlay = false;
	}

	/**
	 * Static with a weak reference so queued messages do not keep the gallery alive.
	 */
	static final class GalleryHandler extends Handler {
		private final String className = ViewPaperGallery.class.getName();
		private WeakReference<ViewPaperGallery> target;

		public GalleryHandler(ViewPaperGallery gallery) {
			target = new WeakReference<ViewPaperGallery>(gallery);
		}

		@Override
		public final void handleMessage(final Message msg) {
			try {
				// If the gallery has been collected, this is null, the next field access throws,
				// and the catch below logs it instead of crashing.
				ViewPaperGallery gallery = target.get();
				switch (msg.what) {
					case 0:
					{
						// The step runs only while running is true and there is at least one URL,
						// so an empty list never divides by zero.
						if (gallery.running&&gallery.imageUrls != null && gallery.imageUrls.size() > 0) {
							gallery.currentIndex = gallery.currentPosition;
							// For example, with three images and position 2 selected: 2 + 1 = 3,
							// and 3 % 3 = 0, which wraps to the first page.
							gallery.currentIndex++;
							gallery.currentIndex %= gallery.imageUrls.size();
							gallery.viewPager.setCurrentItem(gallery.currentIndex);

							// Reposting only while autoPlay is true lets stopAutoPlay end the
							// cycle after the current step.
							if (gallery.autoPlay) {
								gallery.handler.sendEmptyMessageDelayed(0, gallery.intervalMs);
							}
						}
						break;
					}
					default:
						break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} finally {
				super.handleMessage(msg);
			}
		}
	}
	
	final class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public final void destroyItem(final View view, final int position, final Object object) {
			// The object is the view returned by instantiateItem.
			View cacheView = (View) object;
			if (cacheView != null) {
				// Any bitmap in a PhotoView with id iv_page inside the page is recycled before the
				// page is removed.
				PhotoView photoview = (PhotoView) cacheView.findViewById(R.id.iv_page);
				if (photoview != null) {
					BitmapDrawable bmpDraw = (BitmapDrawable) photoview.getDrawable();
					if (bmpDraw != null) {
						Bitmap bmp = bmpDraw.getBitmap();
						if (bmp != null && bmp.isRecycled() == false) {
							bmp.recycle();
							System.gc();
						}
					}
				}
				((ViewPager) view).removeView(cacheView);
				System.gc();
			}
		}

		@Override
		public final void finishUpdate(final View view) {
		}

		@Override
		public final int getCount() {
			// Page count follows the URL list set by the last data call.
			return imageUrls.size();
		}

		@Override
		public final int getItemPosition(final Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public final Object instantiateItem(final View view, final int position) {
			// The view's id is set to its position so the click listener can report which image
			// was tapped.
			ImageView imageView = pageViews.get(position);
			imageView.setId(position);

			// A string naming an existing file is decoded locally, scaled against the screen
			// width; anything else goes to ImageLoader.
			if(new File(imageUrls.get(position)).exists()){
				imageView.setImageBitmap(ImageUtils.loadBitmapScaled(context, imageUrls.get(position), ImageConfig.screenWidth));
			}
			else {
				ImageLoader.getInstance(context).displayImage(imageUrls.get(position), imageView);
			}

			// A reused view may already be attached to the pager; adding it again would throw, so
			// it is added only when it has no parent.
			if(imageView.getParent()==null) {
				((ViewPager)view).addView(imageView);
			}
			return imageView;
		}

		@Override
		public final boolean isViewFromObject(final View arg0, final Object arg1) {
			// Pages are keyed by the view itself, so the identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public final void restoreState(final Parcelable arg0, final ClassLoader arg1) {
		}

		@Override
		public final Parcelable saveState() {
			// Nothing is saved, so restoreState receives nothing from this adapter.
			return null;
		}

		@Override
		public final void startUpdate(final View arg0) {
		}
	}

	final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public final void onPageScrollStateChanged(final int state) {
		}

		@Override
		public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		}

		@Override
		public final void onPageSelected(final int position) {
			// The modulo keeps the index within the URL list.
			currentPosition = position % imageUrls.size();
			// Every other dot is set black, and the selected dot is set white on each pass.
			for (int p = 0; p < dotViews.length; p++) {
				dotViews[currentPosition].setBackgroundResource(R.drawable.guide_dot_white);
				if (currentPosition != p) {
					dotViews[p].setBackgroundResource(R.drawable.guide_dot_black);
				}
			}

		}

	}

	/**
	 * Stretches each image to fill its page (FIT_XY); setCropData does the same setup with
	 * center-crop scaling.
	 */
	public final void setFitData(ArrayList<String> imageUrls, ArrayList<String> imageDescs)
	{
		((ViewGroup)viewGroup).removeAllViews();
		viewPager.removeAllViews();

		((ViewGroup)viewGroup).removeAllViews();
		viewPager.removeAllViews();

		// Clears any queued auto-advance so an old timer does not step the new pages.
		handler.removeMessages(0);

		running = true;
		currentIndex = 0;

		// If either list is empty, both are replaced with empty lists, so no pages and no dots are
		// shown.
		if (imageUrls.size() <= 0 || imageDescs.size() <= 0) {
			imageUrls = new ArrayList<String>();
			imageDescs = new ArrayList<String>();
		}

		this.imageUrls = imageUrls;
		this.imageDescs = imageDescs;

		dotViews = new ImageView[imageUrls.size()];
		pageViews = new ArrayList<ImageView>();

		for (int j = 0; j < imageUrls.size(); j++) {
			dotView = new ImageView(context);
			// Dots are 8 density-independent pixels square with 2 on each side; for example, at
			// density 2.0 that is 16 px with 4 px margins.
			dotView.setLayoutParams(new LayoutParams((int) (8 * ImageConfig.density), (int) (8 * ImageConfig.density)));
			((LayoutParams)dotView.getLayoutParams()).setMargins((int) (2 * ImageConfig.density), (int) (2 * ImageConfig.density), (int) (2 * ImageConfig.density), (int) (2 * ImageConfig.density));
			dotViews[j] = dotView;

			// Dot 0 starts white to match setCurrentItem(0) below.
			if (j == 0) {
				dotViews[j].setBackgroundResource(R.drawable.guide_dot_white);
			} else {
				dotViews[j].setBackgroundResource(R.drawable.guide_dot_black);
			}
			((ViewGroup)viewGroup).addView(dotView);
		}

		for (int j = 0; j < imageUrls.size(); j++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new OnClickListener(){

				@Override
				public final void onClick(final View view) {
					// The listener is read at click time, so one set after the data call still
					// applies.
					if (listener != null) {
						listener.onItemClick(view.getId());
					}
				}});

			pageViews.add(imageView);
		}

		// A new adapter is installed on every call, so the pager rebuilds its pages from the new
		// lists.
		viewPager.setAdapter(new GalleryPagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);

		// Auto-play resumes on the new pages only if it was already on; the first advance comes
		// after intervalMs.
		if (autoPlay) {
			handler.sendEmptyMessageDelayed(0, intervalMs);
		}
	}

	public final void setCropData(ArrayList<String> imageUrls, ArrayList<String> imageDescs)
	{
		((ViewGroup)viewGroup).removeAllViews();
		viewPager.removeAllViews();

		currentIndex = 0;

		handler.removeMessages(0);

		running = true;

		((ViewGroup)viewGroup).removeAllViews();
		viewPager.removeAllViews();

		// Unlike setFitData, null lists are accepted here and treated as empty.
		if (imageUrls == null || imageDescs == null || imageUrls.size() <= 0 || imageDescs.size() <= 0) {
			imageUrls = new ArrayList<String>();
			imageDescs = new ArrayList<String>();
		}

		this.imageUrls = imageUrls;
		this.imageDescs = imageDescs;

		dotViews = new ImageView[imageUrls.size()];
		pageViews = new ArrayList<ImageView>();

		for (int j = 0; j < imageUrls.size(); j++) {
			dotView = new ImageView(context);
			dotView.setLayoutParams(new LayoutParams((int) (8 * ImageConfig.density), (int) (8 * ImageConfig.density)));
			((LayoutParams)dotView.getLayoutParams()).setMargins((int) (2 * ImageConfig.density), (int) (2 * ImageConfig.density), (int) (2 * ImageConfig.density), (int) (2 * ImageConfig.density));
			dotViews[j] = dotView;

			if (j == 0) {
				dotViews[j].setBackgroundResource(R.drawable.guide_dot_white);
			} else {
				dotViews[j].setBackgroundResource(R.drawable.guide_dot_black);
			}
			((ViewGroup)viewGroup).addView(dotView);
		}

		for (int j = 0; j < imageUrls.size(); j++) {
			ImageView imageView = new ImageView(context);
			// Center-crop fills the page and keeps the image's aspect ratio, cutting off any
			// overflow.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener(){

				@Override
				public final void onClick(final View view) {
					if (listener != null) {
						listener.onItemClick(view.getId());
					}
				}});

			pageViews.add(imageView);
		}

		viewPager.setAdapter(new GalleryPagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);

		if (autoPlay) {
			handler.sendEmptyMessageDelayed(0, intervalMs);
		}		
	}

	/**
	 * Registers the receiver of page clicks; it is passed the tapped page's position.
	 */
	public void setViewPaperGalleryCallback(ItemClickListener listener) {
		this.listener = listener;
	}
}
