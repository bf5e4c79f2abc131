package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** I1 the "Me" page, I2 personal info, I3 company info, A8 change the bound mobile. */
@RunWith(PccnTestRunner.class)
public class MePageTest {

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

    private static void follow(String uid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", uid));
        ApiCaller.addWatch(params);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void i1_mePageShowsFiguresTheServerHolds() {
        signUp("13800003333");
        follow("1");
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity me = AppDriver.openTab(host, "me");
        assertTrue(me instanceof PersonalActivity3);
        AppDriver.waitUntil(() -> text(me, R.id.tv_fans_num).equals("1"));
        assertEquals("0", text(me, R.id.tv_watch_num));
        assertEquals("渠道号:admin", text(me, R.id.tv_account));

        me.findViewById(R.id.tv_fans).performClick();
        assertEquals(FansListActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    /** A peer: a signed-up account whose peer application the admin approved, signed in again. */
    private String signUpPeer(String mobile) {
        String uid = signUp(mobile);
        List<NameValuePair> apply = new ArrayList<NameValuePair>();
        apply.add(new BasicNameValuePair("name", "华强电脑"));
        apply.add(new BasicNameValuePair("p_truename", "张三"));
        apply.add(new BasicNameValuePair("c_type", "5855"));
        String pid = ApiCaller.applyPeer(apply).split(",")[1];
        ApiCaller.login("admin", "admin123");
        ApiCaller.auditPeer(pid, "Y", "N");
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        return uid;
    }

    @Test
    public void i1_peerEditionAndSecondMePageShowTheAccount() {
        signUpPeer("13800004444");
        assertEquals(1, app.appPrefs.isPeer);
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity peer = AppDriver.openTab(host, "me");
        assertTrue(peer instanceof PersonalActivity);
        AppDriver.waitUntil(() -> text(peer, R.id.tv_points).equals("2"));
        assertEquals("13800004444", text(peer, R.id.tv_userName));

        final PersonalActivity2 me2 = AppDriver.launch(PersonalActivity2.class);
        AppDriver.waitUntil(() -> text(me2, R.id.personal_account_tv).equals("油菜号:13800004444"));
        assertEquals("粉丝 0", text(me2, R.id.personal_fans_tv));
    }

    @Test
    public void i1_signedOutMePageSendsToLogin() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        Activity me = AppDriver.openTab(host, "me");
        me.findViewById(R.id.tv_watch).performClick();
        assertEquals(LoginNewActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }
}
