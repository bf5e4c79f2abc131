/*
 * Robolectric tests of the need-history screen against the stub server. setUp registers two
 * accounts and posts one need as the buyer and two as the seller. It ends signed in as the seller
 * with a nickname saved, so that account's history has two rows and the buyer's has one. The first
 * test reaches the screen from the Me tab and checks the header, the detail tap and the post
 * button. The second opens another user's history through uid and userName extras.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A user's need history. */
@RunWith(PccnTestRunner.class)
public class HistoryNeedTest {

    /**
     * Accounts are keyed by mobile; server.uidOf maps each mobile to the uid the screens use.
     */
    private static final String BUYER = "13800004444";
    private static final String SELLER = "13800004545";
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        RequirementTest.register(server, BUYER);
        RequirementTest.login(BUYER);
        // Each post is made as whoever signed in last, so the first need belongs to the buyer and
        // the next two to the seller.
        RequirementTest.post("求一台打印机");
        RequirementTest.register(server, SELLER);
        RequirementTest.login(SELLER);
        ApiCaller.editPersonalInfo(server.uidOf(SELLER), "老李", null); // the nickname PersonalInfoActivity2 saves
        // Posted in this order, the later need comes first in the list (item 0), as the first test
        // checks.
        RequirementTest.post("出一台手机");
        RequirementTest.post("出一台平板");
    }

    /**
     * The list has a header view, so its adapter is a HeaderViewListAdapter; getWrappedAdapter
     * counts and returns only the needs, without the header.
     */
    private static HeaderViewListAdapter rows(HistoryNeedActivity history) {
        return (HeaderViewListAdapter) ((ListView) history.findViewById(R.id.requirement_history_lv)).getAdapter();
    }

    @Test
    public void myNeedsFromMeTabOpenDetailAndPostNew() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        final PersonalActivity3 me = (PersonalActivity3) AppDriver.openTab(host, "me");
        // The nickname appearing on the Me page shows the account has loaded before the history
        // row is tapped.
        AppDriver.waitUntil(() -> AppDriver.texts(me).contains("老李"));
        me.findViewById(R.id.tv_dynamic).performClick();
        final HistoryNeedActivity history = (HistoryNeedActivity) AppDriver.follow(AppDriver.nextStarted());
        AppDriver.waitUntil(() -> rows(history).getWrappedAdapter().getCount() == 2);
        assertEquals("出一台平板", ((Requirement) rows(history).getWrappedAdapter().getItem(0)).description);
        assertEquals("老李", ((TextView) history.findViewById(R.id.requirement_history_lv_header_username_tv)).getText().toString());

        ListView list = (ListView) history.findViewById(R.id.requirement_history_lv);
        // Position 1 skips the header at position 0, so the tap opens the first need, the newest
        // one.
        list.performItemClick(null, 1, 1);
        Intent detail = AppDriver.nextStarted();
        assertEquals("出一台平板", ((Requirement) detail.getSerializableExtra("requirement")).description);

        // On one's own history the toolbar's other button opens the new-need screen.
        history.findViewById(R.id.toolbar_other_btn).performClick();
        assertEquals(NewNeedActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anotherUsersNeedsHaveNoPostButton() {
        // as a store page opens a staff member's needs
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HistoryNeedActivity.class)
                .putExtra("uid", server.uidOf(BUYER)).putExtra("userName", BUYER);
        // With a uid extra the screen lists that user's needs; the post button is hidden, and the
        // back button shows a fixed label.
        final HistoryNeedActivity history = AppDriver.launch(HistoryNeedActivity.class, start);
        AppDriver.waitUntil(() -> rows(history).getWrappedAdapter().getCount() == 1);
        assertEquals("求一台打印机", ((Requirement) rows(history).getWrappedAdapter().getItem(0)).description);
        assertEquals(View.GONE, history.findViewById(R.id.toolbar_other_btn).getVisibility());
        assertEquals("动态", ((TextView) history.findViewById(R.id.toolbar_back_btn)).getText().toString());
    }
}
