/*
 * Robolectric tests of the Me pages for plain and peer accounts, the personal and company info
 * screens, and the bound-mobile change, against the stub server. Accounts are made through the
 * app's own ApiCaller calls. signUp registers and logs in with captcha and SMS codes read from the
 * server, signUpPeer adds an approved peer application, and consumerMePage opens the Me tab for a
 * set-up consumer. Screens started for a result are followed with AppDriver.follow, and their
 * results are handed back with receiveResult, so each test's steps must run in their written
 * order. Assertions read the server's tables as JSON text rows.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;

import kankan.wheel.widget.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The "Me" page, personal info, company info, change the bound mobile. */
@RunWith(PccnTestRunner.class)
public class MePageTest {

    private StubServer server;
    /**
     * The app singleton, whose prefs, loginUser and cached lists the screens read and write.
     */
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /** An account made and signed in through the app's own register and login calls. */
    private String signUp(String mobile) {
        // The captcha is requested twice, and only the value from the second call goes with the
        // register-code request.
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        // The SMS code the server recorded for this mobile completes the registration.
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        // Returns the uid the server gave the new account, which tests compare with extras and
        // table rows.
        return server.uidOf(mobile);
    }

    /**
     * Makes the signed-in account follow the account with this uid, through addWatch with a single
     * id parameter.
     */
    private static void follow(String uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", uid));
        ApiCaller.addWatch(params);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void mePageShowsFiguresTheServerHolds() {
        // The consumer is made first, then a second account signs in and follows it, giving it one
        // fan; the consumer logs in again to become the signed-in user.
        String uid = signUp(CONSUMER);
        signUp("13800003333");
        follow(uid);
        assertEquals("登录成功", ApiCaller.login(CONSUMER, "secret1").get("error_msg"));
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity me = AppDriver.openTab(host, "me");
        assertTrue(me instanceof PersonalActivity3);
        // The fan count 1 comes from the follow above, and the watch count stays 0 because the
        // consumer follows nobody.
        AppDriver.waitUntil(() -> text(me, R.id.tv_fans_num).equals("1"));
        assertEquals("0", text(me, R.id.tv_watch_num));
        assertEquals("渠道号:" + CONSUMER, text(me, R.id.tv_account));
        assertTrue(AppDriver.shown(me.findViewById(R.id.tv_watch_num)) && AppDriver.shown(me.findViewById(R.id.tv_fans_num)));
        assertTrue(AppDriver.shown(me.findViewById(R.id.toolbar_other_btn))); // 分享
        // only the rows this page handles
        List<String> rows = AppDriver.texts(me);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("我的推荐", "授权店铺", "切换/退出账号")));
        // None of the peer-edition rows may show here; the update row's text includes the version
        // name from resources.
        for (String partnerRow : new String[] {"申请成为同行", "同行审核", "开店审核", "我的店铺", "购物车", "检查更新 (V" + me.getString(R.string.versionName) + ")"}) {
            assertFalse(partnerRow, rows.contains(partnerRow));
        }

