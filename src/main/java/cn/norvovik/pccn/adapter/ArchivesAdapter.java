/*
 * Lists archive records showing brand, category and model, reusing row views through a ViewHolder.
 * Each bind also plays an animation, chosen by comparing the position with the one bound just
 * before it, which lastPosition carries between calls.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.person.modle.ItArchives;

import java.util.List;

public final class ArchivesAdapter extends BaseAdapter {

    private Context context;
    private List<ItArchives> archives;

    private LayoutInflater inflater;

    /**
     * Starts at -1 so the first bind, at position 0, counts as moving down and slides in.
     */
    private int lastPosition = -1;

    public ArchivesAdapter(Context context, List<ItArchives> archives) {
        super();
        this.context = context;
        this.archives = archives;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return archives.size();
    }

    @Override
    public Object getItem(int position) {
        return archives.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, which is why the InflateParams lint warning is suppressed
            // above.
            convertView = inflater
                    .inflate(R.layout.itarchives_item2, null);
            viewHolder.brandView = (TextView) convertView
                    .findViewById(R.id.itarchives_item_brand_tv);
            viewHolder.categoryView = (TextView) convertView
                    .findViewById(R.id.itarchives_item_category_tv);
            viewHolder.typeView = (TextView) convertView
                    .findViewById(R.id.itarchives_item_type_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItArchives itarchives = archives.get(position);

        viewHolder.brandView.setText(itarchives.brandName);
        viewHolder.categoryView.setText(itarchives.categoryName);
        viewHolder.typeView.setText(itarchives.model);

        // Rows bound at a higher position than the last one slide up from the bottom, and the
        // others use R.anim.rest. For example, after binding 5, binding 6 slides up, and binding 4
        // after that uses rest.
        Animation animation = AnimationUtils.loadAnimation(
                context,
                position > lastPosition ? R.anim.up_from_bottom
                        : R.anim.rest);
        // The animation starts on the whole row, including rows reused from another position.
        convertView.startAnimation(animation);
        // Updated on every bind, so the choice depends only on the order in which getView is
        // called.
        lastPosition = position;
        return convertView;
    }

    private final class ViewHolder {

        /** 品牌名显示 */
        TextView brandView;

        /** 品类显示 */
        TextView categoryView;

        /** 型号显示 */
        TextView typeView;
    }
}
