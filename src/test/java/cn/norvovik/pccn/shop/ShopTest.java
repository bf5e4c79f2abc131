/*
 * Robolectric tests of product detail, cart, order, delivery address and followed-category
 * screens. Fixtures are made through the app's own merchant, cart and address calls against the
 * stub server, then screens are launched and driven by clicks, dialog buttons and synthesised
 * touch drags. Assertions check visible text and toasts as well as the rows the server stored. The
 * helpers find cart rows by product name, read store headings, and open the cart or order screen
 * once the expected rows have loaded.
 */
package cn.norvovik.pccn.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.CartActivity;
import cn.norvovik.pccn.activity.NewAddressActivity;
import cn.norvovik.pccn.activity.OrderActivity;
import cn.norvovik.pccn.activity.ProductDetailActivity;
import cn.norvovik.pccn.activity.ProvinceChoiceActivity;
import cn.norvovik.pccn.activity.StoreListActivity2;
import cn.norvovik.pccn.activity.WatchProductActivity;
import cn.norvovik.pccn.fragment.WatchProductFragment;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;

import com.allinpay.appayassistex.APPayAssistEx;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** View a product and add it to the cart, the cart, place an order, followed products. */
@RunWith(PccnTestRunner.class)
public class ShopTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Cart, order and address calls act for the logged-in user, so every test starts by
        // logging in.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
    }

    /** A store with products, made through the app's own merchant calls; returns the product ids. */
    private List<String> storeWithProducts(String storeName, String... namesAndPrices) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("name", storeName));
        pairs.add(new BasicNameValuePair("catid", "222"));
        // The store call replies with comma-separated fields; the second is taken as the new store
        // id.
        String sid = ApiCaller.uploadStore(pairs, "http://www.store-api.example/app.php?act=add_subject&op=add").split(",")[1];
        List<String> ids = new ArrayList<String>();
        // Arguments alternate name and price; ("a", "1", "b", "2") makes two products, and an odd
        // count fails on the missing last price.
        for (int i = 0; i < namesAndPrices.length; i += 2) {
            Product p = new Product();
            // Product id "0" makes editProduct create a product instead of updating one.
            p.productId = "0";
            p.storeId = sid;
            p.brandId = "222";
            p.goodsName = namesAndPrices[i];
            p.detail = "全新";
            p.retailPrice = namesAndPrices[i + 1];
            p.isShow = "1";
            assertEquals("true", ApiCaller.editProduct(p, new ArrayList<File>()));
            // The new product's id is read from the last stored products row by capturing the
            // digits after "id"; a row without one would come back whole.
            List<String> rows = server.rows("products");
            String row = rows.get(rows.size() - 1);
            ids.add(row.replaceAll(".*\"id\":\"(\\d+)\".*", "$1"));
        }
        return ids;
    }

    private static Intent productIntent(String productId) {
        Product p = new Product();
        // Only the id is set; the detail screen loads the rest from the server.
        p.productId = productId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra("product", (Parcelable) p);
        return intent;
    }

    /** The list position of a product row. */
    private static int row(ListView list, String goodsName) {
        // Scans every position, headers and footers included, skipping non-product items; -1 when
        // absent, which makes select fail on getView.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Product && goodsName.equals(((Product) item).goodsName)) {
                return i;
            }
        }
        return -1;
    }

    private static void select(ListView list, String goodsName) {
        // Clicks the select icon on a freshly rendered view of the product's row.
        list.getAdapter().getView(row(list, goodsName), null, list).findViewById(R.id.cart_item_select_iv).performClick();
    }

    /** The store names heading the cart's groups. */
    private static List<String> heads(ListView list) {
        List<String> heads = new ArrayList<String>();
        // Starts after the header views. A row shows its store name only when it begins a store's
        // group, so the visible names give one heading per group.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            TextView head = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cart_item_storename_tv);
            if (head.getVisibility() == View.VISIBLE) {
                heads.add(head.getText().toString());
            }
        }
        return heads;
    }

    /** The user pulls the list down and lets go. */
    private static void pullDown(ListView list) {
        // Drags from y 10 to y 600, far enough down to start a refresh.
        pull(list, 10, 600);
    }

    /** The user drags the list from y to y2 and lets go. */
    private static void pull(ListView list, int y, int y2) {
        // Touches go to the view two levels above the list, which handles the pull gestures.
        View pull = (View) list.getParent().getParent();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at y, two moves and up at y2, all at x 10 and time 0; pull(list, 300, -300)
            // drags upward by 600 pixels.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? y : y2, 0));
        }
    }

    private CartActivity openCart(int rows) {
        CartActivity cart = AppDriver.launch(CartActivity.class);
        final ListView list = (ListView) cart.findViewById(android.R.id.list);
        // Counts only product rows, leaving out headers and footers, so the wait ends when the
        // page shows the expected rows.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
        return cart;
    }

    /** The order screen as CartActivity opens it for the whole cart. */
    private OrderActivity openOrder() {
        // Page 1 with size 10 holds the whole cart in these tests.
        ArrayList<Product> selected = new ArrayList<Product>(ApiCaller.getCartData("1", "10"));
        double total = 0;
        for (Product p : selected) {
            // packing holds each cart line's amount: one product at 1999 with quantity 2 gives
            // 3998.0, the total the order screen shows.
            total += Double.parseDouble(p.packing);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putParcelableArrayListExtra("selectProduct", selected);
        intent.putExtra("totalPrice", total);
        OrderActivity order = AppDriver.launch(OrderActivity.class, intent);
        AppDriver.idle();
        return order;
    }

    @Test
    public void productIsShownAndAddedToCartWithQuantity() {
        String id = storeWithProducts("华强数码", "小米手机", "1999").get(0);
        ProductDetailActivity detail = AppDriver.launch(ProductDetailActivity.class, productIntent(id));
        final TextView price = (TextView) detail.findViewById(R.id.product_detail_price_tv);
        AppDriver.waitUntil(() -> price.getText().length() > 0);
        // The price is shown with a currency sign and a space before the amount.
        assertEquals("￥ 1999", price.getText().toString());
        assertTrue(AppDriver.texts(detail).contains("小米手机 全新"));

        // Three increments and one decrement leave the quantity the server receives at 2.
        detail.findViewById(R.id.product_detail_plus_tv).performClick();
        detail.findViewById(R.id.product_detail_plus_tv).performClick();
        detail.findViewById(R.id.product_detail_plus_tv).performClick();
        detail.findViewById(R.id.product_detail_minus_tv).performClick();
        detail.findViewById(R.id.product_detail_addtocart_tv).performClick();
        AppDriver.waitUntil(() -> "添加到购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        String row = server.rows("cart").get(0);
        assertTrue(row, row.contains("\"product_id\":\"" + id + "\"") && row.contains("\"num\":2"));

        assertTrue(((ImageView) detail.findViewById(R.id.product_detail_cart_icon_iv)).getDrawable() != null); // 购物车
        detail.findViewById(R.id.product_detail_gotocart_rl).performClick();
        // The cart screen is only started, so the check reads the next started intent instead of a
        // launched activity.
        assertEquals(CartActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void removedProductShowsLoadFailure() {
        String id = storeWithProducts("华强数码", "小米手机", "1999").get(0);
        // The product is deleted before the screen opens, so its load fails and the failure toast
        // shows.
        assertEquals("true", ApiCaller.deleteProduct(id));
        AppDriver.launch(ProductDetailActivity.class, productIntent(id));
        AppDriver.waitUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cartRowsAreSelectedDeletedAndCheckedOut() {
        List<String> a = storeWithProducts("华强数码", "小米手机", "1999", "耳机", "99");
        List<String> b = storeWithProducts("赛格电脑", "路由器", "299", "网线", "9");
        // Three cart rows over two stores: two from the first store and one from the second.
        ApiCaller.add2Cart(a.get(0), "2");
        ApiCaller.add2Cart(a.get(1), "1");
        ApiCaller.add2Cart(b.get(0), "1");
        CartActivity cart = openCart(3);
        ListView list = (ListView) cart.findViewById(android.R.id.list);
        TextView total = (TextView) cart.findViewById(R.id.cart_totalprice_tv);
        TextView count = (TextView) cart.findViewById(R.id.cart_number_tv);
        assertTrue(AppDriver.marked(cart.findViewById(R.id.cart_selectall_iv)));

        List<String> heads = heads(list);
        assertEquals(2, heads.size());
        assertTrue(heads.contains("华强数码") && heads.contains("赛格电脑"));
        select(list, "小米手机");
        select(list, "耳机");
        // Two rows of the first store are selected: 1999 × 2 + 99 = 4097.0, and the count is 2
        // rows, not 3 items.
        assertEquals("4097.0", total.getText().toString());
        assertEquals("2", count.getText().toString());

        // deleting a store's only row takes its heading away; the other store heads its rows once
        int i = row(list, "路由器");
        // The long click is invoked through the listener with a null view; position and id are
        // both the row index.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_cart_delete_onlyone_btn).performClick();
        AppDriver.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(Arrays.asList("华强数码"), heads(list));

        // deleting a selected row takes it out of the selection, the count and the total
        i = row(list, "耳机");
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_cart_delete_onlyone_btn).performClick();
        AppDriver.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertEquals(1, server.rows("cart").size());
        assertFalse(server.rows("cart").toString().contains("\"product_id\":\"" + a.get(1) + "\""));
        // Removing the selected 99 row leaves 4097 − 99 = 3998.0 and a count of 1.
        assertEquals("3998.0", total.getText().toString());
        assertEquals("1", count.getText().toString());

        cart.findViewById(R.id.cart_gotocount_ll).performClick();
        Intent order = AppDriver.nextStarted();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // Checkout passes only the selected row and its total to the order screen.
        assertEquals(1, order.getParcelableArrayListExtra("selectProduct").size());
        assertEquals(3998.0, order.getDoubleExtra("totalPrice", 0), 0.001);

        // a reload starts with nothing selected and each store heading its group once
        ApiCaller.add2Cart(b.get(1), "1");
        pullDown(list);
        AppDriver.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        assertEquals(2, heads(list).size());
        // The reload clears the selection, so total and count fall back to zero.
        assertEquals("0.0", total.getText().toString());
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void pullUpLoadsTheNextTenProducts() {
        // eleven stores, the first with two products: ten rows a page, the last store on page 2
        for (String id : storeWithProducts("华强数码", "小米手机", "1999", "耳机", "99")) ApiCaller.add2Cart(id, "1");
        for (int i = 1; i <= 10; i++) ApiCaller.add2Cart(storeWithProducts("店" + i, "路由器" + i, "299").get(0), "1");
        ListView list = (ListView) openCart(10).findViewById(android.R.id.list);
        // Scrolled to its end, the list lets the upward drag start a load of the next page.
        list.setSelection(list.getCount() - 1);
        AppDriver.idle(); // laid out at its end, the list lets the pull up start
        pull(list, 300, -300);
        AppDriver.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
        // After page 2 the eleven stores each head their group once.
        assertEquals(11, heads(list).size());
    }

    @Test
    public void deleteAllEmptiesTheCart() {
        ApiCaller.add2Cart(storeWithProducts("华强数码", "小米手机", "1999").get(0), "1");
        ApiCaller.add2Cart(storeWithProducts("赛格电脑", "路由器", "299").get(0), "1");
        CartActivity cart = openCart(2);
        ListView list = (ListView) cart.findViewById(android.R.id.list);
        select(list, "小米手机");
        // The long-clicked row is not selected, yet the delete-all button removes every cart row,
        // the selected one too.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "路由器"), 0);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_cart_delete_all_btn).performClick();
        AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.rows("cart").isEmpty());
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("0.0", ((TextView) cart.findViewById(R.id.cart_totalprice_tv)).getText().toString());
        assertEquals("0", ((TextView) cart.findViewById(R.id.cart_number_tv)).getText().toString());
    }

    @Test
    public void checkoutNeedsOneStoreAndASelection() {
        ApiCaller.add2Cart(storeWithProducts("华强数码", "小米手机", "1999").get(0), "1");
        ApiCaller.add2Cart(storeWithProducts("赛格电脑", "路由器", "299").get(0), "1");
        CartActivity cart = openCart(2);
        ListView list = (ListView) cart.findViewById(android.R.id.list);

        cart.findViewById(R.id.cart_gotocount_ll).performClick();
        // Checkout with nothing selected is refused.
        assertEquals("请先选择宝贝", ShadowToast.getTextOfLatestToast());
        select(list, "小米手机");
        select(list, "路由器");
        // A row from a second store cannot join the selection; the refused pick leaves the count
        // at 1.
        assertEquals("只能选择同一家店铺宝贝结算", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) cart.findViewById(R.id.cart_number_tv)).getText().toString());
    }

    @Test
    public void newAddressIsAddedChosenAndOrderHandedToPayment() {
        List<String> ids = storeWithProducts("华强数码", "小米手机", "1999");
        ApiCaller.add2Cart(ids.get(0), "2");
        final OrderActivity order = openOrder();
        // The order screen shows the total passed in by openOrder: 1999 × 2 = 3998.0.
        assertEquals("3998.0", ((TextView) order.findViewById(R.id.fragment_order_totalprice_tv)).getText().toString());

        // The address row opens the address panel, whose add entry starts the new-address screen
        // for a result.
        order.findViewById(R.id.fragment_order_addr_rl).performClick();
        AppDriver.idle();
        order.findViewById(R.id.fragment_order_addr_add_ll).performClick();
        Intent addIntent = shadowOf(order).getNextStartedActivityForResult().intent;
        NewAddressActivity add = (NewAddressActivity) AppDriver.follow(addIntent);
        ((EditText) add.findViewById(R.id.new_address_username_et)).setText("张三");
        ((EditText) add.findViewById(R.id.new_address_mobile_et)).setText("13912345678");
        ((EditText) add.findViewById(R.id.new_address_addr_et)).setText("天河路1号");
        add.findViewById(R.id.new_address_city_tv).performClick();
        Intent areaIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        final ProvinceChoiceActivity area = (ProvinceChoiceActivity) AppDriver.follow(areaIntent);
        // Confirming is only possible once the area data has loaded into the app; the default
        // choice then gives the area text checked below.
        AppDriver.waitUntil(() -> PccnApp.getInstance().groupList != null);
        area.findViewById(R.id.province_choice_ok_btn).performClick();
        shadowOf(add).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("广东省广州天河区", ((TextView) add.findViewById(R.id.new_address_city_tv)).getText().toString());
        add.findViewById(R.id.new_address_save_btn).performClick();
        AppDriver.waitUntil(add::isFinishing);
        String stored = server.rows("addresses").get(0);
        // The stored address joins the area text and the street.
        assertTrue(stored, stored.contains("广东省广州天河区天河路1号") && stored.contains("13912345678"));

        // Handing the new address back fills the order's address list, whose first entry is then
        // chosen.
        shadowOf(order).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        ListView addresses = (ListView) order.findViewById(R.id.fragment_order_addr_lv);
        addresses.performItemClick(null, 0, 0);
        AppDriver.idle();
        assertTrue(AppDriver.texts(order).contains("张三"));

        order.findViewById(R.id.fragment_order_submit_tv).performClick();
        AppDriver.waitUntil(() -> "订单提交成功".equals(ShadowToast.getTextOfLatestToast()));
        String orderRow = server.rows("orders").get(0);
        // The amount is sent in hundredths: 3998.0 × 100 = 399800.
        assertTrue(orderRow, orderRow.contains("\"amount\":399800") && orderRow.contains("\"delivery_name\":\"张三\""));
        // Submitting the order empties the cart on the server.
        assertTrue(server.rows("cart").isEmpty());
        // The data given to the payment library carries the same amount, as a string, and the
        // product name.
        String pay = APPayAssistEx.getLastPayData();
        assertTrue(pay, pay.contains("\"orderAmount\":\"399800\"") && pay.contains("小米手机"));
    }

    @Test
    public void choosingAnotherAddressGreysTheDefaultOne() {
        ApiCaller.add2Cart(storeWithProducts("华强数码", "小米手机", "1999").get(0), "1");
        for (String name : new String[] {"张三", "李四"}) { // the first one added is the default
            OrderAddress a = new OrderAddress();
            a.name = name;
            a.address = "天河路1号";
            a.mobile = "13912345678";
            ApiCaller.createNewAddress(a);
        }
        OrderActivity order = openOrder();
        order.findViewById(R.id.fragment_order_addr_rl).performClick();
        ListView list = (ListView) order.findViewById(R.id.fragment_order_addr_lv);
        // The wait ends once both address rows are laid out as children, which the drawable checks
        // below rely on.
        AppDriver.waitUntil(() -> list.getChildCount() == 2);
        ImageView first = (ImageView) list.getChildAt(0).findViewById(R.id.order_addr_item_select_iv);
        // The default address shows the selected circle until another is chosen, when it turns
        // grey.
        assertEquals(R.drawable.circle_select, shadowOf(first.getDrawable()).getCreatedFromResId());
        list.getChildAt(1).findViewById(R.id.order_addr_item_select_iv).performClick();
        assertEquals(R.drawable.circle_gray, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void orderNeedsAnAddressAndAddressNeedsEveryField() {
        ApiCaller.add2Cart(storeWithProducts("华强数码", "小米手机", "1999").get(0), "1");
        OrderActivity order = openOrder();
        // Submitting without a chosen address is refused before any request.
        order.findViewById(R.id.fragment_order_submit_tv).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        NewAddressActivity add = AppDriver.launch(NewAddressActivity.class);
        ((EditText) add.findViewById(R.id.new_address_username_et)).setText("张三");
        ((EditText) add.findViewById(R.id.new_address_addr_et)).setText("天河路1号");
        // Validation runs in order: mobile number first, then city.
        add.findViewById(R.id.new_address_save_btn).performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.new_address_mobile_et)).setText("13912345678");
        add.findViewById(R.id.new_address_save_btn).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // None of the refused steps reached the server.
        assertTrue(server.rows("addresses").isEmpty());
        assertTrue(server.rows("orders").isEmpty());
    }

    @Test
    public void categoryIsFollowedWithTheWheelOpensStoresAndIsDeleted() {
        assertTrue(ApiCaller.refreshAllCategories()); // the category cache SplashActivity fills at start
        final WatchProductActivity watch = AppDriver.launch(WatchProductActivity.class);
        final ListView list = (ListView) watch.findViewById(R.id.watch_product_lv);
        // The same toolbar button first opens the category picker and, pressed again below,
        // confirms the pick.
        watch.findViewById(R.id.toolbar_other_btn).performClick();
        AppDriver.idle();
        WatchProductFragment picker = (WatchProductFragment) watch.getSupportFragmentManager().findFragmentByTag("watchproduct");
        ((WheelView) picker.getView().findViewById(R.id.fragment_watch_product_1)).setCurrentItem(0); // 电脑整机
        // The sub wheel's items follow the first wheel, so the child is found by name instead of a
        // fixed index.
        for (int i = 0; i < picker.currentItems.size(); i++) {
            if (picker.currentItems.get(i).name.equals("笔记本")) {
                picker.subWheel.setCurrentItem(i);
            }
        }
        watch.findViewById(R.id.toolbar_other_btn).performClick(); // 确定
        AppDriver.waitUntil(() -> list.getCount() == 1);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("笔记本", ((Category) list.getItemAtPosition(0)).name);
        // 4792 is the id of the child category picked on the wheels.
        assertTrue(server.rows("customs").get(0).contains("\"catid\":\"4792\""));

        // Clicking the followed category opens the store list for it, passing its id and name.
        list.performItemClick(null, 0, 0);
        Intent stores = AppDriver.nextStarted();
        assertEquals(StoreListActivity2.class.getName(), stores.getComponent().getClassName());
        assertEquals("4792", stores.getStringExtra("selectCategoryId"));
        assertEquals("笔记本", stores.getStringExtra("selectCategoryName"));

        // The row's delete control asks for confirmation in a dialog; confirming removes the
        // follow from the server and the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_delete_btn).performClick();
        AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.rows("customs").isEmpty());
        assertEquals(0, list.getCount());
    }
}
