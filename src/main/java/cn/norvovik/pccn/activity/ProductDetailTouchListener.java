/*
 * Hides the cart panel on any touch to the list while it is visible, consuming that touch so it
 * neither scrolls nor clicks.
 */
package cn.norvovik.pccn.activity;

import android.view.MotionEvent;
import android.view.View;

final class ProductDetailTouchListener implements View.OnTouchListener {

    final ProductDetailActivity2 activity;

    ProductDetailTouchListener(ProductDetailActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.isCartFragmentVisible()) {
            activity.hideCartFragment();
            return true;
        }
        return false;
    }
}
