/*
 * Supplies brand names from a list of Brand objects to a grid, one text cell per brand, and reuses
 * cells through a holder kept in each view's tag. Each new cell gets a fixed height of 40 dp
 * converted to pixels. The list passed in is used directly, so changes to it appear once the grid
 * redraws.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;

public final class BrandGridAdapter extends BaseAdapter {
    
    private Context     context;

    private ArrayList<Brand> brands;

    /**
     * Starts true. The replacement of the eighth cell's text in getView applies only while this is
     * false.
     */
    private boolean     expanded;         // 是否展开显示所有子栏目

    public BrandGridAdapter(Context context, ArrayList<Brand> list) {
        this.context = context;
        this.brands = list;
        this.expanded = true;
    }

    private Brand getBrand(int index) {
        return brands.get(index);
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BrandGridHolder holder;

        if (convertView == null) {
            holder = new BrandGridHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_gridview_item, null);
            // Grid cells need AbsListView layout params, and the 40 dp height is converted for the
            // device density so every row has the same height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil2.dipToPx(context, 40.0F)));
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_brand_name);

            convertView.setTag(holder);
        } else {
            holder = (BrandGridHolder) convertView.getTag();
        }

        Brand brand = getBrand(position);

        holder.nameView.setText(brand.brandName);

        // When collapsed and the list holds at most eight brands, the cell at position 7 (the
        // eighth) shows the "more" label instead of its brand name.
        if (!expanded && brands.size() <= 8) {
            if (position == 7) {
                holder.nameView.setText("更多");
            }
        }

        if (position > brands.size()) {
            convertView.setClickable(false);
        }

        return convertView;
    }

    static final class BrandGridHolder {
        TextView nameView;
    }
}