        me.findViewById(R.id.tv_fans).performClick();
        assertEquals(FansListActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    /** A peer: a signed-up account whose peer application the admin approved, signed in again. */
    private String signUpPeer(String mobile) {
        // The applyPeer call below is made as the new account, since signUp leaves it signed in.
        String uid = signUp(mobile);
        List<NameValuePair> apply = new ArrayList<NameValuePair>();
        apply.add(new BasicNameValuePair("name", "华强电脑"));
        apply.add(new BasicNameValuePair("p_truename", "张三"));
        apply.add(new BasicNameValuePair("c_type", "5855"));
        // applyPeer answers with comma-separated text whose second field is the application id;
        // the admin then signs in to approve it.
        String pid = ApiCaller.applyPeer(apply).split(",")[1];
        ApiCaller.login("admin", "admin123");
        ApiCaller.auditPeer(pid, "Y", "N");
        // Signing in again after approval makes the account a peer, as isPeer 1 shows in
        // peerEditionAndSecondMePageShowTheAccount.
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        return uid;
    }

    @Test
    public void peerEditionAndSecondMePageShowTheAccount() throws Exception {
        signUpPeer("13800004444");
        assertEquals(1, app.appPrefs.isPeer);
        Merchants.addStore("20001", "5855");
        // Row 1 of the stores table is the store just added, and its sid is read to look up the
        // copy on the phone.
        String sid = new JSONObject(server.rows("stores").get(1)).getString("sid");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity peer = AppDriver.openTab(host, "me");
        // A peer account's Me tab is PersonalActivity, not the consumer's PersonalActivity3.
        assertTrue(peer instanceof PersonalActivity);
        AppDriver.waitUntil(() -> text(peer, R.id.tv_points).equals("2"));
        assertEquals("13800004444", text(peer, R.id.tv_userName));
        assertTrue(AppDriver.shown(peer.findViewById(R.id.personal_share_iv)));
        // the account's store is kept on the phone with the account
        assertEquals("华强电脑", LogicControl.getStoresWithId(sid).get(0).getName());
        List<String> rows = AppDriver.texts(peer);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("我的店铺", "购物车", "退出")));
        // The consumer-edition rows must be absent from the peer page.
        assertFalse(rows.contains("我的推荐") || rows.contains("切换/退出账号") || rows.contains("分享"));

