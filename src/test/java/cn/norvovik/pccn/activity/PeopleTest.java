package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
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
}
