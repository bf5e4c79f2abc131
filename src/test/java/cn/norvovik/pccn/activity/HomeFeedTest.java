/*
 * Robolectric tests of the home feed, the older home screen, the company list and the city
 * pickers, against the stub server. Most tests seed approved stores with BrowseData.approvedStore
 * and choose the current city with BrowseData.use before opening a screen, so what the feed shows
 * depends on those two calls. Screens are either reached through the main tab host (openHome) or
 * launched alone. Results from the city pickers are handed back by hand with receiveResult. Scroll
 * positions are reported by calling the list's own scroll listener, read by reflection.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The home feed, changing the current city. */
@RunWith(PccnTestRunner.class)
public class HomeFeedTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    /**
     * Launches the tab host and switches to its home tab; the cast relies on that tab holding
     * ClientMainActivity2.
     */
    private static ClientMainActivity2 openHome() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        return (ClientMainActivity2) AppDriver.openTab(host, "home");
    }

    /** The user scrolls past the ads and the hot categories to the rows. */
    private static boolean listShows(ClientMainActivity2 home, String text) {
        // The ad pager and hot categories sit in the list's header views.
        ListView list = (ListView) home.findViewById(R.id.lv_recommend_home);
        // Selecting the first position after the headers brings the rows into the window; idle()
        // then lets layout run so their texts can be read.
        list.setSelection(list.getHeaderViewsCount());
        AppDriver.idle();
        return AppDriver.texts(home).contains(text);
    }

    @Test
    public void homeFeedShowsNearbyCompaniesThenExperts() {
        // The returned sid is what the store tap must carry; the last argument is the store's city
        // id, "1" for this store and "395" for the second, matching the ids BrowseData.use and the
        // city picker use.
        String sid = BrowseData.approvedStore(server, "13800003333", "华强手机店", "222", "20001", "5851", "1");
        BrowseData.approvedStore(server, "13800004444", "深圳手机城", "222", "20001", "5851", "395");
        BrowseData.use(1, "1", "广州");
        final ClientMainActivity2 home = openHome();
        assertTrue(AppDriver.texts(home).contains("手机"));
        // the to-top button comes up only once the list is scrolled down
        View toTop = home.findViewById(R.id.btn_toTop);
        // At the start the list is at the top, so the to-top button must be hidden.
        assertFalse(toTop.isShown());
        ListView rows = (ListView) home.findViewById(R.id.lv_recommend_home);
        // The app's scroll listener is read from the ListView's private field, so positions can be
        // reported without a real fling.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // the list itself stays at the top, so a late layout (a row's picture coming in) reports
        // row 0 again and hides the button: scroll on, as a user would, until it stays up
        AppDriver.waitUntil(() -> {
            // Reports 13 as the first visible row, with 5 rows visible out of 30; any first row
            // past 0 is a scroll down, and that is what brings the button up.
            scroll.onScroll(rows, 13, 5, 30);
            AppDriver.idle();
            return toTop.isShown();
        });
        assertTrue(AppDriver.marked(toTop));
        // the home ads replace the bundled one; an ad with a link opens it
        final ViewPager ads = (ViewPager) home.findViewById(R.id.client_adv_pager).findViewById(R.id.viewPager);
        // A count of 2 means the server's ads have replaced the single bundled ad.
        AppDriver.waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);
        for (int i = 0; i < ads.getChildCount(); i++) {
            // Every pager child whose id is 0 is clicked; the next started intent is then checked
            // to be the web page of the ad that has a link.
            if (ads.getChildAt(i).getId() == 0) {
                ads.getChildAt(i).performClick();
            }
        }
        Intent web = AppDriver.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.mall.example/app/ad/index.php?id=1", web.getStringExtra("URL"));
        assertEquals("电脑城开业", web.getStringExtra("title"));

        // Waits, scrolling again on each poll, until the admin account shows in the rows; only
        // then are the section headers and distances read.
        AppDriver.waitUntil(() -> listShows(home, "管理员"));
        List<String> texts = AppDriver.texts(home);
        assertTrue(texts.toString(), texts.contains("华强手机店"));
        assertTrue(texts.contains("附近的商家:"));
        assertTrue(texts.contains("附近的IT专家:"));
        // nobody here has coordinates: the rows say the distance is unknown
        assertTrue(texts.contains("未知距离"));
        assertFalse(texts.contains("-1"));
        assertTrue(AppDriver.shown(home.findViewById(R.id.home_page_item_company_name_tv)));

        ListView list = (ListView) home.findViewById(R.id.lv_recommend_home);
        // The item at position 2 is the nearby store; its tap must open the store page with the
        // seeded sid.
        list.performItemClick(list.getChildAt(0), 2, 2);
        Intent store = AppDriver.nextStarted();
        assertEquals(StoreDetailActivity5.class.getName(), store.getComponent().getClassName());
        assertEquals(sid, store.getStringExtra("sid"));
        // Row 1 of the stores table is the first store seeded in this test, and opening it must
        // raise its pageviews to 1.
        AppDriver.waitUntil(() -> server.rows("stores").get(1).contains("\"pageviews\":1"));
        // the store page's profile tab shows what the store wrote about itself
        assertTrue(AppDriver.texts(AppDriver.follow(store)).contains("公司简介主营华强手机店"));

        // The company section header opens the full company list for the section's catid.
        home.findViewById(R.id.home_page_item_company_header).performClick();
        Intent more = AppDriver.nextStarted();
        assertEquals(CompanyListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("222", more.getStringExtra("catid"));
        CompanyListActivity companies = (CompanyListActivity) AppDriver.follow(more);
        // Only the store of the chosen city shows, so the list holds its row plus a footer, which
        // getCount also counts.
        AppDriver.waitUntil(() -> AppDriver.texts(companies).contains("华强手机店"));
        assertFalse(AppDriver.marked(companies.findViewById(R.id.home_page_item_company_verified_iv))); // not authorised
        // the one company of the city, above the footer
        assertEquals(2, ((ListView) companies.findViewById(R.id.company_list_iv)).getCount());
    }

    @Test
    public void pullDownThenStopAtTheEndBeforeItLoadsStillEndsTheRefresh() {
        BrowseData.use(1, "1", "广州");
        final ClientMainActivity2 home = openHome();
        AppDriver.waitUntil(() -> listShows(home, "管理员"));
        ListView rows = (ListView) home.findViewById(R.id.lv_recommend_home);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(rows, "mOnScrollListener");
        // the pull's load is queued but has not begun when the user stops scrolling at the end
        CountDownLatch hold = AppDriver.holdBackgroundWork();
        // The refresh is started by hand while background work is held on the latch, so its load
        // is queued when the end-of-list scroll arrives; countDown then lets it run.
        home.onRefresh();
        // Puts the last rows in view: with rows.getCount() of 20, for example, rows 17 to 19 are
        // reported as visible out of 20.
        scroll.onScroll(rows, rows.getCount() - 3, 3, rows.getCount());
        scroll.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        hold.countDown();
        AppDriver.settle();
        // Once both loads have settled, the refresh spinner must be off and the rows still shown.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.client_page_refreshlayout)).isRefreshing());
        assertTrue(listShows(home, "管理员"));
    }

    @Test
    public void olderHomeShowsItsHotCategories() {
        BrowseData.use(1, "1", "广州");
        final ClientMainActivity home = AppDriver.launch(ClientMainActivity.class);
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("手机"));
        // The older home has its own hot-category grid, and its first cell must be visible.
        assertTrue(AppDriver.shown(((GridView) home.findViewById(R.id.hot_category_gv)).getChildAt(0)));
        assertFalse(home.findViewById(R.id.btn_toTop).isShown());
    }

    @Test
    public void olderHomeListsNearbyStores() {
        BrowseData.approvedStore(server, "13800003333", "华强手机店", "222", "20001", "5851", "1");
        BrowseData.use(1, "1", "广州");
        final ClientMainActivity home = AppDriver.launch(ClientMainActivity.class);
        final ListView list = (ListView) home.findViewById(R.id.lv_recommend_home);
        // The position is selected again on each poll, since rows that arrive after a scroll are
        // not yet in the window.
        AppDriver.waitUntil(() -> {
            list.setSelection(list.getHeaderViewsCount());
            AppDriver.idle();
            return AppDriver.texts(home).contains("华强手机店");
        });
    }

    @Test
    public void olderHomeKeepsItsHotCategoriesWhenTurned() {
        BrowseData.use(1, "1", "广州");
        // The controller is kept so the same screen can be recreated below.
        ActivityController<ClientMainActivity> controller = Robolectric.buildActivity(ClientMainActivity.class).setup();
        AppDriver.waitUntil(() -> AppDriver.texts(controller.get()).contains("手机"));
        // the phone is turned: the screen is made again from its saved state
        controller.recreate();
        final ClientMainActivity home = controller.get();
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("手机"));
        GridView hot = (GridView) home.findViewById(R.id.hot_category_gv);
        // After recreate, the grid's adapter must again hold 8 categories, and its first cell must
        // be visible.
        assertEquals(8, hot.getAdapter().getCount());
        assertTrue(AppDriver.shown(hot.getChildAt(0)));
    }

    @Test
    public void companyListEmptiesOnPullDownOnceItsOnlyStoreCloses() {
        String sid = BrowseData.approvedStore(server, "13800003333", "华强手机店", "222", "20001", "5851", "1");
        BrowseData.use(1, "1", "广州");
        // The catid extra picks the category, as the home header's intent does in
        // homeFeedShowsNearbyCompaniesThenExperts.
        Intent more = new Intent(RuntimeEnvironment.getApplication(), CompanyListActivity.class).putExtra("catid", "222");
        final CompanyListActivity companies = AppDriver.launch(CompanyListActivity.class, more);
        AppDriver.waitUntil(() -> AppDriver.texts(companies).contains("华强手机店"));
        // the owner deletes the store: the city has no company left
        assertEquals("登录成功", ApiCaller.login("13800003333", "secret1").get("error_msg"));
        // deleteStore is called after signing in as the store's owner; a reply starting with
        // "true," marks success.
        assertTrue(ApiCaller.deleteStore(sid).startsWith("true,"));
        // the user pulls the list down (under Robolectric the pull's circle never reports it is down, which calls this)
        companies.onRefresh();
        // settle() runs the refresh's background load and posts its result before the list is
        // read.
        AppDriver.settle();
        ListView list = (ListView) companies.findViewById(R.id.company_list_iv);
        // the user taps the top of the list, where the company's row was
        AppDriver.tapTop(list);
        // After the tap, the texts must show the no-more-data footer and no company row.
        List<String> texts = AppDriver.texts(companies);
        assertTrue(texts.toString(), texts.contains("没有更多数据"));
        assertFalse(texts.contains("华强手机店"));
        assertEquals(1, list.getCount()); // the footer alone
    }

    @Test
    public void changeCitySavesItAndReloadsTheHomeList() {
        BrowseData.approvedStore(server, "13800004444", "深圳手机城", "222", "20001", "5851", "395");
        BrowseData.use(1, "1", "广州");
        // The city picker reads groupList from the app, so it is filled from the server before the
        // picker opens.
        PccnApp.getInstance().groupList = ApiCaller.getCities();
        final ClientMainActivity2 home = openHome();
        home.findViewById(R.id.client_page_choice_location_layout).performClick();
        // The location tap starts the picker for a result, and the request is kept so the result
        // can be given to the home screen by hand.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChangeCityActivity.class.getName(), request.intent.getComponent().getClassName());

        ChangeCityActivity cities = (ChangeCityActivity) AppDriver.follow(request.intent);
        assertTrue(AppDriver.texts(cities).contains("深圳"));
        GridView hot = (GridView) cities.findViewById(R.id.hot_city_gv);
        // The hot city at position 1 is the one whose id, 395, the preference checks below expect.
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertTrue(cities.isFinishing());
        // The picker's result code and intent go back to the home screen, which updates its label,
        // saves the city and reloads the list.
        shadowOf(home).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        assertEquals("深圳", ((TextView) home.findViewById(R.id.client_page_location_text)).getText().toString());
        // Preferences are loaded again from storage, so the checks read what was saved, not only
        // the copy in memory.
        PccnApp.getInstance().loadAppPrefs();
        assertEquals("395", PccnApp.getInstance().appPrefs.cityId);
        assertEquals("深圳", PccnApp.getInstance().appPrefs.cityName);
        AppDriver.waitUntil(() -> listShows(home, "深圳手机城"));
    }

    @Test
    public void localScreenShowsTheChosenCity() {
        LocalActivity local = AppDriver.launch(LocalActivity.class);
        local.findViewById(R.id.toolbar_back_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(local).getNextStartedActivityForResult();
        assertEquals(ChangeCityActivity.class.getName(), request.intent.getComponent().getClassName());
        // Result code 1 with id, pName and cName extras is the shape the picker returns, as
        // locatedCityAndNameSearch checks.
        shadowOf(local).receiveResult(request.intent, 1,
                new Intent().putExtra("id", "395").putExtra("pName", "广东").putExtra("cName", "深圳"));
        assertEquals("深圳", ((TextView) local.findViewById(R.id.toolbar_back_btn)).getText().toString());
    }

    @Test
    public void storesOfAnotherCityStayOffTheFeed() {
        BrowseData.approvedStore(server, "13800004444", "深圳手机城", "222", "20001", "5851", "395");
        BrowseData.use(1, "1", "广州");
        final ClientMainActivity2 home = openHome();
        AppDriver.waitUntil(() -> listShows(home, "管理员"));
        // The store seeded with city id 395 must not appear while city 1 is chosen.
        assertFalse(AppDriver.texts(home).contains("深圳手机城"));
    }

    /**
     * Runs idle() first so the search filter is applied, then collects the names of the rows after
     * the headers; a filter that matches nothing gives an empty list.
     */
    private static List<String> cityRows(ChangeCityActivity cities) {
        AppDriver.idle();
        ListView list = (ListView) cities.findViewById(R.id.lv_cities);
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(((City2) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    @Test
    public void locatedCityAndNameSearch() {
        PccnApp.getInstance().groupList = ApiCaller.getCities();
        final ChangeCityActivity cities = AppDriver.launch(ChangeCityActivity.class);
        final TextView located = (TextView) cities.findViewById(R.id.change_city_fastlocation_tv);
        // The located city label fills in asynchronously and must show the city with id 1.
        AppDriver.waitUntil(() -> "广州".equals(located.getText().toString()));

        // the list below the hot cities, by name
        EditText search = (EditText) cities.findViewById(R.id.change_city_search_et);
        // Each setText applies the filter; an empty search restores all cities, and an unknown
        // name empties the list.
        search.setText("北京");
        assertEquals(Arrays.asList("北京"), cityRows(cities));
        search.setText("");
        assertTrue(cityRows(cities).containsAll(Arrays.asList("广州", "深圳", "北京", "上海")));
        // a name no city has leaves the list empty
        search.setText("火星");
        assertTrue(cityRows(cities).isEmpty());

        // Tapping the located city finishes the picker with result code 1, the city's id and its
        // name.
        located.performClick();
        assertTrue(cities.isFinishing());
        assertEquals(1, shadowOf(cities).getResultCode());
        assertEquals("1", shadowOf(cities).getResultIntent().getStringExtra("id"));
        assertEquals("广州", shadowOf(cities).getResultIntent().getStringExtra("cName"));
    }

    @Test
    public void hotCityScreenOfTheOlderHome() {
        ChangeHotCityActivity cities = AppDriver.launch(ChangeHotCityActivity.class);
        GridView hot = (GridView) cities.findViewById(R.id.hot_city_gv);
        // The older hot-city picker returns the same result shape; position 5 is the city whose
        // name is checked.
        hot.performItemClick(hot.getChildAt(5), 5, 5);
        assertTrue(cities.isFinishing());
        assertEquals(1, shadowOf(cities).getResultCode());
        assertEquals("北京", shadowOf(cities).getResultIntent().getStringExtra("cName"));
    }
}
