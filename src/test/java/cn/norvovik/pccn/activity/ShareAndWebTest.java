package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** K6 share, K8 ads, web links and the plan page. */
@RunWith(PccnTestRunner.class)
public class ShareAndWebTest {

    private StubServer server;
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
    }

    private static void tapShareButton(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().findViewById(id).performClick();
    }

    @Test
    public void k6_shareAppFromMePageUsesTheServersShareText() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final PersonalActivity3 me = (PersonalActivity3) AppDriver.openTab(host, "me");
        AppDriver.waitUntil(() -> AppDriver.texts(me).contains("管理员"));
        me.findViewById(R.id.toolbar_other_btn).performClick(); // fetches the share text
        AppDriver.waitUntil(() -> app.shareDataLoaded);
        me.findViewById(R.id.toolbar_other_btn).performClick();
        assertEquals("找商家、比报价、发需求，一个应用就够了。", me.getShareText());
        assertEquals("电脑城商户通 ", me.getShareTitle());
        tapShareButton(R.id.dialog_share_wechat_btn); // no WeChat on this phone: nothing happens
        tapShareButton(R.id.dialog_share_cancel_btn);
        assertTrue(!me.shareDialog.isShowing());
    }

    @Test
    public void k6_smsShareOpensMessagingAndQqNeedsQq() {
        PersonalActivity me = AppDriver.launch(PersonalActivity.class);
        me.findViewById(R.id.personal_share_iv).performClick();
        tapShareButton(R.id.dialog_share_qq_btn);
        assertEquals("QQ未安装或版本过低", ShadowToast.getTextOfLatestToast());

        tapShareButton(R.id.dialog_share_shortmsg_btn);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(me.getShareText() + me.getShareTitleUrl(), sms.getStringExtra("sms_body"));
    }
}
