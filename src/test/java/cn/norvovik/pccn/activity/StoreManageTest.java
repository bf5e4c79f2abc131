/*
 * Robolectric tests that drive the merchant's store screens against a stub server. Each test seeds
 * a merchant, and often one store, through Merchants. It then opens screens through AppDriver,
 * clicks views and hands activity results back by hand with shadowOf(...).receiveResult. Finally
 * it checks toasts, dialog messages, list counts and the JSON rows the server stored. In
 * server.rows("stores"), index 1 is the store a test made: a failed add leaves size 1 and a good
 * one makes 2, so one row exists before any store is added. Private helpers open the store list,
 * answer the album picker, confirm a row's dialog and fill text fields.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshGridView;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.util.upload.HttpMultipartPost;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A merchant's stores, their pictures, info, brands and staff. */
@RunWith(PccnTestRunner.class)
public class StoreManageTest {

    /**
     * Stub server handed out by AppDriver; rows("stores") and rows("albums") expose what the app
     * sent, and tests seed and review stores through it.
     */
    private StubServer server;
    private PccnApp app;

    /**
     * Runs before every test, so each test reads the server and application instance as AppDriver
     * and PccnApp hand them out at that moment.
     */
    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /** My stores, opened from the Me tab, loaded from the server. */
    private MyStoresActivity openMyStores() {
        // The list is reached the way a user reaches it, from the Me tab's my-store row, so the
        // click's routing is tested too.
        ClientMainTabActivity tabs = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(tabs, "me");
        me.findViewById(R.id.layout_my_store).performClick();
        Intent next = AppDriver.nextStarted();
        // The click must start exactly MyStoresActivity; follow then turns the recorded intent
        // into a running activity.
        assertEquals(MyStoresActivity.class.getName(), next.getComponent().getClassName());
        final MyStoresActivity stores = (MyStoresActivity) AppDriver.follow(next);
        final ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        // The list fills asynchronously, so this waits until it shows one row fewer than the
        // server's store rows: with one seeded store the server holds 2 rows and the list must
        // show 1, and with none it waits for 0.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == server.rows("stores").size() - 1);
        return stores;
    }

