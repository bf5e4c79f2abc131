/*
 * Lists watched categories by name, each row with a delete button whose click hands the row
 * position to the public listener. The adapter never edits watches itself, so any removal and
 * refresh happen outside it, for example in the listener followed by notifyDataSetChanged.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.util.ViewFinder;

import java.util.List;

public final class WatchListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Category> watches;
    private Context context;
    /**
     * Assigned from outside; while it is null, delete clicks do nothing.
     */
    public OnDeleteListener listener;

    /**
     * 关注列表
     * @param context
     * @param watches 关注列表
     */
    public WatchListAdapter(Context context, List<Category> watches) {
        this.context = context;
        this.watches = watches;
        inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        return watches.size();
    }

    public Object getItem(final int position) {
        return watches.get(position);
    }

    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View layout = convertView;
        if(layout == null) {
            layout = inflater.inflate(R.layout.watch_list_item, null);
        }
        // Views are looked up through ViewFinder.findViewCached on every bind, for new and
        // recycled rows alike.
        TextView nameView = (TextView)ViewFinder.findViewCached(layout, R.id.name_tv);
        TextView deleteView = (TextView)ViewFinder.findViewCached(layout, R.id.delete_tv);
        nameView.setText(watches.get(position).name);

        // The listener is set again on each getView, so a recycled row deletes the position it now
        // shows, not the one it was first built for.
        deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });

        return layout;
    }

    public interface OnDeleteListener {
        /**
         * 点击删除回调
         * @param position 删除的位置
         */
        void onDelete(int position);
    }
}
