/*
 * Lists order addresses (name, mobile, address) with a check icon on each row, and lets the user
 * pick one by tapping the icon. getView paints each icon from the address's selected flag and
 * remembers the selected row's position and icon. A tap on an unselected icon greys the remembered
 * icon, clears the remembered address's flag, then marks the tapped one. Tapping a selected icon
 * only clears it. The choice lives in the selected flags of the caller's OrderAddress objects, so
 * the caller reads it back from its own list.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.OrderAddress;

import java.util.List;

/** 订单地址适配器 */
public final class AddressAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Shared with the caller; taps write the selected flags of these items directly.
     */
    private List<OrderAddress> addresses;

    /** 单选框View */
    private ImageView selectedView = null;

    /** 地址选中的position */
    private int selectedPosition = -1;



    public AddressAdapter(Context context, List<OrderAddress> addresses) {
        super();
        this.context = context;
        this.addresses = addresses;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The row count follows the list as it is now, so the caller must call
        // notifyDataSetChanged after changing it.
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so this call does not apply the row root's own layout
            // params.
            convertView = this.inflater.inflate(R.layout.order_addr_item, null);
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.order_addr_item_username_tv);
            viewHolder.mobileView = (TextView) convertView
                    .findViewById(R.id.order_addr_item_mobile_tv);
            viewHolder.addressView = (TextView) convertView
                    .findViewById(R.id.order_addr_item_addr_tv);
            viewHolder.checkView = (ImageView) convertView
                    .findViewById(R.id.order_addr_item_select_iv);
            // The holder is stored on the row so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // 获取address对象
        final OrderAddress address = addresses.get(position);

        // 设置联系人
        viewHolder.nameView.setText(address.name);
        viewHolder.mobileView.setText(address.mobile);
        viewHolder.addressView.setText(address.address);

        // Final copy so the click listener below can capture this row's views.
        final ViewHolder currentHolder = viewHolder;

        // Binding a selected row records its position and icon so a later tap elsewhere can clear
        // that flag and grey that icon.
        if(address.selected){
            selectedPosition = position;
            selectedView = currentHolder.checkView;
            currentHolder.checkView.setImageResource(R.drawable.circle_select);
        }else
            currentHolder.checkView.setImageResource(R.drawable.circle_gray);
        
        // A new listener is set on every bind, replacing the one a recycled row carried, so a tap
        // always acts on this position and address.
        currentHolder.checkView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 现在选中的view已经不是上个选中的了
                if (!address.selected) {
                    // 先判断该上次选项是否还在
                    if (selectedView!=null) {
                        selectedView
                                .setImageResource(R.drawable.circle_gray);
                    }
                    // -1 means no selected row has been bound or tapped yet, so there is no
                    // earlier flag to clear.
                    if (selectedPosition != -1) {
                            addresses.get(selectedPosition).selected = false;
                    }
                    // 更新
                    selectedPosition = position;
                    selectedView = currentHolder.checkView;
                    address.selected = true;
                    currentHolder.checkView.setImageResource(R.drawable.circle_select);
                } else {
                    // Tapping the chosen icon again leaves no address selected.
                    address.selected = false;
                    currentHolder.checkView.setImageResource(R.drawable.circle_gray);
                }
            }
        });

        return convertView;
    }

    private final class ViewHolder {
        TextView nameView;

        TextView mobileView;

        TextView addressView;

        ImageView checkView;
    }
}
