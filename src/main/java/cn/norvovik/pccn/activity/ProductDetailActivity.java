/*
 * Shows one product passed in the launching intent, hosting a detail fragment and a comment
 * fragment inside one spring-back scroll view, with a bottom bar for favoriting, adding to cart
 * and opening the cart. The detail fragment reports the chosen quantity through onQuantityChanged.
 * The add-to-cart task then sends that quantity with the product id to ApiCaller.add2Cart. A
 * loading dialog inherited from the base activity stays up while that request runs, and a toast
 * reports the outcome. Each time window focus changes, the cart icon's on-screen center is
 * recorded and logged.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragment.ProductCommentFragment;
import cn.norvovik.pccn.fragment.ProductDetailFragment;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.widget.SpringBackScrollView;

public class ProductDetailActivity extends PccnBaseActivity implements ProductDetailFragment.QuantityChangeListener {

    private Product product;

    private Button backButton;
    private Button otherButton;

    private ImageView loadingImage;
    private SpringBackScrollView detailScrollView;

    private LinearLayout favoriteLayout;
    private TextView addToCartText;

    private RelativeLayout goToCartLayout;
    private TextView cartNumText;
    private ImageView cartIcon;

    /**
     * Screen coordinates of the cart icon's center, filled in by onWindowFocusChanged; in the
     * shown code they are only stored and logged.
     */
    int cartIconCenterX;
    int cartIconCenterY;

    /**
     * 加入到购物车线程
     */
    private AddToCartTask addToCartTask;

    /**
     * True from the start of the background request until onPostExecute; while it is set, further
     * add-to-cart taps are ignored.
     */
    private boolean addingToCart;

    /**
     * Local toggle state only; the shown code just switches the favorite bar's background with it
     * and sends it nowhere.
     */
    private boolean favorited;

    /**
     * Quantity sent to the cart API; it stays 1 until the detail fragment calls onQuantityChanged.
     */
    private String quantity = "1";

    /**
     * Display size in pixels, read once in onCreate and used only in the log line of
     * onWindowFocusChanged.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * One stateless listener type handles toolbar and bottom-bar clicks by view id; ids with no
     * case, such as the toolbar's other button, fall to default and do nothing.
     */
    private final class ProductDetailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_back_btn:
                    finish();
                    break;
                case R.id.product_detail_favrate_ll:
                    // The state is flipped first so the branch below paints the color for the new
                    // state: the green resource when favorited, the hard-coded color otherwise.
                    favorited = !favorited;
                    if (favorited) {
                        favoriteLayout.setBackgroundResource(R.color.text_green);
                    } else {
                        favoriteLayout.setBackgroundColor(Color.parseColor("#434343"));
                    }
                    break;
                case R.id.product_detail_addtocart_tv:
                    if (!addingToCart) {
                        // A fresh task is built on every tap because an AsyncTask instance can be
                        // executed only once.
                        addToCartTask = new AddToCartTask();
                        addToCartTask.execute();
                    }
                    break;
                case R.id.product_detail_gotocart_rl:
                    Intent intent = new Intent(ProductDetailActivity.this, CartActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onQuantityChanged(int quantity) {
        this.quantity = String.valueOf(quantity);
        Log.i("ProductDetailActivity", "selectNumber = " + this.quantity);
    }

    /**
     * Runs the add-to-cart request off the UI thread: onPreExecute shows the loading dialog,
     * doInBackground calls the API, and onPostExecute hides the dialog and reports the result.
     */
    private final class AddToCartTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            addingToCart = true;
            // Reads product.productId directly, so this needs the product extra to have been
            // present in onCreate.
            return ApiCaller.add2Cart(product.productId, quantity);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            addingToCart = false;
            if (loadDialog != null) {
                loadDialog.hide();
            }
            // Three outcomes: "200" shows a success toast, null shows a failure toast, and any
            // other non-null string shows nothing. The isFinishing checks skip the toast once the
            // activity is closing.
            if (result != null) {
                if (result.equals("200")) {
                    if (!isFinishing()) {
                        Toast.makeText(ProductDetailActivity.this, "添加到购物车成功", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (!isFinishing()) {
                    Toast.makeText(ProductDetailActivity.this, "添加到购物车失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created lazily on the first request and reused by later tasks.
            if (loadDialog == null) {
                createLoadDialog();
            }
            loadDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // product stays null when the intent has no product extra, and both fragments below then
        // receive a null argument.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("product")) {
                product = (Product) bundle.get("product");
            }
        }
        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        otherButton = (Button) findViewById(R.id.toolbar_other_btn);
        loadingImage = (ImageView) findViewById(R.id.product_detail_loading_iv);
        detailScrollView = (SpringBackScrollView) findViewById(R.id.product_detail_sv);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle detailArgs = new Bundle();
        ProductDetailFragment fragment = new ProductDetailFragment();
        // The fragment reports quantity changes straight to this activity through this field
        // rather than through its arguments.
        fragment.quantityListener = this;
        detailArgs.putParcelable("product", product);
        fragment.setArguments(detailArgs);
        transaction.add(R.id.product_detail_container_ll, fragment, "productDetail");

        ProductCommentFragment commentFragment = new ProductCommentFragment();
        // The comment fragment gets the shared scroll view. Its CommentScrollListener, an inner
        // class bound to that fragment instance, receives every touch on the scroll view.
        commentFragment.scrollView = detailScrollView;
        detailScrollView.setOnTouchListener(commentFragment.new CommentScrollListener());
        Bundle commentBundle = new Bundle();
        commentBundle.putParcelable("product", product);
        commentFragment.setArguments(commentBundle);
        transaction.add(R.id.product_detail_comment_container_ll, commentFragment, "productDetailComment");
        // Both fragments go into one transaction, so they are committed together.
        transaction.commit();

        favoriteLayout = (LinearLayout) findViewById(R.id.product_detail_favrate_ll);
        addToCartText = (TextView) findViewById(R.id.product_detail_addtocart_tv);
        goToCartLayout = (RelativeLayout) findViewById(R.id.product_detail_gotocart_rl);
        cartNumText = (TextView) findViewById(R.id.product_detail_cartnum_tv);
        cartIcon = (ImageView) findViewById(R.id.product_detail_cart_icon_iv);

        // The back button doubles as the toolbar title.
        backButton.setText("产品详情");
        backButton.setOnClickListener(new ProductDetailClickListener());
        otherButton.setOnClickListener(new ProductDetailClickListener());
        favoriteLayout.setOnClickListener(new ProductDetailClickListener());
        addToCartText.setOnClickListener(new ProductDetailClickListener());
        goToCartLayout.setOnClickListener(new ProductDetailClickListener());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus; once focus arrives, layout is done, so width,
        // height and position are measured values. Example: an icon at x=600 with width 80 gives a
        // center x of 640.
        super.onWindowFocusChanged(hasFocus);
        int[] location = new int[2];
        cartIcon.getLocationOnScreen(location);
        cartIconCenterX = location[0] + cartIcon.getWidth() / 2;
        cartIconCenterY = location[1] + cartIcon.getHeight() / 2;
        Log.i("ProductDetailActivity", "  fromX = " + screenWidth / 2 + "  toX = " + cartIconCenterX + "\n fromY = " + screenHeight / 2 + "toY = " + cartIconCenterY);
    }

}
