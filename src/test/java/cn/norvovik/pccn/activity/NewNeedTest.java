/*
 * Drives the need-posting screens through Robolectric against a stub server and checks what
 * reaches it. Before each test the admin signs in and the category refresh must succeed. Each test
 * then opens screens through AppDriver, clicks views, and hands activity results back by hand
 * where a real picker or cropper would have run. It checks either the stored "demands" rows or the
 * extras passed from screen to screen. clickText and tapItem trigger views, and png and writePng
 * produce real image files for the photo flows.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.activity.ItArchivesActivity;
import cn.norvovik.pccn.person.modle.ItArchives;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Post a need. */
@RunWith(PccnTestRunner.class)
public class NewNeedTest {

    /**
     * Replaced in every setUp, so rows read from it belong only to the current test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Every test runs signed in as the admin, so sent needs are stored under that account.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        // Category data must load without failure before any screen that lists categories or
        // brands is opened.
        assertTrue(ApiCaller.refreshAllCategories());
    }

    /**
     * Depth-first walk over the view tree that clicks every TextView whose text matches exactly,
     * not just the first one. Views that are neither a TextView nor a ViewGroup are ignored.
     */
    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Builds the row view with no recycled view and passes the position as the item id too,
     * matching what the listener would get from a real tap on that row.
     */
    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void postNeedWithKindCategoryBrandPhotoAndLocation() throws Exception {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        // The post button is found by its label, since no id is used here.
        clickText(feed.getWindow().getDecorView(), "发布");
        final NewNeedActivity need = (NewNeedActivity) AppDriver.follow(AppDriver.nextStarted());
        final TextView location = (TextView) need.findViewById(R.id.tv_location_info);
        // The location is filled in some time after launch, so the test waits for the exact text
        // before checking anything else.
        AppDriver.waitUntil(() -> "广州天河区".equals(location.getText().toString()));
        assertEquals("[]", AppDriver.blankControls(need).toString()); // 拍照, 不推送给商家

        need.findViewById(R.id.rl_type).performClick();
        // The type menu opens as a popup window, so it is read from the application shadow rather
        // than from the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tuiguang).performClick();
        assertEquals("促销推广", ((TextView) need.findViewById(R.id.tv_need_type)).getText().toString());

        need.findViewById(R.id.product_type).performClick();
        // Lets pending work run so the category panel is filled before its rows are tapped.
        AppDriver.idle();
        tapItem((ListView) need.findViewById(R.id.lv_category_first), 1); // 手机数码
        tapItem((GridView) need.findViewById(R.id.lv_category_second), 0); // 手机
        AppDriver.idle();
        assertEquals("手机", ((TextView) need.findViewById(R.id.tv_product_type)).getText().toString());
        need.findViewById(R.id.brand_type).performClick();
        AppDriver.idle();
        final GridView brands = (GridView) need.findViewById(R.id.lv_category_first);
        // Brand rows may still be missing right after the click, so the test waits until at least
        // one exists.
        AppDriver.waitUntil(() -> brands.getAdapter().getCount() > 0);
        tapItem(brands, 0);
        AppDriver.idle();
        assertEquals("华为", ((TextView) need.findViewById(R.id.tv_brand_type)).getText().toString());

        // a photo from the album, cropped
        need.findViewById(R.id.iv_camera).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the dialog list is chosen without a row view, which the dialog's click
        // handling accepts here.
        menu.performItemClick(null, 0, 0); // 上传图片
        Intent pick = shadowOf(need).getNextStartedActivityForResult().intent;
        // Answers the album pick with a real PNG file, which the screen then passes on to a crop
        // request.
        shadowOf(need).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("album.png"))));
        Intent crop = shadowOf(need).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs, so the test writes a PNG at the output path the crop intent asked for
        // before reporting success with no data.
        writePng(new File(cropped.getPath()));
        shadowOf(need).receiveResult(crop, Activity.RESULT_OK, null);
        // After one cropped photo the image strip holds two children.
        assertEquals(2, ((ViewGroup) need.findViewById(R.id.edit_storecomment_img_ll)).getChildCount());

        ((EditText) need.findViewById(R.id.et_need)).setText("求购华为手机");
        need.findViewById(R.id.tv_send).performClick();
        // Sending finishes the activity, so finishing marks the moment the demand has been stored.
        AppDriver.waitUntil(need::isFinishing);
        String row = server.rows("demands").get(0);
        // The stored row is JSON text. The "促销推广" kind is sent as d_type 5852, and the chosen
        // phone category and brand are sent as 222 and 20001.
        assertTrue(row, row.contains("\"catid\":\"222\"") && row.contains("\"brand_id\":\"20001\"") && row.contains("\"d_type\":\"5852\""));
        assertTrue(row, row.contains("求购华为手机") && row.contains("广州天河区") && row.contains("upload"));
        // the feed hears of the new need and shows it
        final ListView list = RequirementTest.feedList(feed);
        // The feed refreshes on its own after the post, and exactly one row is expected there.
        AppDriver.waitUntil(() -> RequirementTest.rows(list).getCount() == 1);
        assertEquals("求购华为手机", RequirementTest.text(list, 0, R.id.tv_requirement_content));
    }

    @Test
    public void quickPathCarriesKindCategoryAndBrand() {
        // as HistoryNeedActivity.new_requirement starts it for a consumer
        RequirementChoiceActivity choice = AppDriver.launch(RequirementChoiceActivity.class);
        choice.findViewById(R.id.need_type_secondlay).performClick();
        choice.findViewById(R.id.ll_need_more).performClick();
        NeedProductItemActivity products = (NeedProductItemActivity) AppDriver.follow(AppDriver.nextStarted());
        products.findViewById(R.id.category_computer_1).performClick(); // 笔记本
        Intent brandsIntent = AppDriver.nextStarted();
        // The laptop tile starts the brand screen with catid 4792.
        assertEquals("4792", brandsIntent.getStringExtra("catid"));
        NeedBrandItemActivity brands = (NeedBrandItemActivity) AppDriver.follow(brandsIntent);
        tapItem((GridView) brands.findViewById(R.id.gv_brand_all), 0);
        Intent needIntent = AppDriver.nextStarted();
        // Picking the first brand starts the need screen with the kind code 10276 and catid 20011,
        // and the need text is prefilled from them.
        assertEquals("10276", needIntent.getStringExtra("d_type_code"));
        assertEquals("20011", needIntent.getStringExtra("catid"));
        NewNeedActivity need = (NewNeedActivity) AppDriver.follow(needIntent);
        assertEquals("联想笔记本二手", ((TextView) need.findViewById(R.id.tv_need)).getText().toString());
    }

    @Test
    public void secondHandNeedTakesAnItemOfMyArchive() {
        ItArchives phone = new ItArchives();
        phone.id = "-1";
        phone.categoryId = "222";
        phone.brandId = "20001";
        phone.model = "Mate 60";
        // The archive item is stored through the API first, so the picker opened later lists
        // exactly one row.
        ApiCaller.editItArchives(phone, new ArrayList<File>());
        NewNeedActivity need = AppDriver.launch(NewNeedActivity.class);
        need.findViewById(R.id.rl_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_second).performClick();
        assertEquals(View.VISIBLE, need.findViewById(R.id.need_select_myitproduct_ll).getVisibility());
        need.findViewById(R.id.need_select_myitproduct_tv).performClick();
        Intent pick = shadowOf(need).getNextStartedActivityForResult().intent;
        final ItArchivesActivity archives = (ItArchivesActivity) AppDriver.follow(pick);
        final ListView rows = (ListView) archives.findViewById(R.id.itarchives_content_lv);
        AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.itarchives_item_select_iv).performClick();
        // Returns the archive screen's own result code and intent to the need screen, just as the
        // system would on its return.
        shadowOf(need).receiveResult(pick, shadowOf(archives).getResultCode(), shadowOf(archives).getResultIntent());
        assertEquals("华为 Mate 60", ((TextView) need.findViewById(R.id.need_select_myitproduct_tv)).getText().toString());
        ((EditText) need.findViewById(R.id.et_need)).setText("出一台华为手机");
        need.findViewById(R.id.tv_send).performClick();
        AppDriver.waitUntil(need::isFinishing);
        String row = server.rows("demands").get(0);
        // Choosing the second-hand kind sends d_type 5856, along with the category and brand taken
        // from the archive item.
        assertTrue(row, row.contains("\"d_type\":\"5856\"") && row.contains("\"catid\":\"222\"") && row.contains("\"brand_id\":\"20001\""));
    }

    @Test
    public void emptyNeedIsRefusedAndDraftIsKept() {
        // Built directly rather than through AppDriver so the test can take it through pause, stop
        // and destroy itself.
        ActivityController<NewNeedActivity> first = Robolectric.buildActivity(NewNeedActivity.class).setup();
        first.get().findViewById(R.id.tv_send).performClick();
        assertEquals("需求内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) first.get().findViewById(R.id.et_need)).setText("想换一台笔记本");
        // Destroying the first instance must keep the draft, which the next instance then reads
        // back.
        first.pause().stop().destroy();
        NewNeedActivity again = AppDriver.launch(NewNeedActivity.class);
        assertEquals("想换一台笔记本", ((EditText) again.findViewById(R.id.et_need)).getText().toString());
        // The empty send was refused and the draft was never sent, so no demand row exists.
        assertTrue(server.rows("demands").isEmpty());
    }

    /**
     * Creates the file in the app's cache directory, overwriting any earlier file of the same
     * name.
     */
    static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writePng(f);
        return f;
    }

    static void writePng(File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        // An 8 by 8 bitmap compressed as PNG gives a real, decodable image, so the screen's
        // picture handling gets valid data.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
