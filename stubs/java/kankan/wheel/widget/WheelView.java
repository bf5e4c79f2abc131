// Stand-in for the kankan wheel widget library: WheelView, a vertical picker showing the rows around its current item.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public class WheelView extends LinearLayout {

    private AbstractWheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private View[] rows = new View[visibleItems];
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        adapter = viewAdapter;
        rows = new View[visibleItems];
        // Keep the current item inside the new list; this is not reported as a change.
        int count = adapter == null ? 0 : adapter.getItemsCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        showItems();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rows = new View[count];
        showItems();
    }

    public void setDrawShadows(boolean drawShadows) {
        // No shadows are drawn by this stand-in.
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // Out-of-range indexes go to the nearest item; nothing happens with no items.
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    // One row per visible slot, the current item in the middle; slots past either end stay blank.
    private void showItems() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < visibleItems; i++) {
            int index = currentItem - visibleItems / 2 + i;
            boolean inRange = index >= 0 && index < count;
            View row = adapter.getItem(inRange ? index : currentItem, rows[i], this);
            rows[i] = row;
            row.setVisibility(inRange ? VISIBLE : INVISIBLE);
            row.setAlpha(index == currentItem ? 1f : 0.4f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    // A drag moves by whole rows; a tap picks the row under the finger.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && getChildCount() > 0) {
            float rowHeight = (float) getHeight() / getChildCount();
            float dy = event.getY() - downY;
            if (Math.abs(dy) > rowHeight / 2) {
                setCurrentItem(currentItem - Math.round(dy / rowHeight));
            } else {
                setCurrentItem(currentItem - visibleItems / 2 + (int) (event.getY() / rowHeight));
            }
        }
        return true;
    }
}
