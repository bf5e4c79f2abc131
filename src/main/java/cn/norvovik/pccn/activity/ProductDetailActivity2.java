/*
 * Shows a product as one list: an image header and an introduction header with price and detail
 * text, then one row per picture url loaded through ImageLoader. Tapping buy slides a
 * ToCartFragment up into its container, reusing the instance found under the "toCart" tag after
 * the first time. While that panel is visible, the back button and any touch on the list hide it
 * instead of leaving or scrolling. The touch and item-click listeners are separate classes that
 * reach the package-private listView, imageIds and cart-panel methods here.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragment.ToCartFragment;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity2 extends PccnBaseActivity {

    private Button backButton;

    private LinearLayout favoriteLayout;

    private LinearLayout cartLayout;
    private TextView toCartText;
    private TextView buyText;

    /**
     * Package-private so ProductDetailItemClickListener can map clicked positions back to urls;
     * imageIds holds the urls in picture order.
     */
    ListView listView;
    List<String> imageIds;

    private FragmentManager fragmentManager;
    /**
     * Reassigned for every show or hide, since a committed transaction cannot be reused.
     */
    private FragmentTransaction transaction;

    private String title;

    private Product product;

    private ToCartFragment cartFragment;

    /**
     * Visible means added and not hidden; a hidden panel still exists, so cartFragment stays
     * non-null after the first show.
     */
    final boolean isCartFragmentVisible() {
        return cartFragment != null && cartFragment.isVisible();
    }

    final void hideCartFragment() {
        if (cartFragment != null) {
            transaction = fragmentManager.beginTransaction();
            // No enter animation; the exit animation slides the panel down as it is hidden. Hiding
            // rather than removing lets the next buy tap find it again by tag.
            transaction.setCustomAnimations(0, R.anim.slide_out_to_bottom);
            transaction.hide(cartFragment);
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // The base activity's click handling runs first; toCartText is registered below but has no
        // case here, so this method adds nothing for it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                // Back closes an open cart panel first; only a press with the panel hidden
                // finishes the activity.
                if (isCartFragmentVisible()) {
                    hideCartFragment();
                } else {
                    finish();
                }
                break;
            case R.id.product_detail_buy_tv:
                // Looking the panel up by tag first makes repeated taps show the one existing
                // fragment instead of adding duplicates.
                cartFragment = (ToCartFragment) fragmentManager.findFragmentByTag("toCart");
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0);
                if (cartFragment == null) {
                    cartFragment = new ToCartFragment();
                    transaction.add(R.id.product_detail_tocart_container, cartFragment, "toCart");
                }
                transaction.show(cartFragment);
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over the product's picture urls, with one ImageView per row.
     */
    private final class ProductImageAdapter extends BaseAdapter {

        /**
         * Urls in display order; adapter position 0 is the first picture, because the ListView,
         * not this adapter, counts the header views.
         */
        private List<String> imageIds;
        private Context context;

        ProductImageAdapter(Context context, List<String> imageIds) {
            super();
            this.context = context;
            this.imageIds = imageIds;
        }

        @Override
        public int getCount() {
            return imageIds.size();
        }

        @Override
        public Object getItem(int position) {
            return imageIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ImageView imageView;
            int imageSize;
            // New rows get a one-time setup: a minimum height of 200 and side padding of 5, both
            // passed through DensityUtil2.dip2px, plus center-crop scaling. A recycled view keeps
            // that setup and only gets its image replaced.
            if (convertView == null) {
                imageView = new ImageView(context);
                view = imageView;
                imageSize = DensityUtil2.dip2px(context, 200.0F);
                imageView.setMinimumHeight(imageSize);
                imageSize = DensityUtil2.dip2px(context, 5.0F);
                imageView.setPadding(imageSize, 0, imageSize, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                view = convertView;
            }
            // The cast holds because this adapter only ever creates ImageViews.
            ImageLoader.getInstance(context).displayImage(imageIds.get(position), (ImageView)view);
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail2);

        Bundle bundle = getIntent().getExtras();
        // Only the parcelable extra is read, and the title comes from goodsName. The header and
        // picture setup below reads product directly, so this screen expects the extra to be
        // present.
        if (bundle != null && bundle.containsKey("product")) {
            product = (Product) bundle.getParcelable("product");
            if (product != null) {
                title = product.goodsName;
            }
        }
        fragmentManager = getSupportFragmentManager();
        backButton = (Button) findViewById(R.id.toolbar_back_btn);

        favoriteLayout = (LinearLayout) findViewById(R.id.product_detail_favorite_ll);
        cartLayout = (LinearLayout) findViewById(R.id.product_detail_cart_ll);
        toCartText = (TextView) findViewById(R.id.product_detail_tocart_tv);
        buyText = (TextView) findViewById(R.id.product_detail_buy_tv);

        LayoutInflater inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.product_detail_lv);
        View imageHeader = inflater.inflate(R.layout.product_detail_header_image, null);
        View introduceHeader = inflater.inflate(R.layout.product_detail_header_introduce, null);
        TextView priceText = (TextView) introduceHeader.findViewById(R.id.product_detail_price);
        TextView typeText = (TextView) introduceHeader.findViewById(R.id.product_detail_type);
        priceText.setText("￥" + product.showPrice);
        typeText.setText(product.detail);
        introduceHeader.findViewById(R.id.product_detail_tips);
        // The headers are added before the adapter is set and occupy list positions 0 and 1, which
        // the item-click listener skips.
        listView.addHeaderView(imageHeader);
        listView.addHeaderView(introduceHeader);
        imageIds = new ArrayList<>();
        for (ProductPicture picture : product.pictures) {
            imageIds.add(picture.url);
        }
        ProductImageAdapter adapter = new ProductImageAdapter(ProductDetailActivity2.this, imageIds);
        listView.setAdapter(adapter);

        backButton.setText(title);
        backButton.setOnClickListener(this);
        toCartText.setOnClickListener(this);
        buyText.setOnClickListener(this);
        // The touch listener closes an open cart panel on any touch; the item listener toasts the
        // url of a tapped picture row.
        listView.setOnTouchListener(new ProductDetailTouchListener(ProductDetailActivity2.this));
        listView.setOnItemClickListener(new ProductDetailItemClickListener(ProductDetailActivity2.this));
    }
}
