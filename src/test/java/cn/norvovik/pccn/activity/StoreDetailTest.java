/*
 * Tests for a store's detail pages, both the newer StoreDetailActivity5 and the older
 * StoreDetailActivity, and the store page NewSellersActivity opens from a list. They cover the
 * shown content, the like and dislike counters, calling a number, map permissions, certificates
 * leading to a price list, and a product leading to an order. setUp opens one store on the stub
 * server. Most tests then wait until its address appears, because the page loads asynchronously.
 * Checks compare against StoreOnServer's constants and the server's likes and stores rows.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A store's page, liking it, calling it, its map, certificates and prices. */
@RunWith(PccnTestRunner.class)
public class StoreDetailTest {

    private StubServer server;
    private StoreOnServer store;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        store = StoreOnServer.open(server);
    }

    /** The store page as the home feed opens it: only the store id. */
    private StoreDetailActivity5 openStore(String sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity5.class);
        intent.putExtra("sid", sid);
        return AppDriver.launch(StoreDetailActivity5.class, intent);
    }

    private StoreDetailActivity5 openLoadedStore() {
        StoreDetailActivity5 page = openStore(store.sid);
        final TextView address = (TextView) page.findViewById(R.id.store_detail_addr_tv);
        // A non-empty address is the sign that the store's data has arrived.
        AppDriver.waitUntil(() -> address.getText().length() > 0);
        return page;
    }

    private static boolean shows(Activity activity, String part) {
        for (String t : AppDriver.texts(activity)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void storePageShowsPhotosBrandsAddressAdminAndStaffNeeds() {
        StoreDetailActivity5 page = openLoadedStore();
        // the chosen tab is marked: 评论 at opening, 公司简介 once tapped
        assertTrue(AppDriver.marked(page.findViewById(R.id.iv_indicator_comment)));
        assertFalse(AppDriver.marked(page.findViewById(R.id.iv_indicator_info)));
        List<String> texts = AppDriver.texts(page);
        assertTrue(texts.toString(), texts.contains(StoreOnServer.NAME));
        assertTrue(texts.toString(), texts.contains(StoreOnServer.ADDRESS));
        // The brand and the rest are separated by two spaces, then single spaces.
        assertEquals("华为  销售 手机", text(page.getWindow().getDecorView(), R.id.tv_product));
        // opened with the store id only, the profile tab shows the store's own intro
        page.findViewById(R.id.ll_tab_info).performClick();
        AppDriver.idle();
        assertTrue(AppDriver.marked(page.findViewById(R.id.iv_indicator_info)));
        assertFalse(AppDriver.marked(page.findViewById(R.id.iv_indicator_comment)));
        // The profile view joins the heading and the store's intro with no separator.
        assertEquals("公司简介" + StoreOnServer.INTRO, text(page.getWindow().getDecorView(), R.id.tv_profile));

        // the staff's latest need shows its photo; a tap opens that person's needs
        final LinearLayout needs = (LinearLayout) page.findViewById(R.id.ll_dynamic_container);
        AppDriver.waitUntil(() -> needs.getChildCount() == 1);
        // A click on the container itself opens the owner's need history.
        needs.performClick();
        Intent history = shadowOf(page).getNextStartedActivity();
        assertEquals(HistoryNeedActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(store.ownerUid, history.getStringExtra("uid"));

        page.findViewById(R.id.store_detail_admin_ll).performClick();
        Intent admin = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonalPageActivity5.class.getName(), admin.getComponent().getClassName());
        assertEquals(store.ownerUid, admin.getStringExtra("uid"));

        // a tap on the second album photo opens both full screen at that photo
        ViewPaperGallery gallery = (ViewPaperGallery) page.findViewById(R.id.store_detail_page_gallery);
        android.support.v4.view.ViewPager pager = findPager(gallery);
        // The pager is moved to the second page and idled so its view is laid out before the
        // click.
        pager.setCurrentItem(1);
        AppDriver.idle();
        pager.getChildAt(1).performClick();
        Intent photos = shadowOf(page).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), photos.getComponent().getClassName());
        // The browser gets the tapped index and all the album URLs joined by commas.
        assertEquals(1, photos.getIntExtra("index", -1));
        assertEquals(2, photos.getStringExtra("url").split(",").length);
        AppDriver.follow(photos);
    }

    /**
     * Searches depth first and returns the first ViewPager found, or null if there is none.
     */
    private static android.support.v4.view.ViewPager findPager(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.support.v4.view.ViewPager) {
                return (android.support.v4.view.ViewPager) child;
            }
            if (child instanceof ViewGroup && findPager((ViewGroup) child) != null) {
                return findPager((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void goneStoreShowsServerMessage() {
        // No store has this sid, and the server's message is shown as a toast.
        openStore("999999");
        AppDriver.waitUntil(() -> "店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likeThenUnlikeAndDislikeChangeCounters() {
        StoreDetailActivity5 page = openLoadedStore();
        final TextView like = (TextView) page.findViewById(R.id.store_detail_zan_num_tv);
        final TextView dislike = (TextView) page.findViewById(R.id.store_detail_cai_num_tv);
        assertEquals("0", like.getText().toString());

        like.performClick();
        AppDriver.waitUntil(() -> like.getText().toString().equals("1"));
        assertEquals(1, server.rows("likes").size());
        // a second like takes it back (status 201) and the counter follows
        like.performClick();
        AppDriver.waitUntil(() -> like.getText().toString().equals("0"));
        assertEquals(0, server.rows("likes").size());

        dislike.performClick();
        // The dislike counter shows a label and the count, unlike the bare like count.
        AppDriver.waitUntil(() -> dislike.getText().toString().equals("踩 1"));
        assertTrue(server.rows("likes").get(0).contains("\"kind\":\"step\""));

        // on the older store page a second like is taken back as well, and its counter follows
        Intent older = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class).putExtra("sid", store.sid);
        final StoreDetailActivity legacy = AppDriver.launch(StoreDetailActivity.class, older);
        AppDriver.waitUntil(() -> text(legacy.getWindow().getDecorView(), R.id.store_detail_addr_tv).length() > 0);
        final TextView legacyLike = (TextView) legacy.findViewById(R.id.store_detail_zan_num_tv);
        legacyLike.performClick();
        AppDriver.waitUntil(() -> legacyLike.getText().toString().equals("1"));
        legacyLike.performClick();
        // After the like is taken back, only the earlier dislike row remains.
        AppDriver.waitUntil(() -> server.rows("likes").size() == 1);
        AppDriver.waitUntil(() -> legacyLike.getText().toString().equals("0"));

        // the owner dislikes it too, on the store page a store list opens
        StoreOnServer.login(StoreOnServer.OWNER, StoreOnServer.PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSellersActivity.class);
        // The page gets the raw store data from ApiCaller.getStore rather than a sid.
        intent.putExtra("data", ApiCaller.getStore(store.sid));
        NewSellersActivity sellers = AppDriver.launch(NewSellersActivity.class, intent);
        assertTrue(AppDriver.marked(sellers.findViewById(R.id.new_sellers_person_avatar_civ)));
        final TextView down = (TextView) sellers.findViewById(R.id.new_sellers_fingerdown_tv);
        down.performClick();
        // The count reaches 2: the earlier dislike plus the owner's.
        AppDriver.waitUntil(() -> down.getText().toString().equals("2"));
        // The second likes row is the owner's.
        assertTrue(server.rows("likes").get(1).contains("\"uid\":\"" + store.ownerUid + "\""));
    }

    @Test
    public void chosenNumberIsDialledAndCallCounted() {
        // Without CALL_PHONE the dialog would not start an ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        StoreDetailActivity5 page = openLoadedStore();
        page.findViewById(R.id.tv_call).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        LinearLayout numbers = (LinearLayout) dialog.findViewById(R.id.dialog_mobile_number_ll);
        assertEquals(2, numbers.getChildCount());

        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        // Call is refused until a number is picked.
        assertEquals("请选择一个号码", ShadowToast.getTextOfLatestToast());

        // The second number in the dialog is the store's mobile.
        numbers.getChildAt(1).performClick();
        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + StoreOnServer.MOBILE, call.getDataString());
        final TextView calls = (TextView) page.findViewById(R.id.store_detail_phone_num_tv);
        AppDriver.waitUntil(() -> calls.getText().toString().equals("1"));
        // The second stores row carries the counted call.
        assertTrue(server.rows("stores").get(1).contains("\"callcount\":1"));
    }

    @Test
    public void addressOpensTheMap() {
        // the store page a need's row opens: store id and company name
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class);
        intent.putExtra("sid", store.sid);
        intent.putExtra("companyName", StoreOnServer.NAME);
        final StoreDetailActivity page = AppDriver.launch(StoreDetailActivity.class, intent);
        AppDriver.waitUntil(() -> text(page.getWindow().getDecorView(), R.id.store_detail_addr_tv).length() > 0);
        page.findViewById(R.id.store_detail_map_tv).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(AppDriver.texts(AppDriver.follow(map)).contains(StoreOnServer.ADDRESS));

        // a refused map prompt leaves the next call to dial once the phone permission is given
        StoreDetailActivity5 refused = openLoadedStore();
        refused.findViewById(R.id.store_detail_addr_tv).performClick();
        // Without permissions the address tap asks for them, which Robolectric records as a
        // request-permissions intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(refused).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        // All three requested permissions are denied.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        // Only the phone permission is then given, and dialling must still work.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        refused.findViewById(R.id.tv_call).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((LinearLayout) dialog.findViewById(R.id.dialog_mobile_number_ll)).getChildAt(1).performClick();
        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        Intent call = shadowOf(refused).getNextStartedActivity();
        assertEquals("tel:" + StoreOnServer.MOBILE, call.getDataString());

        // a tap on a store's empty address asks nothing and leaves the next call to dial
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("name", "无地址店"));
        form.add(new BasicNameValuePair("c_mobile", StoreOnServer.MOBILE));
        // A store sent with only a name and a mobile; the second comma-separated field of the
        // reply is the new store's sid.
        final StoreDetailActivity5 bare = openStore(ApiCaller.uploadStore(form,
                "http://www.store-api.example/app.php?act=add_subject&op=add").split(",")[1]);
        AppDriver.waitUntil(() -> text(bare.getWindow().getDecorView(), R.id.store_name).equals("无地址店"));
        // Tapping the empty address starts nothing, so the next started intent is the call.
        bare.findViewById(R.id.store_detail_addr_tv).performClick();
        bare.findViewById(R.id.tv_call).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((LinearLayout) dialog.findViewById(R.id.dialog_mobile_number_ll)).getChildAt(0).performClick();
        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        assertEquals("tel:" + StoreOnServer.MOBILE, shadowOf(bare).getNextStartedActivity().getDataString());

        // the newer store page asks for the map's permissions; once given, the map opens, no call
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        StoreDetailActivity5 page5 = openLoadedStore();
        page5.findViewById(R.id.store_detail_addr_tv).performClick();
        Intent map5 = shadowOf(page5).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map5.getComponent().getClassName());
        assertEquals(StoreOnServer.ADDRESS, map5.getStringExtra("address"));
        // Only the map was started, with no call after it.
        assertNull(shadowOf(page5).getNextStartedActivity());
    }

    @Test
    public void certificateOpensTheBrandsPriceList() {
        StoreDetailActivity5 page = openLoadedStore();
        // The certificate image is not blank.
        assertEquals("[]", AppDriver.blankControls(page.findViewById(R.id.new_store_auth_image_iv)).toString());
        page.findViewById(R.id.new_store_auth_image_iv).performClick();
        Intent certs = shadowOf(page).getNextStartedActivity();
        assertEquals(AuthCertificateListActivity.class.getName(), certs.getComponent().getClassName());
        AuthCertificateListActivity list = (AuthCertificateListActivity) AppDriver.follow(certs);
        ListView rows = (ListView) list.findViewById(R.id.authcertificate_list_lv);
        assertEquals(1, rows.getAdapter().getCount());
        // The first row is clicked with position 0 and id 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        Intent prices = shadowOf(list).getNextStartedActivity();
        assertEquals(StoreOnServer.BRAND, prices.getStringExtra("brandId"));
        // The certificate image path handed on points into the server's upload folder.
        assertTrue(prices.getStringExtra("authImgPath").contains("/upload/"));
        final Activity priceList = AppDriver.follow(prices);
        AppDriver.waitUntil(() -> shows(priceList, StoreOnServer.PRODUCT));
    }

    @Test
    public void storePricesAndProductPageLeadToOrder() {
        // the price tab of the store page a store list opens
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSellersActivity.class);
        intent.putExtra("data", ApiCaller.getStore(store.sid));
        final NewSellersActivity sellers = AppDriver.launch(NewSellersActivity.class, intent);
        AppDriver.waitUntil(() -> AppDriver.texts(sellers).contains(StoreOnServer.PRODUCT));
        // The price is shown with a currency sign and no decimals.
        assertTrue(AppDriver.texts(sellers).contains("￥5999"));
        assertEquals("[]", AppDriver.blankControls(sellers.findViewById(R.id.new_sellers_share_iv)).toString());

        // the brand's product tile on the older store page opens the product page
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class);
        detail.putExtra("sid", store.sid);
        final StoreDetailActivity page = AppDriver.launch(StoreDetailActivity.class, detail);
        AppDriver.waitUntil(() -> AppDriver.texts(page).contains(StoreOnServer.PRODUCT));
        LinearLayout tiles = (LinearLayout) page.findViewById(R.id.auth_brand_item_container);
        tiles.getChildAt(0).performClick();
        Intent product = shadowOf(page).getNextStartedActivity();
        assertEquals(ProductDetailActivity2.class.getName(), product.getComponent().getClassName());
        Activity productPage = AppDriver.follow(product);
        assertTrue(AppDriver.texts(productPage).contains(StoreOnServer.PRODUCT));
        // below the two headers, the product's own picture
        ListView pictures = (ListView) productPage.findViewById(R.id.product_detail_lv);
        // Two header rows come first, then the product's picture at position 2.
        assertEquals(3, pictures.getCount());
        assertTrue(((String) pictures.getItemAtPosition(2)).contains("/upload/"));
        productPage.findViewById(R.id.product_detail_buy_tv).performClick();
        // Idling lets the view that holds ok_btn appear before it is clicked.
        AppDriver.idle();
        productPage.findViewById(R.id.ok_btn).performClick();
        Intent order = shadowOf(productPage).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        Activity orderPage = AppDriver.follow(order);
        // The total is printed as a decimal number, with one digit after the point.
        assertEquals("5999.0", text(orderPage.getWindow().getDecorView(), R.id.fragment_order_totalprice_tv));
        assertTrue(shows(orderPage, StoreOnServer.PRODUCT));
        orderPage.findViewById(R.id.fragment_order_submit_tv).performClick();
        // Submitting without a delivery address is refused with a toast.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
    }
}
