/*
 * Exercises the store screens a user reaches from the stores linked to the account, against a stub
 * server. It covers creating a store from company data, approving and refusing join requests, and
 * unbinding. It also covers editing store details, brands and the album, the lifecycle of the
 * tabbed store screen, and joining a company found by search. Accounts and company data are set up
 * through Merchants and ApiCaller. Screens are opened through AppDriver, and results are checked
 * both in the views and in the server's tables through server.rows. owner, openAuthStores and
 * openStoreInfo build on one another to reach a loaded store screen.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** From the stores a user is linked to: store info, brands, album, staff, joining a company. */
@RunWith(PccnTestRunner.class)
public class AuthStoreTest {

    /**
     * The stub backend; its rows tables hold the stores, connects and albums the tests check after
     * each action.
     */
    private StubServer server;
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /** An account with company data whose store the AuthStoreList button created. */
    private String owner() throws Exception {
        Merchants.register(server, "13800005555");
        Merchants.profile("华强电脑");
        // The reply must contain the quoted "200" status; any other reply fails the setup before a
        // screen opens.
        assertTrue(ApiCaller.createStoreAuto().contains("\"200\""));
        // The stores table already holds one row before any account acts, so the store just made
        // is row 1. Its sid is read from that row's JSON.
        return new JSONObject(server.rows("stores").get(1)).getString("sid");
    }

    /** Me tab (user edition) > 授权店铺. */
    private AuthStoreListActivity openAuthStores() {
        // Goes through the Me tab as a user would, rather than launching the list screen directly.
        ClientMainTabActivity tabs = AppDriver.launch(ClientMainTabActivity.class);
        final Activity me = AppDriver.openTab(tabs, "me");
        // the user details are in once the account line shows the account
        AppDriver.waitUntil(() -> ((TextView) me.findViewById(R.id.tv_account)).getText().toString().equals("渠道号:" + app.appPrefs.username));
        me.findViewById(R.id.personal_store_tv).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(AuthStoreListActivity.class.getName(), next.getComponent().getClassName());
        // nextStarted yields the intent Robolectric recorded. follow gives the running activity
        // the cast needs.
        return (AuthStoreListActivity) AppDriver.follow(next);
    }

    private static ViewGroup myStores(Activity list) {
        // The container with one child view per store linked to the account; tests count and tap
        // its children.
        return (ViewGroup) list.findViewById(R.id.auth_stores_mystore_ll);
    }

    /** The linked store's row > StoreInfoActivity, loaded. */
    private StoreInfoActivity openStoreInfo() throws Exception {
        final AuthStoreListActivity list = openAuthStores();
        // Exactly one linked store, the one owner made, must show before its row is tapped.
        AppDriver.waitUntil(() -> myStores(list).getChildCount() == 1);
        myStores(list).getChildAt(0).performClick();
        final StoreInfoActivity info = (StoreInfoActivity) AppDriver.follow(AppDriver.nextStarted());
        // A non-empty address field marks the store details as loaded.
        AppDriver.waitUntil(() -> ((EditText) info.findViewById(R.id.et_address)).getText().length() > 0);
        return info;
    }

    @Test
    public void createStoreAutomaticallyFromCompanyData() {
        Merchants.register(server, "13800005555");
        Merchants.profile("华强电脑");
        final AuthStoreListActivity list = openAuthStores();
        // With company data saved, the create button makes a store from it.
        list.findViewById(R.id.auth_stores_more_btn).performClick();
        AppDriver.waitUntil(() -> myStores(list).getChildCount() == 1);
        assertTrue(AppDriver.texts(list).contains("华强电脑"));
        // With a store in place the create button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.auth_stores_more_btn).getVisibility());
        // Two rows: the row that existed before plus the new store.
        assertEquals(2, server.rows("stores").size());

        // a store made later for another company is listed beside the first, each once
        Merchants.profile("赛格电子");
        final AuthStoreListActivity again = openAuthStores();
        // The first store is already listed, and tapping create again adds a store for the second
        // company.
        AppDriver.waitUntil(() -> myStores(again).getChildCount() == 1);
        again.findViewById(R.id.auth_stores_more_btn).performClick();
        AppDriver.waitUntil(() -> myStores(again).getChildCount() >= 2);
        // After waiting for at least two, exactly two must show, so neither store is listed twice.
        assertEquals(2, myStores(again).getChildCount());
    }

    @Test
    public void createStoreNeedsCompanyDataAndHotlineIsCalled() {
        Merchants.register(server, "13800005555");
        AuthStoreListActivity list = openAuthStores();
        list.findViewById(R.id.auth_stores_more_btn).performClick();
        // Without profile data the create call fails and adds no store row; only the row that
        // existed before remains.
        AppDriver.waitUntil(() -> "创建店铺失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.rows("stores").size());
        // Confirming the dialog starts an ACTION_CALL intent, which Robolectric records rather
        // than dials.
        list.findViewById(R.id.open_store_rl).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_yes).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-00000000", call.getDataString());
    }

