/*
 * Drives the store-browsing screens under Robolectric against a stub server. One path goes from
 * the home tab's hot-category grid through the brand and seller-type grids to a filtered store
 * list. Another goes through the search screen's product, brand and seller-type pickers, and a
 * third from a keyword or voice search to calling a store. Each test seeds approved stores on the
 * StubServer taken in setUp and launches a screen. It taps grid or list children once
 * AppDriver.waitUntil sees them laid out, then follows each started Intent into the next activity.
 * The tap helpers share that wait-then-click pattern, and rows scrolls the store list past its
 * header before reading the texts on screen.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Hot category, brand and seller type; the filtered store list; stores of a category. */
@RunWith(PccnTestRunner.class)
public class StoreListTest {

    /**
     * Stub backend for the current test: approvedStore seeds stores into it, and the call test
     * reads its stores rows back to see the call counted.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Fetched before each test, so the approvedStore calls and the server.rows check in one
        // test use the instance AppDriver hands out.
        server = AppDriver.server();
    }

    /**
     * Grid children exist only after the adapter has laid them out, so it waits until the child at
     * position exists. It then clicks with position also passed as the row id, so a listener
     * reading either value sees the same number.
     */
    private static void tapGridItem(Activity activity, int gridId, final int position) {
        final GridView grid = (GridView) activity.findViewById(gridId);
        AppDriver.waitUntil(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** The first tile of the brand or seller-type grid shows the app's picture for it. */
    private static void tileShowsPicture(Activity activity, int picture) {
        final GridView grid = (GridView) activity.findViewById(R.id.brand_all_gv);
        // Both conditions are needed: getChildAt(0) is null before layout, and the icon's drawable
        // can be set after the tile itself exists.
        AppDriver.waitUntil(() -> grid.getChildCount() > 0
                && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_brand_icon)).getDrawable() != null);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_brand_icon)).getDrawable();
        // The shadow bitmap remembers the resource it was decoded from, so this compares resource
        // ids rather than pixels; the cast expects the icon to be set from a bitmap resource.
        assertEquals(picture, shadowOf(shown.getBitmap()).getCreatedFromResId());
    }

    /**
     * Two approved stores share category 222 but have brand values 20001 and 20003. Walking home
     * grid, brand grid, seller-type grid and store list, only the 20001 store may reach the list.
     */
    @Test
    public void hotCategoryThenBrandThenSellerTypeListsTheMatchingStores() {
        BrowseData.approvedStore(server, "13800003333", "华为体验店", "222", "20001", "5851", "1");
        BrowseData.approvedStore(server, "13800004444", "苹果专卖", "222", "20003", "5851", "1");
        BrowseData.use(1, "1", "广州");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        ClientMainActivity2 home = (ClientMainActivity2) AppDriver.openTab(host, "home");
        // The first hot category must carry catid 222, the category both seeded stores use.
        tapGridItem(home, R.id.hot_category_gv, 0);
        Intent next = AppDriver.nextStarted();
        assertEquals("222", next.getStringExtra("catid"));
        HotCategoryBrandActivity brands = (HotCategoryBrandActivity) AppDriver.follow(next);
        assertTrue(AppDriver.texts(brands).contains("手机"));
        tileShowsPicture(brands, R.drawable.hot_category_brand_shouji_1);

        // every phone brand is offered, the first one first
        assertEquals(3, ((GridView) brands.findViewById(R.id.brand_all_gv)).getCount());
        tapGridItem(brands, R.id.brand_all_gv, 0);
        next = AppDriver.nextStarted();
        // A brand tap opens SellerTypeActivity and carries the chosen brand as a serialized
        // ItemInfo.
        assertEquals(SellerTypeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("华为", ((ItemInfo) next.getSerializableExtra("brand")).title);
        SellerTypeActivity types = (SellerTypeActivity) AppDriver.follow(next);
        // The title joins the brand and the category name with a space.
        assertTrue(AppDriver.texts(types).contains("华为 手机"));
        tileShowsPicture(types, R.drawable.seller_type_changjia);

        tapGridItem(types, R.id.brand_all_gv, 0);
        next = AppDriver.nextStarted();
        assertEquals(HotCategoryStoreListActivity.class.getName(), next.getComponent().getClassName());
        final HotCategoryStoreListActivity stores = (HotCategoryStoreListActivity) AppDriver.follow(next);
        // Store rows arrive from the stub server after the screen opens, so the test waits for the
        // name before counting rows.
        AppDriver.waitUntil(() -> AppDriver.texts(stores).contains("华为体验店"));
        assertFalse(stores.findViewById(R.id.btn_toTop).isShown()); // comes up only after a scroll down
        // one store row between the ads and the footer
        assertEquals(3, ((ListView) stores.findViewById(R.id.lv_store)).getCount());
        // The first store row shows its company name.
        assertTrue(AppDriver.shown(stores.findViewById(R.id.tv_company_name)));
        assertTrue(AppDriver.marked(stores.findViewById(R.id.iv_shou_quan))); // an approved store is 授权
        // in a picture of its own, not the 证 of the verified mark
        BitmapDrawable mark = (BitmapDrawable) ((ImageView) stores.findViewById(R.id.iv_shou_quan)).getDrawable();
        assertEquals(R.drawable.icon_authorized, shadowOf(mark.getBitmap()).getCreatedFromResId());
        assertTrue(AppDriver.texts(stores).contains("华为"));
    }

    /**
     * Launched directly with the extras SellerTypeActivity reads, so no server data is needed. The
     * tile at position 7, the eighth, is 全部, whose id string joins all eight listed seller-type
     * ids with commas.
     */
    @Test
    public void allSellerTypesAskForEveryType() {
        ItemInfo brand = new ItemInfo();
        brand.title = "华为";
        brand.value = "20001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SellerTypeActivity.class)
                .putExtra("brand", brand).putExtra("catid", "222").putExtra("hotCategoryName", "手机");
        SellerTypeActivity types = AppDriver.launch(SellerTypeActivity.class, intent);
        tapGridItem(types, R.id.brand_all_gv, 7);
        Intent next = AppDriver.nextStarted();
        assertEquals("全部", next.getStringExtra("sellerTypeName"));
        assertEquals("5851,5852,5854,5855,5856,5857,10276,6000", next.getStringExtra("sellerTypeId"));
        // The brand passes through unchanged, so the store list still filters by value 20001.
        assertEquals("20001", ((ItemInfo) next.getSerializableExtra("brand")).value);
    }

    /**
     * 华强手机店 and 深圳手机城 differ only in the last approvedStore argument, and 联想笔记本 has another
     * category and brand. Only 华强手机店 may appear, which shows that every one of these arguments
     * takes part in filtering.
     */
    @Test
    public void storeListFilteredByCategoryBrandAndSellerType() {
        BrowseData.approvedStore(server, "13800003333", "华强手机店", "222", "20001", "5851", "1");
        BrowseData.approvedStore(server, "13800004444", "联想笔记本", "4792", "20011", "5855", "1");
        BrowseData.approvedStore(server, "13800005555", "深圳手机城", "222", "20001", "5851", "395");
        BrowseData.prefetch();
        BrowseData.use(1, "1", "广州");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        ClientMainActivity2 home = (ClientMainActivity2) AppDriver.openTab(host, "home");
        // The home tab's search box opens StoreListActivity2, which starts with the category
        // picker open.
        home.findViewById(R.id.client_page_search_tv).performClick();
        final StoreListActivity2 list = (StoreListActivity2) AppDriver.follow(AppDriver.nextStarted());
        // the category picker opens first
        AppDriver.idle();
        GridView brands = brandsOf(list, "手机");
        assertEquals("华为", ((TextView) brands.getChildAt(0).findViewById(R.id.tv_category_spinner_categoryName)).getText().toString());
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        AppDriver.idle();
        // After the brand pick, the first entry of the list that appears next completes the filter
        // and starts the store query.
        tapListItem(list, android.R.id.list, 0);
        // rows scrolls to the first store row on every poll, so the wait checks store rows rather
        // than the header.
        AppDriver.waitUntil(() -> rows(list).contains("华强手机店"));
        assertFalse(rows(list).contains("联想笔记本"));
        assertFalse(rows(list).contains("深圳手机城"));
        // The filter bar shows the name chosen at each level.
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("手机", "华为", "厂家")));

        // another product: the brand picker opens again with that product's brands
        list.findViewById(R.id.rl_category).performClick();
        AppDriver.idle();
        // Searching 笔记本 must rebuild the brand grid, so its first tile is 联想 and not the 华为 left
        // over from the phone pick.
        GridView laptopBrands = brandsOf(list, "笔记本");
        assertTrue(AppDriver.shown(laptopBrands));
        assertEquals("联想", ((TextView) laptopBrands.getChildAt(0).findViewById(R.id.tv_category_spinner_categoryName)).getText().toString());
    }

    /**
     * Brand depends on product, and seller type on brand. With nothing chosen, each tap only
     * raises a toast naming the level to choose first.
     */
    @Test
    public void brandOrSellerTypeBeforeItsParentIsRefused() {
        StoreListActivity2 list = AppDriver.launch(StoreListActivity2.class);
        list.findViewById(R.id.rl_brand).performClick();
        assertEquals("请先选择产品", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.rl_seller_type).performClick();
        assertEquals("请先选择品牌", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The first Back is taken by the open picker. Only the second reaches the activity and
     * finishes it.
     */
    @Test
    public void backClosesTheCategoryPickerAndKeepsTheList() {
        StoreListActivity2 list = AppDriver.launch(StoreListActivity2.class);
        AppDriver.idle();
        // The product search box stands for the category picker, which is open at launch.
        View picker = list.findViewById(R.id.et_fragment_category_search);
        assertTrue(picker.isShown()); // the category picker opens first
        pressBack(list);
        assertFalse(picker.isShown());
        assertFalse(list.isFinishing());
        // with the picker closed, Back leaves the list
        pressBack(list);
        assertTrue(list.isFinishing());
    }

    /** Presses and lets go of the Back key, as the device sends it to the screen. */
    private static void pressBack(Activity activity) {
        // Both halves are sent because Activity handles Back on the key-up of a press it saw go
        // down; idle then runs the view changes this causes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
    }

    /** Finds the product in the open category picker and taps it; returns the brand grid it opens. */
    private static GridView brandsOf(Activity list, String product) {
        ((EditText) list.findViewById(R.id.et_fragment_category_search)).setText(product);
        // Typing the product filters the category list, so its first row is taken to be that
        // product.
        tapListItem(list, R.id.lv_category_filter, 0);
        AppDriver.idle();
        final GridView brands = (GridView) list.findViewById(R.id.lv_category_first);
        // Brands fill in after the tap, so the grid is returned only once it has children.
        AppDriver.waitUntil(() -> brands.getChildCount() > 0);
        return brands;
    }

    /**
     * Same wait-then-click as tapGridItem, for ListView rows.
     */
    private static void tapListItem(Activity activity, int listId, final int position) {
        final ListView list = (ListView) activity.findViewById(listId);
        AppDriver.waitUntil(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** The rows of the store list below the ads, as the user scrolls to them. */
    private static List<String> rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_store);
        // Selecting the header count puts the first store row at the top; with one ad header, for
        // example, index 1 is selected. idle lets the list lay out before AppDriver.texts reads
        // what is visible.
        list.setSelection(list.getHeaderViewsCount());
        AppDriver.idle();
        return AppDriver.texts(activity);
    }

    /**
     * A keyword search, a voice result and a second keyword search each replace the rows. A
     * one-tap call on the first row then dials the store's number and raises its callcount on the
     * server to 1.
     */
    @Test
    public void categoryKeywordThenVoiceThenOneTapCall() {
        // sid is the store id the detail screen must receive at the end.
        String sid = BrowseData.approvedStore(server, "13800003333", "华强手机店", "222", "20001", "5851", "1");
        BrowseData.approvedStore(server, "13800004444", "联想笔记本", "4792", "20011", "5855", "1");
        BrowseData.approvedStore(server, "13800005555", "深圳手机城", "222", "20001", "5851", "395");
        BrowseData.prefetch();
        CategoryActivity category = AppDriver.launch(CategoryActivity.class);
        ((EditText) category.findViewById(R.id.et_input)).setText("手机");
        assertEquals("[]", AppDriver.blankControls(category).toString()); // 清除, 搜索
        AppDriver.idle();
        // Both buttons show once the field holds text.
        assertTrue(AppDriver.shown(category.findViewById(R.id.btn_delete)) && AppDriver.shown(category.findViewById(R.id.btn_search)));
        category.findViewById(R.id.btn_search).performClick();
        Intent next = AppDriver.nextStarted();
        // The typed keyword is passed on as the voiceResult extra.
        assertEquals("手机", next.getStringExtra("voiceResult"));
        final HotCategoryStoreListActivity stores = (HotCategoryStoreListActivity) AppDriver.follow(next);
        AppDriver.waitUntil(() -> rows(stores).contains("华强手机店"));
        assertFalse(rows(stores).contains("联想笔记本"));
        assertFalse(rows(stores).contains("深圳手机城"));

        // the recognizer answers the voice button with what was said
        stores.findViewById(R.id.btn_voice).performClick();
        // The voice button starts the recognizer for a result. The test answers it itself through
        // receiveResult with a RESULTS_RECOGNITION list, and the rows switch to 联想笔记本.
        ShadowActivity.IntentForResult voice = shadowOf(stores).getNextStartedActivityForResult();
        assertEquals("com.baidu.action.RECOGNIZE_SPEECH", voice.intent.getAction());
        Intent said = new Intent().putStringArrayListExtra(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<String>(Arrays.asList("笔记本")));
        shadowOf(stores).receiveResult(voice.intent, Activity.RESULT_OK, said);
        AppDriver.waitUntil(() -> rows(stores).contains("联想笔记本"));
        assertFalse(rows(stores).contains("华强手机店"));

        // back to the phone shop, then one tap calls it and the call is counted
        ((EditText) stores.findViewById(R.id.et_input)).setText("手机");
        stores.findViewById(R.id.btn_search).performClick();
        AppDriver.waitUntil(() -> rows(stores).contains("华强手机店"));
        // ACTION_CALL needs CALL_PHONE, so it is granted before the call button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ((ListView) stores.findViewById(R.id.lv_store)).getChildAt(0).findViewById(R.id.ll_call).performClick();
        Dialog phones = ShadowDialog.getLatestDialog();
        ((View) phones.findViewById(R.id.dialog_call_phone).getParent()).performClick();
        phones.findViewById(R.id.dialog_phone_call_tv).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialed is the phone the store was registered with.
        assertEquals("tel:13800003333", call.getDataString());
        // The call count reaches the server after the tap, so the stored rows are polled until
        // callcount reads 1.
        AppDriver.waitUntil(() -> server.rows("stores").toString().contains("\"callcount\":1"));

        ListView list = (ListView) stores.findViewById(R.id.lv_store);
        // The view is child 0 because rows left the list scrolled to its first store. The adapter
        // position is 1, one past the single ad header.
        list.performItemClick(list.getChildAt(0), 1, 1);
        next = AppDriver.nextStarted();
        assertEquals(StoreDetailActivity5.class.getName(), next.getComponent().getClassName());
        assertEquals(sid, next.getStringExtra("sid"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        CategoryActivity category = AppDriver.launch(CategoryActivity.class);
        ((EditText) category.findViewById(R.id.et_input)).setText("  ");
        category.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
