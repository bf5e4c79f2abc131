/*
 * Shows a looping slideshow of bitmaps from an ImageSource using at most two ImageView children.
 * Each flip writes the source's bitmap into the child that is not showing, recycles that child's
 * old bitmap, then fades to it. Flips come from a horizontal fling, which a GestureDetector fed
 * from onTouchEvent recognizes, or from a java.util.Timer whose task posts a message to
 * FlipHandler so the view work runs on the handler's thread. currentIndex is the shared position,
 * and the flip paths wrap it within 0..count-1. setGestureViewFlipperCallback must run before
 * setCurrentIndex, which reads the source's count and rebuilds the timer.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.norvovik.pccn.PccnApp;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.math.RandomUtils;

public class GestureViewFlipper extends ViewFlipper {
	Handler handler;
	/**
	 * Holds the flipper through a WeakReference so a pending timer message does not keep a
	 * detached view reachable. Each message advances currentIndex and flips forward exactly as a
	 * leftward fling does, but only while animation is enabled and the source has images.
	 */
	final static class FlipHandler extends Handler {
		private WeakReference<GestureViewFlipper> flipperRef;

		public FlipHandler(GestureViewFlipper flipper) {
			this.flipperRef = new WeakReference<GestureViewFlipper>(flipper); 
		}
		
		@Override
		public void handleMessage(Message msg) {
			GestureViewFlipper theFlipper = flipperRef.get();
			
			if (theFlipper.animEnabled && theFlipper.imageSource != null && theFlipper.imageSource.getCount() > 0) {
				theFlipper.currentIndex ++;
				
				if (theFlipper.currentIndex >= theFlipper.imageSource.getCount())
					theFlipper.currentIndex = 0;
				
				theFlipper.setInAnimation(theFlipper.inAnimation);
				theFlipper.setOutAnimation(theFlipper.outAnimation);
				
				// Picks the child after the showing one, wrapping to 0: with two children and
				// child 1 showing, 1 + 1 = 2 reaches getChildCount(), so child 0 is filled next.
				int i = theFlipper.indexOfChild(theFlipper.getCurrentView()) + 1 >= theFlipper.getChildCount() ? 0 : theFlipper.indexOfChild(theFlipper.getCurrentView()) + 1;
				ImageView theImageView = (ImageView) theFlipper.getChildAt(i).findViewById(theFlipper.imageViewId);
				
				// The outgoing drawable is grabbed first; once the new bitmap is in place, the old
				// bitmap's pixels are released, skipping one already recycled.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) theImageView.getDrawable();
				theImageView.setImageBitmap(theFlipper.imageSource.getBitmap());
				if(bitmapDrawable != null) {
					Bitmap bitmap = bitmapDrawable.getBitmap();
					if(bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				
				theFlipper.showNext();
			}
		}
	}
	
	private GestureDetector gestureDetector;
	/**
	 * A fling must move more than 100 px horizontally and reach more than 100 px/s along x to
	 * count as a swipe.
	 */
	final private int swipeDistanceThreshold = 100;
	final private int swipeVelocityThreshold = 100;
	private int currentIndex = 0;
	/**
	 * Id given to every ImageView that loadImage creates, so the flip code can find a child's
	 * image view by id.
	 */
	final private int imageViewId = 100;
	private boolean randomEnabled;

	private boolean animEnabled;

	private boolean flipEnabled; 
	
	private Timer timer;
	
	private TimerTask timerTask;
	
	/**
	 * Set only when detaching stops a running timer, so attaching again restarts the slideshow
	 * only if it had been running.
	 */
	private boolean timerPaused;
	
	/**
	 * Fade length in milliseconds, applied to both animations in the constructor.
	 */
	private int duration;
	
	/**
	 * Timer delay and period in milliseconds: the first automatic flip comes 10000 ms after
	 * startTimer, then one every 10000 ms.
	 */
	private int interval;
	
	private Animation inAnimation;
	
	private Animation outAnimation;
	
	private ImageSource imageSource;
	
	public GestureViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new FlipHandler(this);
		duration = 1000;
		interval = 10000;
		
		inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
	    outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);			       
        inAnimation.setDuration(duration);      
        outAnimation.setDuration(duration);         
        inAnimation.setInterpolator(new AccelerateInterpolator());  
        outAnimation.setInterpolator(new AccelerateInterpolator()); 
        
        // onDown returns true so the detector keeps receiving the rest of the gesture; without it
        // onFling would not fire.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Log.d("touch", "GestureViewFlipper onFling");
				// Flings are ignored until a non-empty source is set and setFlipEnable(true) has
				// been called.
				if(imageSource == null || imageSource.getCount() <= 0 || !flipEnabled)
					return false;
				if (e1 != null && e2 != null) {
					// Only mostly horizontal flings count. For example, a start x of 400 and an
					// end x of 250 with a 30 px vertical change gives 150 > 100, so a fast enough
					// fling shows the next image; the reverse direction shows the previous one.
					if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
						if (e1.getX() - e2.getX() > swipeDistanceThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {
							
							currentIndex ++;
							
							if (currentIndex >= imageSource.getCount())
								currentIndex = 0;
							
							setInAnimation(inAnimation);
							setOutAnimation(outAnimation);
							
							int i = indexOfChild(getCurrentView()) + 1 >= getChildCount() ? 0 : indexOfChild(getCurrentView()) + 1;
							ImageView theImageView = (ImageView) getChildAt(i).findViewById(imageViewId);
							
							BitmapDrawable bitmapDrawable = (BitmapDrawable) theImageView.getDrawable();
							theImageView.setImageBitmap(imageSource.getBitmap());
							if(bitmapDrawable != null) {
								Bitmap bitmap = bitmapDrawable.getBitmap();
								if(bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
							
							GestureViewFlipper.this.showNext();
							
						} else if (e2.getX() - e1.getX() > swipeDistanceThreshold && Math.abs(velocityX) > swipeVelocityThreshold) {

							// Going back wraps currentIndex from 0 to count - 1, and the child
							// before the showing one wraps to the last child.
							currentIndex --;
							
							if (currentIndex < 0)
								currentIndex = imageSource.getCount() - 1;
							
							setInAnimation(inAnimation);
							setOutAnimation(outAnimation);
							
							int i = indexOfChild(getCurrentView()) - 1 < 0 ? getChildCount() - 1 : indexOfChild(getCurrentView()) - 1;
							ImageView theImageView = (ImageView) getChildAt(i).findViewById(imageViewId);
							
							BitmapDrawable bitmapDrawable = (BitmapDrawable) theImageView.getDrawable();
							theImageView.setImageBitmap(imageSource.getBitmap());
							if(bitmapDrawable != null) {
								Bitmap bitmap = bitmapDrawable.getBitmap();
								if(bitmap != null && !bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
							
							GestureViewFlipper.this.showPrevious();
						}
					}
				}
				// Returns false even after a flip; onTouchEvent passes this on as its own result.
				return false;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Defers to the default tap handling only while the source has images.
				if (imageSource != null && imageSource.getCount() > 0)
					return super.onSingleTapUp(e);
				else
					return false;
			}
        });
	}

	/**
	 * Appends one full-size ImageView holding the source's current bitmap. i only guards the call,
	 * returning when it is past the last index, and does not pick the bitmap.
	 */
	private void loadImage(int i) {
		if(imageSource == null || imageSource.getCount() - 1< i)
			return;
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Built on the application context from PccnApp rather than on this view's context.
		ImageView theImageView = new ImageView(PccnApp.getInstance());
		theImageView.setBackgroundColor(Color.TRANSPARENT);
		theImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		theImageView.setLayoutParams(layout);
		theImageView.setImageBitmap(imageSource.getBitmap());
		addView(theImageView);
		theImageView.setId(imageViewId);
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	/**
	 * All touches go to the gesture detector, and its result becomes this view's result.
	 */
	@Override
	public boolean  onTouchEvent(MotionEvent event) {
		Log.d("touch", "GestureViewFlipper " + event.getAction());
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only a timer that onDetachedFromWindow stopped; timerPaused is then cleared
		// either way.
		if(timerPaused && timer == null) {
			startTimer();
		}
		timerPaused = false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer and its task on detach so no flips are posted while off screen, and
		// marks the timer paused for onAttachedToWindow.
		if(timer != null) {
			timerPaused = true;
			if(timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}
	
	
	
	public void setAnimEnable(boolean animEnabled) {
		this.animEnabled = animEnabled;
	}

	/**
	 * An index at or past the count becomes 0 (count 3, index 5 gives 0). The timer is stopped and
	 * the showing child gets the source's bitmap. With animation on and two or more images, the
	 * timer starts again, so the next flip is a full interval away.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex >= imageSource.getCount() ? 0 : currentIndex;
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if(getChildCount() > 0) {
		int i = indexOfChild(getCurrentView()) >= getChildCount() ? 0 : indexOfChild(getCurrentView());
		ImageView theImageView = (ImageView) getChildAt(i).findViewById(imageViewId);
		
		BitmapDrawable bitmapDrawable = (BitmapDrawable) theImageView.getDrawable();
		// The view shows the bitmap for the new index before the old one is recycled, so it never
		// draws a recycled bitmap.
		theImageView.setImageBitmap(imageSource.getBitmap());
		if(bitmapDrawable != null) {
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if(bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		}
		
		if(animEnabled && imageSource != null && imageSource.getCount() > 1) {
			if(animEnabled) {
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}

				if(timer != null) {
					timer.cancel();
					timer = null;
				}

				startTimer();
			}
		}
	}
	
	/**
	 * Creates a new Timer on each call, so callers cancel the old timer and task first. The task
	 * runs on the Timer's thread, so it only sends message 0 to the handler.
	 */
	private void startTimer() {
		timer = new Timer();
		
		
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
			
		};
		timer.schedule(timerTask, interval, interval);
	}
	
	public void setFlipEnable(boolean flipEnabled) {
		this.flipEnabled = flipEnabled;
	}
	
	/**
	 * Replaces the source and rebuilds the children. The start index is 0, or a random one when
	 * enabled and there are two or more images; that image and the next are then loaded. For
	 * example, with count 5 and a random pick of 4, indexes 4 and (4 + 1) % 5 = 0 are loaded. A
	 * null or empty source leaves no children.
	 */
	public void setGestureViewFlipperCallback(ImageSource imageSource) {
		this.imageSource = imageSource;
		removeAllViews();
		if(this.imageSource != null && this.imageSource.getCount() > 0) {
			currentIndex = 0;
			if(randomEnabled && this.imageSource.getCount() > 1)
				currentIndex = RandomUtils.nextInt() % this.imageSource.getCount();
			loadImage(currentIndex);
			if(this.imageSource.getCount() > 1)
				loadImage((currentIndex+1) % this.imageSource.getCount());
		}
	}

	public void setRandomEnable(boolean randomEnabled) {
		this.randomEnabled = randomEnabled;
	}
	
	public interface ImageSource {
		int getCount();
		Bitmap getBitmap();
	}
	
}