    /** Another account asks to join the store, as AssociatedActivity sends it. */
    private void askToJoin(String mobile, String sid) {
        // The uid sent below is whatever account app.appPrefs holds after Merchants.register. The
        // approval check later matches it to the asker's number.
        Merchants.register(server, mobile);
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("action", "add"));
        p.add(new BasicNameValuePair("uid", app.appPrefs.userId));
        p.add(new BasicNameValuePair("sid", sid));
        // The reply must carry the quoted "200" status, or the request was not stored.
        assertTrue(ApiCaller.associateStore(p).contains("\"200\""));
    }

    @Test
    public void ownerApprovesOneRequestRefusesAnotherAndStaffUnbinds() throws Exception {
        String sid = owner();
        askToJoin("13800006666", sid);
        askToJoin("13800007777", sid);
        // Back to the owner, whose list shows the pending requests.
        Merchants.login("13800005555");
        AuthStoreListActivity list = openAuthStores();
        final ListView requests = (ListView) list.findViewById(R.id.auth_stores_lv);
        AppDriver.waitUntil(() -> requests.getAdapter().getCount() == 3); // header + two requests
        // a pull to refresh lists the store and each request once
        list.onRefresh();
        // A pull refresh starts two loads, the second only after the first. Each round waits for
        // AsyncTask's pool to be idle with an empty queue, then runs the main thread so the
        // results land. Two rounds cover both loads.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int settled = 0; settled < 2; settled++) { // both loads, one after the other
            AppDriver.waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            AppDriver.idle();
        }
        // Still the header plus two requests, and one store, so the refresh did not append
        // duplicates.
        assertEquals(3, requests.getAdapter().getCount());
        assertEquals(1, myStores(list).getChildCount());
        // Position 1 is the first request under the header. Agreeing removes it from the list,
        // leaving 2 entries.
        requests.getAdapter().getView(1, null, requests).findViewById(R.id.apply_user_item_agree_tv).performClick();
        AppDriver.waitUntil(() -> requests.getAdapter().getCount() == 2);
        // The remaining request now sits at position 1. Refusing it leaves only the header.
        requests.getAdapter().getView(1, null, requests).findViewById(R.id.apply_user_item_refuse_tv).performClick();
        AppDriver.waitUntil(() -> requests.getAdapter().getCount() == 1);
        // One connect row remains after one agree and one refuse. It must be the approved asker's,
        // with status 1.
        assertEquals(1, server.rows("connects").size());
        String approved = server.rows("connects").get(0);
        assertTrue(approved, approved.contains(server.uidOf("13800006666")) && approved.contains("\"status\":\"1\""));

        // the approved staff member sees the store among his own and unbinds it
        Merchants.login("13800006666");
        final AuthStoreListActivity staff = openAuthStores();
        AppDriver.waitUntil(() -> myStores(staff).getChildCount() == 1);
        // A long press on the store row opens the unbind dialog.
        myStores(staff).getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_delete_btn).performClick();
        AppDriver.waitUntil(() -> "已解除关联".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, myStores(staff).getChildCount());
        // Unbinding removes both the store row from the view and the approved connect row on the
        // server.
        assertEquals(0, server.rows("connects").size());
    }

    @Test
    public void editStoreBasicInfo() throws Exception {
        owner();
        StoreInfoActivity info = openStoreInfo();
        // The loaded address is the one the store was created with.
        assertEquals("天河路1号", ((EditText) info.findViewById(R.id.et_address)).getText().toString());
        ((EditText) info.findViewById(R.id.et_address)).setText("天河路9号");
        ((EditText) info.findViewById(R.id.et_call)).setText("020-88888888");
        ((EditText) info.findViewById(R.id.et_url)).setText("www.hq.example");
        info.findViewById(R.id.save).performClick();
        AppDriver.waitUntil(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 is the owner's store; the three saved values are checked as substrings of its
        // JSON.
        String store = server.rows("stores").get(1);
        assertTrue(store, store.contains("天河路9号") && store.contains("020-88888888") && store.contains("www.hq.example"));
    }

    @Test
    public void storeManagerListsBrandsAndAddsOne() throws Exception {
        owner();
        StoreInfoActivity info = openStoreInfo();
        info.findViewById(R.id.my_store_store_manager).performClick();
        StoreManagerActivity manager = (StoreManagerActivity) AppDriver.follow(AppDriver.nextStarted());
        final ListView brands = (ListView) manager.findViewById(R.id.my_store_sjt_gv);
        // The store starts with the one brand from its company data.
        AppDriver.waitUntil(() -> brands.getAdapter().getCount() == 1);
        assertTrue(AppDriver.texts(manager).contains("华为"));

        manager.findViewById(R.id.add_brand).performClick();
        // The add screen is started for a result. Its intent is kept so the result can later be
        // delivered back against the same request.
        Intent addIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        AddStoreActivity2 add = (AddStoreActivity2) AppDriver.follow(addIntent);
        assertTrue(AppDriver.texts(add).contains("手机"));
        Merchants.pickBrand(add, 1);
        Merchants.pickSellerType(add, 3);
        add.findViewById(R.id.btn_add_store_commit).performClick();
        AppDriver.waitUntil(add::isFinishing);
        // Robolectric does not pass a result between these activities by itself, so the add
        // screen's result code is handed to the manager here. After that the manager lists two
        // brands.
        shadowOf(manager).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        AppDriver.waitUntil(() -> brands.getAdapter().getCount() == 2);
        assertTrue(AppDriver.texts(manager).contains("小米"));
        // sub_catids now holds both brand ids, comma-separated.
        assertTrue(server.rows("stores").get(1).contains("\"sub_catids\":\"20001,20002\""));
    }

    @Test
    public void albumPictureIsUploadedThenDeleted() throws Exception {
        owner();
        StoreInfoActivity info = openStoreInfo();
        info.findViewById(R.id.my_store_store_img).performClick();
        StoreImgActivity2 album = (StoreImgActivity2) AppDriver.follow(AppDriver.nextStarted());
        final GridView grid = ((PullToRefreshGridView) album.findViewById(R.id.my_store_sjt_gv)).getRefreshableView();
        AppDriver.waitUntil(() -> grid.getAdapter().getCount() == 1); // the add tile
        // The album grid lays its tiles out in three columns.
        assertEquals(3, grid.getNumColumns());
        for (int photos = 1; photos <= 2; photos++) { // the second picture is sent alone
            // Clearing old toasts keeps the wait below from matching the previous upload's 上传成功.
            ShadowToast.reset();
            // The add tile is last, so its index is count minus one: 0 with no photos, 1 after the
            // first upload.
            int addTile = grid.getAdapter().getCount() - 1;
            grid.performItemClick(grid.getAdapter().getView(addTile, null, grid), addTile, addTile);
            // The person_head_choice option of the dialog starts an activity for a result, whose
            // intent is read next.
            ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_choice).performClick();
            Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
            // The picked picture comes back as a file Uri in the result data, as a gallery pick
            // would return it.
            shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Merchants.photo("shop" + photos + ".png"))));
            AppDriver.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(photos, server.rows("albums").size());
            // Each upload adds one album row and one tile ahead of the add tile: 2 tiles after the
            // first photo, 3 after the second.
            assertEquals(photos + 1, grid.getAdapter().getCount());
        }

        // The long-click listener is called directly on tile 0 to show the delete control; null is
        // passed as the view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("[]", AppDriver.blankControls(grid.getAdapter().getView(0, null, grid)).toString()); // 删除 shows
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_alert_login).performClick();
        AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // One album row remains, and the grid shows one photo plus the add tile.
        assertEquals(1, server.rows("albums").size());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void storeHubFromAlbumShowsBrandsAndOpensBaseInfo() throws Exception {
        owner();
        StoreInfoActivity info = openStoreInfo();
        info.findViewById(R.id.my_store_store_img).performClick();
        StoreImgActivity2 album = (StoreImgActivity2) AppDriver.follow(AppDriver.nextStarted());
        album.findViewById(R.id.my_store_sdgl_bt).performClick();
        final StoreActivity2 hub = (StoreActivity2) AppDriver.follow(AppDriver.nextStarted());
        // The hub must show the store name and a brand line made of brand, product and seller type
        // joined by spaces.
        AppDriver.waitUntil(() -> AppDriver.texts(hub).contains("华强电脑") && AppDriver.texts(hub).contains("华为 手机 零售"));
        hub.findViewById(R.id.store_basic_info_btn).performClick();
        Intent infoIntent = shadowOf(hub).getNextStartedActivityForResult().intent;
        final StoreInfoActivity again = (StoreInfoActivity) AppDriver.follow(infoIntent);
        // The address shows the store was loaded again in the screen the hub opened.
        AppDriver.waitUntil(() -> ((EditText) again.findViewById(R.id.et_address)).getText().toString().equals("天河路1号"));
    }

    @Test
    public void olderStoreScreenStartedWithSid() throws Exception {
        String sid = owner();
        // The store is named only by the sid extra on the launch intent.
        final StoreActivity store = AppDriver.launch(StoreActivity.class, new Intent(app, StoreActivity.class).putExtra("sid", sid));
        AppDriver.waitUntil(() -> AppDriver.texts(store).contains("华强电脑") && AppDriver.texts(store).contains("华为 手机 零售"));
        store.findViewById(R.id.store_basic_info_btn).performClick();
        // The sid the screen was started with is passed on to the basic-info screen.
        assertEquals(sid, shadowOf(store).getNextStartedActivityForResult().intent.getStringExtra("sid"));
    }

    @Test
    public void storeScreenTabsResumePauseAndCloseWithIt() throws Exception {
        String sid = owner();
        // setup takes the host through create, start and resume, which also brings up its embedded
        // screens.
        ActivityController<StoreActivity3> controller = Robolectric.buildActivity(StoreActivity3.class,
                new Intent(app, StoreActivity3.class).putExtra("sid", sid)).setup();
        // activityManager holds the embedded screens under the ids baseinfo, storemanager and
        // storeimg.
        LocalActivityManager manager = controller.get().activityManager;
        Activity info = manager.getActivity("baseinfo"), staff = manager.getActivity("storemanager"), album = manager.getActivity("storeimg");
        assertTrue(info.isResumed() && staff.isResumed() && album.isResumed());
        // the user leaves the screen, comes back, then closes it
        controller.pause();
        // Pausing the host pauses each embedded screen, and resuming resumes each again.
        assertFalse(info.isResumed() || staff.isResumed() || album.isResumed());
        controller.resume();
        assertTrue(info.isResumed() && staff.isResumed() && album.isResumed());
        controller.pause().stop().destroy();
        // Destroying the host destroys all three embedded screens.
        assertTrue(info.isDestroyed() && staff.isDestroyed() && album.isDestroyed());
    }

    @Test
    public void askToJoinCompanyFoundInSearch() throws Exception {
        String sid = owner();
        // The owner's store is reviewed with Y before the asking account registers.
        Merchants.review(sid, "Y", "13800005555");
        Merchants.register(server, "13800006666");
        ChoiceCityActivity city = AppDriver.launch(ChoiceCityActivity.class); // started without "from"
        // The city choices are shown once fragment_watch_product_1 exists.
        AppDriver.waitUntil(() -> city.findViewById(R.id.fragment_watch_product_1) != null);
        city.findViewById(R.id.choice_city_next_btn).performClick();
        SearchCompanyActivity search = (SearchCompanyActivity) AppDriver.follow(AppDriver.nextStarted());
        final ListView companies = (ListView) search.findViewById(R.id.search_company_lv);
        AppDriver.waitUntil(() -> companies.getAdapter().getCount() == 2); // and the seeded 4063
        ((EditText) search.findViewById(R.id.search_company_keyword_et)).setText("华强 "); // a space typed after it
        // Advancing the main looper by one second runs anything the keyword change posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even with the trailing space, the keyword narrows the list to the single matching
        // company.
        AppDriver.waitUntil(() -> companies.getAdapter().getCount() == 1);
        companies.performItemClick(companies.getAdapter().getView(0, null, companies), 0, 0);
        final AssociatedActivity company = (AssociatedActivity) AppDriver.follow(AppDriver.nextStarted());
        AppDriver.waitUntil(() -> AppDriver.texts(company).contains("华强电脑"));
        // product, brands, then the seller type
        assertEquals("手机 华为 零售", ((TextView) company.findViewById(R.id.associated_product_tv)).getText().toString());
        company.findViewById(R.id.associated_submit_btn).performClick();
        AppDriver.waitUntil(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()));
        String request = server.rows("connects").get(0);
        // The new request is stored under the asker's uid with status 0, unlike status 1 after
        // approval.
        assertTrue(request, request.contains(server.uidOf("13800006666")) && request.contains("\"status\":\"0\""));
        // asking twice is refused by the server
        company.findViewById(R.id.associated_submit_btn).performClick();
        AppDriver.waitUntil(() -> "关联失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second request adds no row.
        assertEquals(1, server.rows("connects").size());
    }

    @Test
    public void newCompanyWhenSearchFindsNone() throws Exception {
        Merchants.register(server, "13800006666");
        Intent start = new Intent(app, SearchCompanyActivity.class);
        SearchCompanyActivity search = AppDriver.launch(SearchCompanyActivity.class, start);
        // Search finds nothing to pick here, so the next button leads to adding a company.
        search.findViewById(R.id.search_company_next_btn).performClick();
        Activity add = AppDriver.follow(AppDriver.nextStarted());
        add.findViewById(R.id.add_company_submit_btn).performClick();
        // An empty name is refused with a toast right away.
        assertEquals("请输入公司名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_company_name_et)).setText("新公司");
        add.findViewById(R.id.add_company_submit_btn).performClick();
        AppDriver.waitUntil(add::isFinishing);
        // The new company is saved as store row 1, after the row that existed before.
        assertTrue(server.rows("stores").get(1).contains("新公司"));
    }
}
