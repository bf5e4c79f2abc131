/*
 * Shows a list of stores, one row per StoreParcelable, and lets the user pick one. Each row shows
 * the contact name, counts, distance, avatar, seller-type icons, brands and category. getView
 * binds a recycled or new row through Holder. initSellerTypeView then turns the comma-separated
 * seller-type ids into small icons, using sellerTypeMap and createSellerTypeImageView. Checking a
 * row's box sends that store back to the calling Activity and closes it.
 */
package cn.norvovik.pccn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.image.ImageLoader;

import com.gc.materialdesign.views.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商家列表
 */
public class StoreAdapter extends BaseAdapter {
    private final String TAG = StoreAdapter.class.getName();
    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    static class Holder {
        private ImageView thumb;
        private TextView tv_counselor_name;
        private TextView tv_counselor_msg;
        private TextView tv_counselor_praise;
        private TextView tv_counselor_distance;
        private TextView tv_counselor_phone;
        private TextView tv_counselor_company;
        private TextView tv_brand;
        private TextView tv_category;
        private LinearLayout layout_store_type;
        private CheckBox cb_check;

    }
    private ArrayList<StoreParcelable> list;
    private Context context;
    private ImageLoader loader;

    /**
     * 此map用于将服务器返回的分类id对应到图片名称
     */
    private final HashMap<String, String> sellerTypeMap;

    public StoreAdapter(Context context, ArrayList<StoreParcelable> list) {
        this.context = context;
        this.list = list;
        loader = ImageLoader.getInstance(context);
        // Ids missing from this map get no icon. Each value must name a drawable resource in this
        // package, because the icon is looked up by name at run time.
        sellerTypeMap = new HashMap<String, String>();
        sellerTypeMap.put("5851", "changjia");
        sellerTypeMap.put("5852", "zhongdaili");
        sellerTypeMap.put("5854", "sale");
        sellerTypeMap.put("5855", "lingshou");
        sellerTypeMap.put("5856", "fix_mann");
        sellerTypeMap.put("5857", "official_fix");
        sellerTypeMap.put("10276", "ershou");
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public StoreParcelable getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.store_item, null);

            holder.tv_counselor_name = (TextView) view.findViewById(R.id.tv_counselor_name);
            holder.tv_counselor_phone = (TextView) view.findViewById(R.id.tv_counselor_phone);
            holder.tv_counselor_msg = (TextView) view.findViewById(R.id.tv_counselor_msg);
            holder.tv_counselor_praise = (TextView) view.findViewById(R.id.tv_counselor_praise);
            holder.tv_counselor_distance = (TextView) view.findViewById(R.id.tv_counselor_distance);
            holder.tv_counselor_company = (TextView) view.findViewById(R.id.tv_counselor_company);
            holder.thumb = (ImageView) view.findViewById(R.id.iv_counselor_icon);
            holder.layout_store_type = (LinearLayout) view.findViewById(R.id.layout_counselor_storeTypeView);
            holder.tv_brand = (TextView) view.findViewById(R.id.tv_counselor_item_brand);
            holder.tv_category = (TextView) view.findViewById(R.id.tv_counselor_item_category);
            holder.cb_check = (CheckBox) view.findViewById(R.id.cb_check);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        final StoreParcelable item = getItem(i);

        // user may be null and is checked before use below.
        final UserParcelable user = item.user;
        //getC_Lianxiren 是商家的联系人
        String name = item.getContactPerson();

        holder.tv_counselor_name.setText(name);
        holder.tv_counselor_phone.setText(item.getPageViews());
        holder.tv_counselor_msg.setText(item.getReviews());
        holder.tv_counselor_praise.setText(item.getFiner());
        holder.tv_counselor_company.setText(item.getName());
        // Cuts the distance to one decimal place. "3.14159" has its dot at index 1, so
        // substring(0, min(3, 7)) gives "3.1km". A value without a dot, such as "12", becomes
        // "12km".
        String dis = item.distance;
        int dot = dis.indexOf(".");
        holder.tv_counselor_distance.setText((dot < 0 ? dis : dis.substring(0, Math.min(dot + 2, dis.length()))) +"km");
        // The value "-1" replaces the km text with the unknown label.
        if (!item.distance.equals("") && item.distance.equals("-1")) {
            holder.tv_counselor_distance.setText("未知");
        }

