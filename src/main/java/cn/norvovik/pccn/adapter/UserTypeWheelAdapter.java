/*
 * Supplies a wheel picker with one centred, single-line TextView per UserType, showing its name.
 * getItem builds and styles a TextView only when the wheel passes no cached view, then sets the
 * requested item's name on whichever view it returns.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelAdapter;

public final class UserTypeWheelAdapter extends AbstractWheelAdapter {

    private Context context;
    private List<UserType> userTypes;
    
    public UserTypeWheelAdapter(Context context, List<UserType> userTypes) {
        this.context = context;
        this.userTypes = userTypes;
    }

    @Override
    public final int getItemsCount() {
        // A null list counts as empty, so the wheel asks for no items.
        return userTypes == null ? 0 : userTypes.size();
    }


    @Override
    public final View getItem(int index, View cachedView, android.view.ViewGroup parent) {
        View view;
        if (cachedView == null) {
            // Padding of 10dp converted to pixels; the horizontal padding is double the vertical.
            int padding = DensityUtil2.dpToPx(this.context, 10F);
            TextView textView = new TextView(this.context);

            view = textView;
            textView.setTextSize(14F);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(2 * padding, padding, 2 * padding, padding);
            textView.setLines(1);
            int i = context.getResources().getColor(R.color.text_grey_shape);
            textView.setTextColor(i);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            view = cachedView;
        }
        // Reused views are cast to TextView, so cachedView must be one this adapter created.
        UserType u = userTypes.get(index);
        ((TextView) (view)).setText(u.name);
        return view;
    }
}