    @Test
    public void myStoresListsStoresWithReviewState() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        // A freshly added store has not been reviewed, so its row must carry the in-review label
        // checked below.
        Merchants.addStore("20001", "5855");
        MyStoresActivity stores = openMyStores();
        ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppDriver.texts(stores).toString(), AppDriver.texts(stores).contains("华强电脑"));
        assertTrue(AppDriver.texts(stores).contains("审核中"));
        assertEquals("[]", AppDriver.blankControls(stores).toString()); // 删除 on the row
        // getView with a null convertView builds a fresh row bound to position 0, so the adapter's
        // click listener runs without the list being laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.stores_item_companyname_tv).performClick();
        Intent open = AppDriver.nextStarted();
        assertEquals(NewSellersActivity.class.getName(), open.getComponent().getClassName());
        // The store travels to the next screen as a StoreParcelable under the "data" extra, and
        // its name must be the one seeded.
        assertEquals("华强电脑", ((StoreParcelable) open.getParcelableExtra("data")).name);
    }

    @Test
    public void addStoreWithBrandTypeAndCertificate() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        // The category cache must be filled before the add screen opens, because group 1 and its
        // item grid are read from it below.
        assertTrue(ApiCaller.refreshAllCategories()); // SplashActivity's category cache
        MyStoresActivity stores = openMyStores();
        stores.findViewById(R.id.btn_add_store).performClick();
        // The add screen is started for a result so the list can reload when it is handed back at
        // the end of the test.
        ShadowActivity.IntentForResult started = shadowOf(stores).getNextStartedActivityForResult();
        assertTrue("Android hands a result back only for a request code >= 0", started.requestCode >= 0);
        Intent addIntent = started.intent;
        AddStoreActivity2 add = (AddStoreActivity2) AppDriver.follow(addIntent);
        // Lets the add screen finish loading its category list before the groups are read.
        AppDriver.idle();
        // product: group 手机数码, item 手机
        ExpandableListView groups = (ExpandableListView) add.findViewById(R.id.el);
        // Opens the second group; the group view for index 1 must then show its marker view as
        // marked.
        groups.expandGroup(1);
        assertTrue(AppDriver.marked(groups.getExpandableListAdapter().getGroupView(1, true, null, groups).findViewById(R.id.iv_left_dv)));
        // Builds the first child of group 1, which holds a grid of items; item 0 is clicked with
        // position 0 and id 0.
        View child = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
        AdapterView<?> grid = (AdapterView<?>) child.findViewById(R.id.gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Merchants.pickBrand(add, 1); // 小米
        Merchants.pickSellerType(add, 3); // 零售
        // two certificates from the album; the add button shows again after the first is looked at
        ViewGroup pictures = (ViewGroup) add.findViewById(R.id.add_store_author_ll);
        pickCertificate(add, "cert.png");
        // Tapping the first picture opens the image browser for a result; its back-key result must
        // be accepted for the add tile to be visible again when the second certificate is picked.
        pictures.getChildAt(0).performClick();
        Intent browse = shadowOf(add).getNextStartedActivityForResult().intent;
        ImageBrowserActivity browser = (ImageBrowserActivity) AppDriver.follow(browse);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The browser's own result code and intent are replayed, exactly as it set them on back.
        shadowOf(add).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        pickCertificate(add, "cert2.png");

        // Commit sends the form and pictures; the screen finishing marks the end of the upload.
        add.findViewById(R.id.btn_add_store_commit).performClick();
        AppDriver.waitUntil(add::isFinishing);
        // One row existed before, so two rows means exactly one store was added, and index 1 is
        // it.
        assertEquals(2, server.rows("stores").size());
        String store = server.rows("stores").get(1);
        // These ids come from the brand pick, the seller-type pick and the product item picked
        // above.
        assertTrue(store, store.contains("\"sub_catids\":\"20002\""));
        assertTrue(store, store.contains("\"c_type\":\"5855\""));
        assertTrue(store, store.contains("\"catid\":\"222\""));
        // Both certificates arrive as one two-element JSON array under c_pic2.
        assertEquals(2, new JSONObject(store).getJSONArray("c_pic2").length());
        // back on my stores, the new store is listed
        shadowOf(stores).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        final ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(AppDriver.texts(stores).contains("审核中"));
    }

    /** The add tile's album choice, answered with a picture. */
    private static void pickCertificate(AddStoreActivity2 add, String name) throws Exception {
        ViewGroup pictures = (ViewGroup) add.findViewById(R.id.add_store_author_ll);
        // The add tile is always the last child of the strip.
        View addTile = pictures.getChildAt(pictures.getChildCount() - 1);
        // Fails here if the tile is hidden, rather than clicking a tile that does nothing.
        assertEquals(View.VISIBLE, addTile.getVisibility());
        addTile.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // person_head_choice is the album choice; person_head_camera, used elsewhere, is the
        // camera one.
        picker.getWindow().findViewById(R.id.person_head_choice).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        // Answers as a gallery would: RESULT_OK with the picked file's Uri as the data.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Merchants.photo(name))));
    }

    @Test
    public void brandAndTypeAreRequired() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        // Launched directly with the category extras, so the product is already set and only brand
        // and type remain to check.
        Intent start = new Intent(app, AddStoreActivity2.class).putExtra("categoryId", "222").putExtra("categoryName", "手机");
        AddStoreActivity2 add = AppDriver.launch(AddStoreActivity2.class, start);
        add.findViewById(R.id.btn_add_store_commit).performClick();
        // With nothing picked, the first check to fail is the brand one.
        assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
        Merchants.pickBrand(add, 0);
        // The brand pick is followed by another activity started for a result; cancelling it
        // leaves the seller type unset.
        Intent typeIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(typeIntent, Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.btn_add_store_commit).performClick();
        assertEquals("请选择经营类型", ShadowToast.getTextOfLatestToast());
        // Neither refused commit reached the server: only the pre-existing row is there.
        assertEquals(1, server.rows("stores").size());
    }

    @Test
    public void legacyAddStoreSendsFormLicenceAndTellsAdmin() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        assertTrue(ApiCaller.refreshAllCategories());
        // Launched with no extras, so every field starts empty.
        AddStoreActivity add = AppDriver.launch(AddStoreActivity.class); // as StoreListsActivity opens it
        type(add, R.id.et_add_store_companyName, "华强二店");
        type(add, R.id.et_add_store_address, "天河路2号");
        type(add, R.id.et_add_store_charger, "李四");
        type(add, R.id.et_add_store_mobile, "13800004444");
        // The city row opens the province picker for a result.
        add.findViewById(R.id.layout_add_store_city).performClick();
        Intent cityIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        final ProvinceChoiceActivity city = (ProvinceChoiceActivity) AppDriver.follow(cityIntent);
        // The district wheel gets children only once the region data has loaded, so OK is pressed
        // only after that.
        AppDriver.waitUntil(() -> ((WheelView) city.findViewById(R.id.province_choice_district_wv)).getChildCount() > 0);
        city.findViewById(R.id.province_choice_ok_btn).performClick();
        // The result is replayed with null data, so the chosen city cannot reach the form through
        // the result intent.
        shadowOf(add).receiveResult(cityIntent, shadowOf(city).getResultCode(), null);
        add.findViewById(R.id.layout_add_store_product).performClick();
        // The product row shows the same expandable category list; idle lets it load before group
        // 1, child 0, item 0 is picked.
        AppDriver.idle();
        ExpandableListView groups = (ExpandableListView) add.findViewById(R.id.el);
        View child = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
        AdapterView<?> grid = (AdapterView<?>) child.findViewById(R.id.gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        add.findViewById(R.id.layout_add_store_brand).performClick();
        Merchants.pickBrand(add, 0);
        add.findViewById(R.id.layout_add_store_type).performClick();
        Merchants.pickSellerType(add, 0);
        // licence from the camera
        assertEquals("[]", AppDriver.blankControls(add.findViewById(R.id.homearea_upload_iv)).toString());
        add.findViewById(R.id.layout_add_store_upload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_camera).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes the picture
        // there itself and answers RESULT_OK with no data, since a camera returns the photo only
        // through that file.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Merchants.photo("shot.png").toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // then another licence from the album: it replaces the shot
        add.findViewById(R.id.layout_add_store_upload).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_choice).performClick();
        Intent album = shadowOf(add).getNextStartedActivityForResult().intent;
        // This album picture replaces the camera shot: the server later gets one c_pic1 entry,
        // whose file ends in licence.png.
        shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Merchants.photo("licence.png"))));
        // Tapping the preview opens the image browser, so the preview now holds a picture.
        add.findViewById(R.id.homearea_upload_iv).performClick();
        assertEquals(ImageBrowserActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        add.findViewById(R.id.btn_add_store_commit).performClick();
        // The success dialog comes only after the upload answers, so the test waits on its
        // message.
        AppDriver.waitUntil(() -> "资料提交成功,请等待审核!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Its positive button is what closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(add.isFinishing());
        // the sent form's draft is cleared, not written back as the screen closes
        assertEquals("", add.getSharedPreferences("store_pref", 0).getString("company_name", ""));
        String store = server.rows("stores").get(1);
        // The aid comes from the city wheel's default selection and sub_catids from brand index 0.
        assertTrue(store, store.contains("华强二店") && store.contains("\"aid\":\"3001\"") && store.contains("\"sub_catids\":\"20001\""));
        // the licence is the store's picture; its number (shown by MyStoreDetailActivity) stays unset
        assertTrue(store, store.contains("upload") && !store.contains("\"c_license\":\"http"));
        JSONArray licence = new JSONObject(store).getJSONArray("c_pic1");
        assertEquals(1, licence.length());
        // The stored path is fetched back from the server, and its name shows which of the two
        // pictures was kept.
        assertTrue(ItinfoTest.fetch(licence.getJSONObject(0).getString("path")).endsWith("licence.png"));
        List<EMMessage> sent = EMChatManager.getInstance().getConversation("1").getAllMessages();
        // The last message in conversation "1" must be the text telling the admin the form was
        // sent.
        assertEquals("亲，我已提交店铺资料，快点帮我审核哦", ((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage());
    }

    @Test
    public void uploadAnsweredWithAnErrorPageIsStillReportedDone() throws Exception {
        // A plain Activity hosts the upload, so only the broadcast it sends is observed.
        Activity screen = AppDriver.launch(Activity.class);
        // The address points at a page the stub server does not have, so the upload is answered
        // with an error page.
        new HttpMultipartPost(screen, Arrays.asList("c_pic1"), Arrays.asList(Merchants.photo("cert.png")),
                "http://www.store-portal.example/missing.php").execute();
        // Runs the background upload and its callbacks to the end.
        AppDriver.settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(HttpMultipartPost.DONE, sent.get(sent.size() - 1).getAction());
        // The last broadcast still carries the DONE action, but with no "picture" list extra.
        assertEquals(null, sent.get(sent.size() - 1).getStringArrayListExtra("picture"));
    }

    /** The legacy form's upload answered with an error page is told as failed, not as a sent form. */
    @Test
    public void legacyAddStoreUploadAnsweredWithAnErrorPageIsReportedFailed() throws Exception {
        AddStoreActivity add = AppDriver.launch(AddStoreActivity.class);
        // The same failing upload, hosted by the legacy form, must produce the failure toast and
        // no success dialog.
        new HttpMultipartPost(add, Arrays.asList("c_pic1"), Arrays.asList(Merchants.photo("cert.png")),
                "http://www.store-portal.example/missing.php").execute();
        AppDriver.settle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertNotEquals("资料提交成功,请等待审核!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void legacyFormChecksNameThenCity() {
        Merchants.merchant(server, "13800003333", "华强电脑");
        AddStoreActivity add = AppDriver.launch(AddStoreActivity.class);
        // On an empty form the company name is checked first; once it is typed, the city is
        // checked next.
        add.findViewById(R.id.btn_add_store_commit).performClick();
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_add_store_companyName, "华强二店");
        add.findViewById(R.id.btn_add_store_commit).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
    }

    /** Taps a button of a store row, then the confirm button of the dialog it opens. */
    private static void confirmRowAction(MyStoresActivity stores, int button) {
        ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        // The row is built fresh for position 0, and the given button on it opens a confirm
        // dialog.
        list.getAdapter().getView(0, null, list).findViewById(button).performClick();
        // dialog_exit_btn is the confirming button of that dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_exit_btn).performClick();
    }

    @Test
    public void editStoreBrandTypeCityAndPhotos() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        MyStoresActivity stores = openMyStores();
        // Editing goes through the confirm dialog before ModifyStoreActivity is started for a
        // result.
        confirmRowAction(stores, R.id.stores_item_edit_btn);
        Intent editIntent = shadowOf(stores).getNextStartedActivityForResult().intent;
        ModifyStoreActivity edit = (ModifyStoreActivity) AppDriver.follow(editIntent);
        // The screen shows the seeded brand's name; the trailing space is part of the expected
        // text.
        assertTrue(AppDriver.texts(edit).contains("华为 "));

        edit.findViewById(R.id.rl_modifyStore_brand).performClick();
        Merchants.pickBrand(edit, 2); // 苹果
        edit.findViewById(R.id.rl_modifyStore_type).performClick();
        Merchants.pickSellerType(edit, 1); // 总代
        edit.findViewById(R.id.rl_modifyStore_city).performClick();
        Intent cityIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        final ProvinceChoiceActivity city = (ProvinceChoiceActivity) AppDriver.follow(cityIntent);
        // Waits until region data has loaded, then moves the city wheel to item 1 before OK; the
        // server row later carries that city's aid.
        AppDriver.waitUntil(() -> ((WheelView) city.findViewById(R.id.province_choice_district_wv)).getChildCount() > 0);
        ((WheelView) city.findViewById(R.id.province_choice_city_wv)).setCurrentItem(1); // 深圳
        city.findViewById(R.id.province_choice_ok_btn).performClick();
        shadowOf(edit).receiveResult(cityIntent, shadowOf(city).getResultCode(), null);
        // a second certificate from the album, in the empty tile after the first one
        ViewGroup tiles = (ViewGroup) edit.findViewById(R.id.layout_auth_pic);
        // the tile is dark enough for its white plus to show
        assertTrue(Color.luminance(((ColorDrawable) tiles.getChildAt(1).getBackground()).getColor()) < 0.5f);
        // Child 1 is the empty tile after the seeded certificate.
        tiles.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_choice).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Merchants.photo("cert2.png"))));

        edit.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitUntil(() -> "资料修改成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The positive button closes the screen with RESULT_OK, which the next assertion reads.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String store = server.rows("stores").get(1);
        // All three picks must reach the server: new brand, new seller type and the second city.
        assertTrue(store, store.contains("\"sub_catids\":\"20003\"") && store.contains("\"c_type\":\"5852\"")
                && store.contains("\"aid\":\"3011\""));
        // The seeded certificate plus the new one gives 2 entries in c_pic2.
        assertEquals(2, new JSONObject(store).getJSONArray("c_pic2").length());
    }

    @Test
    public void editStoreNameAddressAndContacts() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        MyStoresActivity stores = openMyStores();
        confirmRowAction(stores, R.id.stores_item_edit_btn);
        Intent editIntent = shadowOf(stores).getNextStartedActivityForResult().intent;
        ModifyStoreActivity edit = (ModifyStoreActivity) AppDriver.follow(editIntent);
        type(edit, R.id.et_modifyStore_storeName, "华强三店");
        type(edit, R.id.et_modifyStore_address, "深南路8号");
        type(edit, R.id.et_modifyStore_charger, "王五");
        type(edit, R.id.et_modifyStore_mobile, "13800005555");
        type(edit, R.id.et_modifyStore_telephone, "0755-1234567");
        edit.findViewById(R.id.btn_commit).performClick();
        // Waits for the screen to finish, which here marks the end of the save.
        AppDriver.waitUntil(edit::isFinishing);
        // Each typed field maps to its own server key: name, c_address, c_lianxiren, c_mobile and
        // c_telephone.
        JSONObject store = new JSONObject(server.rows("stores").get(1));
        assertEquals("华强三店", store.getString("name"));
        assertEquals("深南路8号", store.getString("c_address"));
        assertEquals("王五", store.getString("c_lianxiren"));
        assertEquals("13800005555", store.getString("c_mobile"));
        assertEquals("0755-1234567", store.getString("c_telephone"));
        // back on my stores, the list shows the new name
        shadowOf(stores).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        AppDriver.waitUntil(() -> AppDriver.texts(stores).contains("华强三店"));
    }

    @Test
    public void certificateIsDeletedByLongPress() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        MyStoresActivity stores = openMyStores();
        confirmRowAction(stores, R.id.stores_item_edit_btn);
        ModifyStoreActivity edit = (ModifyStoreActivity) AppDriver.follow(shadowOf(stores).getNextStartedActivityForResult().intent);
        ((ViewGroup) edit.findViewById(R.id.layout_auth_pic)).getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_modify_store_delete_pic).performClick();
        AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The seeded certificate was the only one, so c_pic2 becomes an empty array.
        assertEquals(0, new JSONObject(server.rows("stores").get(1)).getJSONArray("c_pic2").length());
    }

    @Test
    public void deleteStoreFromList() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        MyStoresActivity stores = openMyStores();
        // The row's delete icon, then the confirm button.
        confirmRowAction(stores, R.id.stores_item_delete_iv);
        AppDriver.waitUntil(() -> "店铺已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) stores.findViewById(R.id.stores_content_lv)).getAdapter().getCount());
        // The list is empty and the server is back to its single pre-existing row.
        assertEquals(1, server.rows("stores").size());
    }

    @Test
    public void refreshAfterStoreGoneEmptiesList() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        final MyStoresActivity stores = openMyStores();
        // the store is deleted elsewhere (another phone), then the list is pulled to refresh
        assertTrue(ApiCaller.deleteStore(new JSONObject(server.rows("stores").get(1)).getString("sid")).startsWith("true"));
        // Called directly, as a pull gesture would, to reload the list.
        stores.onRefresh();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) stores.findViewById(R.id.srf_refresh);
        // The list is read only after the refresh indicator stops, so the reload has finished.
        AppDriver.waitUntil(() -> !refresh.isRefreshing());
        assertEquals(0, ((ListView) stores.findViewById(R.id.stores_content_lv)).getCount());
    }

    @Test
    public void authorisedStoreAlbumTakesCameraPhoto() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        // Reviewing the store this way authorises it, which opens the album to uploads.
        Merchants.review(new JSONObject(server.rows("stores").get(1)).getString("sid"), "YA", "13800003333");
        MyStoresActivity stores = openMyStores();
        ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.stores_item_img_btn).performClick();
        StoreImgActivity album = (StoreImgActivity) AppDriver.follow(AppDriver.nextStarted());
        // The PullToRefreshGridView is the first child of the layout; getRefreshableView returns
        // the GridView inside it.
        final GridView grid = ((PullToRefreshGridView) ((ViewGroup) album.findViewById(R.id.layout_gv_store_img)).getChildAt(0)).getRefreshableView();
        // An empty album shows only the add tile.
        AppDriver.waitUntil(() -> grid.getAdapter().getCount() == 1); // the add tile
        for (int photos = 1; photos <= 2; photos++) { // the second photo is sent alone
            // Clearing toasts makes the wait below see this round's success toast, not the one
            // left from the previous round.
            ShadowToast.reset();
            // The add tile is always the last item, so its index moves as photos are added.
            int addTile = grid.getAdapter().getCount() - 1;
            grid.performItemClick(grid.getAdapter().getView(addTile, null, grid), addTile, addTile);
            ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_camera).performClick();
            Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(Merchants.photo("shot.png").toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
            AppDriver.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
            // Each upload adds one tile and one album row: after round 1 the grid has 2 items and
            // the server 1 row, after round 2 it has 3 and 2.
            assertEquals(photos + 1, grid.getAdapter().getCount());
            assertEquals(photos, server.rows("albums").size());
        }
    }

    @Test
    public void unauthorisedStoreRefusesAlbumPricesAndVisitors() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        MyStoresActivity stores = openMyStores();
        ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        // Each of the three row buttons must refuse with the same toast while the store is
        // unreviewed.
        for (int button : new int[] {R.id.stores_item_img_btn, R.id.stores_item_price_btn, R.id.stores_item_visitor_btn}) {
            // Reset before each click, so every button must raise its own toast.
            ShadowToast.reset();
            list.getAdapter().getView(0, null, list).findViewById(button).performClick();
            assertEquals("未授权不能进行此操作", ShadowToast.getTextOfLatestToast());
        }
        // No button may have started any screen.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rejectedStoreRefusesAlbum() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        Merchants.addStore("20001", "5855");
        // This review rejects the store; its row then shows the rejected label, and the album is
        // refused just as for an unreviewed store.
        Merchants.review(new JSONObject(server.rows("stores").get(1)).getString("sid"), "N", "13800003333");
        MyStoresActivity stores = openMyStores();
        assertTrue(AppDriver.texts(stores).contains("未通过"));
        ListView list = (ListView) stores.findViewById(R.id.stores_content_lv);
        list.getAdapter().getView(0, null, list).findViewById(R.id.stores_item_img_btn).performClick();
        assertEquals("未授权不能进行此操作", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sets the text directly, with no key events, which is all the form reads on commit.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
