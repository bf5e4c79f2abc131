/*
 * Drives the search screens end to end against the stub server. Each test seeds stores, products
 * or users through BrowseData, Merchants or ApiCaller, launches or navigates to a search activity
 * through AppDriver, and enters a keyword. The search then runs either by a tap or by letting the
 * main looper idle. Because results load asynchronously, AppDriver.waitUntil polls the screen
 * texts or list counts instead of asserting at once. AppDriver.nextStarted and follow carry a
 * tapped row on to the activity it starts. Checks cover both what the lists show and what the
 * server recorded afterwards, such as a store's pageview count.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserType;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Keyword search of stores; person search; product and store search with history. */
@RunWith(PccnTestRunner.class)
public class SearchTest {

    /**
     * The stub server the app talks to, so tests seed data into it and read rows back from it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /** Taps on search within a second of the last tap (on any screen) are ignored: the user waits. */
    private static void tapSearch(HomePageToSearchActivity search) throws InterruptedException {
        // Sleeping before the click, rather than after it, means even the first tap of a test is
        // clear of a tap made just before it.
        Thread.sleep(1000);
        search.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void keywordSearchWithSellerTypesSortingAndCity() throws InterruptedException {
        // The store id is kept so that tapping the first result row can be checked to open this
        // store. The three stores differ in name and in their later seed values, so the keyword
        // filters out one store and the seller type filters out another.
        String sid = BrowseData.approvedStore(server, "13800003333", "华强分销", "222", "20001", "5854", "1");
        BrowseData.approvedStore(server, "13800004444", "华强零售", "222", "20001", "5855", "1");
        BrowseData.approvedStore(server, "13800005555", "联想分销", "4792", "20011", "5854", "1");
        BrowseData.prefetch();
        BrowseData.use(1, "1", "广州");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        ClientMainActivity2 home = (ClientMainActivity2) AppDriver.openTab(host, "home");
        home.findViewById(R.id.layout_search).performClick();
        final HomePageToSearchActivity search = (HomePageToSearchActivity) AppDriver.follow(AppDriver.nextStarted());
        // The city label comes from the BrowseData setup above, not from any choice made on this
        // screen.
        assertEquals("广州", ((TextView) search.findViewById(R.id.tv_search_city)).getText().toString());

        ((EditText) search.findViewById(R.id.et_search)).setText("华强");
        tapSearch(search);
        // The keyword 华强 matches two names, but only the 分销 store appears under the starting
        // seller type.
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强分销"));
        assertFalse(AppDriver.texts(search).contains("华强零售"));
        assertFalse(AppDriver.texts(search).contains("联想分销"));
        assertTrue(AppDriver.texts(search).contains("华为"));

        // Switching the seller type reruns the search with the same keyword, so the 零售 store
        // replaces the 分销 one.
        search.findViewById(R.id.btn_search_lingshou).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强零售"));
        assertFalse(AppDriver.texts(search).contains("华强分销"));
        // Changing the sort order only marks its button as selected; the same single result comes
        // back.
        search.findViewById(R.id.btn_sort_views).performClick();
        assertTrue(search.findViewById(R.id.btn_sort_views).isSelected());
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强零售"));

        // The city picker is opened for a result. Feeding back id 395 with cName 深圳 relabels the
        // screen, and the next search finds none of the stores seeded for 广州.
        search.findViewById(R.id.layout_search_change_city).performClick();
        ShadowActivity.IntentForResult city = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ChangeCityActivity.class.getName(), city.intent.getComponent().getClassName());
        shadowOf(search).receiveResult(city.intent, 1,
                new Intent().putExtra("id", "395").putExtra("pName", "广东").putExtra("cName", "深圳"));
        assertEquals("深圳", ((TextView) search.findViewById(R.id.tv_search_city)).getText().toString());
        search.findViewById(R.id.btn_search_fenxiao).performClick();
        // This waits for a disappearance rather than an appearance, because in 深圳 no seeded store
        // matches the search.
        AppDriver.waitUntil(() -> !AppDriver.texts(search).contains("华强零售"));
        assertFalse(AppDriver.texts(search).contains("华强分销"));

        // Picking 广州 again with id 1 and searching once more brings back the 分销 store. The seller
        // type is still the 分销 chosen by the earlier tap.
        search.findViewById(R.id.layout_search_change_city).performClick();
        city = shadowOf(search).getNextStartedActivityForResult();
        shadowOf(search).receiveResult(city.intent, 1,
                new Intent().putExtra("id", "1").putExtra("pName", "广东").putExtra("cName", "广州"));
        tapSearch(search);
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强分销"));
        // StickyListHeadersListView wraps a plain ListView, and item clicks must go to that
        // wrapped list.
        ListView list = ((StickyListHeadersListView) search.findViewById(R.id.lv_search_result)).getWrappedList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent store = AppDriver.nextStarted();
        assertEquals(NewSellersActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(sid, ((StoreParcelable) store.getParcelableExtra("data")).storeId);
        final NewSellersActivity seller = (NewSellersActivity) AppDriver.follow(store);
        AppDriver.waitUntil(() -> AppDriver.texts(seller).contains("华强分销"));
        // Opening the store page counts a view on the server asynchronously, so the serialized
        // store rows are polled until they show pageviews 1.
        AppDriver.waitUntil(() -> server.rows("stores").toString().contains("\"pageviews\":1"));
    }

    @Test
    public void sellerTypeAfterScrollingListsTheTypesFirstPage() throws InterruptedException {
        // i runs from 10 through 20, which gives 11 分销 stores with distinct phones and names. The
        // first page therefore holds 10 of them and the second page holds 1.
        for (int i = 10; i < 21; i++) {
            BrowseData.approvedStore(server, "138000100" + i, "华强分销" + i, "222", "20001", "5854", "1");
        }
        BrowseData.approvedStore(server, "13800004444", "华强零售", "222", "20001", "5855", "1");
        BrowseData.use(1, "1", "广州");
        final HomePageToSearchActivity search = AppDriver.launch(HomePageToSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("华强");
        tapSearch(search);
        final ListView list = ((StickyListHeadersListView) search.findViewById(R.id.lv_search_result)).getWrappedList();
        AppDriver.waitUntil(() -> list.getCount() == 10);
        // Moving the selection row by row, idling after each move, lets the list's scroll handling
        // notice the end is near and request page two.
        for (int i = 1; i < 9; i++) { // scrolled down, the second page comes
            list.setSelection(i);
            AppDriver.idle();
        }
        // 11 = the 10 rows of page one plus the single row left for page two.
        AppDriver.waitUntil(() -> list.getCount() == 11);
        search.findViewById(R.id.btn_search_lingshou).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强零售"));
        // After the type switch exactly one row remains. The appended 分销 pages are not kept
        // alongside the new result.
        assertEquals(1, list.getCount());
    }

    @Test
    public void emptyKeywordIsRefused() throws InterruptedException {
        HomePageToSearchActivity search = AppDriver.launch(HomePageToSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(" ");
        tapSearch(search);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }

    /** The user stops typing: the debounced search runs. */
    private static void pause() {
        // Advancing the main looper's clock by one second runs any message posted with up to that
        // delay, without a real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void personSearchBySellerType() {
        // a 厂家 of another city whose company name holds the keyword
        Merchants.register(server, "13800006666");
        // The reply must start with "true" for the profile change to count as saved. This gives
        // the new merchant a company name containing the keyword and area id 395, the id the city
        // picker above pairs with 深圳.
        assertTrue(ApiCaller.submitAction("http://www.shop.example/app.php?act=userinfo&op=save", Arrays.<NameValuePair>asList(
                new BasicNameValuePair("company_name", "深圳管理"), new BasicNameValuePair("c_type", "5851"),
                new BasicNameValuePair("aid", "395"))).startsWith("true"));
        // The activity reads its seller types from the "sellerTypeData" extra. This order fixes
        // the rows of the type list: 厂家 at 0 and 零售 at 1.
        ArrayList<UserType> types = new ArrayList<UserType>();
        for (String[] t : new String[][] {{"5851", "厂家"}, {"5855", "零售"}}) {
            UserType type = new UserType();
            type.id = t[0];
            type.name = t[1];
            types.add(type);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putParcelableArrayListExtra("sellerTypeData", types);
        final SearchActivity search = AppDriver.launch(SearchActivity.class, intent);
        ((EditText) search.findViewById(R.id.search_keyword_et)).setText("管理");
        pause();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("管理员"));
        // The keyword matches the merchant's company name, yet its phone is absent, so the
        // other-city merchant is left out of the results.
        assertFalse(AppDriver.texts(search).contains("13800006666"));

        // Tapping the type label shows the passed types in android.R.id.list. Picking row 1
        // relabels the screen to 零售 and reruns the search, which finds nothing and ends in the
        // 没有更多数据 footer.
        search.findViewById(R.id.search_sellertype_tv).performClick();
        AppDriver.idle();
        ListView typeList = (ListView) search.findViewById(android.R.id.list);
        typeList.performItemClick(typeList.getChildAt(1), 1, 1);
        assertEquals("零售", ((TextView) search.findViewById(R.id.search_sellertype_tv)).getText().toString());
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("没有更多数据"));
        assertFalse(AppDriver.texts(search).contains("管理员"));

        // back to 厂家, then open the person card
        search.findViewById(R.id.search_sellertype_tv).performClick();
        AppDriver.idle();
        typeList.performItemClick(typeList.getChildAt(0), 0, 0);
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("管理员"));
        ListView list = (ListView) search.findViewById(R.id.search_result_lv);
        // The first row is the 管理员 person, and it opens DispatchInfoActivity carrying uid "1".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent card = AppDriver.nextStarted();
        assertEquals(DispatchInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("1", card.getStringExtra("uid"));
    }

    private static ListView listOf(SearchResultActivity search) {
        // The list is looked up inside the result container on each call, and both the store
        // search and the product search below read their results through it.
        return (ListView) search.findViewById(R.id.search_result_container_ll).findViewById(android.R.id.list);
    }

    @Test
    public void productAndStoreSearchWithHistory() throws Exception {
        String sid = BrowseData.approvedStore(server, "13800003333", "华强手机店", "222", "20001", "5851", "1");
        BrowseData.approvedStore(server, "13800004444", "华强维修", "222", "20001", "5856", "1");
        Product product = new Product();
        product.storeId = sid;
        product.brandId = "20001";
        product.goodsName = "Mate60";
        product.retailPrice = "4999";
        product.isShow = "1";
        // The product belongs to the first store, uses the same brand value as that store, and is
        // saved with no images.
        assertEquals("true", ApiCaller.editProduct(product, new ArrayList<File>()));
        // currentStoreType 5851 limits store results to the first store's type, which is why the
        // 5856 repair store is never listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("currentStoreType", "5851");
        final SearchResultActivity search = AppDriver.launch(SearchResultActivity.class, intent);
        assertTrue(AppDriver.marked(search.findViewById(R.id.search_category_arrow_iv)));
        EditText input = (EditText) search.findViewById(R.id.search_input_et);
        input.setText("华为");
        // After the pause the store already shows up as the user types, before any submit.
        pause();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强手机店"));

        // stores first
        search.findViewById(R.id.search_submit_tv).performClick();
        AppDriver.idle();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强手机店"));
        ListView stores = listOf(search);
        // only stores of the type the caller lists (5851), not the repair shop
        assertEquals(1, ((HeaderViewListAdapter) stores.getAdapter()).getWrappedAdapter().getCount());
        // Position 1 is the first store row, because clicking it opens the store while the data
        // count is 1. Position 0 is a header view.
        stores.performItemClick(stores.getChildAt(1), 1, 1);
        Intent store = AppDriver.nextStarted();
        assertEquals(NewSellersActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(sid, ((StoreParcelable) store.getParcelableExtra("data")).storeId);

        // the keyword is kept as history; clearing the box shows it, the history can be cleared
        input.setText("");
        AppDriver.idle();
        assertTrue(AppDriver.texts(search).contains("华为"));
        assertEquals("华为", search.getSharedPreferences("search_key", 0).getString("key", ""));
        search.findViewById(R.id.search_history_tv).performClick();
        assertEquals("", search.getSharedPreferences("search_key", 0).getString("key", ""));

        // then products
        search.findViewById(R.id.search_category_ll).performClick();
        // The category chooser is a PopupWindow, reached through the application shadow's latest
        // popup. Its select entry switches the search to 产品.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_category_select_tv).performClick();
        assertEquals("产品", ((TextView) search.findViewById(R.id.search_category_key_tv)).getText().toString());
        input.setText("华为");
        search.findViewById(R.id.search_submit_tv).performClick();
        AppDriver.idle();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("Mate60"));
        // listed once, when every load started has come back
        FutureTask<Void> loaded = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get();
        AppDriver.idle();
        ListView products = listOf(search);
        // After several loads, the count is still 1, which shows the product was not added once
        // per load.
        assertEquals(1, ((HeaderViewListAdapter) products.getAdapter()).getWrappedAdapter().getCount());
        // pulled down (the first drag brings the list to its top), the list is loaded again, not doubled
        final PullToRefreshBase<?> pull = (PullToRefreshBase<?>) products.getParent().getParent();
        // Each step is a touch action and a y value, with x fixed at 100. The first gesture drags
        // from y 10 to 300. The second drags from 10 through 300 to 600 before release, and
        // refreshing is expected right after that release.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300},
                {MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
            // The down time and event time are both 0 and the meta state is 0, so only the action
            // and position vary between events.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        assertTrue(pull.isRefreshing());
        AppDriver.waitUntil(() -> !pull.isRefreshing());
        // After the refresh the count is 1 again: the reload replaced the rows rather than
        // appending to them.
        assertEquals(1, ((HeaderViewListAdapter) products.getAdapter()).getWrappedAdapter().getCount());
        products.performItemClick(products.getChildAt(1), 1, 1);
        Intent detail = AppDriver.nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Mate60", ((Product) detail.getParcelableExtra("product")).goodsName);

        // a second search, with a space in its keyword, replaces the first result
        product.goodsName = "LaserJet M1136";
        assertEquals("true", ApiCaller.editProduct(product, new ArrayList<File>()));
        // The keyword contains a space and is a prefix of the new name. Its results replace the
        // Mate60 list rather than adding to it.
        input.setText("LaserJet M1");
        search.findViewById(R.id.search_submit_tv).performClick();
        AppDriver.idle();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("LaserJet M1136"));
        assertFalse(AppDriver.texts(search).contains("Mate60"));
    }
}
