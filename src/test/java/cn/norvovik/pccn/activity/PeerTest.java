/*
 * Covers becoming a partner through the two-step apply form, the admin's review of partner
 * applications, and the admin's audit of added stores. It runs against a stub server whose
 * "peers", "users" and "stores" rows the tests read back as JSON text. Helpers register an
 * applicant through Merchants, send an application with a licence picture, log in as admin and
 * open an admin entry from the me tab. Dialogs and toasts are read through Robolectric shadows.
 * Chat messages are read from EMChatManager conversations keyed by the recipient's uid. Some tests
 * hold background work on a latch to fix the order in which network answers arrive.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.util.HttpUtil;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import kankan.wheel.widget.WheelView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Apply to become a partner, the admin approves applications, the admin audits stores. */
@RunWith(PccnTestRunner.class)
public class PeerTest {

    /**
     * Stub server whose table rows the tests read back as JSON strings.
     */
    private StubServer server;
    /**
     * Shared app instance. Its appPrefs and storeInfo are read and written directly as the
     * screens' shared state.
     */
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The apply form, started as NewSellersActivity's "马上申请" starts it, its tip closed. */
    private ApplyActivity openApply() {
        // The form shows a tip dialog on launch. It is the latest alert dialog and is closed
        // through its own button, found in the dialog's window.
        ApplyActivity apply = AppDriver.launch(ApplyActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_apply_tip_ok).performClick();
        return apply;
    }

