package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** I4 a user's page, I5 follow, I6 whom I follow, I7 fans, I8 recommended, I9 visitors, I10 contact card, I11 person card. */
@RunWith(PccnTestRunner.class)
public class PeopleTest {

    private StubServer server;
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /** An account made and signed in through the app's own register and login calls. */
    private String signUp(String mobile) {
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        return server.uidOf(mobile);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A user's page as the device shows it: started with the uid, then given window focus (which builds its tabs). */
    private static PersonalPageActivity5 personalPage(Intent intent) {
        final PersonalPageActivity5 page = Robolectric.buildActivity(PersonalPageActivity5.class, intent)
                .setup().windowFocusChanged(true).get();
        AppDriver.waitUntil(() -> text(page, R.id.personal_page_name_tv).length() > 0);
        return page;
    }

    @Test
    public void i4_personalPageShowsHeaderAndTabs() {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        ApiCaller.addDemand("1", "1", "5855", "222", "", "0", "0", "广州", "求购手机十台", null,
                new ArrayList<File>(), "1");
        signUp("13800006666");
        final PersonalPageActivity5 page = personalPage(pageOf("1"));
        assertEquals("管理员", text(page, R.id.personal_page_name_tv));
        assertEquals("平台管理", text(page, R.id.tv_company_name));
        assertEquals("关注", text(page, R.id.personal_page_watch_tv));
        ViewPager pager = (ViewPager) page.findViewById(R.id.personal_page_vp);
        assertEquals(3, pager.getAdapter().getCount());
        AppDriver.waitUntil(() -> AppDriver.texts(page).contains("求购手机十台"));
    }

    private static Intent pageOf(String uid) {
        return new Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity5.class).putExtra("uid", uid);
    }

    @Test
    public void i5_followThenUnfollowFromPersonalPage() {
        final String me = signUp("13800007777");
        final PersonalPageActivity5 page = personalPage(pageOf("1"));
        page.findViewById(R.id.personal_page_watch_ll).performClick();
        AppDriver.waitUntil(() -> text(page, R.id.personal_page_watch_tv).equals("已关注"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.rows("follows").size());
        assertTrue(server.rows("follows").get(0).contains("\"uid\":\"" + me + "\""));

        page.findViewById(R.id.personal_page_watch_ll).performClick();
        AppDriver.waitUntil(() -> text(page, R.id.personal_page_watch_tv).equals("关注"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.rows("follows").size());
    }

    @Test
    public void i5_signedOutFollowOpensLogin() {
        PersonalPageActivity5 page = personalPage(pageOf("1"));
        page.findViewById(R.id.personal_page_watch_ll).performClick();
        assertEquals(LoginNewActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertEquals(0, server.rows("follows").size());
    }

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
        AppDriver.waitUntil(() -> app().storeDetail != null);
        return me;
    }

    private static PccnApp app() {
        return PccnApp.getInstance();
    }

    /** Waits for the list to show rows, then taps the first and returns the screen it opens. */
    private static Intent tapFirstRow(Activity activity, int listId) {
        final ListView list = (ListView) activity.findViewById(listId);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return AppDriver.nextStarted();
    }

    @Test
    public void i6_whomIFollowListsThemAndOpensTheirPage() {
        signUp("13800008888");
        follow("1");
        Activity me = mePage();
        me.findViewById(R.id.tv_watch).performClick();
        WatchListActivity watch = (WatchListActivity) AppDriver.follow(AppDriver.nextStarted());
        Intent page = tapFirstRow(watch, R.id.watch_list_lv);
        assertTrue(AppDriver.texts(watch).contains("管理员"));
        assertEquals(PersonalPageActivity5.class.getName(), page.getComponent().getClassName());
        assertEquals("1", page.getStringExtra("uid"));
    }

    @Test
    public void i7_myFansListsThemAndOpensTheirPage() {
        String fan = signUp("13800009999");
        follow("1");
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        Activity me = mePage();
        me.findViewById(R.id.tv_fans).performClick();
        FansListActivity fans = (FansListActivity) AppDriver.follow(AppDriver.nextStarted());
        Intent page = tapFirstRow(fans, R.id.watch_list_lv);
        assertTrue(AppDriver.texts(fans).contains("13800009999"));
        assertEquals(fan, page.getStringExtra("uid"));
    }

    /** The second Me page (started by intent), with the account loaded. */
    private static PersonalActivity2 mePage2() {
        final PersonalActivity2 me = AppDriver.launch(PersonalActivity2.class);
        AppDriver.waitUntil(() -> app().loginUser2 != null);
        return me;
    }

    @Test
    public void i8_recommendedUsersPutTheMostFollowedFirst() {
        signUp("13800001212");
        follow("1");
        PersonalActivity2 me = mePage2();
        me.findViewById(R.id.personal_recommend_tv).performClick();
        RecommendActivity top = (RecommendActivity) AppDriver.follow(AppDriver.nextStarted());
        Intent page = tapFirstRow(top, R.id.recommend_lv);
        assertTrue(AppDriver.texts(top).contains("管理员"));
        assertEquals("1", page.getStringExtra("uid"));
    }

    @Test
    public void i9_recentVisitorsShowWhoOpenedMyPage() {
        final String visitor = signUp("13800001313");
        personalPage(pageOf("1"));
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        PersonalActivity2 me = mePage2();
        me.findViewById(R.id.personal_visitor_tv).performClick();
        VisitorActivity visitors = (VisitorActivity) AppDriver.follow(AppDriver.nextStarted());
        final GridView grid = (GridView) visitors.findViewById(R.id.visitor_gv);
        AppDriver.waitUntil(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(visitor, AppDriver.nextStarted().getStringExtra("uid"));
    }
}
