/*
 * Drives the consumer edition's home tab and its search screen against approved stores created on
 * the stub server with BrowseData, in the city set with BrowseData.use. Each shop-type button
 * replaces the list with stores of that type in the current city. The home's search passes the
 * keyword and the current store type to PersonalHomeToSearchActivity, whose own type buttons and
 * list work the same way. Tapping a result there opens NewSellersActivity with the store as a
 * parcelable. The tests read screen text through AppDriver.texts and wait for asynchronous loads
 * with AppDriver.waitUntil.
 */
package cn.norvovik.pccn.person.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.BrowseData;
import cn.norvovik.pccn.activity.ClientMainTabActivity;
import cn.norvovik.pccn.activity.NewSellersActivity;
import cn.norvovik.pccn.modle.StoreParcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import stubserver.StubServer;

/** The consumer edition's home and search: repair, after-sales, retail and second-hand shops. */
@RunWith(PccnTestRunner.class)
public class ConsumerEditionTest {

    /**
     * Kept from setUp so tests can create stores with BrowseData.approvedStore.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
    }

    @Test
    public void consumerHomeShopTypesThenSearch() throws InterruptedException {
        // The two stores in city 1 differ only in type, 5856 and 10276; the home opens on type
        // 5856, so at first only the first store shows.
        BrowseData.approvedStore(server, "13800003333", "华强维修", "222", "20001", "5856", "1");
        String sid = BrowseData.approvedStore(server, "13800004444", "华强二手", "222", "20001", "10276", "1");
        BrowseData.use(0, "1", "广州");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final PersonalEditionHomeActivity home = (PersonalEditionHomeActivity) AppDriver.openTab(host, "home");
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("华强维修"));
        assertFalse(AppDriver.texts(home).contains("华强二手"));
        assertTrue(AppDriver.texts(home).contains("华为"));
        // a type without shops in the city shows none of the last type's
        home.findViewById(R.id.btn_personal_edition_home_lingshou).performClick();
        // The load ends with the no-more-data text, and the previous type's store has to be gone
        // from the list.
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("没有更多数据"));
        assertFalse(AppDriver.texts(home).contains("华强维修"));

        home.findViewById(R.id.btn_personal_edition_home_ershou).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("华强二手"));
        assertFalse(AppDriver.texts(home).contains("华强维修"));

        ((EditText) home.findViewById(R.id.et_personal_edition_search)).setText("华强");
        home.findViewById(R.id.btn_personal_edition_home_search).performClick();
        // The search intent carries the typed keyword and the type picked last on the home, 10276.
        Intent next = AppDriver.nextStarted();
        assertEquals("华强", next.getStringExtra("keyWord"));
        assertEquals("10276", next.getStringExtra("currentStoreType"));
        final PersonalHomeToSearchActivity search = (PersonalHomeToSearchActivity) AppDriver.follow(next);
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强二手"));
        assertFalse(AppDriver.texts(search).contains("华强维修"));
        assertFalse(search.findViewById(R.id.btn_toTop).isShown()); // comes up only after a scroll down
        search.findViewById(R.id.btn_personal_edition_home_weixiu).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强维修"));
        assertFalse(AppDriver.texts(search).contains("华强二手"));
        // The sort-by-views button marks itself selected when tapped.
        search.findViewById(R.id.btn_sort_views).performClick();
        assertTrue(search.findViewById(R.id.btn_sort_views).isSelected());

        search.findViewById(R.id.btn_personal_edition_home_ershou).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强二手"));
        // The results sit in a sticky-headers view, so its wrapped ListView takes the item click;
        // position 0 is the second-hand store, the only type-10276 store in city 1 so far.
        ListView list = ((StickyListHeadersListView) search.findViewById(R.id.lv_search_result)).getWrappedList();
        list.performItemClick(list.getChildAt(0), 0, 0);
        next = AppDriver.nextStarted();
        assertEquals(NewSellersActivity.class.getName(), next.getComponent().getClassName());
        // The started screen gets the store as a StoreParcelable whose storeId is the id
        // approvedStore returned.
        assertEquals(sid, ((StoreParcelable) next.getParcelableExtra("data")).storeId);

        // another city lists its own shops (the home keeps the keyword searched)
        BrowseData.approvedStore(server, "13800005555", "北京华强二手", "222", "20001", "10276", "399");
        home.findViewById(R.id.layout_city).performClick();
        // The city picker is started for a result; returning result code 1 with the new city's id
        // and names makes the home reload for that city.
        Intent city = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(city, 1, new Intent().putExtra("id", "399").putExtra("pName", "北京市").putExtra("cName", "北京"));
        AppDriver.waitUntil(() -> AppDriver.texts(home).contains("北京华强二手"));
        // The earlier second-hand store is in city 1, so it no longer shows once city 399 is
        // chosen.
        assertFalse(AppDriver.texts(home).contains("华强二手"));
        // a city without such shops shows none of the last city's
        home.findViewById(R.id.layout_city).performClick();
        // The picker intent from the first pick is reused for the second result; the wait ends
        // when the load-more text is no longer shown.
        shadowOf(home).receiveResult(city, 1, new Intent().putExtra("id", "3041").putExtra("pName", "上海市").putExtra("cName", "上海"));
        AppDriver.waitUntil(() -> !AppDriver.texts(home).contains("加载更多数据"));
        assertFalse(AppDriver.texts(home).contains("北京华强二手"));
    }

    @Test
    public void shopTypeAfterScrollingListsTheTypesFirstPage() {
        // Eleven type-5856 stores (i from 10 to 20) need a second page, and one type-10276 store
        // is added for the type switch.
        for (int i = 10; i < 21; i++) {
            BrowseData.approvedStore(server, "138000100" + i, "华强维修" + i, "222", "20001", "5856", "1");
        }
        BrowseData.approvedStore(server, "13800004444", "华强二手", "222", "20001", "10276", "1");
        BrowseData.use(0, "1", "广州");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonalHomeToSearchActivity.class)
                .putExtra("keyWord", "华强").putExtra("currentStoreType", "5856");
        final PersonalHomeToSearchActivity search = AppDriver.launch(PersonalHomeToSearchActivity.class, open);
        final ListView list = ((StickyListHeadersListView) search.findViewById(R.id.lv_search_result)).getWrappedList();
        AppDriver.waitUntil(() -> list.getCount() > 1);
        for (int i = 1; i < 10; i++) { // scrolled down, the second page comes
            // Moving the selection down one row at a time and idling after each step lets the
            // list's scroll handling ask for the next page.
            list.setSelection(i);
            AppDriver.idle();
        }
        AppDriver.waitUntil(() -> list.getCount() == 12); // eleven rows and the footer
        // A type switch must start again at that type's first page: the one second-hand store plus
        // the footer make getCount 2, not rows added to the eleven.
        search.findViewById(R.id.btn_personal_edition_home_ershou).performClick();
        AppDriver.waitUntil(() -> AppDriver.texts(search).contains("华强二手"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void emptyKeywordIsRefused() {
        BrowseData.use(0, "1", "广州");
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        PersonalEditionHomeActivity home = (PersonalEditionHomeActivity) AppDriver.openTab(host, "home");
        // Tapping search with the box left empty shows the prompt toast.
        home.findViewById(R.id.btn_personal_edition_home_search).performClick();
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }
}
