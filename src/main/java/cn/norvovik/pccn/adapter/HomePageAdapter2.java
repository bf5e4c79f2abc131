/*
 * Builds home page rows for stores from string maps, reading keys such as name, secondName,
 * distance, product, companyName, fansNum, sellerTypeId and grade. getView looks up each child
 * view through ViewFinder.findViewCached, fills the text with a fallback for missing values, and
 * loads the avatar through the shared ImageLoader. The icon container is cleared and rebuilt on
 * every bind. First addTypeIcons turns the comma-separated seller type ids into drawable icons via
 * createIcon, then a grade label is appended when a grade is present.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.util.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页适配器
 */
public final class HomePageAdapter2 extends BaseAdapter{

    private Context context;

    private List<Map<String, String>> items;

    private LayoutInflater inflater;

    /**每个子元素的大小*/
    private int elementWidth;

    private ImageLoader imageLoader;

    public HomePageAdapter2(Context context, List<Map<String, String>> items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance(context);
        // Icons are square at 16dp, converted to pixels once here.
        this.elementWidth = DensityUtil.dip2px(context, 16);
        // Left gap before the grade label; the type icons use their own 5dp margin in createIcon.
        this.spacing = DensityUtil.dip2px(context, 4);
    }

    private int spacing;

    /**
     * 根据名称创建图标
     * */
    private ImageView createIcon(String name) {
        Log.i("PersonalAdapter", "drawable name = " + name);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                this.elementWidth, this.elementWidth);
        imgParams.leftMargin = DensityUtil.dip2px(context, 5);

        // get drawable with name
        int identifier = this.context.getResources().getIdentifier(name,
                "drawable", this.context.getPackageName());
        Drawable ava = this.context.getResources().getDrawable(identifier);
        ImageView icon = new ImageView(this.context);
        icon.setImageDrawable(ava);
        icon.setLayoutParams(imgParams);
        return icon;
    }

    /**
     * 添加店铺类型的图标
     * @param sellerTypes 连接过的类型id
     * @param container 放置类型父容器
     * */
    private void addTypeIcons(String sellerTypes , LinearLayout container){

        Log.i("PersonalAdapter", "sellertype = " + sellerTypes);

        // 图标映射
        Map<String, String> iconMap = new HashMap<String, String>();
        // Only these type ids have icons; any other id in the string is skipped.
        iconMap.put("5851", "changjia");
        iconMap.put("5852", "zhongdaili");
        iconMap.put("5854", "sale");
        iconMap.put("5855", "lingshou");
        iconMap.put("5856", "fix_mann");
        iconMap.put("5857", "official_fix");
        iconMap.put("10276", "ershou");

        // Ids are matched exactly as they are split, without trimming. For example, "5851,5856"
        // adds the changjia and fix_mann icons in that order, while a lone "5854" takes the else
        // branch and adds sale.
        if(sellerTypes.contains(",")){
            String [] types = sellerTypes.split(",");
            // Duplicate ids add the same icon more than once.
            for(int n = 0; n < types.length; n++){
                // 如果有这种类型的图标
                if(iconMap.containsKey(types[n])){
                    container.addView(createIcon(iconMap.get(types[n])));
                }
            }
        }else{
            // 如果有这种类型的图标
            if(iconMap.containsKey(sellerTypes)){
                container.addView(createIcon(iconMap.get(sellerTypes)));
            }
        }
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflated only when no recycled row is given; each view below is set on every bind, so
        // nothing carries over from the row's previous item.
        if (null == view)
            view = this.inflater.inflate(R.layout.home_page_item, null);

        ImageView avatar = (ImageView) ViewFinder.findViewCached(view,
                R.id.home_page_item_avatar_iv);

        TextView fullNameView = (TextView) ViewFinder.findViewCached(view,
                R.id.home_page_item_name_tv);

        LinearLayout layout =
                (LinearLayout) ViewFinder.findViewCached(view, R.id.home_page_item_img_container);

        TextView distanceView = (TextView) ViewFinder.findViewCached(view,
                R.id.home_page_item_distance_tv);

        TextView productCateView = (TextView) ViewFinder.findViewCached(view,
                R.id.home_page_item_product_tv);

        TextView addressView = (TextView) ViewFinder.findViewCached(view,
                R.id.home_page_item_addr_tv);

        TextView fansnumView = (TextView) ViewFinder.findViewCached(view,
                R.id.home_page_item_fansnum_tv);

        // 标题头部
        View header = ViewFinder.findViewCached(view,
                R.id.home_page_item_header);

        // The header is hidden on every row.
        header.setVisibility(View.GONE);

        // 设置头像
        this.imageLoader.displayImage(this.items.get(position).get("avatarPath"),
                avatar);

        // 填写名字
        String fullName = this.items.get(position).get("name");
        String secondName = this.items.get(position).get("secondName");

        // The name falls back to secondName, and to empty text when both are null or empty.
        if (fullName != null && !fullName.equals("")) {
            fullNameView.setText(fullName);
        } else if (secondName != null && !secondName.equals("")) {
            fullNameView.setText(secondName);
        } else
            fullNameView.setText("");

        // 填写距离
        String distance = this.items.get(position).get("distance");
        // An empty or missing distance shows a fixed placeholder rather than blank text.
        if (distance != null && !distance.equals("")) {
            distanceView.setText(distance);
        } else
            distanceView.setText("未知距离");

        // 填写产品信息
        String product = this.items.get(position).get("product");
        if (product != null) {
            productCateView.setText(product);
        } else
            productCateView.setText("");

        // 填写公司名称
        String fullAddr = this.items.get(position).get("companyName");
        if (fullAddr != null) {
            addressView.setText(fullAddr);
        } else
            addressView.setText("");

        // 填写粉丝数
        String fansnum = this.items.get(position).get("fansNum");
        // A missing fan count shows as zero; otherwise the value is shown as given after the
        // prefix.
        if (fansnum != null) {
            fansnumView.setText("粉丝: " + fansnum);
        } else
            fansnumView.setText("粉丝: 0");

        /**  店铺级别/认证 */
        String typeIds = this.items.get(position).get("sellerTypeId");
        // Cleared first because the row may be recycled; otherwise icons and grade labels from
        // earlier items would pile up.
        layout.removeAllViews();
        if (typeIds != null) {
            addTypeIcons(typeIds, layout);
        }
        String grade = this.items.get(position).get("grade");
        // Appended after any type icons, so the grade label sits at the end of the container.
        if (grade != null && !grade.equals("")) {
            // 添加级别控件
            TextView gradeTextView = new TextView(this.context);
            // 设置布局
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = this.spacing;
            gradeTextView.setLayoutParams(params);
            gradeTextView.setTextSize(10);
            gradeTextView.setText(grade+"级达人");
            gradeTextView.setTextColor(Color.parseColor("#FB8725"));
            gradeTextView.setBackgroundResource(R.drawable.grade_bg);
            layout.addView(gradeTextView);
        }

        return view;
    }

}
