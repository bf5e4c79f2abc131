/*
 * Backs a spinner or list with brand names. It inflates the shared category row layout once per
 * new view and reuses rows through a holder kept in the tag. getItem returns a Brand, so callers
 * read the selection without casting, and each item id is just its position.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Brand;

import java.util.List;

public final class BrandSpinnerAdapter extends BaseAdapter {
    
    private Context     context;

    private List<Brand> brands;

    public BrandSpinnerAdapter(Context context, List<Brand> list) {
        this.context = context;
        this.brands = list;
    }

    public Brand getBrand(int index) {
        return brands.get(index);
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Brand getItem(int position) {
        return getBrand(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        BrandSpinnerHolder holder;

        if (convertView == null) {
            holder = new BrandSpinnerHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.category_spinner_item3, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_category_spinner_categoryName);

            convertView.setTag(holder);
        } else {
            // A recycled view already carries its holder, so the text view lookup is skipped.
            holder = (BrandSpinnerHolder) convertView.getTag();
        }

        Brand brand = getBrand(position);

        // Only the name is bound; no other field of the brand is shown.
        holder.nameView.setText(brand.brandName);

        return convertView;
    }

    static final class BrandSpinnerHolder {
        TextView nameView;
    }
}