    @Test
    public void applyMakesUserAPartner() throws Exception {
        Merchants.register(server, "13800005555");
        // The category lists on the form come from this cache, so it has to be filled, and
        // succeed, before the form opens.
        assertTrue(ApiCaller.refreshAllCategories()); // SplashActivity's category cache
        ApplyActivity apply = openApply();
        type(apply, R.id.et_personName, "王五");
        type(apply, R.id.et_companyName, "华强电脑");
        type(apply, R.id.et_companyAddress, "天河路1号");
        apply.findViewById(R.id.layout_personWork).performClick();
        // The job dialog's window is captured before idling, so later dialogs cannot replace it as
        // the latest one.
        android.view.Window jobs = ShadowAlertDialog.getLatestAlertDialog().getWindow();
        AppDriver.idle();
        assertTrue(AppDriver.shown(jobs.findViewById(R.id.cb_companyCharger)) && AppDriver.shown(jobs.findViewById(R.id.cb_salesManager)) && AppDriver.shown(jobs.findViewById(R.id.cb_saleman)));
        jobs.findViewById(R.id.cb_companyCharger).performClick();
        apply.findViewById(R.id.layout_companyCity).performClick();
        Intent cityIntent = shadowOf(apply).getNextStartedActivityForResult().intent;
        final ProvinceChoiceActivity city = (ProvinceChoiceActivity) AppDriver.follow(cityIntent);
        // OK is tapped only once the district wheel has children, so the picker returns a complete
        // choice. The result is then delivered to the form with null data.
        AppDriver.waitUntil(() -> ((WheelView) city.findViewById(R.id.province_choice_district_wv)).getChildCount() > 0);
        city.findViewById(R.id.province_choice_ok_btn).performClick();
        shadowOf(apply).receiveResult(cityIntent, shadowOf(city).getResultCode(), null);
        // product: 手机数码 > 手机, then brand and seller type follow
        apply.findViewById(R.id.layout_companyProduct).performClick();
        AppDriver.idle();
        ListView groups = (ListView) apply.findViewById(R.id.lv_category_first);
        // getView builds a fresh row for adapter position 1, the second first-level group, instead
        // of relying on laid-out children.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        AdapterView<?> items = (AdapterView<?>) apply.findViewById(R.id.lv_category_second);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Merchants.pickBrand(apply, 0);
        Merchants.pickSellerType(apply, 3);

        apply.findViewById(R.id.btn_submit).performClick();
        // Submitting completes off the main thread, so the test waits for the success message
        // before confirming it.
        AppDriver.waitUntil(() -> "提交成功,现在您可以添加您自己的店铺了".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(ClientMainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals(1, app.appPrefs.isPeer);
        // Rows are checked as raw JSON text, so key order does not matter, but the exact quoting
        // of each value does.
        String peer = server.rows("peers").get(0);
        // The applicant's users row is at index 1 in the stub's users table.
        assertTrue(server.rows("users").get(1).contains("\"realname\":\"王五\""));
        assertTrue(peer, peer.contains("华强电脑") && peer.contains("\"aid\":\"3001\"")
                && peer.contains("\"catid\":\"222\"") && peer.contains("\"sub_catids\":\"20001\"")
                && peer.contains("\"c_type\":\"5855\"") && peer.contains("\"p_job_id\":\"5800\""));
    }

    @Test
    public void applyFormChecksNameCompanyAndCity() {
        Merchants.register(server, "13800005555");
        ApplyActivity apply = openApply();
        apply.findViewById(R.id.btn_submit).performClick();
        // The checks run one at a time in the order name, company, city, each stopping the submit
        // with its own toast.
        assertEquals("请填写你的姓名", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_personName, "王五");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.et_companyName, "华强电脑");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // None of the refused submits reaches the server.
        assertEquals(0, server.rows("peers").size());
    }

    @Test
    public void backOnApplyFormAsksBeforeGivingUp() {
        Merchants.register(server, "13800005555");
        ApplyActivity apply = openApply();
        // The back press is sent as down then up, like a real key, then idled so the question
        // dialog can show.
        apply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        apply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        // the give-up question shows over the form, which stays until it is answered
        AlertDialog giveUp = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(giveUp.isShowing());
        assertFalse(apply.isFinishing());
        // Cancelling the question closes the dialog but keeps the form open.
        giveUp.getWindow().findViewById(R.id.btn_apply_cancel).performClick();
        assertFalse(giveUp.isShowing());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void companySearchFindsStores() throws Exception {
        Merchants.register(server, "13800005555");
        Merchants.profile("华强电脑");
        ApiCaller.createStoreAuto();
        // The second stores row is the one created above. It is approved with "Y" so the company
        // search can find it.
        Merchants.review(new JSONObject(server.rows("stores").get(1)).getString("sid"), "Y", "13800005555");
        ApplyActivity apply = openApply();
        apply.findViewById(R.id.ib_search_company).performClick();
        final SearchStoreActivity search = (SearchStoreActivity) AppDriver.follow(shadowOf(apply).getNextStartedActivityForResult().intent);
        // blankControls is empty when neither the search screen nor the form shows a blank
        // control.
        assertEquals("[]", AppDriver.blankControls(search).toString());
        assertEquals("[]", AppDriver.blankControls(apply).toString());
        search.findViewById(R.id.ib_search).performClick();
        // An empty keyword is refused with a toast before any search is sent.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        type(search, R.id.et_search, "华强");
        search.findViewById(R.id.ib_search).performClick();
        final ListView found = (ListView) search.findViewById(R.id.lv_store);
        AppDriver.waitUntil(() -> found.getAdapter().getCount() == 1);
        assertTrue(AppDriver.texts(search).contains("华强电脑"));
        // Tapping the single result opens the store's page.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals(NewSellersActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void step2UploadsLicenceAndTellsAdmin() throws Exception {
        Merchants.register(server, "13800005555");
        // what the apply form's pickers leave in the store info
        app.storeInfo.categoryId = "222";
        app.storeInfo.areaId = "3001";
        app.storeInfo.type = "5855";
        app.saveStoreInfo();
        app.storeInfo.brandIds = "20001";
        ApplyStep2Activity step2 = openStep2();
        type(step2, R.id.et_realName, "王五");
        type(step2, R.id.et_mobile, "13800005555");
        type(step2, R.id.et_telephone, "020-88888888");
        step2.findViewById(R.id.btn_commit).performClick();
        // Every field is filled except the job, so this toast shows that the job is checked on
        // submit.
        assertEquals("请填写工作岗位", ShadowToast.getTextOfLatestToast());
        type(step2, R.id.et_work, "店长");
        assertEquals("[]", AppDriver.blankControls(step2).toString());
        // the card first, then the licence twice: each slot uploads its own last pick
        pickPhoto(step2, R.id.rl_certificate_image, "card.png");
        pickPhoto(step2, R.id.rl_licence_image, "licence1.png");
        pickPhoto(step2, R.id.rl_licence_image, "licence2.png");
        // Tapping the licence preview after the picks opens the image browser.
        step2.findViewById(R.id.iv_licence).performClick();
        assertEquals(ImageBrowserActivity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());

        step2.findViewById(R.id.btn_commit).performClick();
        // Submitting uploads and posts off the main thread, so the test waits for the success
        // message before confirming it.
        AppDriver.waitUntil(() -> "提交成功,请等待审核.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent tabs = AppDriver.nextStarted();
        assertEquals(ClientMainTabActivity.class.getName(), tabs.getComponent().getClassName());
        // The tabs screen is started with "apply" set to true after a step-2 submit.
        assertTrue(tabs.getBooleanExtra("apply", false));
        String peer = server.rows("peers").get(0);
        assertTrue(peer, peer.contains("020-88888888") && peer.contains("\"sub_catids\":\"20001\""));
        // c_pic1 holds the licence slot's last pick, licence2, and c_pic2 holds the card, so each
        // slot kept its own picture.
        assertTrue(ItinfoTest.fetch(new JSONObject(peer).getString("c_pic1")).endsWith("licence2.png"));
        assertTrue(ItinfoTest.fetch(new JSONObject(peer).getString("c_pic2")).endsWith("card.png"));
        // The notice goes to conversation "1", and only its last message is checked.
        List<EMMessage> sent = EMChatManager.getInstance().getConversation("1").getAllMessages();
        assertEquals("亲，我已提交申请同行的相关资料，快点帮我审核哦", ((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage());
    }

    /** Step 2 as the first step hands it on, with the company the user filled in. */
    private ApplyStep2Activity openStep2() {
        // Carries the first step's company, address, person and brand, which step 2 sends together
        // with its own fields.
        Intent start = new Intent(app, ApplyStep2Activity.class).putExtra("companyName", "华强电脑")
                .putExtra("companyAddress", "天河路1号").putExtra("companyCharger", "王五").putExtra("brand", "华为");
        return AppDriver.launch(ApplyStep2Activity.class, start);
    }

    @Test
    public void step2RefusesMalformedMobile() {
        Merchants.register(server, "13800005555");
        ApplyStep2Activity step2 = openStep2();
        type(step2, R.id.et_realName, "王五");
        type(step2, R.id.et_mobile, "12345");
        type(step2, R.id.et_telephone, "020-88888888");
        type(step2, R.id.et_work, "店长");
        step2.findViewById(R.id.btn_commit).performClick();
        // A five-digit mobile number is refused with a toast.
        assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
        // settle lets any queued work finish, so the empty peers table shows nothing was sent
        // late.
        AppDriver.settle();
        assertEquals(0, server.rows("peers").size());
    }

    private static void pickPhoto(Activity step2, int row, String name) throws Exception {
        // The row opens a choice dialog; its button starts a picker for a result.
        step2.findViewById(row).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_choice).performClick();
        Intent pick = shadowOf(step2).getNextStartedActivityForResult().intent;
        // The picker's result is faked as RESULT_OK with the file Uri of a test picture, as a
        // gallery pick would return it.
        shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Merchants.photo(name))));
    }

    /** A partner application with its licence picture, as ApplyStep2Activity sends them; returns the applicant's uid. */
    private String applicant(String mobile, String company, NameValuePair... more) throws Exception {
        // Registering makes the new user current, so the application and the uid returned below
        // belong to this mobile number.
        Merchants.register(server, mobile);
        String pid = Merchants.apply(company, more);
        // The licence is uploaded under the field name "p_c_pic1" against the pid of the
        // application just made.
        HttpUtil.uploadFilesNamed("http://www.app-service.example/app.php?act=peernew&op=upload&pid=" + pid,
                new ArrayList<String[]>(), Arrays.asList("p_c_pic1"), Arrays.asList(Merchants.photo("licence.png")));
        return app.appPrefs.userId;
    }

    /** Me tab > one of the admin's entries. */
    private Activity openAdminEntry(int entry) {
        // The me tab must show both admin entries, so the current user has to be the admin.
        ClientMainTabActivity tabs = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(tabs, "me");
        assertTrue(AppDriver.texts(me).containsAll(Arrays.asList("同行审核", "开店审核")));
        me.findViewById(entry).performClick();
        // Builds the activity the entry started, from its intent.
        return AppDriver.follow(AppDriver.nextStarted());
    }

    private static String lastMessage(String peer) {
        // Takes the newest message of the conversation. An empty conversation makes get(-1) throw.
        List<EMMessage> sent = EMChatManager.getInstance().getConversation(peer).getAllMessages();
        return ((TextMessageBody) sent.get(sent.size() - 1).getBody()).getMessage();
    }

    /** Taps the first row of the list inside a screen, once it has one. */
    private static void tapFirstRow(final Activity screen) {
        // A one-element array lets the lambda hand out the list it finds.
        final ListView[] list = new ListView[1];
        // Waits until there is at least one data row. With 1 header and 1 footer, for example, a
        // count of 3 means one application.
        AppDriver.waitUntil(() -> (list[0] = PriceTest.listIn(screen.getWindow().getDecorView())) != null
                && list[0].getAdapter().getCount() > list[0].getHeaderViewsCount() + list[0].getFooterViewsCount());
        // The first data row's position equals the header count.
        int row = list[0].getHeaderViewsCount();
        list[0].performItemClick(list[0].getAdapter().getView(row, null, list[0]), row, row);
    }

    private static ApprovePeerDetailsActivity openFirstApplication(Activity list) {
        tapFirstRow(list);
        return (ApprovePeerDetailsActivity) AppDriver.follow(AppDriver.nextStarted());
    }

    @Test
    public void adminApprovesApplicationAndApplicantIsMessaged() throws Exception {
        String uid = applicant("13800005555", "华强电脑");
        Merchants.login("admin");
        Activity list = openAdminEntry(R.id.personal_approve_rl);
        ApprovePeerDetailsActivity details = openFirstApplication(list);
        // the row tells when the application was made
        ListView rows = PriceTest.listIn(list.getWindow().getDecorView());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        // add_time is stored in seconds and the row formats milliseconds, hence the factor 1000.
        long applied = new JSONObject(server.rows("peers").get(0)).getLong("add_time");
        assertEquals(DateUtils.formatRecentVisitTime(applied * 1000L),
                ((TextView) row.findViewById(R.id.approve_peer_item_time)).getText().toString());
        // Without an icon, the row still has to show a picture, as the comment says, which
        // AppDriver.marked confirms.
        assertTrue(AppDriver.marked(row.findViewById(R.id.approve_peer_item_icon))); // no icon: the default picture
        assertTrue(AppDriver.texts(details).containsAll(Arrays.asList("华强电脑", "张三", "广州天河区", "手机 华为 零售")));
        // no certificate was sent: its box still shows a picture to tap
        assertEquals("[]", AppDriver.blankControls(details).toString());
        details.findViewById(R.id.peer_details_iv_licence).performClick();
        Intent licence = AppDriver.nextStarted();
        assertEquals(ImageBrowserActivity.class.getName(), licence.getComponent().getClassName());
        // The licence uploaded by applicant() opens in the image browser by its server URL.
        assertTrue(licence.getStringExtra("url").contains("/upload/"));
        details.findViewById(R.id.peer_details_iv_certificate).performClick();
        // The certificate slot was never uploaded, so tapping it only shows a toast.
        assertEquals("您尚未添加图片", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.approve_peer_details_btn_agree).performClick();
        // Approval finishes the details screen once the server has answered.
        AppDriver.waitUntil(details::isFinishing);
        assertTrue(server.rows("peers").get(0).contains("\"p_status\":\"1\""));
        assertTrue(lastMessage(uid).startsWith("亲，您的同行申请已经通过啦！"));
        // Logging back in as the applicant reloads the profile, which now says partner.
        Merchants.login("13800005555");
        assertEquals(1, app.appPrefs.isPeer);
    }

    @Test
    public void adminGrantsAccessToOneAndRejectsAnotherWithReason() throws Exception {
        String first = applicant("13800005555", "华强电脑");
        String second = applicant("13800006666", "赛格电子");
        // These nine plus the two above make eleven, so with page 1 holding ten, one row is left
        // for page 2.
        for (int i = 0; i < 9; i++) { // eleven in all: page 2 holds one
            Merchants.register(server, "1380000770" + i);
            Merchants.apply("电脑城" + i);
        }
        Merchants.login("admin");
        // the page-1 loads of onCreate and onResume wait until the list is open
        CountDownLatch hold = AppDriver.holdBackgroundWork();
        Activity list = openAdminEntry(R.id.personal_approve_rl);
        hold.countDown();
        // SERIAL_EXECUTOR runs tasks one after another, so waiting on this empty task returns only
        // after the held loads queued earlier have run their background part.
        FutureTask<Void> loaded = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get();
        // the first answer is shown and its last row asks for page 2 before the second answer is in
        ListView rows = PriceTest.listIn(list.getWindow().getDecorView());
        // Main-looper tasks run one at a time and stop right after the first answer fills the
        // adapter. The second answer is still queued.
        while (((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // and, while page 2 is held back, the end is reached again after a scroll up: page 2 is asked once
        CountDownLatch slow = AppDriver.holdBackgroundWork();
        // The pull-to-refresh wrapper's scroll handler is read from the screen's private field so
        // scrolls can be reported without drawing.
        PullToRefreshBase<?> pull = ReflectionHelpers.getField(list, "refreshListView");
        int shown = rows.getAdapter().getCount();
        for (int i = 0; i < 2; i++) {
            // Each round first shows only the top row, then all rows, so the end of the list is
            // reached twice while page 2 is held.
            pull.onScroll(rows, 0, 1, shown);
            pull.onScroll(rows, 0, shown, shown);
        }
        slow.countDown();
        AppDriver.settle();
        // 11 means page 2's single row was added once. Two requests would have given 12.
        assertEquals(11, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
        ApprovePeerDetailsActivity details = openFirstApplication(list);
        details.findViewById(R.id.approve_peer_details_btn_agree_access).performClick();
        AppDriver.waitUntil(details::isFinishing);
        // The access grant marks a users row as owner 1.
        assertTrue(server.rows("users").toString().contains("\"owner\":\"1\""));

        ApprovePeerDetailsActivity other = openFirstApplication(openAdminEntry(R.id.personal_approve_rl));
        // With the first application handled, the second applicant's company leads the reopened
        // list.
        assertTrue(AppDriver.texts(other).contains("赛格电子"));
        other.findViewById(R.id.approve_peer_details_btn_disagree).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.addfriend_edit)).setText("资料不全");
        reason.findViewById(R.id.addfriend_ok).performClick();
        AppDriver.waitUntil(other::isFinishing);
        assertTrue(server.rows("peers").toString().contains("\"p_status\":\"2\""));
        assertEquals("亲，您申请成为同行失败了。原因是：资料不全。详情请与我们的客服联系。020-12345678", lastMessage(second));
        assertTrue(lastMessage(first).startsWith("亲，您的同行申请已经通过啦！"));
    }

    @Test
    public void adminRejectsThenTapsAgreeAndOnlyTheRejectionIsSent() throws Exception {
        String uid = applicant("13800005555", "华强电脑");
        Merchants.login("admin");
        ApprovePeerDetailsActivity details = openFirstApplication(openAdminEntry(R.id.personal_approve_rl));
        // the rejection is held back while the admin backs out of its progress dialog and taps agree
        CountDownLatch hold = AppDriver.holdBackgroundWork();
        details.findViewById(R.id.approve_peer_details_btn_disagree).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.addfriend_edit)).setText("资料不全");
        reason.findViewById(R.id.addfriend_ok).performClick();
        // Cancels the progress dialog shown while the rejection is pending, giving the test access
        // to the agree button.
        ShadowDialog.getLatestDialog().cancel(); // 正在请求...
        details.findViewById(R.id.approve_peer_details_btn_agree).performClick();
        hold.countDown();
        AppDriver.waitUntil(details::isFinishing);
        // settle lets any work started by the agree tap finish before the stored status and the
        // last message are checked.
        AppDriver.settle();
        String peer = server.rows("peers").get(0);
        assertTrue(peer, peer.contains("\"p_status\":\"2\""));
        assertEquals("亲，您申请成为同行失败了。原因是：资料不全。详情请与我们的客服联系。020-12345678", lastMessage(uid));
    }

    @Test
    public void refusedApprovalIsShownAndApplicantIsNotMessaged() throws Exception {
        String uid = applicant("13800005555", "华强电脑");
        Merchants.login("admin");
        ApprovePeerDetailsActivity details = openFirstApplication(openAdminEntry(R.id.personal_approve_rl));
        // Logging out ends the admin's session, so the server refuses the approval.
        ApiCaller.logout(); // the admin's session has ended meanwhile
        details.findViewById(R.id.approve_peer_details_btn_agree).performClick();
        AppDriver.waitUntil(details::isFinishing);
        assertEquals("没有审核权限", ShadowToast.getTextOfLatestToast());
        // The application stays at status 0 and no message is sent, so a refused approval changes
        // nothing.
        assertTrue(server.rows("peers").get(0).contains("\"p_status\":\"0\""));
        assertTrue(EMChatManager.getInstance().getConversation(uid).getAllMessages().isEmpty());
    }

    @Test
    public void approvalEntriesOnlyForAdminAndReadOnlyDetails() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑");
        ClientMainTabActivity tabs = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(tabs, "me");
        // For a merchant who is not admin, the admin entries block is gone entirely, not just
        // hidden.
        assertEquals(android.view.View.GONE, me.findViewById(R.id.approve_ll).getVisibility());

        applicant("13800005555", "赛格电子");
        Merchants.login("admin");
        // Fetches page 1 of the applications as the admin and opens the newest in the read-only
        // screen.
        ApprovePeer peer = ApiCaller.getPeerList(1).get(0);
        PeerDetailsMessageActivity read = AppDriver.launch(PeerDetailsMessageActivity.class,
                new Intent(app, PeerDetailsMessageActivity.class).putExtra("ApprovePeer", peer));
        assertTrue(AppDriver.texts(read).containsAll(Arrays.asList("同行资料", "赛格电子")));
        assertEquals("[]", AppDriver.blankControls(read).toString()); // the certificate never sent too
    }

