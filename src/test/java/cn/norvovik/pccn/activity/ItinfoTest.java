/*
 * Robolectric test of the IT news screen, opened from the need tab. The WebView is never rendered.
 * The test fetches the URLs the screen loaded over HTTP itself, then does the engine's part: it
 * pushes history entries, calls the WebViewClient's onPageFinished and calls getTitle on the
 * page's JavaScript bridge. fetch and between read the served HTML.
 */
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** IT news. */
@RunWith(PccnTestRunner.class)
public class ItinfoTest {

    @Before
    public void setUp() {
        // The stub server is started for this test, but its handle is not kept.
        AppDriver.server();
    }

    @Test
    public void newsPageFromServerThenShareAnArticle() throws Exception {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        feed.findViewById(R.id.layout_rq_fenlei_it_zixun_ll).performClick();
        ItinfoActivity news = (ItinfoActivity) AppDriver.follow(AppDriver.nextStarted());

        WebView web = (WebView) news.findViewById(R.id.itinfo_web);
        ShadowWebView page = shadowOf(web);
        // getLastLoadedUrl gives what the activity passed to loadUrl when it was created.
        String url = page.getLastLoadedUrl();
        assertEquals("http://www.itnews.example/app_web/news_list.php", url);
        String list = fetch(url); // what the WebView fetches: the seed's news, each a link
        assertEquals("IT资讯", between(list, "<title>", "</title>"));
        assertTrue(list, list.contains(">手机以旧换新活动开始</a>"));
        // The screen registers its bridge under the name "itemlistner", and the page script
        // reports titles through it.
        assertTrue(page.getJavascriptInterface("itemlistner") instanceof ItinfoActivity.ShareJsBridge);
        assertEquals(View.GONE, news.findViewById(R.id.toolbar_other_btn).getVisibility());

        // the user opens the first article: the engine loads it, the page script reports its title
        String article = new URL(new URL(url), between(list, "<a href=\"", "\"")).toString();
        // The first link's href is resolved against the list URL, so a relative href becomes an
        // absolute article address.
        assertEquals("http://www.itnews.example/app_web/news_detail.php?id=1", article);
        String text = fetch(article);
        assertTrue(text, text.contains("本月多家厂商发布轻薄笔记本"));
        // History gets the list and then the article, so the back button has a page to return to.
        page.pushEntryToHistory(url);
        web.loadUrl(article);
        page.pushEntryToHistory(article);
        page.getWebViewClient().onPageFinished(web, article);
        ((ItinfoActivity.ShareJsBridge) page.getJavascriptInterface("itemlistner")).getTitle(between(text, "<title>", "</title>"));
        // Once the bridge has received the article title, the share button shows.
        assertEquals(View.VISIBLE, news.findViewById(R.id.toolbar_other_btn).getVisibility());
        news.findViewById(R.id.toolbar_other_btn).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        // The share text is the title that was passed to the bridge.
        assertEquals("新款笔记本集中上市", news.getShareText());
        share.findViewById(R.id.dialog_share_wechat_btn).performClick();

        // back goes to the list first
        news.findViewById(R.id.toolbar_back_btn).performClick();
        // With history present, back calls goBack on the WebView once and leaves the activity
        // open.
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(!news.isFinishing());

        // an article that is not there
        HttpURLConnection missing = (HttpURLConnection) new URL("http://www.itnews.example/app_web/news_detail.php?id=9").openConnection();
        // An id with no article gets a 404 from the server.
        assertEquals(404, missing.getResponseCode());
    }

    /**
     * Reads the whole response body as UTF-8; try-with-resources closes the stream even if reading
     * throws.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the text after the first start marker up to the next end marker: for
     * "<title>IT</title>", from = 0 + 7 = 7, the end marker is found at 9, and the result is "IT".
     */
    static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }
}
