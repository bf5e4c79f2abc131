/*
 * Robolectric tests of the IT product archive screens: the list, the editor it starts for a
 * result, and the brand and need screens reached from them. Each test logs in and fills the
 * category cache in setUp. It then seeds records through ApiCaller or drives the UI by clicks, and
 * checks both the list adapter and the rows the stub server stored. Results between activities are
 * routed by hand, because Robolectric does not pass them on. The test takes the started intent
 * from the shadow, follows it, and feeds the child's result code and intent back with
 * receiveResult using that same intent.
 */
package cn.norvovik.pccn.person.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.BrandChoiceActivity1;
import cn.norvovik.pccn.activity.NewNeedActivity;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.network.ApiCaller;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My IT product archive. */
@RunWith(PccnTestRunner.class)
public class ItArchivesTest {

    /**
     * Shared stub backend; tests read the rows it stored for a table name to see exactly what the
     * app sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Every test needs a logged-in user, so a failed login stops the test here rather than
        // later in a confusing UI assertion.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        // what SplashActivity caches at start: the category tree
        assertTrue(ApiCaller.refreshAllCategories());
    }

    @Test
    public void addItemWithCategoryBrandAndPhoto() throws Exception {
        final ItArchivesActivity list = AppDriver.launch(ItArchivesActivity.class);
        list.findViewById(R.id.itarchives_add_ll).performClick();
        // The add button starts the editor for a result; the intent is kept so the editor's result
        // can later be delivered back to the list under the same request.
        Intent addIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        EditItarchivesActivity edit = (EditItarchivesActivity) AppDriver.follow(addIntent);

        pickCategory(edit, 1, 0); // 手机数码 > 手机
        // The brand is chosen after the category because the editor refuses to open the brand
        // screen without one, as editorAsksForCategoryBrandAndModel checks.
        edit.findViewById(R.id.edit_itarchives_brand_tv).performClick();
        Intent brandIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        BrandChoiceActivity1 brands = (BrandChoiceActivity1) AppDriver.follow(brandIntent);
        final ListView brandList = (ListView) brands.findViewById(R.id.homeproduct_choice_lv);
        // The brand list fills asynchronously, so clicking before it has rows would hit an empty
        // adapter.
        AppDriver.waitUntil(() -> brandList.getAdapter().getCount() > 0);
        // The first brand is picked by rendering row 0 afresh and clicking its inner layout.
        brandList.getAdapter().getView(0, null, brandList).findViewById(R.id.layout_item_main).performClick();
        brands.findViewById(R.id.brand_choice_new_next_btn).performClick();
        // The brand result comes back with no data intent, yet the stored row still carries
        // brand_id 20001, so the pick reaches the editor without this intent.
        shadowOf(edit).receiveResult(brandIntent, Activity.RESULT_OK, null);

        LinearLayout images = (LinearLayout) edit.findViewById(R.id.edit_itarchives_img_container_ll);
        // The first child of the image container opens a dialog; its head-choice button leads to
        // the picker started next.
        images.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_choice).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picker answers with a file URI for the small file photo() writes.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        ((EditText) edit.findViewById(R.id.edit_itarchives_type_et)).setText("Mate 60");
        edit.findViewById(R.id.edit_itarchives_ok_btn).performClick();
        // Saving is asynchronous; the editor finishing is the sign that the request completed.
        AppDriver.waitUntil(edit::isFinishing);
        // Hand the editor's result back to the list so it adds the new row.
        shadowOf(list).receiveResult(addIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        final ListView rows = (ListView) list.findViewById(R.id.itarchives_content_lv);
        assertEquals(1, rows.getAdapter().getCount());
        String row = server.rows("archives").get(0);
        // catid 222 comes from pickCategory(edit, 1, 0) and brand_id 20001 from the first brand
        // row; the model text confirms the typed value was sent.
        assertTrue(row, row.contains("\"catid\":\"222\"") && row.contains("\"brand_id\":\"20001\"") && row.contains("Mate 60"));
        // The row mentioning an upload shows the picked photo was sent along with the record.
        assertTrue(row, row.contains("upload"));

        // the new item, edited at once, is the same server record
        row(rows, 0).findViewById(R.id.itarchives_item_detail_rl).performClick();
        // Opening the row just added must edit the server record it created, not insert a second
        // one; the row count of 1 below proves it.
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        EditItarchivesActivity again = (EditItarchivesActivity) AppDriver.follow(editIntent);
        ((EditText) again.findViewById(R.id.edit_itarchives_type_et)).setText("Mate 70");
        again.findViewById(R.id.edit_itarchives_ok_btn).performClick();
        AppDriver.waitUntil(again::isFinishing);
        shadowOf(list).receiveResult(editIntent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(1, server.rows("archives").size());
        assertTrue(server.rows("archives").get(0).contains("Mate 70"));

        // a need about the item: second-hand sale
        row(rows, 0).findViewById(R.id.itarchives_item_sale_rl).performClick();
        // The sale button uses a plain startActivity rather than one for a result, so the intent
        // is read with getNextStartedActivity.
        Intent sale = shadowOf(list).getNextStartedActivity();
        assertEquals("sale", sale.getStringExtra("type"));
        NewNeedActivity need = (NewNeedActivity) AppDriver.follow(sale);
        assertEquals("二手市场", ((TextView) need.findViewById(R.id.tv_need_type)).getText().toString());
        // The need screen shows brand name plus the edited model, so it is fed from the updated
        // record, not the first save.
        assertEquals("华为 Mate 70", ((TextView) need.findViewById(R.id.need_select_myitproduct_tv)).getText().toString());
    }

    @Test
    public void setDefaultEditAndDelete() {
        // archive() gives each item the id -1, and both calls store new records, so the list finds
        // two items on launch.
        ApiCaller.editItArchives(archive("222", "20001", "Mate 60"), new ArrayList<File>());
        ApiCaller.editItArchives(archive("4792", "20011", "ThinkPad"), new ArrayList<File>());
        ItArchivesActivity list = AppDriver.launch(ItArchivesActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.itarchives_content_lv);
        // The list loads asynchronously; assertions on rows before both arrive would see an empty
        // adapter.
        AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 2);

        // the second item becomes the default one and is handed back to the caller
        row(rows, 1).findViewById(R.id.itarchives_item_select_iv).performClick();
        AppDriver.waitUntil(() -> "联想笔记本已设为默认IT产品".equals(ShadowToast.getTextOfLatestToast()));
        // The activity finishes a short time after the toast, so the main looper clock is advanced
        // a second before checking isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.isFinishing());
        // The chosen record is returned to the caller as a parcelable under "selectItArchives".
        ItArchives chosen = shadowOf(list).getResultIntent().getParcelableExtra("selectItArchives");
        assertEquals("ThinkPad", chosen.model);
        // The server keeps only one default: the second record gains is_default 1 and the first
        // drops to 0.
        assertTrue(server.rows("archives").get(1).contains("\"is_default\":1"));
        assertTrue(server.rows("archives").get(0).contains("\"is_default\":0"));

        // edit the first item's model
        list = AppDriver.launch(ItArchivesActivity.class);
        final ListView rows2 = (ListView) list.findViewById(R.id.itarchives_content_lv);
        AppDriver.waitUntil(() -> rows2.getAdapter().getCount() == 2);
        row(rows2, 0).findViewById(R.id.itarchives_item_detail_rl).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        EditItarchivesActivity edit = (EditItarchivesActivity) AppDriver.follow(editIntent);
        // The editor shows the brand name for brand id 20001 even though the seeded record carries
        // only the id.
        assertEquals("华为", ((TextView) edit.findViewById(R.id.edit_itarchives_brand_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_itarchives_type_et)).setText("Mate 70");
        edit.findViewById(R.id.edit_itarchives_ok_btn).performClick();
        AppDriver.waitUntil(edit::isFinishing);
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Still two rows: the edit updated the first record in place.
        assertEquals(2, server.rows("archives").size());
        assertTrue(server.rows("archives").get(0).contains("Mate 70"));

        // delete it
        row(rows2, 0).findViewById(R.id.itarchives_item_detail_rl).performClick();
        editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        edit = (EditItarchivesActivity) AppDriver.follow(editIntent);
        // The toolbar button in the editor deletes the record it was opened for.
        edit.findViewById(R.id.toolbar_other_btn).performClick();
        AppDriver.waitUntil(edit::isFinishing);
        // The delete result carries no data intent; the list must still drop the row.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertEquals(1, rows2.getAdapter().getCount());
        assertEquals(1, server.rows("archives").size());
        assertTrue(server.rows("archives").get(0).contains("ThinkPad"));
    }

    @Test
    public void failedSetDefaultKeepsTheOldDefault() {
        ApiCaller.editItArchives(archive("222", "20001", "Mate 60"), new ArrayList<File>());
        ApiCaller.editItArchives(archive("4792", "20011", "ThinkPad"), new ArrayList<File>());
        ItArchivesActivity list = AppDriver.launch(ItArchivesActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.itarchives_content_lv);
        AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 2);
        // These are the very objects the adapter holds, so their flags show what the list believes
        // after the failed call.
        ItArchives first = (ItArchives) rows.getAdapter().getItem(0);
        ItArchives second = (ItArchives) rows.getAdapter().getItem(1);
        // the second item is gone from the server, so making it the default fails
        ApiCaller.deleteItArchives(second.id);
        row(rows, 1).findViewById(R.id.itarchives_item_select_iv).performClick();
        AppDriver.settle();
        // On failure the list neither finishes nor changes flags: the first item stays default and
        // the second does not become one.
        assertFalse(list.isFinishing());
        assertTrue(first.isDefault);
        assertFalse(second.isDefault);
    }

    @Test
    public void editorAsksForCategoryBrandAndModel() {
        // With isAdd and no item, nothing is selected yet, so each validation message can be
        // reached in turn.
        EditItarchivesActivity edit = AppDriver.launch(EditItarchivesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditItarchivesActivity.class).putExtra("isAdd", true));
        edit.findViewById(R.id.edit_itarchives_brand_tv).performClick();
        // The category check comes before the brand screen can open.
        assertEquals("请先选择产品", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.edit_itarchives_ok_btn).performClick();
        assertEquals("请选择产品", ShadowToast.getTextOfLatestToast());
        pickCategory(edit, 1, 0);
        edit.findViewById(R.id.edit_itarchives_ok_btn).performClick();
        // Validation runs in order: category first, then brand.
        assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());

        // a brand belongs to its category: an item moved to another category asks for a brand again
        ItArchives phone = archive("222", "20001", "Mate 60");
        phone.brandName = "华为";
        edit = AppDriver.launch(EditItarchivesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditItarchivesActivity.class).putExtra("selectItem", phone));
        pickCategory(edit, 1, 1); // 手机数码 > 智能手表
        // The earlier part of this test already showed the same brand toast, so toasts are cleared
        // to make sure the check below sees a new one.
        ShadowToast.reset();
        edit.findViewById(R.id.edit_itarchives_ok_btn).performClick();
        assertEquals("请选择品牌", ShadowToast.getTextOfLatestToast());
        // No validation path reached the server: nothing was stored.
        assertTrue(server.rows("archives").isEmpty());
    }

    /** A pull to refresh while page 2 is still loading: the list keeps page 1 first and page 2 once. */
    @Test
    public void refreshWhileThePageAfterLoads() throws Exception {
        // Twelve items make a full page of ten and a second page of two.
        for (int i = 1; i <= 12; i++) {
            ApiCaller.editItArchives(archive("222", "20001", "Mate " + i), new ArrayList<File>());
        }
        ItArchivesActivity list = AppDriver.launch(ItArchivesActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.itarchives_content_lv);
        AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 10);
        // Scrolling to the last row and reporting an idle scroll state by hand is what makes the
        // list request page 2.
        rows.setSelection(9);
        AppDriver.idle();
        list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // page 2 has been fetched but its answer is not yet shown when the user pulls
        FutureTask<Void> fetched = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(fetched);
        fetched.get();
        list.onRefresh(); // under Robolectric the pull's circle never reports
        AppDriver.settle();
        // Twelve rows in order, first to last, prove the refresh did not duplicate page 2 or push
        // page 1 after it.
        assertEquals(12, rows.getAdapter().getCount());
        assertEquals("Mate 1", ((ItArchives) rows.getAdapter().getItem(0)).model);
        assertEquals("Mate 12", ((ItArchives) rows.getAdapter().getItem(11)).model);
    }

    /**
     * Builds an unsaved record with id -1 and no brand name; callers add a brand name when a
     * screen needs one.
     */
    private static ItArchives archive(String catId, String brandId, String model) {
        ItArchives a = new ItArchives();
        a.id = "-1";
        a.categoryId = catId;
        a.brandId = brandId;
        a.model = model;
        return a;
    }

    /**
     * Renders a fresh view for the position instead of using a laid-out child, so clicks run the
     * adapter's listeners even for rows off screen.
     */
    private static View row(ListView rows, int position) {
        return rows.getAdapter().getView(position, null, rows);
    }

    /**
     * group is the group position in the category tree; child is the position in that group's
     * grid. For example, (1, 0) picks category 222 and (1, 1) a different child of the same group.
     */
    private static void pickCategory(EditItarchivesActivity edit, int group, int child) {
        edit.findViewById(R.id.edit_itarchives_category_tv).performClick();
        AppDriver.idle();
        ExpandableListView groups = (ExpandableListView) edit.findViewById(R.id.el);
        // Each group has a single child view holding a grid of all its categories, hence child
        // index 0.
        GridView grid = (GridView) groups.getExpandableListAdapter().getChildView(group, 0, true, null, groups)
                .findViewById(R.id.gv);
        // The grid item click is sent with a null view, so its listener must work from the
        // position alone.
        grid.performItemClick(null, child, child);
        AppDriver.idle();
    }

    private static File photo() throws Exception {
        // The file lives in the app cache and is rewritten on every call, so repeated tests start
        // from the same bytes.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "phone.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
        out.close();
        return photo;
    }
}
