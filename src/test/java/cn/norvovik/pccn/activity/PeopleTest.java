/*
 * Robolectric tests that drive the app's people screens against a StubServer: a user's personal
 * page, following, the followed and fan lists, recommended users, visitors, the contact card and
 * the person card. Tests set up accounts and data through ApiCaller, the same calls the app makes.
 * They then launch a screen with an Intent whose uid extra names the user, wait through AppDriver
 * until the asynchronous load has filled a view, and check texts, started Intents, toasts and the
 * rows the server holds. Whoever logged in last is the current user, so the order of signUp,
 * signUpPeer and login calls in a test decides whose page is one's own and who follows whom.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.app.Dialog;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.HuanXinLogin;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A user's page, follow, whom I follow, fans, recommended, visitors, contact card, person card. */
@RunWith(PccnTestRunner.class)
public class PeopleTest {

    /**
     * Read in setUp before every test; its rows(table) is how tests check what the app saved, for
     * tables such as follows, friends, likes and stores.
     */
    private StubServer server;
    /**
     * Used by signIn to log out, read the stored user id and poll the chat contact list.
     */
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /** An account made and signed in through the app's own register and login calls. */
    private String signUp(String mobile) {
        // The result of this first captcha call is dropped; the value from the second call is the
        // one passed to getRegisterCode.
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        // Registration uses the SMS code the server recorded for this mobile; every account gets
        // the same password, which later logins and signIn reuse.
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
        // Tests depend on this login leaving the new account as the current user, for example
        // ownPageHidesChatAndCall opens the returned uid as the viewer's own page.
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        // The server's uid for the mobile, which tests put in the uid extra of the screens they
        // open.
        return server.uidOf(mobile);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A user's page as the device shows it: started with the uid, then given window focus (which builds its tabs). */
    private static PersonalPageActivity5 personalPage(Intent intent) {
        final PersonalPageActivity5 page = Robolectric.buildActivity(PersonalPageActivity5.class, intent)
                .setup().windowFocusChanged(true).get();
        // The name arrives asynchronously, so an empty name means the user's data has not loaded;
        // returning any earlier would let the assertions race the load.
        AppDriver.waitUntil(() -> text(page, R.id.personal_page_name_tv).length() > 0);
        return page;
    }

    @Test
    public void personalPageShowsHeaderAndTabs() {
        // Signed in as the admin, the user whose page is opened below as uid 1, so the demand and
        // profile types are saved on that account.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        // Its content text is what the dynamics tab must later show. The empty file list means the
        // demand has no pictures.
        ApiCaller.addDemand("1", "1", "5855", "222", "", "0", "0", "广州", "求购手机十台", null,
                new ArrayList<File>(), "1");
        List<String[]> types = new ArrayList<String[]>();
        // Two type ids in one comma-separated value. The header turns them into the two labels
        // asserted below, each followed by a space.
        types.add(new String[] { "profile[c_type]", "5851,5852" });
        ApiCaller.editUserFace(types, null);
        // A new account signs in after the admin's setup, so the admin's page is viewed as another
        // user's page.
        signUp("13800006666");
        final PersonalPageActivity5 page = personalPage(pageOf("1"));
        assertEquals("管理员", text(page, R.id.personal_page_name_tv));
        assertEquals("平台管理", text(page, R.id.tv_company_name));
        assertEquals("厂家 总代理 ", text(page, R.id.personal_page_sellertype_container)); // both of the admin's types
        assertEquals("关注", text(page, R.id.personal_page_watch_tv));
        ViewPager pager = (ViewPager) page.findViewById(R.id.personal_page_vp);
        // Three pages in the pager, which exist only because personalPage gave the window focus.
        assertEquals(3, pager.getAdapter().getCount());
        // The demand's text appears only after the dynamics tab has fetched the admin's posts.
        AppDriver.waitUntil(() -> AppDriver.texts(page).contains("求购手机十台"));

        // a need opened from the page's dynamics and left again leaves the feed's rows as they were
        RequirementTest.post("我也要一台");
        // The need feed of the main tab host should hold two rows, the admin's demand and the post
        // just made, before the page's dynamics are touched.
        final ListView feed = RequirementTest.feedList(AppDriver.openTab(AppDriver.launch(ClientMainTabActivity.class), "need"));
        AppDriver.waitUntil(() -> RequirementTest.rows(feed).getCount() == 2);
        // Index 1 of the support fragment list is taken to be the dynamics fragment; the cast
        // fails if the fragments are added in another order.
        ListView dynamics = ((cn.norvovik.pccn.fragment.DynamicFragment) page.getSupportFragmentManager().getFragments().get(1)).getListView();
        // Clicks position 1 with no row view. The screen this starts is then launched and backed
        // out of.
        dynamics.performItemClick(null, 1, 1);
        AppDriver.follow(AppDriver.nextStarted()).onBackPressed();
        AppDriver.idle();
        // Row 0 must still show the newest post, so returning from a need opened elsewhere did not
        // replace or reorder the feed's rows.
        assertEquals("我也要一台", RequirementTest.text(feed, 0, R.id.tv_requirement_content));
    }

    @Test
    public void userInfoTabStillLoadsAfterThePageIsRecreated() {
        // Built the same way as personalPage, so the tabs exist before the recreate.
        ActivityController<PersonalPageActivity5> controller = Robolectric.buildActivity(PersonalPageActivity5.class, pageOf("1"))
                .setup().windowFocusChanged(true);
        controller.recreate(); // e.g. the device is rotated
        final PersonalPageActivity5 page = controller.get();
        // tv_gs is the company field of the user info tab. It can only fill with the admin's
        // company if the rebuilt tab still knows uid 1.
        AppDriver.waitUntil(() -> text(page, R.id.tv_gs).equals("平台管理"));
    }

    @Test
    public void userInfoFragmentIsRebuiltWhenItsScreenIsRecreated() {
        // A bare FragmentActivity hosts the fragment on its own, so this check does not depend on
        // the personal page.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, before recreate. Android rebuilds fragments
        // through their no-argument constructor, so the uid given here must survive some other way
        // for the wait below to succeed.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new cn.norvovik.pccn.fragments.BaseInfoFragment(controller.get(), "1")).commitNow();
        controller.recreate();
        final FragmentActivity host = controller.get();
        AppDriver.waitUntil(() -> text(host, R.id.tv_gs).equals("平台管理"));
    }

    @Test
    public void userInfoFragmentShowsTheValuesItIsGiven() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The three-string constructor passes the shown values directly instead of a uid, so no
        // server call is involved.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                new cn.norvovik.pccn.fragments.BaseInfoFragment(host, "只卖正品", "广州", "华强电脑")).commitNow();
        AppDriver.settle();
        // Joining the three fields with spaces lets one assertion check signature, address and
        // company in that order.
        assertEquals("只卖正品 广州 华强电脑", text(host, R.id.tv_qm) + " " + text(host, R.id.tv_addr) + " " + text(host, R.id.tv_gs));
    }

