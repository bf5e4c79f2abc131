package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** G10 IT news. */
@RunWith(PccnTestRunner.class)
public class ItinfoTest {

    @Before
    public void setUp() {
        AppDriver.server();
    }

    @Test
    public void g10_newsPageFromServerThenShareAnArticle() throws Exception {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        feed.findViewById(R.id.layout_rq_fenlei_it_zixun_ll).performClick();
        ItinfoActivity news = (ItinfoActivity) AppDriver.follow(AppDriver.nextStarted());

        WebView web = (WebView) news.findViewById(R.id.itinfo_web);
        ShadowWebView page = shadowOf(web);
        String url = page.getLastLoadedUrl();
        assertEquals("http://www.itnews.example/app_web/news_list.php", url);
        InputStream in = new URL(url).openStream(); // what the WebView fetches
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>"));
        in.close();
        assertTrue(page.getJavascriptInterface("itemlistner") instanceof ItinfoActivity.ShareJsBridge);
        assertEquals(View.GONE, news.findViewById(R.id.toolbar_other_btn).getVisibility());

        // the user opens an article: the engine loads it, the page script reports its title
        String article = "http://www.itnews.example/app_web/news_detail.php?id=1";
        page.pushEntryToHistory(url);
        web.loadUrl(article);
        page.pushEntryToHistory(article);
        page.getWebViewClient().onPageFinished(web, article);
        ((ItinfoActivity.ShareJsBridge) page.getJavascriptInterface("itemlistner")).getTitle("新品发布");
        assertEquals(View.VISIBLE, news.findViewById(R.id.toolbar_other_btn).getVisibility());
        news.findViewById(R.id.toolbar_other_btn).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.dialog_share_wechat_btn).performClick();

        // back goes to the list first
        news.findViewById(R.id.toolbar_back_btn).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(!news.isFinishing());
    }
}
