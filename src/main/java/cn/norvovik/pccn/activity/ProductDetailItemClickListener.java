/*
 * Shows a toast with the url of a tapped picture row and ignores taps on the list's header views.
 */
package cn.norvovik.pccn.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class ProductDetailItemClickListener implements AdapterView.OnItemClickListener {
    final ProductDetailActivity2 activity;

    ProductDetailItemClickListener(ProductDetailActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the headers first, so with two headers, position 2 maps to imageIds
        // index 0.
        if (position > activity.listView.getHeaderViewsCount() - 1) {
            Toast.makeText(activity, "" + String.valueOf(activity.imageIds.get(position - activity.listView.getHeaderViewsCount())), Toast.LENGTH_SHORT).show();
        }
    }
}
