/*
 * Shows cart products grouped by shop, with a shop-name header on the first row of each group and
 * a round select toggle on each row. Grouping comes from the public sectionNames and
 * sectionPositions lists, which the caller sets after construction. getView uses the section
 * lookups to place headers and skips headers entirely when sectionPositions is null. Tapping a
 * toggle flips the product's selected flag, updates the icon in place and reports the new state
 * and position to the optional listener. When shopName is set, products of other shops cannot be
 * toggled.
 */
package cn.norvovik.pccn.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.image.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public final class ProductCartAdapter extends BaseAdapter implements SectionIndexer {
    
    private Context       context;

    private List<Product> products;

    private LayoutInflater inflater;

    /**
     * Set only by the three-argument constructor; when true, each row's toggle is hidden.
     */
    private boolean       hideCheckbox;

    public ProductCartAdapter(Context context, List<Product> list) {
        this.context = context;

        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (list == null) {
            this.products = new ArrayList<Product>();
        } else {
            this.products = list;
        }

        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * The flag's value is never read; passing any byte only selects this constructor, which hides
     * the select toggles.
     */
    public ProductCartAdapter(Context context, List<Product> list, byte flag) {
        this(context, list);

        this.hideCheckbox = true;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 根据sectionIndex获得对应 Section的位置
     * 
     * @param index 类型位置
     * */
    @Override
    public int getPositionForSection(int index) {
        int position = -1;
        // The bound comes from sectionNames but the value from sectionPositions, so both lists
        // must be set and have the same length before this runs.
        if (index >= 0 && index < sectionNames.size()) {
            Log.i("CartAdapter", "getPositionForSection()" + sectionPositions.get(index));
            position = sectionPositions.get(index);
        }
        return position;
    }

    /**
     * 根据 position获得对应类型的索引
     * 
     * @param position 位置
     * */
    @Override
    public int getSectionForPosition(int position) {
        int index = -1;
        if (position >= 0 && position < getCount()) {
            index = Arrays.binarySearch(sectionPositions.toArray(), position);
            Log.i("CartAdapter", "index = " + index);
            // On a miss, binarySearch returns minus the insertion point minus one, which this
            // turns into the group starting before the position. With starts 0 and 3, position 4
            // yields -3 and then group 1.
            index = index < 0 ? -index - 2 : index;
        }
        return index;
    }

    @Override
    public Object[] getSections() {
        // sectionNames must be set before this is called.
        return sectionNames.toArray();
    }

    private final class CartItemHolder {
        TextView  storeNameView;

        ImageView selectView;

        ImageView iconView;

        TextView  detailView;

        TextView  priceView;

        TextView  numView;

        TextView  totalView;
    }

    /**
     * When set, its trimmed value is compared with the tapped product's category, so categories
     * must hold shop names exactly.
     */
    public String       shopName;           // 若其为空值则不限制选中的跟当前商品为同一家店铺

    public List<String> sectionNames;       // 分组名称 --- 店铺名称

    public List<Integer> sectionPositions;  // 每组成员的坐标位置

    public interface SelectionListener {
        void onSelectChanged(boolean selected, int position);
    }

    /**
     * Optional; when null, selection changes are not reported.
     */
    public SelectionListener listener;

    @SuppressWarnings("cast")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CartItemHolder productHolder;

        if (convertView == null) {
            productHolder = new CartItemHolder();
            convertView = inflater.inflate(R.layout.cart_item, null);

            productHolder.storeNameView = (TextView) convertView.findViewById(R.id.cart_item_storename_tv);
            // 店铺名称
            productHolder.selectView = (ImageView) convertView.findViewById(R.id.cart_item_select_iv);
            // 选择框
            productHolder.iconView = (ImageView) convertView.findViewById(R.id.cart_item_icon_iv);
            productHolder.detailView = (TextView) convertView.findViewById(R.id.cart_item_detail_tv);
            productHolder.priceView = (TextView) convertView.findViewById(R.id.cart_item_price_tv);
            productHolder.numView = (TextView) convertView.findViewById(R.id.cart_item_num_tv);
            productHolder.totalView = (TextView) convertView.findViewById(R.id.cart_item_totalprice_tv);

            convertView.setTag(productHolder);
        } else {
            productHolder = (CartItemHolder) convertView.getTag();
        }

        final Product product = products.get(position);

        List<ProductPicture> pictures = product.pictures;
        // Only the first picture is shown. With no pictures the grey default icon is set, which
        // also replaces any image left on a recycled row.
        if (pictures != null && pictures.size() > 0) {
            
            String imgUrl = pictures == null ? "" : pictures.get(0).url;
            
            ImageLoader.getInstance(context).displayImage(imgUrl, productHolder.iconView);
        } else {
            productHolder.iconView.setImageResource(R.drawable.default_icon_grey);
        }

        if (sectionPositions != null) {
            // A row shows its shop name, taken from product.category, only when it is the first
            // position of its group.
            if (getPositionForSection(getSectionForPosition(position)) == position) {
                productHolder.storeNameView.setVisibility(View.VISIBLE);
                productHolder.storeNameView.setText(product.category);
            } else {
                productHolder.storeNameView.setVisibility(View.GONE);
            }
        } else {
            productHolder.storeNameView.setVisibility(View.GONE);
        }
        productHolder.detailView.setText(product.goodsName + " " + product.detail);
        productHolder.priceView.setText(product.showPrice);
        // Both fields are turned into text by concatenation with an empty string.
        productHolder.numView.setText(product.origin + "");
        productHolder.totalView.setText(product.packing + "");

        // Once hidden, the toggle stays hidden, which suits every row because the flag is fixed
        // for the whole adapter.
        if (hideCheckbox) {
            productHolder.selectView.setVisibility(View.GONE);
        }

        if (product.selected) {
            productHolder.selectView.setImageResource(R.drawable.circle_select);
        } else {
            productHolder.selectView.setImageResource(R.drawable.circle_gray);
        }

        productHolder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A product whose category differs from the trimmed shopName cannot be selected or
                // unselected; only a toast is shown.
                if (shopName != null && !shopName.trim().equals(products.get(position).category)) {
                    ToastUtil.makeText(context, "只能选择同一家店铺宝贝结算", Toast.LENGTH_SHORT).show();
                } else {
                    // The icon changes on the clicked view directly, so no full redraw is needed.
                    // The listener then receives the new state, for example false and 2 when the
                    // third row is deselected.
                    if (product.selected) {
                        product.selected = false;

                        ((ImageView) v).setImageResource(R.drawable.circle_gray);

                        if (listener != null) {
                            listener.onSelectChanged(false, position);
                        }
                    } else {
                        product.selected = true;

                        ((ImageView) v).setImageResource(R.drawable.circle_select);

                        if (listener != null) {
                            listener.onSelectChanged(true, position);
                        }
                    }
                }
            }
        });

        return convertView;
    }
}
