/*
 * Feeds a PinnedHeaderListView with a flat list of string maps grouped into titled sections. The
 * two parallel lists give each section's title and the list position where that section starts.
 * getView picks one of two row layouts from each map's "type" key and shows an inline section
 * header only on a section's first row. It also fills text, images and seller-type icons from the
 * map. On scroll, onScroll passes the first visible position to the list. getPinnedHeaderState and
 * configurePinnedHeader answer the list's questions about the floating header. Every section
 * lookup relies on the two lists matching in length and on the start positions ascending.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ClientMainActivity;
import cn.norvovik.pccn.activity.ClientMainActivity2;
import cn.norvovik.pccn.activity.CompanyListActivity;
import cn.norvovik.pccn.activity.HotCategoryStoreListActivity;
import cn.norvovik.pccn.activity.StoreListActivity2;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.PinnedHeaderListView;
import cn.norvovik.pccn.widget.RoundAngleImageView;

import com.easemob.util.DensityUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HomePageAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer,
        PinnedHeaderListView.PinnedHeaderListener {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, String>> dataList;
    private ImageLoader imageLoader;
    /**
     * getPinnedHeaderState returns 0 when this is not -1 and equals the position asked for. Each
     * call that gets past that check resets it to -1.
     */
    private int lastSection = -1;

    /**
     * sections.get(i) is the title of the section starting at list position
     * sectionPositions.get(i). The adapter reads the caller's lists directly, so the two must stay
     * in step and the positions must ascend for the binary search in getSectionForPosition.
     */
    public List<String> sections;
    public List<Integer> sectionPositions;

    /**
     * Pixel sizes are converted once in the constructor. iconSize (16 dp) is the side of each
     * seller-type icon and the height of the grade icon. gradeWidth (50 dp) is the grade icon's
     * width, and gradeMargin (4 dp) is its left margin.
     */
    private int iconSize;
    private int gradeMargin;
    private int gradeWidth; // 等级图标大小

    /**
     * 构造函数
     */
    public HomePageAdapter(
            Context context, // 上下文对象
            List<Map<String, String>> dataList, // 展示的数据列表
            List<String> sections, // 分组头的数据列表
            List<Integer> sectionPositions) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.sections = sections;
        this.sectionPositions = sectionPositions;
        imageLoader = ImageLoader.getInstance(this.context);

        iconSize = DensityUtil.dip2px(this.context, 16);
        gradeWidth = DensityUtil.dip2px(this.context, 50);
        gradeMargin = DensityUtil.dip2px(this.context, 4);
    }

    /**
     * Builds one square icon, iconSize pixels per side with a 5 dp left margin. The drawable is
     * looked up by resource name in the app's own package at run time. The names come from the
     * table in addSellerTypeIcons.
     */
    private ImageView createSellerTypeIcon(String imgSrc) {
        Log.i("HomePageAdapter", "drawable name = " + imgSrc);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.leftMargin = DensityUtil.dip2px(context, 5);
        int srcId = context.getResources().getIdentifier(imgSrc, "drawable", context.getPackageName());
        Drawable img = context.getResources().getDrawable(srcId);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(img);
        imageView.setLayoutParams(layoutParams);
        return imageView;
    }

    /**
     * Maps each comma-separated seller type id to a drawable name and appends one icon per
     * recognised id, in input order. Unknown ids are skipped, so "5851,9999,5855" adds two icons.
     * The method only appends, and both callers in getView clear the container before calling it.
     */
    private void addSellerTypeIcons(String sellerType, LinearLayout parent) {
        Log.i("HomePageAdapter", "sellertype = " + sellerType);

        Map<String, String> typeMap = new HashMap<String, String>();
        typeMap.put("5851", "changjia");
        typeMap.put("5852", "zhongdaili");
        typeMap.put("5854", "sale");
        typeMap.put("5855", "lingshou");
        typeMap.put("5856", "fix_mann");
        typeMap.put("5857", "official_fix");
        typeMap.put("10276", "ershou");

        // A value with no comma is looked up whole in the else branch. Empty pieces, as in
        // "5851,,5852", match no key and add nothing.
        if (sellerType.contains(",")) {
            String[] typeIdArr = sellerType.split(",");
            for (int i = 0; i < typeIdArr.length; i++) {
                if (typeMap.containsKey(typeIdArr[i])) {
                    parent.addView(createSellerTypeIcon(typeMap.get(typeIdArr[i])));
                }
            }
        } else if (typeMap.containsKey(sellerType)) {
            parent.addView(createSellerTypeIcon(typeMap.get(sellerType)));
        }
    }

    /**
     * Returns 0 for a negative position or one equal to a set lastSection. It returns 2 for the
     * last row before the next section starts, and 1 otherwise. With starts [0, 5], position 4 is
     * in section 0 and the next start is 5, so 4 == 5 - 1 gives 2. Position 2 gives 1.
     */
    @Override
    public final int getPinnedHeaderState(int position) {
        int realPosition = position;
        if (realPosition < 0 || (lastSection != -1 && lastSection == position)) {
            Log.i("HomePageAdapter", "realPosition = " + realPosition + " position = " + position);
            return 0;
        }

        lastSection = -1;

        int section = getSectionForPosition(realPosition);
        int nextSectionPosition = getPositionForSection(section + 1);
        // In the last section getPositionForSection(section + 1) is -1, so every row there gives
        // 1.
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    /**
     * Puts the title of the section containing position into the pinned header view. Nothing
     * changes when there are no sections or the section is -1, which happens outside the list or
     * before the first section start.
     */
    @Override
    public final void configurePinnedHeader(View header, int position) {
        int realPosition = position;
        if (sections.size() > 0) {
            int section = getSectionForPosition(realPosition);
            if (section != -1) {
                String title = (String) getSections()[section];
                TextView moreTv = (TextView) header.findViewById(R.id.home_page_item_header_more_tv);
                // The more label appears only for this exact title, colon included. It is cleared
                // for every other title so a reused header does not keep it.
                if (title.equals("您可能感兴趣的公司:")) {
                    moreTv.setText("更多");
                } else {
                    moreTv.setText("");
                }
                ((TextView) header.findViewById(R.id.home_page_item_header_text_tv)).setText(title);
            }
        }
    }

    @Override
    public final int getCount() {
        return dataList.size();
    }

    @Override
    public final Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * A "type" of "company" gives view type 0 (company layout); any other value gives 1. The map
     * must hold a "type" key, since equals is called on its value.
     */
    @Override
    public final int getItemViewType(int position) {
        String type = dataList.get(position).get("type");
        if (type.equals("company")) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Matches the two values getItemViewType returns, so ListView keeps a separate recycle pool
     * per layout. The convertView getView receives is therefore of the layout for that row's type.
     */
    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns -1 for any out-of-range section. That includes section + 1 past the last section,
     * which getPinnedHeaderState asks for.
     */
    @Override
    public final int getPositionForSection(int section) {
        if (section < 0 || section >= sections.size() || sections.size() == 0) {
            return -1;
        }
        return sectionPositions.get(section);
    }

    /**
     * Finds the last section whose start is at or before position. binarySearch returns the index
     * on an exact hit and otherwise -(insertion point) - 1, so -index - 2 is the insertion point
     * minus one. With starts [0, 5, 9], position 5 gives 1, position 7 gives -3 and then 1, and
     * position 12 gives -4 and then 2.
     */
    @Override
    public final int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        // Arrays.binarySearch on Object[] compares the boxed Integers by natural order. It builds
        // a new array on every call.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }

    /**
     * configurePinnedHeader indexes this array by section number.
     */
    @Override
    public final Object[] getSections() {
        return sections.toArray();
    }

    /**
     * Inflates the layout for the row's type only when no recycled view is given, then binds the
     * row from its map. A recycled convertView still shows the previous row's content until the
     * fields set below overwrite it.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int realPosition = position;
        int section = getSectionForPosition(realPosition);
        int type = getItemViewType(position);
        if (convertView == null) {
            if (type == 1) {
                convertView = inflater.inflate(R.layout.home_page_item, null);
            } else if (type == 0) {
                convertView = inflater.inflate(R.layout.home_page_item_company2, null);
            }
        }

        if (type == 1) {
            RoundAngleImageView avatar = (RoundAngleImageView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_avatar_iv);
            TextView name = (TextView) ViewFinder.findViewCached(convertView, R.id.home_page_item_name_tv);
            LinearLayout imgLl = (LinearLayout) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_img_container);
            TextView distance = (TextView) ViewFinder.findViewCached(convertView, R.id.home_page_item_distance_tv);
            TextView product = (TextView) ViewFinder.findViewCached(convertView, R.id.home_page_item_product_tv);
            TextView companyName = (TextView) ViewFinder.findViewCached(convertView, R.id.home_page_item_addr_tv);
            TextView fansNum = (TextView) ViewFinder.findViewCached(convertView, R.id.home_page_item_fansnum_tv);

            RelativeLayout sectionLayout = (RelativeLayout) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_header);
            TextView sectionTitle = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_header_text_tv);
            // The inline header shows only where the section start equals this position. Other
            // rows use GONE so the header takes no space. A position before the first start has
            // section -1, and getPositionForSection(-1) returns -1, which no row equals.
            if (getPositionForSection(section) == position) {
                sectionLayout.setVisibility(View.VISIBLE);
                sectionTitle.setText(sections.get(section));
            } else {
                sectionLayout.setVisibility(View.GONE);
            }

            String url = dataList.get(position).get("avatarPath");
            // A missing or empty avatar path shows the bundled default image instead of going to
            // the loader.
            if (url == null || url.equals("")) {
                avatar.setImageResource(R.drawable.default_image_1);
            } else {
                imageLoader.displayImage(dataList.get(position).get("avatarPath"), avatar);

            }

            String nameStr = dataList.get(position).get("name");
            String secondName = dataList.get(position).get("secondName");
            // Falls back to secondName when name is null or empty. If both are missing the text is
            // blank. The chosen value is trimmed.
            if (nameStr == null || nameStr.equals("")) {
                if (secondName == null || secondName.equals("")) {
                    name.setText("");
                } else {
                    name.setText(secondName.trim());
                }
            } else {
                name.setText(nameStr.trim());
            }

            String distanceStr = dataList.get(position).get("distance");
            // Null or empty distance shows the unknown-distance text. This row type does not trim
            // before checking.
            if (distanceStr == null || distanceStr.equals("")) {
                distance.setText("未知距离");
            } else {
                distance.setText(distanceStr);
            }

            String productStr = dataList.get(position).get("product");
            if (productStr == null) {
                product.setText("");
            } else {
                product.setText(productStr.trim());
            }

            String addrStr = dataList.get(position).get("companyName");
            if (addrStr == null) {
                companyName.setText("");
            } else {
                companyName.setText(addrStr.trim());
            }

            String fans = dataList.get(position).get("fansNum");
            // A missing fan count shows as 0 rather than leaving the previous row's count.
            if (fans == null) {
                fansNum.setText("粉丝: 0");
            } else {
                fansNum.setText("粉丝: " + fans);
            }

            // 售货员类型图标
            String sellerType = dataList.get(position).get("sellerTypeId");
            // Cleared so a recycled row drops the previous seller and grade icons. The grade icon
            // below goes after the seller icons in the same container.
            imgLl.removeAllViews();
            if (sellerType != null) {
                addSellerTypeIcons(sellerType, imgLl);
            }

            // 等级图标
            String grateImgStr = dataList.get(position).get("grade");
            // Grade "3" looks up the drawable named level3 and shows it at 50 by 16 dp. If
            // getIdentifier finds no such drawable it returns 0, and the empty view is still
            // added, keeping the spacing.
            if (grateImgStr != null && !grateImgStr.equals("")) {
                ImageView gradeImgView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gradeWidth, iconSize);
                params.leftMargin = gradeMargin;
                gradeImgView.setLayoutParams(params);
                int imgId = context.getResources().getIdentifier("level" + grateImgStr, "drawable",
                        context.getPackageName());
                if (imgId != 0) {
                    gradeImgView.setImageResource(imgId);
                }
                imgLl.addView(gradeImgView);
            }
        } else if (type == 0) {

            RoundAngleImageView companyIconView = (RoundAngleImageView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_avatar_iv);
            ImageView companyVerifiedView = (ImageView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_verified_iv);
            TextView companyNameView = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_name_tv);
            TextView liulanView = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_liulan_tv);
            TextView commentView = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_comment_tv);
            TextView companyDistanceView = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_distance_tv);
            TextView companyProductView = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_product_tv);
            LinearLayout typeImgsLl = (LinearLayout) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_seller_type_images_ll);

            RelativeLayout sectionLayout = (RelativeLayout) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_header);
            TextView sectionTitle = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_header_text_tv);
            TextView headerMoreTv = (TextView) ViewFinder.findViewCached(convertView,
                    R.id.home_page_item_company_header_more_tv);
            // The more label's background depends on the host: one drawable for ClientMainActivity
            // and another for any other context.
            if (context instanceof ClientMainActivity) {
                headerMoreTv.setBackgroundResource(R.drawable.client_main_more_bg);
            } else {
                headerMoreTv.setBackgroundResource(R.drawable.store_list_more_bg);
            }

            // Same first-row rule as the other row type. Here each header view is null-checked
            // before use.
            if (getPositionForSection(section) == position) {
                if (sectionLayout != null) {
                    sectionLayout.setVisibility(View.VISIBLE);
                }
                if (sectionTitle != null) {
                    sectionTitle.setText(sections.get(section));
                }
            } else {
                if (sectionLayout != null) {
                    sectionLayout.setVisibility(View.GONE);
                }
            }

            // Each bind replaces the header's click listener. On click it reads category,
            // sub-category or brand, seller type and coordinates from the hosting activity. It
            // then starts CompanyListActivity with them as string extras.
            if (sectionLayout != null) {
                sectionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> params = null;
                        if (context instanceof ClientMainActivity) {
                            ClientMainActivity client = (ClientMainActivity) context;
                            params = new HashMap<String, String>();
                            params.put("catid", client.catId);
                            params.put("sub_catids", client.subCatId);
                            params.put("typeid", client.sellerTypeId);
                            params.put("amap_lat", client.latitude + "");
                            params.put("amap_lng", client.longitude + "");
                        } else if (context instanceof ClientMainActivity2) {
                            ClientMainActivity2 client = (ClientMainActivity2) context;
                            params = new HashMap<String, String>();
                            params.put("catid", client.catId);
                            params.put("sub_catids", client.subCatId);
                            params.put("typeid", client.sellerTypeId);
                            params.put("amap_lat", client.latitude + "");
                            params.put("amap_lng", client.longitude + "");
                        } else if (context instanceof StoreListActivity2) {
                            StoreListActivity2 sl = (StoreListActivity2) context;
                            params = new HashMap<String, String>();
                            params.put("catid", sl.catId);
                            params.put("sub_catids", sl.brandId);
                            params.put("typeid", sl.sellerTypeId);
                            params.put("amap_lat", sl.latitude + "");
                            params.put("amap_lng", sl.longitude + "");
                        } else if (context instanceof HotCategoryStoreListActivity) {
                            HotCategoryStoreListActivity hsl = (HotCategoryStoreListActivity) context;
                            params = new HashMap<String, String>();
                            params.put("catid", hsl.catId);
                            params.put("sub_catids", hsl.subCategoryId);
                            params.put("typeid", hsl.sellerTypeId);
                            params.put("amap_lat", hsl.latitude + "");
                            params.put("amap_lng", hsl.longitude + "");
                        }

                        Intent intent = new Intent(context, CompanyListActivity.class);
                        intent.putExtra("catid", params.get("catid"));
                        intent.putExtra("sub_catids", params.get("sub_catids"));
                        intent.putExtra("typeid", params.get("typeid"));
                        intent.putExtra("amap_lat", params.get("amap_lat"));
                        intent.putExtra("amap_lng", params.get("amap_lng"));
                        context.startActivity(intent);
                    }
                });
            }

            Map<String, String> companyInfo = dataList.get(position);
            String verified = companyInfo.get("verified");
            if (companyVerifiedView != null) {
                // A verified value of "2" shows the badge and any other non-null value hides it. A
                // null value leaves whatever visibility the recycled view had.
                if (verified != null && verified.equals("2")) {
                    companyVerifiedView.setVisibility(View.VISIBLE);
                } else if (verified != null) {
                    companyVerifiedView.setVisibility(View.GONE);
                }
            }

            String iconPath = companyInfo.get("thumb");
            if (iconPath != null) {
                if (iconPath.equals("http://www.shop.example/uploads/pictures/2014-11-17/50_1416217794.jpg")) {
                    Log.i("HomePageAdapter", "111");
                }
            }
            if (companyIconView != null) {
                imageLoader.displayImage(iconPath, companyIconView);
            }

            String nameStr = companyInfo.get("name");
            if (nameStr != null) {
                companyNameView.setText(nameStr);
            }

            String pvStr = companyInfo.get("liulan");
            if (pvStr != null) {
                liulanView.setText("浏览 " + pvStr);
            }

            String comment = companyInfo.get("commentNum");
            if (comment != null) {
                commentView.setText("点评 " + comment);
            }

            String d = companyInfo.get("distance");
            // Distance is hidden inside ClientMainActivity. Elsewhere a null or whitespace-only
            // value shows the unknown-distance text.
            if (context instanceof ClientMainActivity) {
                companyDistanceView.setVisibility(View.GONE);
            } else {
                if (d == null || d.trim().equals("")) {
                    companyDistanceView.setText("未知距离");
                } else {
                    companyDistanceView.setText(d);
                }
            }


            String product = companyInfo.get("product");
            if (product != null) {
                companyProductView.setText(product);
            }

            String sellerType = companyInfo.get("sellerTypeId");
            // Seller icons are rebuilt only when the map has a sellerTypeId. Clearing first stops
            // icons building up across rebinds.
            if (sellerType != null) {
                typeImgsLl.removeAllViews();
                addSellerTypeIcons(sellerType, typeImgsLl);
            }
        }

        return convertView;
    }

    /**
     * Only a PinnedHeaderListView gets the first visible position so it can update its floating
     * header. Other list types are ignored.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * Nothing happens on state changes; header updates come from onScroll alone.
     */
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