    @Test
    public void adminAuthorisesSubmittedStoreAndOwnerIsMessaged() throws Exception {
        // the owner's partner application with its licence number and licence picture (ApplyStep2Activity)
        String owner = applicant("13800003333", "华强电脑", new BasicNameValuePair(" c_license", "440106000012345"));
        // pid is the application's id. auditPeer approves it directly, so the owner can add a
        // store as a partner.
        String pid = new JSONObject(server.rows("peers").get(0)).getString("id");
        Merchants.login("admin");
        assertEquals("true", ApiCaller.auditPeer(pid, "Y", ""));
        Merchants.login("13800003333");
        // The store is added as the owner, then the admin logs in again to audit it.
        Merchants.addStore("20001", "5855");
        Merchants.login("admin");
        Activity list = openAdminEntry(R.id.personal_approve1_rl);
        tapFirstRow(list);
        assertTrue(AppDriver.texts(list).contains("产品:手机 华为 零售"));
        // The review screen is started for a result, and that result is later fed back to the
        // list.
        Intent reviewIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ReviewStoreActivity review = (ReviewStoreActivity) AppDriver.follow(reviewIntent);
        assertTrue(AppDriver.texts(review).containsAll(Arrays.asList("华强电脑", "手机")));
        assertEquals("[]", AppDriver.blankControls(review).toString()); // licence and certificate boxes show a picture
        // The licence number shown is the one sent with the application.
        assertEquals("440106000012345", ((TextView) review.findViewById(R.id.tv_review_store_licenceNumber)).getText().toString());
        review.findViewById(R.id.iv_review_store_licence).performClick();
        // Tapping the licence opens exactly the URL stored in the application's c_pic1.
        assertEquals(new JSONObject(server.rows("peers").get(0)).getString("c_pic1"), AppDriver.nextStarted().getStringExtra("url"));
        review.findViewById(R.id.btn_review_store_agree_auth).performClick();
        AppDriver.waitUntil(review::isFinishing);
        // Passing the review's code and intent back should remove the store from the list, leaving
        // only header and footer views.
        shadowOf(list).receiveResult(reviewIntent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        ListView rows = PriceTest.listIn(list.getWindow().getDecorView());
        assertEquals(rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getAdapter().getCount());
        // An authorised store has auth_status 2 in its stores row.
        assertTrue(server.rows("stores").get(1).contains("\"auth_status\":2"));
        assertEquals("亲，恭喜恭喜！您添加的店铺已经通过审核并授权啦！", lastMessage(owner));
    }

    @Test
    public void adminRejectsStoreWithReason() throws Exception {
        Merchants.merchant(server, "13800003333", "华强电脑城");
        // The merchant's uid is captured before logging in as admin, because userId follows
        // whoever logs in.
        String owner = app.appPrefs.userId;
        Merchants.addStore("20001", "5855");
        Merchants.addStore("20001", "5857");
        Merchants.addStore("20001", "5857");
        Merchants.login("admin");
        Activity list = openAdminEntry(R.id.personal_approve1_rl);
        tapFirstRow(list);
        // the answer passes 1024 bytes inside the third row's 官方维修
        ListView rows = PriceTest.listIn(list.getWindow().getDecorView());
        // The third data row sits at the header count plus 2.
        View third = rows.getAdapter().getView(rows.getHeaderViewsCount() + 2, null, rows);
        assertEquals("产品:手机 华为 官方维修", ((TextView) third.findViewById(R.id.tv_review_store_product)).getText().toString());
        ReviewStoreActivity review = (ReviewStoreActivity) AppDriver.follow(shadowOf(list).getNextStartedActivityForResult().intent);
        review.findViewById(R.id.btn_review_store_disagree).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.addfriend_edit)).setText("证件不清");
        reason.findViewById(R.id.addfriend_ok).performClick();
        AppDriver.waitUntil(review::isFinishing);
        String store = server.rows("stores").get(1);
        // A rejected store has auth_status 3, and its row keeps the typed reason.
        assertTrue(store, store.contains("\"auth_status\":3") && store.contains("证件不清"));
        assertEquals("亲，您添加的店铺审核不通过。原因是：证件不清。详情请与我们的客服联系。020-00000000", lastMessage(owner));
    }
}