    private static Intent pageOf(String uid) {
        // The personal page reads the user to show from the uid extra.
        return new Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity5.class).putExtra("uid", uid);
    }

    @Test
    public void ownPageHidesChatAndCall() {
        String me = signUp("13800006767");
        PersonalPageActivity5 page = personalPage(pageOf(me));
        // On one's own page the option row is GONE; per the test name it holds chat and call.
        assertEquals(View.GONE, page.findViewById(R.id.ll_option).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.personal_page_tostore_ll).getVisibility()); // a consumer has no 店铺
    }

    @Test
    public void storeOwnersPageLinksTheStore() throws Exception {
        // Opens a store on the server whose ownerUid and sid connect the owner's page to the store
        // screen.
        StoreOnServer store = StoreOnServer.open(server);
        PersonalPageActivity5 page = personalPage(pageOf(store.ownerUid));
        assertTrue(AppDriver.shown(page.findViewById(R.id.personal_page_tostore_ll)));
        page.findViewById(R.id.personal_page_tostore_ll).performClick();
        // Tapping the store link starts a screen whose sid extra is the store's own sid.
        assertEquals(store.sid, AppDriver.nextStarted().getStringExtra("sid"));
    }

    @Test
    public void followThenUnfollowFromPersonalPage() {
        final String me = signUp("13800007777");
        final PersonalPageActivity5 page = personalPage(pageOf("1"));
        ImageView add = (ImageView) page.findViewById(R.id.iv_add_watch);
        // Before following, the add icon is visible and has an image.
        assertTrue(AppDriver.shown(add) && add.getDrawable() != null);
        // The same row toggles the follow: the first click follows and the second click, below,
        // unfollows.
        page.findViewById(R.id.personal_page_watch_ll).performClick();
        AppDriver.waitUntil(() -> text(page, R.id.personal_page_watch_tv).equals("已关注"));
        assertFalse(add.isShown());
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Exactly one follow row, and it names the signed-in account as the follower. The match is
        // on the JSON text "uid":"<id>".
        assertEquals(1, server.rows("follows").size());
        assertTrue(server.rows("follows").get(0).contains("\"uid\":\"" + me + "\""));

        page.findViewById(R.id.personal_page_watch_ll).performClick();
        AppDriver.waitUntil(() -> text(page, R.id.personal_page_watch_tv).equals("关注"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        // Unfollowing deletes the row, not just flags it.
        assertEquals(0, server.rows("follows").size());
    }

    @Test
    public void signedOutFollowOpensLogin() {
        // Nothing signs in here, so the follow click must open the login screen and leave the
        // server with no follow row.
        PersonalPageActivity5 page = personalPage(pageOf("1"));
        page.findViewById(R.id.personal_page_watch_ll).performClick();
        assertEquals(LoginNewActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals(0, server.rows("follows").size());
    }

    /**
     * Follows a member as the current user, with idtype member marking the id as a user. As
     * fanWhoLeftIsGoneAfterPullDown shows, calling it again for the same uid removes the follow.
     */
    private static void follow(String uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("idtype", "member"));
        params.add(new BasicNameValuePair("id", uid));
        ApiCaller.addWatch(params);
    }

    /** The Me tab of whoever is signed in, with the account loaded. */
    private static Activity mePage() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity me = AppDriver.openTab(host, "me");
        // The Me tab's data is loaded once the app holds storeDetail; the clicks below need it.
        AppDriver.waitUntil(() -> app().storeDetail != null);
        return me;
    }

    private static PccnApp app() {
        return PccnApp.getInstance();
    }

    /** Waits for the list to show rows, then taps the first and returns the screen it opens. */
    private static Intent tapFirstRow(Activity activity, int listId) {
        final ListView list = (ListView) activity.findViewById(listId);
        // The adapter fills asynchronously, so tapping before a row exists would hit nothing.
        AppDriver.waitUntil(() -> list.getAdapter().getCount() > 0);
        // A row view built by the adapter is passed so click handlers that read the view receive
        // one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return AppDriver.nextStarted();
    }

    @Test
    public void whomIFollowListsThemAndOpensTheirPage() {
        signUp("13800008888");
        // The new account follows the admin, uid 1, whose row the list must then show.
        follow("1");
        Activity me = mePage();
        me.findViewById(R.id.tv_watch).performClick();
        // The cast assumes the Me tab's follow count opens the watch list screen.
        WatchListActivity watch = (WatchListActivity) AppDriver.follow(AppDriver.nextStarted());
        Intent page = tapFirstRow(watch, R.id.watch_list_lv);
        assertTrue(AppDriver.texts(watch).contains("管理员"));
        assertEquals(PersonalPageActivity5.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("uid"));
    }

    @Test
    public void myFansListsThemAndOpensTheirPage() {
        // The fan signs up second and so is current when it follows the first account; the first
        // account then logs back in to see its fans.
        String mine = signUp("13800009898");
        String fan = signUp("13800009999");
        follow(mine);
        assertEquals("登录成功", ApiCaller.login("13800009898", "secret1").get("error_msg"));
        Activity me = mePage();
        me.findViewById(R.id.tv_fans).performClick();
        FansListActivity fans = (FansListActivity) AppDriver.follow(AppDriver.nextStarted());
        // The fans screen reuses the watch list's ListView id.
        Intent page = tapFirstRow(fans, R.id.watch_list_lv);
        // The fan's row shows the mobile the fan signed up with.
        assertTrue(AppDriver.texts(fans).contains("13800009999"));
        assertEquals(fan, page.getStringExtra("uid"));
    }

    @Test
    public void fanWhoLeftIsGoneAfterPullDown() {
        // Same order as myFansListsThemAndOpensTheirPage: the fan signs up last, follows, then the
        // owner logs back in.
        String mine = signUp("13800009797");
        signUp("13800009696");
        follow(mine);
        assertEquals("登录成功", ApiCaller.login("13800009797", "secret1").get("error_msg"));
        final FansListActivity fans = AppDriver.launch(FansListActivity.class);
        AppDriver.waitUntil(() -> AppDriver.texts(fans).contains("13800009696"));
        // the only fan stops following me (following again undoes it)
        assertEquals("登录成功", ApiCaller.login("13800009696", "secret1").get("error_msg"));
        follow(mine);
        // No follow rows remain, so the second follow removed the only one.
        assertEquals(0, server.rows("follows").size());
        // the user pulls the list down (under Robolectric the pull's circle never reports it is down, which calls this)
        fans.onRefresh();
        // Lets the reload after onRefresh finish before the list is read.
        AppDriver.settle();
        ListView list = (ListView) fans.findViewById(R.id.watch_list_lv);
        // the user taps the top of the list, where the fan's row was
        AppDriver.tapTop(list);
        // The reloaded list has no rows, so the tap at its top had nothing to open.
        assertEquals(0, list.getCount());
        assertFalse(AppDriver.texts(fans).contains("13800009696"));
    }

    /** The second Me page (started by intent), with the account loaded. */
    private static PersonalActivity2 mePage2() {
        final PersonalActivity2 me = AppDriver.launch(PersonalActivity2.class);
        // The second Me page is loaded once the app holds loginUser2.
        AppDriver.waitUntil(() -> app().loginUser2 != null);
        return me;
    }

    @Test
    public void recommendedUsersPutTheMostFollowedFirst() {
        signUp("13800001212");
        // After this follow the admin has the most followers, so the admin should head the
        // recommended list.
        follow("1");
        // the consumer Me page of the tab host
        final Activity consumerMe = AppDriver.openTab(AppDriver.launch(ClientMainTabActivity.class), "me");
        // The Me tab's follow count reaches 1 once the account is loaded, so the recommend entry
        // is ready.
        AppDriver.waitUntil(() -> text(consumerMe, R.id.tv_watch_num).equals("1"));
        consumerMe.findViewById(R.id.personal_recommend_tv).performClick();
        // The consumer Me tab's recommend entry starts RecommendActivity; the same entry is then
        // checked on the second Me page.
        assertEquals(RecommendActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        PersonalActivity2 me = mePage2();
        me.findViewById(R.id.personal_recommend_tv).performClick();
        RecommendActivity top = (RecommendActivity) AppDriver.follow(AppDriver.nextStarted());
        // The first row is the most-followed user, the admin, so its tap opens uid 1.
        Intent page = tapFirstRow(top, R.id.recommend_lv);
        assertTrue(AppDriver.texts(top).contains("管理员"));
        assertTrue(AppDriver.shown(top.findViewById(R.id.recommend_item_name_tv))); // beside the rank, not behind it
        assertEquals("1", page.getStringExtra("uid"));
    }

    @Test
    public void recentVisitorsShowWhoOpenedMyPage() {
        final String visitor = signUp("13800001313");
        // Opening the admin's page while signed in as the new account records that account as a
        // visitor.
        personalPage(pageOf("1"));
        // The admin then signs in to see who visited.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        PersonalActivity2 me = mePage2();
        me.findViewById(R.id.personal_visitor_tv).performClick();
        VisitorActivity visitors = (VisitorActivity) AppDriver.follow(AppDriver.nextStarted());
        final GridView grid = (GridView) visitors.findViewById(R.id.visitor_gv);
        // Exactly one visitor, the account that opened the page.
        AppDriver.waitUntil(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Tapping the visitor opens that visitor's page.
        assertEquals(visitor, AppDriver.nextStarted().getStringExtra("uid"));
    }

    /** A peer with a card: a signed-up account whose peer application (company, phones) the admin approved. */
    private String signUpPeer(String mobile) {
        String uid = signUp(mobile);
        List<NameValuePair> apply = new ArrayList<NameValuePair>();
        apply.add(new BasicNameValuePair("name", "华强电脑"));
        apply.add(new BasicNameValuePair("p_truename", "张三"));
        apply.add(new BasicNameValuePair("p_introduce", "店长"));
        apply.add(new BasicNameValuePair("c_mobile", mobile));
        // Two landlines in one comma-separated value. With the mobile, the contact card's call
        // dialog lists three numbers, the mobile and these two.
        apply.add(new BasicNameValuePair("c_telephone", "020-8888,020-9999"));
        // applyPeer replies with comma-separated fields, and the second field is the application
        // id. A reply with no comma makes index 1 throw ArrayIndexOutOfBoundsException.
        String pid = ApiCaller.applyPeer(apply).split(",")[1];
        // The admin approves the application, then the peer logs back in, leaving the peer as the
        // current user.
        ApiCaller.login("admin", "admin123");
        ApiCaller.auditPeer(pid, "Y", "N");
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        return uid;
    }

    /** Signs in as LoginNewActivity does: the server's login, then the chat login that fetches the contacts. */
    private void signIn(String mobile) {
        // Logs out first so nothing from the previous account carries into the chat login.
        app.logout();
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        // The chat login uses the user id saved by the server login just above, so the two calls
        // must stay in this order.
        new HuanXinLogin(app).chatLogin(app.appPrefs.userId, "secret1");
        // The chat login fetches contacts asynchronously; a non-null list means it has finished.
        AppDriver.waitUntil(() -> app.getContactList2() != null);
    }

    private static OthersInfoActivity cardOf(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class).putExtra("uid", uid);
        final OthersInfoActivity card = AppDriver.launch(OthersInfoActivity.class, intent);
        // The user's name fills only after the card's data loads.
        AppDriver.waitUntil(() -> text(card, R.id.tv_other_info_userName).length() > 0);
        return card;
    }

    @Test
    public void contactCardShowsCompanyAndDialsTheChosenNumber() {
        String peer = signUpPeer("13800002020");
        // Signed in after the peer, so the card is viewed by another user.
        signUp("13800002121");
        OthersInfoActivity card = cardOf(peer);
        assertEquals("张三", text(card, R.id.tv_other_info_userName));
        assertEquals("华强电脑", text(card, R.id.tv_other_info_companyName));
        assertEquals("店长", text(card, R.id.tv_other_info_job));
        // the person has no picture of their own: the card's avatar still shows one
        assertEquals("[]", AppDriver.blankControls(card).toString());

        card.findViewById(R.id.layout_call).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Calling before a number is chosen only shows the prompt toast and starts nothing.
        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        assertEquals("请选择一个号码", ShadowToast.getTextOfLatestToast());
        LinearLayout numbers = (LinearLayout) dialog.findViewById(R.id.dialog_call_container);
        assertEquals(3, numbers.getChildCount());
        // Child 2 is the second landline, as the dial URI below confirms.
        numbers.getChildAt(2).performClick();
        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        // The contact card uses ACTION_DIAL, which opens the dialer with the number filled in
        // rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:020-9999", dial.getDataString());
    }

    @Test
    public void friendRequestWithMessageIsSentThenAccepted() {
        String asker = signUp("13800002222");
        String peer = signUpPeer("13800002323");
        // The peer signed in last in signUpPeer, so the asker signs in again, with chat, before
        // sending the request.
        signIn("13800002222");
        OthersInfoActivity card = cardOf(peer);
        card.findViewById(R.id.ib_other_info_add).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.addfriend_edit)).setText("我是老王");
        ask.findViewById(R.id.addfriend_ok).performClick();
        // The request goes through the chat service asynchronously, so the test waits for its
        // success toast.
        AppDriver.waitUntil(() -> "发送请求成功,等待对方验证".equals(ShadowToast.getTextOfLatestToast()));

        // the invitation as it reaches the peer: the asker's chat name
        signIn("13800002323");
        // The invite carries the asker's uid as both uid and chat username, as the peer receives
        // it.
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class)
                .putExtra("uid", asker).putExtra("username", asker);
        final OthersInfoActivity answer = AppDriver.launch(OthersInfoActivity.class, invite);
        answer.findViewById(R.id.btn_yes).performClick();
        // Accepting finishes the screen once the reply has been handled.
        AppDriver.waitUntil(answer::isFinishing);
        // Two friend rows after accepting; the repeated answer below must leave the count at two.
        assertEquals(2, server.rows("friends").size());
        assertTrue(EMContactManager.getInstance().getContactUserNames().contains(asker));
        // the same request answered again makes no second friendship
        AppDriver.launch(OthersInfoActivity.class, invite).findViewById(R.id.btn_yes).performClick();
        // A second accept of the same request only shows the already-friends toast.
        AppDriver.waitUntil(() -> "你们已经是好友".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.rows("friends").size());
    }

    @Test
    public void refusedRequestMakesNoFriends() {
        String asker = signUp("13800002626");
        signUpPeer("13800002727");
        // No signIn here, so the peer, signed in last by signUpPeer, answers the invite.
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), OthersInfoActivity.class)
                .putExtra("uid", asker).putExtra("username", asker);
        final OthersInfoActivity answer = AppDriver.launch(OthersInfoActivity.class, invite);
        answer.findViewById(R.id.btn_no).performClick();
        AppDriver.waitUntil(answer::isFinishing);
        // Refusing stores no friend rows.
        assertEquals(0, server.rows("friends").size());
    }

    @Test
    public void ownCardRefusesToAddYourself() {
        String me = signUp("13800002424");
        OthersInfoActivity card = cardOf(me);
        card.findViewById(R.id.ib_other_info_add).performClick();
        // Adding one's own card is refused with a toast before any request is sent.
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avatarIsEnlarged() throws Exception {
        String me = signUp("13800002525");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a 40 by 40 PNG to the cache directory as the avatar to upload.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<String[]> profile = new ArrayList<String[]>();
        profile.add(new String[] { "uid", me });
        // The profile update sends only the uid plus the photo.
        ApiCaller.editUserFace(profile, photo);
        OthersInfoActivity card = cardOf(me);
        card.findViewById(R.id.civ_other_info_icon).performClick();
        Intent big = AppDriver.nextStarted();
        assertEquals(BigIconActivity.class.getName(), big.getComponent().getClassName());
        // The enlarged screen receives the avatar as a non-empty byte array extra.
        assertTrue(big.getByteArrayExtra("bitmap").length > 0);
        // Launches the enlarged screen so it is also run with those bytes.
        AppDriver.follow(big);
    }

    private static DispatchInfoActivity personCard(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DispatchInfoActivity.class).putExtra("uid", uid);
        final DispatchInfoActivity card = AppDriver.launch(DispatchInfoActivity.class, intent);
        // The partner's name fills only after the card's data loads.
        AppDriver.waitUntil(() -> text(card, R.id.dispatch_personal_name_tv).length() > 0);
        return card;
    }

    @Test
    public void personCardLikesFollowsCallsChatsAndShares() {
        String peer = signUpPeer("13800003030");
        // Signed in after the peer, so the likes, follow and calls below come from this account.
        String me = signUp("13800003131");
        final DispatchInfoActivity card = personCard(peer);
        // the partner's true name from the application
        assertEquals("张三", text(card, R.id.dispatch_personal_name_tv));
        assertEquals("华强电脑", text(card, R.id.dispatch_personal_companyname_tv));
        // No likes yet; one click should raise the count to 1.
        assertEquals("0", text(card, R.id.dispatch_personal_zan_tv));

        card.findViewById(R.id.dispatch_personal_zan_tv).performClick();
        AppDriver.waitUntil(() -> text(card, R.id.dispatch_personal_zan_tv).equals("1"));
        // The like row records the signed-in account.
        assertTrue(server.rows("likes").get(0).contains("\"uid\":\"" + me + "\""));

        card.findViewById(R.id.dispatch_personal_watch_btn).performClick();
        // Once followed, the button offers to unfollow.
        AppDriver.waitUntil(() -> text(card, R.id.dispatch_personal_watch_btn).equals("取消关注"));
        assertEquals(1, server.rows("follows").size());

        card.findViewById(R.id.dispatch_talk_btn).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with the peer's uid as its userId.
        assertEquals(peer, chat.getStringExtra("userId"));

        card.findViewById(R.id.dispatch_call_btn).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        LinearLayout numbers = (LinearLayout) dialog.findViewById(R.id.dialog_mobile_number_ll);
        // Child 0 of the number list is the peer's mobile, as the call URI shows.
        numbers.getChildAt(0).performClick();
        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        // The person card places the call directly with ACTION_CALL, unlike the contact card's
        // ACTION_DIAL.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800003030", call.getDataString());

        card.findViewById(R.id.dispatch_dynamic_ll).performClick();
        Intent needs = shadowOf(card).getNextStartedActivity();
        assertEquals(HistoryNeedActivity.class.getName(), needs.getComponent().getClassName());
        // The dynamics row opens the peer's history of needs.
        assertEquals(peer, needs.getStringExtra("uid"));

        card.findViewById(R.id.toolbar_other_btn).performClick();
        View share = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // The toolbar button opens a share dialog offering WeChat.
        assertTrue(share.findViewById(R.id.dialog_share_wechat_btn).isShown());
    }

    @Test
    public void callMadeFromPersonCardIsCountedForTheirStore() throws Exception {
        StoreOnServer store = StoreOnServer.open(server);
        // READ_PHONE_STATE is granted so the app can follow the call's state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DispatchInfoActivity card = personCard(store.ownerUid);
        // The verified mark shows for the authorised store.
        assertTrue(AppDriver.marked(card.findViewById(R.id.dispatch_store_verified_iv))); // the store is authorised
        card.findViewById(R.id.dispatch_call_btn).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((LinearLayout) dialog.findViewById(R.id.dialog_mobile_number_ll)).getChildAt(0).performClick();
        dialog.findViewById(R.id.dialog_phone_call_tv).performClick();
        // the call ends; the phone's log holds it, answered
        final MatrixCursor log = new MatrixCursor(new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE });
        log.addRow(new Object[] { StoreOnServer.OWNER, 30L, CallLog.Calls.OUTGOING_TYPE, 1L });
        // The content resolver shadow is given a BaseCursor, so the MatrixCursor is wrapped. Only
        // these five methods are delegated, and any other cursor call reaches BaseCursor itself.
        shadowOf(card.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, new BaseCursor() {
            @Override public boolean moveToFirst() { return log.moveToFirst(); }
            @Override public int getColumnIndex(String column) { return log.getColumnIndex(column); }
            @Override public int getInt(int column) { return log.getInt(column); }
            @Override public long getLong(int column) { return log.getLong(column); }
            @Override public String getString(int column) { return log.getString(column); }
        });
        // Signals a change in phone state as the end of the call.
        card.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        AppDriver.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app reads the log 10 s later
        // Reading the log should raise the store's call count to 1 on the server.
        AppDriver.waitUntil(() -> server.rows("stores").toString().contains("\"callcount\":1"));
    }

    @Test
    public void ownCardRefusesChat() {
        String me = signUp("13800003232");
        DispatchInfoActivity card = personCard(me);
        card.findViewById(R.id.dispatch_talk_btn).performClick();
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        // Refusing the chat starts no activity.
        assertEquals(null, shadowOf(card).getNextStartedActivity());
    }
}