        final PersonalActivity2 me2 = AppDriver.launch(PersonalActivity2.class);
        AppDriver.waitUntil(() -> text(me2, R.id.personal_account_tv).equals("油菜号:13800004444"));
        assertEquals("粉丝 0", text(me2, R.id.personal_fans_tv));
        assertEquals("1级达人", text(me2, R.id.personal_grade_tv)); // the account's grade, not its gender
    }

    @Test
    public void partnerMePageKeepsAnAccountWithoutCompanyData() {
        // the admin has no partner application, so its answer carries no company ("peer" "")
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        final PersonalActivity me = AppDriver.launch(PersonalActivity.class);
        // The page must still load for an account without company data; its points reading 1 shows
        // that it did.
        AppDriver.waitUntil(() -> text(me, R.id.tv_points).equals("1"));
        // uid 1 belongs to the admin account, and its user row is kept on the phone even though
        // the login answer has no company.
        assertEquals("admin", LogicControl.getUsersWithId("1").get(0).getUsername());
    }

    @Test
    public void partnerMePageSendsFeedbackAndFindsBuyersAndSellers() {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        final PersonalActivity me = AppDriver.launch(PersonalActivity.class);
        me.findViewById(R.id.layout_feedback).performClick();
        final Activity suggest = AppDriver.follow(AppDriver.nextStarted());
        type(suggest, R.id.suggest_content_et, "希望能按区域找商家");
        suggest.findViewById(R.id.toolbar_other_btn).performClick();
        // The feedback screen finishes after sending, and the first feedback row must then hold
        // the typed content.
        AppDriver.waitUntil(suggest::isFinishing);
        assertTrue(server.rows("feedback").toString(), server.rows("feedback").get(0).contains("\"content\":\"希望能按区域找商家\""));

        // The tap is repeated on each poll until a started activity is recorded; peek leaves it
        // queued for nextStarted.
        AppDriver.waitUntil(() -> {
            me.findViewById(R.id.personal_tickling_rl).performClick(); // 找买家卖家
            return shadowOf(me).peekNextStartedActivity() != null;
        });
        Activity store = AppDriver.follow(AppDriver.nextStarted());
        assertTrue(store instanceof NewSellersActivity);
        assertTrue(AppDriver.texts(store).contains("商户通买卖中心"));
    }

    @Test
    public void signedOutMePageSendsToLogin() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(host, "me");
        // When signed out, a tap on the watch entry starts the login screen.
        me.findViewById(R.id.tv_watch).performClick();
        assertEquals(LoginNewActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void secondMePageWithoutAccountAsksToSignIn() {
        PersonalActivity2 me = AppDriver.launch(PersonalActivity2.class);
        me.findViewById(R.id.personal_visitor_tv).performClick();
        // The toast uses a custom view, so its text is read from tv_toast_msg inside the first
        // shown toast.
        View first = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(0).getView();
        TextView toast = (TextView) first.findViewById(R.id.tv_toast_msg);
        assertEquals("获取用户数据失败，需要重新登录", toast.getText().toString());
        assertEquals(RegistOrLoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    /** A user-edition account with its identity and company data set. */
    private static final String CONSUMER = "13800002121";

    /** The Me tab of the signed-in consumer, with the account loaded. */
    private Activity consumerMePage() {
        // Merchants.profile runs while the new consumer is signed in.
        signUp(CONSUMER);
        Merchants.profile("华强电脑");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity me = AppDriver.openTab(host, "me");
        // Waiting on the account label makes sure the page has loaded the account before callers
        // click.
        AppDriver.waitUntil(() -> text(me, R.id.tv_account).equals("渠道号:" + CONSUMER));
        return me;
    }

    @Test
    public void nicknameAvatarAndCityAreSavedAndShownBack() throws Exception {
        final Activity me = consumerMePage();
        me.findViewById(R.id.rl_info).performClick();
        // The info screen is started for a result, and its intent is kept to hand the result back
        // to the Me page at the end.
        Intent infoIntent = shadowOf(me).getNextStartedActivityForResult().intent;
        final PersonalInfoActivity2 info = (PersonalInfoActivity2) AppDriver.follow(infoIntent);
        assertEquals(CONSUMER, text(info, R.id.personal_info_mobile_tv));

        info.findViewById(R.id.personal_info_nick_rl).performClick();
        ((EditText) info.findViewById(R.id.personal_info_content_et)).setText("老王");
        // The nickname, avatar and city are all set before the single toolbar save below, whose
        // effect the server's user row shows.
        info.findViewById(R.id.personal_info_submit_bf).performClick();

        info.findViewById(R.id.personal_info_avatar_iv).performClick();
        // The head-choice option leads to an ACTION_PICK request, and its result carries the Uri
        // of the file written by photo().
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_choice).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));

        // The city picker needs the city groups in the app, so the test waits for groupList first.
        AppDriver.waitUntil(() -> app.groupList != null);
        info.findViewById(R.id.personal_info_city_rl).performClick();
        Intent cityIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        final ChoiceCityActivity cities = (ChoiceCityActivity) AppDriver.follow(cityIntent);
        // The second wheel exists only once the picker has built its wheels, so the first wheel is
        // set after that.
        AppDriver.waitUntil(() -> cities.findViewById(R.id.fragment_watch_product_2) != null);
        ((WheelView) cities.findViewById(R.id.fragment_watch_product_1)).setCurrentItem(1); // 北京市 北京
        cities.findViewById(R.id.choice_city_next_btn).performClick();
        // The picker's result intent goes to the info screen; the saved aid is checked on the
        // server row after the save.
        shadowOf(info).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

        info.findViewById(R.id.toolbar_other_btn).performClick();
        AppDriver.waitUntil(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String user = server.rows("users").get(1);
        assertTrue(user, user.contains("\"realname\":\"老王\""));
        assertTrue(user, user.contains("upload"));
        assertTrue(user, user.contains("\"aid\":\"399\""));

        // Only the result code is passed back, with no data; the Me page then reloads and shows
        // the new nickname.
        shadowOf(me).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
        AppDriver.waitUntil(() -> text(me, R.id.tv_name).equals("老王"));
        // A fresh info screen must read the saved city back.
        assertEquals("北京", text(AppDriver.launch(PersonalInfoActivity2.class), R.id.personal_info_city_tv));
    }

    @Test
    public void identityAndInterestsAreChosenAndSaved() {
        final String uid = signUp("13800007070");
        // what SplashActivity caches at start: user types and the category tree
        ApiCaller.getUserType();
        // refreshAllCategories returns true on success, and the brand chooser later needs those
        // categories.
        assertTrue(ApiCaller.refreshAllCategories());
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity me = AppDriver.openTab(host, "me");
        // The info screen is launched only after the Me tab has set storeDetail on the app.
        AppDriver.waitUntil(() -> app.storeDetail != null);
        PersonalInfoActivity2 info = AppDriver.launch(PersonalInfoActivity2.class);

        info.findViewById(R.id.rl_product).performClick();
        Intent identityIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        // The wheel is set to user type 1; the same index is read from LocalDao below to check the
        // saved c_type.
        RegisterInfoActivity identity = (RegisterInfoActivity) AppDriver.follow(identityIntent);
        ((WheelView) identity.findViewById(R.id.fragment_user_type_wheelview)).setCurrentItem(1);
        identity.findViewById(R.id.register_info_next_btn).performClick(); // identity -> product
        AppDriver.idle();
        identity.findViewById(R.id.register_info_next_btn).performClick(); // product -> back
        // The second next tap finishes the identity screen with its result.
        assertTrue(identity.isFinishing());
        shadowOf(info).receiveResult(identityIntent, shadowOf(identity).getResultCode(), shadowOf(identity).getResultIntent());

        // Handing the identity result to the info screen makes it start the brand chooser, so the
        // next for-result request is read.
        Intent brandsIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        final BrandChoiceActivity1 brands = (BrandChoiceActivity1) AppDriver.follow(brandsIntent);
        final ListView brandList = (ListView) brands.findViewById(R.id.homeproduct_choice_lv);
        AppDriver.waitUntil(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 0);
        // Tapping the first brand row selects it, and app.selectedBrandIds must then match the
        // sub_catids saved on the server.
        brandList.getAdapter().getView(0, null, brandList).findViewById(R.id.layout_item_main).performClick();
        // Exactly one next-button text may show on the brand screen.
        assertEquals(1, Collections.frequency(AppDriver.texts(brands), "下一步"));
        brands.findViewById(R.id.brand_choice_new_next_btn).performClick();
        shadowOf(info).receiveResult(brandsIntent, shadowOf(brands).getResultCode(), null);

        info.findViewById(R.id.toolbar_other_btn).performClick();
        AppDriver.waitUntil(info::isFinishing);
        UserType chosen = LocalDao.getAllUserTypes().get(1);
        String user = server.rows("users").get(1);
        assertTrue(user, user.contains("\"uid\":\"" + uid + "\""));
        // c_type must be the id of the user type at index 1, the wheel's choice.
        assertTrue(user, user.contains("\"c_type\":\"" + chosen.id + "\""));
        assertTrue(user, user.contains("\"sub_catids\":\"" + app.selectedBrandIds + "\""));
    }

    @Test
    public void otherGenderPickedShowsConfirmAndIsSaved() {
        consumerMePage();
        final PersonalInfoActivity2 info = AppDriver.launch(PersonalInfoActivity2.class);
        AppDriver.idle();
        // The confirm button stays invisible until a value changes.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.toolbar_other_btn).getVisibility());
        ((Spinner) info.findViewById(R.id.personal_info_gender_spinner)).setSelection(1); // 保密 -> 男
        AppDriver.idle();
        assertEquals(View.VISIBLE, info.findViewById(R.id.toolbar_other_btn).getVisibility()); // 确定
        info.findViewById(R.id.toolbar_other_btn).performClick();
        AppDriver.waitUntil(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String user = server.rows("users").get(1);
        assertTrue(user, user.contains("\"gender\":\"1\""));
    }

    @Test
    public void identityOnceSetIsRefused() {
        consumerMePage();
        PersonalInfoActivity2 info = AppDriver.launch(PersonalInfoActivity2.class);
        info.findViewById(R.id.rl_product).performClick();
        // The consumer from consumerMePage already has an identity, so the identity row only shows
        // a refusing toast.
        assertEquals("您已经设置过身份，重新设置请联系客服！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companyInfoIsSavedAndCardPreviewed() throws Exception {
        final String uid = signUpPeer("13800005555");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(host, "me");
        // loginUser being set shows the account has loaded before the company entry is opened.
        AppDriver.waitUntil(() -> app.loginUser != null);
        me.findViewById(R.id.layout_company_info_rl).performClick();
        CompanyInfoActivity company = (CompanyInfoActivity) AppDriver.follow(AppDriver.nextStarted());
        AppDriver.idle();
        assertEquals("华强电脑", text(company, R.id.fragment_company_info_companyname_et));
        assertEquals("张三", text(company, R.id.fragment_company_info_username_et));

        type(company, R.id.fragment_company_info_addr_et, "天河路1号");
        // The phones are typed with a full-width comma, and the saved row holds a plain comma, so
        // the screen converts it before sending.
        type(company, R.id.fragment_company_info_phone_et, "020-1111，020-2222");
        type(company, R.id.fragment_company_info_bussiness_et, "笔记本批发");
        company.findViewById(R.id.fragment_company_info_save_ll).performClick();
        AppDriver.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String peer = server.rows("peers").get(0);
        assertTrue(peer, peer.contains("\"c_address\":\"天河路1号\""));
        assertTrue(peer, peer.contains("\"c_telephone\":\"020-1111,020-2222\""));
        assertTrue(peer, peer.contains("\"business\":\"笔记本批发\""));
        // The contact name is also saved as the user's realname.
        assertEquals("张三", new JSONObject(server.rows("users").get(1)).getString("realname"));

        // The toolbar button previews the card: OthersInfoActivity for this account's uid.
        company.findViewById(R.id.toolbar_other_btn).performClick();
        Intent card = AppDriver.nextStarted();
        assertEquals(OthersInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(uid, card.getStringExtra("uid"));
    }

    @Test
    public void peerInfoAvatarIsCroppedAndUploaded() throws Exception {
        final String uid = signUpPeer("13800006060");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(host, "me");
        AppDriver.waitUntil(() -> app.loginUser != null);
        me.findViewById(R.id.layout_person_info).performClick();
        PersonalInfoActivity info = (PersonalInfoActivity) AppDriver.follow(AppDriver.nextStarted());
        AppDriver.idle();
        assertTrue(AppDriver.shown(info.findViewById(R.id.personal_info_company_tv)) && AppDriver.shown(info.findViewById(R.id.fragment_personal_info_modify_phone_tv)));
        info.findViewById(R.id.fragment_personal_info_modify_phone_tv).performClick();
        // The modify-phone link passes the bound mobile on as bindMobile.
        assertEquals("13800006060", shadowOf(info).getNextStartedActivityForResult().intent.getStringExtra("bindMobile"));
        info.findViewById(R.id.personal_info_company_tv).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.personal_info_company_hori_iv).getVisibility());

        info.findViewById(R.id.fragment_personal_info_avatar_ll).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.person_head_choice).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // This info screen picks with ACTION_GET_CONTENT and then asks for a crop; the crop result
        // carries a 100x100 bitmap in the data extra.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped);

        info.findViewById(R.id.fragment_personal_info_save_ll).performClick();
        AppDriver.waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the last row of the users table, which must be this uid's and must hold an upload
        // path.
        String user = server.rows("users").get(server.rows("users").size() - 1);
        assertTrue(user, user.contains("\"uid\":\"" + uid + "\"") && user.contains("upload"));
    }

    @Test
    public void companyTabShowsTheCompanyPage() {
        signUpPeer("13800006161");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(host, "me");
        AppDriver.waitUntil(() -> app.loginUser != null);
        me.findViewById(R.id.layout_person_info).performClick();
        PersonalInfoActivity info = (PersonalInfoActivity) AppDriver.follow(AppDriver.nextStarted());
        info.findViewById(R.id.personal_info_company_tv).performClick();
        AppDriver.idle();
        // Page 1 of the container pager is the company page, filled with the peer's company name.
        assertEquals(1, ((ViewPager) info.findViewById(R.id.personal_info_container_vp)).getCurrentItem());
        assertEquals("华强电脑", text(info, R.id.fragment_company_info_companyname_et));
    }

    @Test
    public void modifyScreenReturnsGenderAndRefusesEmptyText() {
        Intent gender = new Intent(RuntimeEnvironment.getApplication(), ModifyPersonInfoActivity.class)
                .putExtra("type", "gender").putExtra("tip", "性别").putExtra("value", "男");
        ModifyPersonInfoActivity sex = AppDriver.launch(ModifyPersonInfoActivity.class, gender);
        // On the gender screen, tapping the woman row finishes at once with result "1".
        sex.findViewById(R.id.rl_sex_woman).performClick();
        assertTrue(sex.isFinishing());
        assertEquals("1", shadowOf(sex).getResultIntent().getStringExtra("result"));

        Intent nick = new Intent(RuntimeEnvironment.getApplication(), ModifyPersonInfoActivity.class)
                .putExtra("type", "realname").putExtra("tip", "昵称").putExtra("value", "老王");
        ModifyPersonInfoActivity edit = AppDriver.launch(ModifyPersonInfoActivity.class, nick);
        // Text made only of spaces counts as empty: a toast shows and the screen stays open.
        type(edit, R.id.et_modify, "  ");
        edit.findViewById(R.id.btn_modify_personInfo_submit).performClick();
        assertEquals("您还没有输入修改内容哦", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void boundMobileIsChangedWithBothCodes() {
        consumerMePage();
        final PersonalInfoActivity2 info = AppDriver.launch(PersonalInfoActivity2.class);
        info.findViewById(R.id.personal_info_modifypsw_ll).performClick();
        Intent modifyIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CONSUMER, modifyIntent.getStringExtra("bindMobile"));
        final ModifyMobileActivity modify = (ModifyMobileActivity) AppDriver.follow(modifyIntent);

        AppDriver.idle();
        assertTrue(AppDriver.shown(modify.findViewById(R.id.modify_mobile_getcode_btn)));
        // First step: a code is sent to the old number and typed back.
        modify.findViewById(R.id.modify_mobile_getcode_btn).performClick();
        AppDriver.waitUntil(() -> server.smsCode(CONSUMER) != null);
        type(modify, R.id.modify_mobile_code_et, server.smsCode(CONSUMER));
        modify.findViewById(R.id.modify_mobile_next_btn).performClick();
        // The toolbar title changes to the new-number step once the old number's code is accepted.
        AppDriver.waitUntil(() -> text(modify, R.id.toolbar_back_btn).equals("新手机验证"));

        final String newMobile = "13900009999";
        type(modify, R.id.modify_mobile_number_et, newMobile);
        modify.findViewById(R.id.modify_mobile_getcode_btn).performClick();
        AppDriver.waitUntil(() -> server.smsCode(newMobile) != null);
        type(modify, R.id.modify_mobile_code_et, server.smsCode(newMobile));
        modify.findViewById(R.id.modify_mobile_next_btn).performClick();
        AppDriver.waitUntil(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The new number must map to the same uid the app holds in its prefs.
        assertEquals(app.appPrefs.userId, server.uidOf(newMobile));

        shadowOf(info).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals(newMobile, text(info, R.id.personal_info_mobile_tv));

        // Earlier starts are cleared, so nextStarted reads the splash screen's own start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppDriver.launch(SplashActivity.class);
        assertEquals(ClientMainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // After the restart the signed-in uid is still the account now bound to the new number.
        assertEquals(server.uidOf(newMobile), app.appPrefs.userId);
    }

    @Test
    public void wrongCodeKeepsTheOldNumberStep() {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ModifyMobileActivity.class);
        final ModifyMobileActivity modify = AppDriver.launch(ModifyMobileActivity.class, start.putExtra("bindMobile", "13800000000"));
        modify.findViewById(R.id.modify_mobile_getcode_btn).performClick();
        AppDriver.waitUntil(() -> server.smsCode("13800000000") != null);
        // Types a code that differs from the one sent: if the server holds 000000, 111111 is
        // typed, and otherwise 000000.
        type(modify, R.id.modify_mobile_code_et, "000000".equals(server.smsCode("13800000000")) ? "111111" : "000000");
        modify.findViewById(R.id.modify_mobile_next_btn).performClick();
        AppDriver.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays on the old-number step, and the old mobile still maps to uid 1.
        assertEquals("原手机验证", text(modify, R.id.toolbar_back_btn));
        assertEquals("1", server.uidOf("13800000000"));
    }

    private static File photo() throws Exception {
        // Writes a 40x40 PNG into the app's cache dir for the pick results; each call overwrites
        // the same file.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo;
    }
}
