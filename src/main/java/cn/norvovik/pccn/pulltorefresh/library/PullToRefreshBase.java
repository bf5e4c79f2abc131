/*
 * Places an AbsListView between a header TextView and a footer TextView, and turns a vertical drag
 * past the list's top or bottom into a refresh request. onInterceptTouchEvent decides whether a
 * pull has started. onTouchEvent then grows the header or footer with the drag and, when the
 * finger is released past the threshold, marks the view as refreshing and calls whichever refresh
 * listener is set. The owner must call onRefreshComplete when its load ends; until then, further
 * pulls are ignored. onScroll separately reports when the last item comes into view.
 */
package cn.norvovik.pccn.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A list or grid with a pull-down (and pull-up) gesture that asks its listener to reload.
 * The header/footer row shows the pull, release and loading texts.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout implements AbsListView.OnScrollListener {

	/**
	 * Sets which ends may start a pull; with DISABLED, onInterceptTouchEvent lets every touch go
	 * to the list.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Two constructors accept AnimationStyle and Orientation but only forward the mode, so these
	 * values change neither the layout nor the behaviour.
	 */
	public static enum AnimationStyle {
		ROTATE, FLIP
	}

	public static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Divides finger travel, so the row grows by half the drag; reaching the 50 dp threshold takes
	 * about 100 dp of movement.
	 */
	private static final float FRICTION = 2.0f;

	private Mode mode;
	private T refreshableView;
	private TextView headerView;
	private TextView footerView;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean refreshing;
	private boolean lastItemVisible;
	// 0: no pull, 1: pulling from the start, -1: pulling from the end
	private int pullDirection;
	private float startY;
	private int pullDistance;
	private int touchSlop;
	private int loadingHeight;

	public PullToRefreshBase(Context context) {
		this(context, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		init(context, null, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
		this(context, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, Orientation orientation) {
		this(context, mode);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private void init(Context context, AttributeSet attrs, Mode mode) {
		setOrientation(LinearLayout.VERTICAL);
		this.mode = mode;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// loadingHeight is 50 dp converted to pixels and rounded, and it doubles as the release
		// threshold. At density 2.0 it is (int)(100 + 0.5) = 100 px.
		loadingHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		headerView = createLoadingView(context);
		footerView = createLoadingView(context);
		// createRefreshableView runs inside the base constructor, before any subclass field
		// initializers, so an implementation may use only its arguments.
		refreshableView = createRefreshableView(context, attrs);
		// The base registers as the list's scroll listener so it can drive onLastItemVisible. A
		// caller that sets its own scroll listener on the list replaces this one.
		refreshableView.setOnScrollListener(this);
		// The header and footer start at height 0 and the wrapper takes the remaining height with
		// weight 1, so the rows only take space during a pull or refresh.
		addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// the list sits in a FrameLayout, so callers give it FrameLayout.LayoutParams
		FrameLayout wrapper = new FrameLayout(context);
		wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(wrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.parseColor("#333333"));
		view.setVisibility(View.GONE);
		return view;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	/**
	 * AbsListView extends AdapterView<ListAdapter>, so this cast holds for any T.
	 */
	public void setAdapter(ListAdapter adapter) {
		((AdapterView<ListAdapter>) refreshableView).setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		refreshableView.setEmptyView(emptyView);
	}

	/** Shows the loading row at the top; the caller has started the load itself. */
	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * A call while already refreshing does nothing. Otherwise it marks the view as refreshing and
	 * shows the header at full loading height, without calling any listener.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!refreshing) {
			refreshing = true;
			pullDirection = 1;
			showLoading(headerView, loadingHeight, "正在载入...");
		}
	}

	/** Called by the owner when its load has finished: hides the loading row. */
	public final void onRefreshComplete() {
		// Resets the pull state and collapses both rows, whichever one was shown, so this is also
		// the path that cancels a short pull.
		refreshing = false;
		pullDirection = 0;
		pullDistance = 0;
		hideLoading(headerView);
		hideLoading(footerView);
	}

	private void showLoading(TextView view, int height, String text) {
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		// The cast holds because init adds both rows with LinearLayout.LayoutParams. Calling
		// setLayoutParams again is what makes the new height take effect.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	private void hideLoading(TextView view) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.height = 0;
		view.setLayoutParams(params);
		view.setVisibility(View.GONE);
	}

	private boolean isReadyForPullStart() {
		// An empty list, or one not yet laid out, counts as being at the top, so a pull can start
		// before any data arrives.
		if (refreshableView.getCount() == 0 || refreshableView.getChildCount() == 0) {
			return true;
		}
		// At the top means position 0 is the first visible row and its top edge is not above the
		// list's top padding.
		return refreshableView.getFirstVisiblePosition() == 0
				&& refreshableView.getChildAt(0).getTop() >= refreshableView.getPaddingTop();
	}

	private boolean isReadyForPullEnd() {
		int count = refreshableView.getCount();
		if (count == 0 || refreshableView.getChildCount() == 0) {
			return true;
		}
		// At the end means the last adapter position is visible and the last child's bottom fits
		// within the bottom padding.
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() == count - 1
				&& last.getBottom() <= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing or disabled, no touch is taken, so the list scrolls normally.
		if (refreshing || mode == Mode.DISABLED) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture starts from its own down point with no direction set.
			startY = event.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - startY;
			// A drag must pass the touch slop in an allowed direction while the list is at that
			// end. With a slop of 16 px, a downward move of 20 px at the top sets direction 1.
			// From then on this method returns true, so the list gets a cancel and later events go
			// to onTouchEvent.
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				pullDirection = 1;
			} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				pullDirection = -1;
			}
			break;
		}
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing || pullDirection == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Example: with loadingHeight 100, a finger 260 px from startY gives 130, which shows
			// the release text. A finger 150 px away gives 75 and the pull text for that
			// direction.
			pullDistance = (int) (Math.abs(event.getY() - startY) / FRICTION);
			String text = pullDistance >= loadingHeight ? "松开刷新" : (pullDirection > 0 ? "下拉刷新" : "上拉加载更多");
			showLoading(pullDirection > 0 ? headerView : footerView, pullDistance, text);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past the threshold, the row snaps to loadingHeight and stays there until
			// onRefreshComplete. A shorter pull collapses at once without calling any listener.
			if (pullDistance >= loadingHeight) {
				refreshing = true;
				showLoading(pullDirection > 0 ? headerView : footerView, loadingHeight, "正在载入...");
				callRefreshListener(pullDirection > 0);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		// Other actions are consumed too, so once a pull has begun the gesture stays with this
		// view.
		return true;
	}

	private void callRefreshListener(boolean fromStart) {
		// The two setters clear each other, so at most one listener is set. An OnRefreshListener
		// gets the same call for pulls from either end.
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The listener hears once each time the last item comes into view.
		boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// The stored flag makes this edge-triggered. For example, first 10, 5 visible and 15 total
		// gives 10 + 5 >= 15, which fires only if the previous scroll had not already reached the
		// end.
		if (visible && !lastItemVisible && onLastItemVisibleListener != null) {
			onLastItemVisibleListener.onLastItemVisible();
		}
		lastItemVisible = visible;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
