/*
 * Shows each Store as a row holding only its name. getView reuses the convertView the list passes
 * back, or inflates auth_store_item when there is none, then looks up the name TextView through
 * ViewFinder and sets the store's name; item ids are plain positions.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.util.ViewFinder;

import java.util.List;

public final class AuthStoreAdapter extends BaseAdapter {
    private Context context;
    private List<Store> items;
    private LayoutInflater inflater;

    public AuthStoreAdapter(Context context, List<Store> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the row root's own layout params from the XML are
            // not applied.
            convertView = inflater.inflate(R.layout.auth_store_item, null);
        }

        TextView nameTv = (TextView) ViewFinder.findViewCached(convertView, R.id.auth_store_item_name_tv);
        nameTv.setText(items.get(position).getName());
        return convertView;
    }

}
