/*
 * Holds the geometry, section mapping and fade animation for a list's section index strip.
 * bindAdapter takes section names from a SectionIndexer adapter, sectionForY turns a touch y
 * inside trackBounds into a section number, and hitTest checks whether a point lies on the strip.
 * setState drives a four-state fade (0 hidden, 1 fading in, 2 fully shown, 3 holding then fading
 * out) through animHandler. animHandler steps scrollAlpha every 10 ms and invalidates the list so
 * it repaints. trackBounds has to be assigned before hitTest or sectionForY runs.
 */
package cn.norvovik.pccn.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView 的分区索引条，根据按下的位置计算对应的分区
 */
@SuppressLint("HandlerLeak")
public final class FastScroller {
    float density;
    float scaledDensity;
    float indexWidth;
    float topPadding;
    float bottomPadding;
    
    int state = 0;
    int lastPosition = -1;
    boolean dragging = false;
    
    ListView listView = null;
    SectionIndexer indexer = null;
    String[] sections = null;
    RectF trackBounds;
	int sectionIndex;
	int lastSection;
	float scrollAlpha;
	
    
	
    public FastScroller(Context context, ListView listView) {
    	this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.listView = listView;
        bindAdapter(this.listView.getAdapter());
        
        // Strip width and insets are fixed in dp and converted to pixels; at density 2 the strip
        // is 40 px wide with 10 px insets.
        this.indexWidth = 20.0F * density;
        this.topPadding = 5.0F * density;
        this.bottomPadding = 5.0F * density;
    }
    
    /**
     * Splits the track height minus both insets into equal slots, one per section. Example: top 0,
     * height 110, inset 5 and 10 sections give 10 px slots, so y 37 maps to (37-5)/10 = 3. A y
     * below 5 gives 0, and a y at or past 105 gives the last section.
     */
    final int sectionForY(float y) {
        if (this.sections == null || this.sections.length == 0) {
            return 0;
        }

        if (y < this.trackBounds.top + topPadding) {
            return 0;
        }
        if (y >= this.trackBounds.top + this.trackBounds.height() - topPadding) {
            return this.sections.length - 1;
        }
        
        float trackHeight = this.trackBounds.height() - 2f * topPadding;
        
        return (int) ((y - this.trackBounds.top - topPadding) / (trackHeight / this.sections.length));
    }
    
    /**
     * Values outside 0..3 are ignored. Entering 1 restarts alpha at 0 and steps at once, entering
     * 3 sets alpha to 1 and waits 3 s before fading, and 0 and 2 cancel pending steps so alpha
     * stays where it is.
     */
    final void setState(int state) {
        if ((state < 0) || (state > 3))
            return;
        this.state = state;
        switch (this.state) {
	        case 0:
	            this.animHandler.removeMessages(0);
	            break;
	        case 1:
	            this.scrollAlpha = 0;
	            scheduleFade(0L);
	            break;
	        case 2:
	        	animHandler.removeMessages(0);
	            break;
	        case 3:
	            scrollAlpha = 1.0F;
	            scheduleFade(3000L);
	            break;
        }
    }
    
    /**
     * Each message advances the current state. Fading in closes 20% of the gap to 1 per step until
     * alpha passes 0.9, and fading out removes 20% per step until it drops below 0.1. Starting
     * from 1, alpha goes 0.8, 0.64, and so on, getting under 0.1 after 11 steps.
     */
    private Handler animHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
          super.handleMessage(message);
          switch (FastScroller.this.state) {
            case 1:
              FastScroller.this.scrollAlpha += (1.0F - FastScroller.this.scrollAlpha) * 0.2D;
              if (FastScroller.this.scrollAlpha > 0.9D) {
            	  FastScroller.this.scrollAlpha = 1.0F;
            	  FastScroller.this.setState(2);
              }
              listView.invalidate();
              // This still runs after the switch to state 2, and that pending message lands in
              // case 2, which starts the 3 s hold of state 3.
              FastScroller.this.scheduleFade(10L);
              break;
            case 2:
            	FastScroller.this.setState(3);
              break;
            case 3:
            	FastScroller.this.scrollAlpha -= FastScroller.this.scrollAlpha * 0.2D;
              if (FastScroller.this.scrollAlpha < 0.1D) {
            	  FastScroller.this.scrollAlpha = 0.0F;
            	  FastScroller.this.setState(0);
              }
              listView.invalidate();
              FastScroller.this.scheduleFade(10L);
          }
        }
      };
          
    /**
     * Earlier step messages are removed first, so at most one is pending.
     */
    final void scheduleFade(long delay) {
        animHandler.removeMessages(0);
        animHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

	/**
	 * An adapter that is not a SectionIndexer leaves the previous sections in place; getSections
	 * must return a String[] or the cast throws.
	 */
	public final void bindAdapter(Adapter adapter) {
        if ((adapter instanceof SectionIndexer)) {
            indexer = (SectionIndexer) adapter;
            sections = (String[]) indexer.getSections();
        }
    }

	/**
	 * Horizontally only the left edge is checked, so any x at or right of trackBounds.left counts
	 * as on the strip.
	 */
	final boolean hitTest(float x, float y) {
        if ((x >= this.trackBounds.left) && (y >= this.trackBounds.top) && (y <= this.trackBounds.top + this.trackBounds.height()))
            return true;
        return false;
    }
}
