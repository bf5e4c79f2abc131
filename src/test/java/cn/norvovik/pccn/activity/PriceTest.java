/*
 * Robolectric tests for a merchant's price list and store visitors, run against the stub server
 * that AppDriver.server provides. authorisedStore sets up a merchant with one reviewed store.
 * price posts a product straight through ApiCaller, and openPrices reaches the price list through
 * the real screens: main tabs, My stores, then the row's price button. Screens started for a
 * result are opened by following the intent the parent started, and the child's result is then fed
 * back with receiveResult. Checks are made both on the screen text and on the rows stored by the
 * server.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** My store's prices, my store's visitors. */
@RunWith(PccnTestRunner.class)
public class PriceTest {

    /**
     * The stub server for the current test; tests read its "stores" and "products" tables to see
     * what the app sent.
     */
    private StubServer server;
    /**
     * The application singleton; supplies the context for intents and, through appPrefs.userId,
     * the user currently signed in.
     */
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /** A merchant with one authorised store (brand 华为); returns its sid. */
    private String authorisedStore() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        // The code reads the new store from the second row of the stores table, not the first.
        String sid = new JSONObject(server.rows("stores").get(1)).getString("sid");
        // Reviews the store under the merchant's number; the Javadoc calls this authorising, and
        // the later tests need it to show up under My stores.
        Merchants.review(sid, "YA", "13800003333");
        return sid;
    }

    /** A price as EditPriceActivity sends it. */
    private static void price(String sid, String name, String retail) {
        // Fills in every field the editor would send: brand 20001 matches the store added above,
        // the peer price is fixed at 90 and the core price at 80.
        Product p = new Product();
        p.storeId = sid;
        p.brandId = "20001";
        p.goodsName = name;
        p.retailPrice = retail;
        p.peerPrice = "90";
        p.corePrice = "80";
        p.isShow = "1";
        p.status = "1";
        // An empty file list means the price is sent with no photos; the call must answer with the
        // string "true".
        assertEquals("true", ApiCaller.editProduct(p, new ArrayList<File>()));
    }

    /** My stores > the store's 报价 button. */
    private PriceActivity2 openPrices() {
        ClientMainTabActivity tabs = AppDriver.launch(ClientMainTabActivity.class);
        // Opens the "me" tab and taps My stores, which starts MyStoresActivity.
        AppDriver.openTab(tabs, "me").findViewById(R.id.layout_my_store).performClick();
        MyStoresActivity stores = (MyStoresActivity) AppDriver.follow(AppDriver.nextStarted());
        final ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        // Waits until exactly one store, the one from authorisedStore, is listed.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The row view is built fresh from the adapter, not taken from the screen, and its price
        // button is clicked to start PriceActivity2.
        list.getAdapter().getView(0, null, list).findViewById(R.id.stores_item_price_btn).performClick();
        PriceActivity2 prices = (PriceActivity2) AppDriver.follow(AppDriver.nextStarted());
        // Lets queued work run before the screen is returned, so callers can start waiting on its
        // text.
        AppDriver.idle();
        return prices;
    }

    @Test
    public void addPriceFromMyStores() throws Exception {
        String sid = authorisedStore();
        PriceActivity2 prices = openPrices();
        AppDriver.waitUntil(() -> AppDriver.texts(prices).contains("还没有报价信息，请点击下方添加按钮"));
        prices.findViewById(R.id.price_add_btn).performClick();
        // The for-result intent is kept because receiveResult later needs it to match the request.
        Intent addIntent = shadowOf(prices).getNextStartedActivityForResult().intent;
        EditPriceActivity edit = (EditPriceActivity) AppDriver.follow(addIntent);
        // The editor opened from this store shows the store's brand name.
        assertTrue(AppDriver.texts(edit).contains("华为"));
        ((EditText) edit.findViewById(R.id.edit_price_name_et)).setText("Mate 60");
        ((EditText) edit.findViewById(R.id.edit_price_retail_et)).setText("5999");
        ((EditText) edit.findViewById(R.id.edit_price_peer_et)).setText("5800");
        edit.findViewById(R.id.edit_price_save_btn).performClick();
        // Saving finishes the editor only after the request completes, so the test waits rather
        // than asserting at once.
        AppDriver.waitUntil(edit::isFinishing);
        String product = server.rows("products").get(0);
        // The row is passed as the failure message, so a mismatch prints what the server actually
        // stored.
        assertTrue(product, product.contains("Mate 60") && product.contains("\"retail_price\":\"5999\"")
                && product.contains("\"sid\":\"" + sid + "\"") && product.contains("\"brand_id\":\"20001\""));
        // back on the list, the new price is shown
        shadowOf(prices).receiveResult(addIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The list shows the retail price with a leading ￥ sign.
        AppDriver.waitUntil(() -> AppDriver.texts(prices).contains("￥5999"));
        // The empty-list text shown before the add must be gone once a price exists.
        assertTrue(!AppDriver.texts(prices).contains("还没有报价信息，请点击下方添加按钮"));
    }

    /** The first list inside a view. */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editThenDeletePriceFromList() throws Exception {
        String sid = authorisedStore();
        price(sid, "Mate 60", "5999");
        final PriceActivity2 prices = openPrices();
        // The list is searched for inside the fragment container, because the price list sits in a
        // fragment.
        final ListView list = listIn(prices.findViewById(R.id.price_fragment_container_ll));
        AppDriver.waitUntil(() -> AppDriver.texts(prices).contains("￥5999"));

        // ListView positions count header views, so the first real price sits at position
        // getHeaderViewsCount(); with one header, that is position 1.
        int row = list.getHeaderViewsCount();
        // The same value is passed as both position and id, which is enough to trigger the click
        // handler.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent editIntent = shadowOf(prices).getNextStartedActivityForResult().intent;
        EditPriceActivity edit = (EditPriceActivity) AppDriver.follow(editIntent);
        ((EditText) edit.findViewById(R.id.edit_price_retail_et)).setText("5899");
        edit.findViewById(R.id.edit_price_save_btn).performClick();
        AppDriver.waitUntil(edit::isFinishing);
        shadowOf(prices).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppDriver.waitUntil(() -> AppDriver.texts(prices).contains("￥5899"));
        // The edit changes the stored row in place: row 0 now carries the new retail price.
        assertTrue(server.rows("products").get(0).contains("\"retail_price\":\"5899\""));

        // Tapping the same row again opens the editor once more, this time to use its delete
        // button.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent deleteIntent = shadowOf(prices).getNextStartedActivityForResult().intent;
        EditPriceActivity delete = (EditPriceActivity) AppDriver.follow(deleteIntent);
        delete.findViewById(R.id.edit_price_delete_btn).performClick();
        AppDriver.waitUntil(delete::isFinishing);
        shadowOf(prices).receiveResult(deleteIntent, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        // There is no text to wait for when checking that something is absent, so pending work is
        // drained before asserting.
        AppDriver.idle();
        assertTrue(!AppDriver.texts(prices).contains("￥5899"));
        // Deleting removes the row from the server rather than hiding it.
        assertEquals(0, server.rows("products").size());
    }

    @Test
    public void priceNeedsAName() throws Exception {
        String sid = authorisedStore();
        // Started directly with only the sid, so no product name is ever filled in.
        EditPriceActivity edit = AppDriver.launch(EditPriceActivity.class, new Intent(app, EditPriceActivity.class).putExtra("sid", sid));
        ((EditText) edit.findViewById(R.id.edit_price_retail_et)).setText("5999");
        edit.findViewById(R.id.edit_price_save_btn).performClick();
        // Saving without a name shows this toast.
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        // No request reaches the server.
        assertEquals(0, server.rows("products").size());
    }

    @Test
    public void priceAndVisitorScreenOfAStore() throws Exception {
        authorisedStore();
        // The store is fetched the same way the app lists it, so the Parcelable matches what the
        // screen normally receives.
        StoreParcelable store = ApiCaller.getMyStores(app.appPrefs.userId).get(0);
        PriceVisitorActivity screen = AppDriver.launch(PriceVisitorActivity.class,
                new Intent(app, PriceVisitorActivity.class).putExtra("store", store));
        assertTrue(AppDriver.texts(screen).contains(store.name));
        // Compares the printed list to "[]", so a failure shows whichever controls
        // AppDriver.blankControls reported.
        assertEquals("[]", AppDriver.blankControls(screen).toString());
    }

    @Test
    public void priceTabResumesPausesAndClosesWithTheScreen() throws Exception {
        authorisedStore();
        StoreParcelable store = ApiCaller.getMyStores(app.appPrefs.userId).get(0);
        // Only create runs here; start and resume wait until the tab's activity exists, so it can
        // follow the parent's lifecycle from the start.
        ActivityController<PriceVisitorActivity> controller = Robolectric.buildActivity(PriceVisitorActivity.class,
                new Intent(app, PriceVisitorActivity.class).putExtra("store", store)).create();
        // the price tab's screen, started as the TabHost starts it (Robolectric's TabHost starts none)
        TabHost tabs = (TabHost) controller.get().findViewById(R.id.price_visitor_tabhost);
        // The activity manager is read from the screen's private field, since there is no other
        // way shown to reach the embedded activities.
        LocalActivityManager manager = ReflectionHelpers.getField(controller.get(), "activityManager");
        // Starts tag "1" with the content intent from that tab's spec, doing by hand what a real
        // TabHost does.
        manager.startActivity("1", shadowOf(shadowOf(tabs).getSpecByTag("1")).getContentAsIntent());
        Activity prices = manager.getActivity("1");
        controller.start().resume();
        // Resuming the parent must resume the embedded price activity.
        assertTrue(prices.isResumed());
        // the user leaves the screen, comes back, then closes it
        controller.pause();
        assertFalse(prices.isResumed());
        controller.resume();
        assertTrue(prices.isResumed());
        // Destroying the parent must destroy the child too, not leave it running.
        controller.pause().stop().destroy();
        assertTrue(prices.isDestroyed());
    }

    @Test
    public void legacyPriceScreenAddsPricesAndOpensFriendsAndNewList() throws Exception {
        authorisedStore();
        StoreParcelable store = ApiCaller.getMyStores(app.appPrefs.userId).get(0); // what MyStoresActivity holds
        final PriceActivity legacy = AppDriver.launch(PriceActivity.class,
                new Intent(app, PriceActivity.class).putExtra("notitle", true).putExtra("store", store)); // as PriceVisitorActivity's tab
        // Waits for the empty-list text before adding.
        AppDriver.waitUntil(() -> AppDriver.texts(legacy).contains("还没有报价信息，请点击下方添加按钮"));
        legacy.findViewById(R.id.price_add_price_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = (ListView) dialog.findViewById(R.id.add_product_lv);
        // The values are typed into the first row of the dialog's list, built from its adapter,
        // and the done button reads them from there.
        View row = rows.getAdapter().getView(0, null, rows);
        ((EditText) row.findViewById(R.id.price_item_category_tv)).setText("P40");
        ((EditText) row.findViewById(R.id.price_item_retail_tv)).setText("3999");
        ((EditText) row.findViewById(R.id.price_item_trade_tv)).setText("3800");
        // The core price is still empty, so done is refused with this toast and nothing is saved.
        dialog.findViewById(R.id.add_product_done_tv).performClick();
        assertEquals("请完善报价信息，价格请填写数字", ShadowToast.getTextOfLatestToast());
        ((EditText) row.findViewById(R.id.price_item_core_tv)).setText("3700");
        // With all four prices filled in, done goes through and the new row appears on the screen.
        dialog.findViewById(R.id.add_product_done_tv).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(legacy).contains("P40"));
        String product = server.rows("products").get(0);
        // The brand id comes from the store passed in the intent, not from the dialog.
        assertTrue(product, product.contains("\"core_price\":\"3700\"") && product.contains("\"brand_id\":\"20001\""));

        // Adds user "1" as a friend; the status comes back as the string "200", not a number.
        assertEquals("200", ApiCaller.addFriend(app.appPrefs.userId, "1").get("status"));
        Merchants.login("13800003333"); // fetches the friend
        // The friend list needs a new login to load, and three entries are expected: the friend
        // plus the two fixed entries the comment names.
        AppDriver.waitUntil(() -> app.getContactList2() != null && app.getContactList2().size() == 3); // with 申请与通知, 群聊
        legacy.findViewById(R.id.price_friends_btn).performClick();
        PriceFriendsActivity friends = (PriceFriendsActivity) AppDriver.follow(AppDriver.nextStarted());
        View tick = friends.findViewById(R.id.select_iv);
        assertTrue(AppDriver.shown(tick)); // the tick beside the friend's name
        // the A-Z bar keeps to the right edge and leaves the ticks to the finger
        int[] tickAt = new int[2], barAt = new int[2];
        // Window coordinates let the tick's right edge be compared with the sidebar's left edge:
        // tick x plus tick width must not pass the bar's x.
        tick.getLocationInWindow(tickAt);
        friends.findViewById(R.id.price_friend_sidebar).getLocationInWindow(barAt);
        assertTrue(tickAt[0] + tick.getWidth() <= barAt[0]);
        // the first (and only) friend is chosen and saved
        ListView friendRows = (ListView) friends.findViewById(R.id.price_friend_lv);
        // This list has no headers here, so child 0 at position 0 is the friend.
        friendRows.performItemClick(friendRows.getChildAt(0), 0, 0);
        friends.findViewById(R.id.toolbar_other_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(friends).getResultCode());
        // The saved result lists the chosen friend's uid, "1".
        assertEquals(java.util.Arrays.asList("1"), shadowOf(friends).getResultIntent().getStringArrayListExtra("listFriendUids"));
        // This button starts the newer PriceActivity2 list, checked by class name below.
        legacy.findViewById(R.id.price_to_price2).performClick();
        Intent newList = AppDriver.nextStarted();
        assertEquals(PriceActivity2.class.getName(), newList.getComponent().getClassName());
        final PriceActivity2 prices = (PriceActivity2) AppDriver.follow(newList);
        // The newer list shows the name followed by a space, so the expected text includes the
        // trailing space.
        AppDriver.waitUntil(() -> AppDriver.texts(prices).contains("P40 "));
    }

    @Test
    public void previewShowsPrice() {
        // Built locally and sent in the intent; no server row is involved.
        Product p = new Product();
        p.goodsName = "P40";
        p.retailPrice = "3999";
        p.detail = "8+256G";
        PreviewPriceActivity preview = AppDriver.launch(PreviewPriceActivity.class,
                new Intent(app, PreviewPriceActivity.class).putExtra("title", "华为手机").putExtra("product", p));
        // Title, name, retail price and detail must all appear among the screen's texts.
        assertTrue(AppDriver.texts(preview).containsAll(java.util.Arrays.asList("华为手机", "P40", "3999", "8+256G")));
    }

    @Test
    public void visitorsOfMyStoreOpenTheirCards() throws Exception {
        String sid = authorisedStore();
        Merchants.register(server, "13800009999");
        // After register, appPrefs.userId is the new user, so that user is recorded as a visitor
        // to the store.
        ApiCaller.addPageView(app.appPrefs.userId, sid); // an earlier visitor
        Merchants.register(server, "13800008888");
        ApiCaller.addPageView(app.appPrefs.userId, sid); // the visitor opens the store's page
        // The later visitor's uid is kept to check the card that opens from the first row.
        String visitor = app.appPrefs.userId;
        // Signs back in as the merchant who owns the store.
        Merchants.login("13800003333");
        ClientMainTabActivity tabs = AppDriver.launch(ClientMainTabActivity.class);
        AppDriver.openTab(tabs, "me").findViewById(R.id.layout_my_store).performClick();
        MyStoresActivity stores = (MyStoresActivity) AppDriver.follow(AppDriver.nextStarted());
        final ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.stores_item_visitor_btn).performClick();
        final VisitorsActivity visitors = (VisitorsActivity) AppDriver.follow(AppDriver.nextStarted());
        // Waits for the most recent visitor's number to appear in the list.
        AppDriver.waitUntil(() -> AppDriver.texts(visitors).contains("13800008888"));
        ListView rows = listIn(visitors.getWindow().getDecorView());
        // The first data row comes after any headers; the uid check below shows it holds the most
        // recent visitor.
        int row = rows.getHeaderViewsCount(); // the first visitor
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent card = AppDriver.nextStarted();
        assertEquals(OthersInfoActivity.class.getName(), card.getComponent().getClassName());
        // The visitor card is opened with that visitor's uid.
        assertEquals(visitor, card.getStringExtra("uid"));

        // back, and opened again: both visitors show from the device before the network answers
        visitors.findViewById(R.id.btn_back).performClick();
        // Holds background work until countDown, so what the screen shows in the meantime can only
        // come from data already on the device.
        CountDownLatch hold = AppDriver.holdBackgroundWork();
        list.getAdapter().getView(0, null, list).findViewById(R.id.stores_item_visitor_btn).performClick();
        Activity again = AppDriver.follow(AppDriver.nextStarted());
        AppDriver.idle();
        List<String> cached = AppDriver.texts(again);
        // Background work is released before asserting, so a failure does not leave tasks blocked.
        hold.countDown();
        // Both visitors must show from the device while the network is still held.
        assertTrue(cached.toString(), cached.containsAll(Arrays.asList("13800008888", "13800009999")));
    }
}
