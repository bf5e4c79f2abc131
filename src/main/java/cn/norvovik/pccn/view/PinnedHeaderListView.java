/*
 * Draws a section header over the top of the list. setPinnedHeaderView supplies the view, and
 * onMeasure and onLayout size and place it by hand. configureHeaderView asks the adapter for a
 * state at a position: 0 hides the header, 1 shows it at the top, and 2 slides it up and fades it
 * as the first row's bottom rises above it. dispatchDraw paints the header after the rows. The
 * header is recomputed on each layout and whenever a caller passes a position to
 * updatePinnedHeader or updateFirstVisibleItem. The adapter has to implement one of the two nested
 * interfaces, otherwise no header is shown.
 */
package cn.norvovik.pccn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the title of the section at the top pinned over the list; the next
 * section's title pushes it up. The adapter tells the state and fills the header.
 */
public class PinnedHeaderListView extends ListView {

	/** Adapter whose header also takes an alpha. */
	public interface PinnedHeaderAdapter {
		/** 0 hidden, 1 visible, 2 pushed up by the next section */
		int getPinnedHeaderState(int position);

		/**
		 * alpha runs from 255, fully shown, down towards 0 as the header is pushed out.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	/** Adapter whose header takes the position only. */
	public interface PinnedHeaderListener {
		/** 0 hidden, 1 visible, 2 pushed up by the next section */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);
	}

	private static final int MAX_ALPHA = 255;

	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;
	private ListAdapter pinnedAdapter;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			if (headerView.getLayoutParams() == null) {
				// measureChild reads the header's layout params, so full-width, content-high
				// params are supplied when the view has none.
				headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// A top fading edge would otherwise dim the header drawn there.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Kept so configureHeaderView can test which header interface the adapter implements.
		pinnedAdapter = adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not a child of the list, so it is measured here by hand with the
			// list's own measure specs.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// Starts at the top left with its measured size, before configureHeaderView may shift
			// it.
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places the pinned header for the first visible position. */
	public void configureHeaderView(int position) {
		if (headerView == null || pinnedAdapter == null) {
			return;
		}
		int state;
		if (pinnedAdapter instanceof PinnedHeaderAdapter) {
			state = ((PinnedHeaderAdapter) pinnedAdapter).getPinnedHeaderState(position);
		} else if (pinnedAdapter instanceof PinnedHeaderListener) {
			state = ((PinnedHeaderListener) pinnedAdapter).getPinnedHeaderState(position);
		} else {
			// An adapter implementing neither interface leaves headerVisible as it was.
			return;
		}
		switch (state) {
		case 0:
			headerVisible = false;
			break;
		case 1:
			fillHeader(position, MAX_ALPHA);
			// A re-layout is needed only when an earlier push left the header off the top.
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case 2:
			View firstView = getChildAt(0);
			// With no rows shown, the header stays fully in place.
			int bottom = firstView != null ? firstView.getBottom() : headerHeight;
			int y;
			int alpha;
			// When the first row ends above the header's height, the header is shifted up by the
			// difference and faded in step. For example, headerHeight 40 and bottom 10 give y =
			// -30 and alpha = 255 * 10 / 40 = 63.
			if (bottom < headerHeight) {
				y = bottom - headerHeight;
				alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
			} else {
				y = 0;
				alpha = MAX_ALPHA;
			}
			fillHeader(position, alpha);
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		}
		// Asks for a redraw so dispatchDraw paints the new state.
		invalidate();
	}

	public void updatePinnedHeader(int position) {
		configureHeaderView(position);
	}

	public void updateFirstVisibleItem(int position) {
		configureHeaderView(position);
	}

	private void fillHeader(int position, int alpha) {
		// Reached only after configureHeaderView found one of the two interfaces, so the cast in
		// the else branch holds.
		if (pinnedAdapter instanceof PinnedHeaderAdapter) {
			((PinnedHeaderAdapter) pinnedAdapter).configurePinnedHeader(headerView, position, alpha);
		} else {
			((PinnedHeaderListener) pinnedAdapter).configurePinnedHeader(headerView, position);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows so that it covers them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
