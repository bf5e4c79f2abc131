/*
 * Robolectric tests that use AppDriver and a StubServer to exercise the share dialog, the home
 * page's ad gallery and its in-app browser, and the bundled plan page. Each test launches an
 * activity, clicks views by id, and then checks what the Robolectric shadows recorded: the latest
 * alert dialog, the latest toast, and the next started intent. The share helper looks up the
 * dialog again on every tap, so the dialog has to stay open between share actions.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Share, ads, web links and the plan page. */
@RunWith(PccnTestRunner.class)
public class ShareAndWebTest {

    /**
     * The stub backend that AppDriver provides.
     */
    private StubServer server;
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
        // The account number registered here is the one the me page test waits to see in its
        // channel-number text.
        Merchants.register(server, "13800001414"); // a user-edition account
    }

    /**
     * Fetches the latest alert dialog on every call and asserts that it is still showing before
     * clicking, so every share action tapped before cancel must leave the dialog open.
     */
    private static void tapShareButton(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getWindow().findViewById(id).performClick();
    }

    @Test
    public void shareAppFromMePageUsesTheServersShareText() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final PersonalActivity3 me = (PersonalActivity3) AppDriver.openTab(host, "me");
        AppDriver.waitUntil(() -> AppDriver.texts(me).contains("渠道号:13800001414"));
        // The first click only loads the share data, so the test waits on the app-wide flag before
        // the second click, which opens the dialog.
        me.findViewById(R.id.toolbar_other_btn).performClick(); // fetches the share text
        AppDriver.waitUntil(() -> app.shareDataLoaded);
        me.findViewById(R.id.toolbar_other_btn).performClick();
        assertEquals("找商家、比报价、发需求，一个应用就够了。", me.getShareText());
        // The expected title ends in a space.
        assertEquals("电脑城商户通 ", me.getShareTitle());
        tapShareButton(R.id.dialog_share_wechat_btn); // no WeChat on this phone: nothing happens
        tapShareButton(R.id.dialog_share_qq_btn);
        assertEquals("QQ未安装或版本过低", ShadowToast.getTextOfLatestToast());
        tapShareButton(R.id.dialog_share_shortmsg_btn);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        // The SMS body is the share text with the site appended directly, with no separator
        // between them.
        assertEquals("找商家、比报价、发需求，一个应用就够了。app.norvovik.cn", sms.getStringExtra("sms_body"));
        tapShareButton(R.id.dialog_share_email_btn);
        assertEquals("mailto:", shadowOf(app).getNextStartedActivity().getDataString());
        tapShareButton(R.id.dialog_share_cancel_btn);
        // Cancel is checked through the activity's own dialog field, not the shadow's latest
        // dialog.
        assertTrue(!me.shareDialog.isShowing());
    }

    @Test
    public void smsShareOpensMessagingAndQqNeedsQq() {
        PersonalActivity me = AppDriver.launch(PersonalActivity.class);
        me.findViewById(R.id.personal_share_iv).performClick();
        tapShareButton(R.id.dialog_share_qq_btn);
        assertEquals("QQ未安装或版本过低", ShadowToast.getTextOfLatestToast());

        tapShareButton(R.id.dialog_share_shortmsg_btn);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // On the older personal page the body is built the same way: share text plus title URL,
        // with no separator.
        assertEquals(me.getShareText() + me.getShareTitleUrl(), sms.getStringExtra("sms_body"));
    }

    @Test
    public void adOpensInAppBrowserAndAdWithoutLinkOpensNothing() throws Exception {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final Activity home = AppDriver.openTab(host, "home");
        // The gallery's ad views are found by ids 0 and 1, so the wait lasts until the second ad
        // view has been built.
        AppDriver.waitUntil(() -> home.findViewById(R.id.page_gallery).findViewById(1) != null);
        View gallery = home.findViewById(R.id.page_gallery);
        gallery.findViewById(1).performClick(); // the ad without a link
        // A null result means the tap started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        gallery.findViewById(0).performClick();

        WebActivity web = (WebActivity) AppDriver.follow(AppDriver.nextStarted());
        // blankControls lists the controls that show nothing, and none are allowed.
        assertEquals("[]", AppDriver.blankControls(web).toString()); // 后退, 前进, 刷新, 更多
        assertTrue(AppDriver.texts(web).contains("电脑城开业"));
        WebView page = (WebView) web.findViewById(R.id.wv_web);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("http://www.mall.example/app/ad/index.php?id=1", url);
        // the ad's own page, from the seed's ad
        String html = ItinfoTest.fetch(url);
        assertEquals("电脑城开业", ItinfoTest.between(html, "<title>", "</title>"));
        assertTrue(html, html.contains("入驻商家全场九折"));
        // a link in the page opens in place, a download goes to the system
        String more = new URL(new URL(url), ItinfoTest.between(html, "<a href=\"", "\"")).toString();
        // Calling the client directly stands in for a tapped link; the next assertion shows the
        // WebView loads it itself.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, more);
        assertEquals("http://www.mall.example/app/ad/index.php", shadowOf(page).getLastLoadedUrl());
        assertTrue(ItinfoTest.fetch(more).contains(">手机品牌周</a>"));
        // A download is handed to the web activity, which starts an ACTION_VIEW intent for the
        // file URL instead of loading it.
        shadowOf(page).getDownloadListener().onDownloadStart("http://www.mall.example/download/app.apk", "", "",
                "application/vnd.android.package-archive", 10);
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.mall.example/download/app.apk", download.getDataString());
    }

    @Test
    public void planPageShowsTheBundledPlan() throws Exception {
        PersonalActivity me = AppDriver.launch(PersonalActivity.class);
        me.findViewById(R.id.personal_plan_rl).performClick();
        PlanActivity plan = (PlanActivity) AppDriver.follow(AppDriver.nextStarted());
        WebView page = (WebView) plan.findViewById(R.id.plan_webview);
        // The plan page loads from the app's assets, not from the server.
        assertEquals("file:///android_asset/plan.html", shadowOf(page).getLastLoadedUrl());
        InputStream asset = plan.getAssets().open("plan.html");
        // The asset is decoded as UTF-8 before searching it for the plan heading.
        assertTrue(new String(asset.readAllBytes(), "UTF-8").contains("我的方案"));
        plan.findViewById(R.id.plan_back).performClick();
        // The back button finishes the plan activity.
        assertTrue(plan.isFinishing());
    }
}