        // The store thumbnail loads first. If a user is linked, the user's face then loads into
        // the same view, and a non-empty real name replaces the contact name.
        loader.displayImage(item.getThumb(), holder.thumb);
        if (user != null) {
            if (!TextUtils.isEmpty(user.getRealName())) {
                holder.tv_counselor_name.setText(user.getRealName());
            }
            loader.displayImage(user.getFace(), holder.thumb);
        }
        // Brand and category each get at most a quarter of the screen width, so both fit on the
        // row.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        holder.tv_brand.setMaxWidth(screenWidth / 4);
        holder.tv_category.setMaxWidth(screenWidth / 4);

        initSellerTypeView(item.getType(),holder);

        final ArrayList<Brand> brandList = item.brandList;
        // Starts as the no-brand placeholder. When brands exist, it is cleared and filled as
        // "a,b,c,", then the trailing comma is removed to give "a,b,c".
        final StringBuilder brandNames = new StringBuilder("尚未添加品牌");
        if (brandList != null&& brandList.size() > 0) {
            brandNames.delete(0, brandNames.length());
            for (int b = 0; b < brandList.size(); b++) {
                Brand brand = brandList.get(b);
                brandNames.append(brand.brandName);
                brandNames.append(",");
            }
            brandNames.deleteCharAt(brandNames.length() - 1);
        }
        holder.tv_brand.setText(brandNames.toString());
        holder.tv_category.setText(item.getCategoryName());
        // The listener is set on every bind, so a recycled row returns the store it currently
        // shows. The context must be an Activity: the checked store goes back as the "data" extra
        // with RESULT_OK, and the screen finishes.
        holder.cb_check.setOncheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(boolean isChecked) {
                Intent intent = new Intent();
                intent.putExtra("data", item);
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        });
        return view;
    }

    /**
     * 根据传过来的id的种类来显示图片，多种分类逗号分开<br>
     * 请参照sellerTypeMap类型的说明
     */
    private void initSellerTypeView(String sellerType, Holder holder) {
        // Clears the icons left from the row's previous store before adding new ones.
        holder.layout_store_type.removeAllViews();
        // For "5851,5856", this adds the changjia icon and then the fix_mann icon, in list order.
        // Unknown ids such as "9" are skipped. A single id without a comma is looked up whole.
        if (sellerType.contains(",")) {
            String[] types = sellerType.split(",");
            for (int i = 0; i < types.length; i++) {
                if (sellerTypeMap.containsKey(types[i])) {
                    String value = sellerTypeMap.get(types[i]);
                    holder.layout_store_type.addView(createSellerTypeImageView(value));
                }
            }
        } else {
            if (sellerTypeMap.containsKey(sellerType)) {
                ImageView iv = createSellerTypeImageView(sellerTypeMap.get(sellerType));
                holder.layout_store_type.addView(iv);
            }
        }
    }

    /**
     * 创建imageview并设置drawable
     */
    private ImageView createSellerTypeImageView(String drawableName){
    	
    	  // Icons are 15dp square. The left margin of 15 is in raw pixels, not dp.
    	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil
    	  		.dip2px(context, 15), DensityUtil.dip2px(context, 15));
          params.leftMargin = 15;
          // Resolves the drawable by name within this app's package.
          int ID = context.getResources().getIdentifier(drawableName, "drawable",context.getPackageName());
         
          Drawable drawable_img = context.getResources().getDrawable(ID);
          ImageView iv = new ImageView(context);
          
          iv.setImageDrawable(drawable_img);
          
          iv.setLayoutParams(params);
          
          return iv;
    }

}
