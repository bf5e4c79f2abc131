package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.StoreParcelable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** B6 keyword search of stores; B8 person search; B9 product and store search with history. */
@RunWith(PccnTestRunner.class)
public class SearchTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    @Test
    public void b6_keywordSearchWithSellerTypesSortingAndCity() throws InterruptedException {
        String sid = BrowseData.approvedStore(server, "13800003333", "华强分销", "222", "20001", "5854", "1");
        BrowseData.approvedStore(server, "13800004444", "华强零售", "222", "20001", "5855", "1");
        BrowseData.approvedStore(server, "13800005555", "联想分销", "4792", "20011", "5854", "1");
        BrowseData.prefetch();
        BrowseData.use(1, "1", "广州");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        ClientMainActivity2 home = (ClientMainActivity2) AppDriver.openTab(host, "home");
        home.findViewById(R.id.layout_search).performClick();
        final HomePageToSearchActivity search = (HomePageToSearchActivity) AppDriver.follow(AppDriver.nextStarted());
        assertEquals("广州", ((TextView) search.findViewById(R.id.tv_search_city)).getText().toString());

        ((EditText) search.findViewById(R.id.et_search)).setText("华强");
        search.findViewById(R.id.btn_search).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强分销"));
        assertFalse(AppDriver.texts(search).contains("华强零售"));
        assertFalse(AppDriver.texts(search).contains("联想分销"));

        search.findViewById(R.id.btn_search_lingshou).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强零售"));
        assertFalse(AppDriver.texts(search).contains("华强分销"));
        search.findViewById(R.id.btn_sort_views).performClick();
        assertTrue(search.findViewById(R.id.btn_sort_views).isSelected());
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强零售"));

        search.findViewById(R.id.layout_search_change_city).performClick();
        ShadowActivity.IntentForResult city = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(ChangeCityActivity.class.getName(), city.intent.getComponent().getClassName());
        shadowOf(search).receiveResult(city.intent, 1,
                new Intent().putExtra("id", "395").putExtra("pName", "广东").putExtra("cName", "深圳"));
        assertEquals("深圳", ((TextView) search.findViewById(R.id.tv_search_city)).getText().toString());
        search.findViewById(R.id.btn_search_fenxiao).performClick();
        AppDriver.waitUntil(() -> !AppDriver.texts(search).contains("华强零售"));
        assertFalse(AppDriver.texts(search).contains("华强分销"));

        search.findViewById(R.id.layout_search_change_city).performClick();
        city = shadowOf(search).getNextStartedActivityForResult();
        shadowOf(search).receiveResult(city.intent, 1,
                new Intent().putExtra("id", "1").putExtra("pName", "广东").putExtra("cName", "广州"));
        // a second tap on search within a second is taken for a repeat
        Thread.sleep(1000);
        search.findViewById(R.id.btn_search).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强分销"));
        ListView list = ((StickyListHeadersListView) search.findViewById(R.id.lv_search_result)).getWrappedList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent store = AppDriver.nextStarted();
        assertEquals(NewSellersActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(sid, ((StoreParcelable) store.getParcelableExtra("data")).storeId);
        final NewSellersActivity seller = (NewSellersActivity) AppDriver.follow(store);
        AppDriver.waitUntil(() -> AppDriver.texts(seller).contains("华强分销"));
        AppDriver.waitUntil(() -> server.rows("stores").toString().contains("\"pageviews\":1"));
    }

    @Test
    public void b6_emptyKeywordIsRefused() {
        HomePageToSearchActivity search = AppDriver.launch(HomePageToSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(" ");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }
}
