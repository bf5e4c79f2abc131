/*
 * Checks StoreListsActivity, which lists the stores matching a need and, with sendBroad set, sends
 * the matching seller two chat messages; also checks the older-need detail screen. setUp registers
 * a seller, uploads a phone shop as that seller, approves it as admin and signs in to chat. Each
 * test therefore starts with one approved shop and with sellerUid naming the conversation the
 * messages land in. The second test holds AppDriver's background work with latches to show the
 * list appears before any message is sent.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.HuanXinLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Stores for a need, told of it by chat. */
@RunWith(PccnTestRunner.class)
public class StoreListsTest {

    /**
     * Phone number the seller registers and logs in with.
     */
    private static final String SELLER = "13800005555";
    private StubServer server;
    /**
     * Seller's user id, used as the chat conversation key when the messages are checked.
     */
    private String sellerUid;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // a phone shop, opened as AddStoreActivity sends it and approved by the admin
        RequirementTest.register(server, SELLER);
        RequirementTest.login(SELLER);
        // Read before the admin login below, so it holds the seller's id.
        sellerUid = PccnApp.getInstance().appPrefs.userId;
        List<NameValuePair> shop = new ArrayList<NameValuePair>(Arrays.<NameValuePair>asList(
                new BasicNameValuePair("name", "华强手机店"), new BasicNameValuePair("catid", "222"),
                new BasicNameValuePair("sub_catids", "20001"), new BasicNameValuePair("c_type", "5855"),
                new BasicNameValuePair("c_address", "天河路1号"), new BasicNameValuePair("c_lianxiren", "王经理")));
        // Success comes back as "true," followed by the new store's id. substring(5) removes that
        // five-character prefix and hands just the id to the audit call.
        String added = ApiCaller.uploadStore(shop, "http://www.store-api.example/app.php?act=add_subject&op=add");
        // The reply itself is the failure message, so a rejected upload shows what the server
        // said.
        assertTrue(added, added.startsWith("true,"));
        RequirementTest.login("admin");
        assertEquals("true", ApiCaller.auditStoreSubject(added.substring(5), "Y", ""));
        // signed in to chat as the login screen does it
        new HuanXinLogin(RuntimeEnvironment.getApplication()).chatLogin(PccnApp.getInstance().appPrefs.userId, "admin123");
    }

    @Test
    public void storesForMyNeedAreToldByChat() {
        // The approved shop has catid 222 and type 5855, so the wrapped adapter must end with
        // exactly one row.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StoreListsActivity.class)
                .putExtra("catid", "222").putExtra("d_type", "5855").putExtra("d_type_text", "产品")
                .putExtra("catName", "手机").putExtra("brandName", "华为").putExtra("d_address", "广州天河")
                .putExtra("content", "求购华为手机").putExtra("sendBroad", true);
        StoreListsActivity stores = AppDriver.launch(StoreListsActivity.class, start);
        final ListView list = (ListView) stores.findViewById(R.id.lv_store_inneed);
        // The list's adapter is a HeaderViewListAdapter once a header or footer is added, so the
        // wait counts the wrapped rows and leaves those views out.
        AppDriver.waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);

        // the row names the store's contact and brand
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王经理", ((TextView) row.findViewById(R.id.tv_counselor_name)).getText().toString());
        assertEquals("华为", ((TextView) row.findViewById(R.id.tv_counselor_item_brand)).getText().toString());

        // Messages go out as background work, so it settles before reading the conversation: a
        // fixed heading first, then a body quoting the need's content.
        AppDriver.settle();
        List<EMMessage> sent = EMChatManager.getInstance().getConversation(sellerUid).getAllMessages();
        assertEquals(2, sent.size());
        assertEquals("【新需求提醒】", ((TextMessageBody) sent.get(0).getBody()).getMessage());
        assertTrue(((TextMessageBody) sent.get(1).getBody()).getMessage().contains("需求描述：求购华为手机"));

        // Tapping the store row opens NewSellersActivity.
        list.performItemClick(null, 0, 0);
        assertEquals(NewSellersActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // few stores: the footer offers to add one
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(AddStoreActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void storesShowWhileTheChatSendsInTheBackground() {
        // Same need as above with fewer extras, sendBroad still set.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StoreListsActivity.class)
                .putExtra("catid", "222").putExtra("d_type", "5855").putExtra("sendBroad", true);
        // the load waits until the screen is up, and the background is held again behind it
        CountDownLatch load = AppDriver.holdBackgroundWork();
        StoreListsActivity stores = AppDriver.launch(StoreListsActivity.class, start);
        // Taken after launch, so it holds the work queued behind the load, which covers the chat
        // sends.
        CountDownLatch hold = AppDriver.holdBackgroundWork();
        load.countDown();
        final ListView list = (ListView) stores.findViewById(R.id.lv_store_inneed);
        AppDriver.waitUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
        // the list is shown while the messages still wait for the background
        assertEquals(0, EMChatManager.getInstance().getConversation(sellerUid).getAllMessages().size());
        // Releasing it lets both messages go out.
        hold.countDown();
        AppDriver.waitUntil(() -> EMChatManager.getInstance().getConversation(sellerUid).getAllMessages().size() == 2);
    }

    @Test
    public void olderNeedDetailShowsTheNeed() {
        // The need is posted, read back as the first entry of the demand list, and handed whole to
        // the detail screen.
        RequirementTest.post("求购华为手机");
        Requirement need = ApiCaller.getDemandList("", 1, 10).get(0);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RequirementHistoryDetailActivity.class)
                .putExtra("requirement", need);
        RequirementHistoryDetailActivity detail = AppDriver.launch(RequirementHistoryDetailActivity.class, start);
        assertEquals("[]", AppDriver.blankControls(detail).toString());
        assertEquals("求购华为手机", ((TextView) detail.findViewById(R.id.tv_history_content)).getText().toString());
        ((ListView) detail.findViewById(R.id.lv_req_detail_joiner_list)).performItemClick(null, 0, 0);
        // Tapping a joiner row only shows this toast.
        assertEquals("联系商家功能还在开发...", ShadowToast.getTextOfLatestToast());
    }
}
