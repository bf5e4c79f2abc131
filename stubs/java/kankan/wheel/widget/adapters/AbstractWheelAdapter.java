// Stand-in for the kankan wheel widget library: AbstractWheelAdapter, which gives a WheelView its item count and item views.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {

    public abstract int getItemsCount();

    // convertView is null or a view this adapter returned before.
    public abstract View getItem(int index, View convertView, ViewGroup parent);
}
