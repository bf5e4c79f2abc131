/*
 * Tests a need's detail screens, the needs feed's inline comment bar, liking and the likers list,
 * deleting a need, and the list of replies to my needs, all against the server from
 * AppDriver.server(). setUp leaves a shared starting state for every test. Admin has posted one
 * need with two pictures. The buyer account has sent the dynamic-data call for it and left one
 * comment, and admin is logged in again. Tests then open screens as a user would, through the need
 * tab of ClientMainTabActivity and the intents the screens start. They check both on-screen text
 * and the rows the server stored in demands, dcomments and likes.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A need's detail, comment and reply, like and likers, delete my need, replies to my needs. */
@RunWith(PccnTestRunner.class)
public class RequirementDetailTest {

    /**
     * Mobile number used as the second account's login; it also shows up as the name in the reply
     * hint.
     */
    private static final String BUYER = "13800003333";
    private StubServer server;
    /**
     * Id of the need admin posts in setUp; likers, the reply list and the opened detail are all
     * checked against it.
     */
    private String did;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Registering the buyer and then logging in as admin before posting makes admin the
        // poster, which the delete, wrong-owner and chat checks rely on.
        RequirementTest.register(server, BUYER);
        RequirementTest.login("admin");
        assertEquals("发布成功", ApiCaller.addDemand("", "1", "", "222", "20001", "0", "0", "广州天河", "出一台二手手机",
                Arrays.asList("demand_img0", "demand_img1"),
                new ArrayList<File>(Arrays.asList(NewNeedTest.png("a.png"), NewNeedTest.png("b.png"))), ""));
        // Only one need exists at this point, so the first row of page 1 is the one just posted.
        did = ApiCaller.getDemandList("", 1, 10).get(0).reqId;
        // the buyer likes and comments, as the feed and the detail screen send it
        RequirementTest.login(BUYER);
        String buyer = PccnApp.getInstance().appPrefs.userId;
        // Sent as the buyer with did and uid; tests afterwards expect one like (共1个赞 and one likes
        // row) before admin likes anything.
        ApiCaller.getDynamicData(new ArrayList<NameValuePair>(Arrays.asList(
                new BasicNameValuePair("did", did), new BasicNameValuePair("uid", buyer))));
        // Comment type 0 on did; this becomes dcomments row 0 and comment 0 on screen, which later
        // indexes count on from.
        assertEquals("ok", ApiCaller.addDemandComment(did, did, buyer, "还在吗", "0"));
        // Every test starts as admin, the poster, unless it logs in again itself.
        RequirementTest.login("admin");
    }

    /** Opens the feed tab and taps the first need, as a user does. */
    private RequirementDetailActivity2 openFromFeed() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        final ListView list = RequirementTest.feedList(feed);
        // Waits for exactly the one need so the click below lands on it.
        AppDriver.waitUntil(() -> RequirementTest.rows(list).getCount() == 1);
        // The feed list has a header, so list position 1 is adapter row 0, which the started
        // intent reports as position 0.
        list.performItemClick(null, 1, 1);
        Intent open = AppDriver.nextStarted();
        assertEquals(0, open.getIntExtra("position", -1));
        // Returns only once the comment list has rows, so callers can assert on comments right
        // away.
        final RequirementDetailActivity2 detail = (RequirementDetailActivity2) AppDriver.follow(open);
        AppDriver.waitUntil(() -> comments(detail).getCount() > 0);
        return detail;
    }

    private static android.widget.ListAdapter comments(RequirementDetailActivity2 detail) {
        // The list's adapter is a HeaderViewListAdapter; unwrapping it leaves only the comment
        // rows, so row 0 is the first comment.
        ListView list = (ListView) detail.findViewById(R.id.lv_requirement_detail);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String commentText(RequirementDetailActivity2 detail, int row) {
        ListView list = (ListView) detail.findViewById(R.id.lv_requirement_detail);
        // Builds a fresh view for the given comment row and reads its content text.
        return ((TextView) comments(detail).getView(row, null, list).findViewById(R.id.tv_comment_content)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsPostImagesLikersAndComments() {
        RequirementDetailActivity2 detail = openFromFeed();
        assertEquals("出一台二手手机", text(detail, R.id.dynamic_item_content));
        assertEquals("商户通买卖中心", text(detail, R.id.dynamic_item_companyname)); // the poster's (seeded) store
        // the poster has no picture of their own: the avatar still shows one to tap
        assertEquals("[]", AppDriver.blankControls(detail.findViewById(R.id.dynamic_item_avatar)).toString());
        // Two children for the two pictures posted in setUp.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.ll_img_container)).getChildCount());
        assertEquals("共1个赞", text(detail, R.id.tv_zancount));
        // One liker avatar, matching the single like from setUp.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.dynamic_item_imgcontainer)).getChildCount());
        assertEquals(1, comments(detail).getCount());
        assertEquals("还在吗", commentText(detail, 0));
    }

    @Test
    public void commentWithEmojiThenReplyToTheBuyer() {
        RequirementDetailActivity2 detail = openFromFeed();
        // another need's detail opened over this one (as from the poster's page) keeps its own count
        RequirementTest.post("再要一台笔记本");
        // The newly posted need is now first in the list, so this second detail shows it; the
        // original detail must still count only its own comments below.
        AppDriver.follow(new Intent(RuntimeEnvironment.getApplication(), RequirementDetailActivity2.class)
                .putExtra("requirement", ApiCaller.getDemandList("", 1, 10).get(0)));
        // Every blankControls check here expects an empty list, both before and after the emoticon
        // panel is opened.
        detail.findViewById(R.id.bt_comment).performClick();
        assertEquals("[]", AppDriver.blankControls(detail.findViewById(R.id.more_operarion_btn)).toString());
        assertEquals("[]", AppDriver.blankControls(detail.findViewById(R.id.rl_bottom)).toString()); // 表情
        detail.findViewById(R.id.iv_emoticons_normal).performClick();
        assertEquals("[]", AppDriver.blankControls(detail.findViewById(R.id.rl_bottom)).toString());
        ViewPager faces = (ViewPager) detail.findViewById(R.id.vPager);
        // The face pager's first page is built directly through its adapter to reach its GridView
        // without laying the pager out.
        View page = (View) faces.getAdapter().instantiateItem(faces, 0);
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0); // ee_1
        EditText input = (EditText) detail.findViewById(R.id.et_sendmessage);
        input.append("可以看看");
        detail.findViewById(R.id.btn_send).performClick();
        // Sending adds a second comment: the header count reads 2, and the stored text has the
        // picked face code before the typed words.
        AppDriver.waitUntil(() -> comments(detail).getCount() == 2);
        assertEquals("评论( 2 )", text(detail, R.id.detail_headview_comment));
        assertTrue(server.rows("dcomments").get(1).contains("[ee_1]可以看看"));

        // a tap on the buyer's comment answers the buyer
        ListView list = (ListView) detail.findViewById(R.id.lv_requirement_detail);
        // With the header at position 0, position 1 is comment 0, the buyer's; tapping it sets the
        // reply target shown in the hint.
        list.performItemClick(null, 1, 1);
        assertEquals("回复" + BUYER, input.getHint().toString());
        input.setText("在的");
        detail.findViewById(R.id.btn_send).performClick();
        AppDriver.waitUntil(() -> server.rows("dcomments").size() == 3);
        String reply = server.rows("dcomments").get(2);
        // A reply is stored with comment_type 1 and touid set to the buyer's server uid, unlike
        // the type-0 comment from setUp.
        assertTrue(reply, reply.contains("\"comment_type\":\"1\"") && reply.contains("\"touid\":\"" + server.uidOf(BUYER) + "\""));
        AppDriver.waitUntil(() -> comments(detail).getCount() == 3);
        assertEquals("在的", commentText(detail, 2));
    }

    @Test
    public void likeNeedThenSeeWhoLikedIt() {
        RequirementDetailActivity2 detail = openFromFeed();
        // Admin's like adds to the buyer's, so the label switches and the count becomes 2 on
        // screen and on the server.
        detail.findViewById(R.id.tv_click_zan).performClick();
        AppDriver.waitUntil(() -> "已点赞".equals(text(detail, R.id.tv_click_zan)));
        assertEquals("共2个赞", text(detail, R.id.tv_zancount));
        assertEquals(2, server.rows("likes").size());

        ((ViewGroup) detail.findViewById(R.id.dynamic_item_imgcontainer)).getChildAt(0).performClick();
        // The first liker avatar opens ZanUserListActivity for this did; once both likers load,
        // its first row opens a page for the buyer's uid.
        Intent likers = AppDriver.nextStarted();
        assertEquals(did, likers.getStringExtra("did"));
        ZanUserListActivity users = (ZanUserListActivity) AppDriver.follow(likers);
        final ListView list = (ListView) users.findViewById(R.id.zan_user_lv);
        AppDriver.waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        assertEquals(server.uidOf(BUYER), AppDriver.nextStarted().getStringExtra("uid"));

        // a second tap takes the like back
        detail.findViewById(R.id.tv_click_zan).performClick();
        AppDriver.waitUntil(() -> "点赞".equals(text(detail, R.id.tv_click_zan)));
        // Taking the like back removes only admin's row; the buyer's like stays.
        assertEquals(1, server.rows("likes").size());
    }

    @Test
    public void twoQuickTapsOnTheHeartLikeOnce() {
        RequirementDetailActivity2 detail = openFromFeed();
        // the second tap comes before the first like is answered
        detail.findViewById(R.id.tv_click_zan).performClick();
        detail.findViewById(R.id.tv_click_zan).performClick();
        // settle runs everything pending; a second tap that doubled or undid the first like would
        // leave 3 or 1 likes rows instead of 2.
        AppDriver.settle();
        assertEquals("已点赞", text(detail, R.id.tv_click_zan));
        assertEquals("共2个赞", text(detail, R.id.tv_zancount));
        assertEquals(2, server.rows("likes").size()); // the buyer's and mine
    }

    @Test
    public void deleteMyNeedRemovesFeedRow() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        final ListView rows = RequirementTest.feedList(feed);
        AppDriver.waitUntil(() -> RequirementTest.rows(rows).getCount() == 1);
        rows.performItemClick(null, 1, 1);
        final RequirementDetailActivity2 detail = (RequirementDetailActivity2) AppDriver.follow(AppDriver.nextStarted());
        // The more button shows a popup window; its delete item is reached through the latest
        // popup window that Robolectric recorded.
        detail.findViewById(R.id.more_operarion_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_delete).performClick();
        AppDriver.waitUntil(detail::isFinishing);
        // Deleting one's own need ends the detail with RESULT_OK and empties the demands table.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(server.rows("demands").isEmpty());
        // idle lets the feed take in the delete before its rows are counted.
        AppDriver.idle();
        assertEquals(0, RequirementTest.rows(rows).getCount());
    }

    @Test
    public void feedTakesRowChangesOnlyFromThisApp() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        AppDriver.openTab(host, "need");
        // Counts every receiver registered for either feed action and requires each to carry
        // RECEIVER_NOT_EXPORTED; at least two must match, so the loop cannot pass by finding none.
        int checked = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("action_detail_change")
                    || w.intentFilter.hasAction("com.norvovik.pccn.activity.requirementDetailActivity.del")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
                checked++;
            }
        }
        assertTrue(checked >= 2);
    }

    @Test
    public void someoneElsesNeedIsNotDeleted() {
        // As the buyer, who did not post the need, delete ends in a 删除失败 toast and the need stays
        // in demands.
        RequirementTest.login(BUYER);
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        final ListView rows = RequirementTest.feedList(feed);
        AppDriver.waitUntil(() -> RequirementTest.rows(rows).getCount() == 1);
        rows.performItemClick(null, 1, 1);
        RequirementDetailActivity2 detail = (RequirementDetailActivity2) AppDriver.follow(AppDriver.nextStarted());
        detail.findViewById(R.id.more_operarion_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_delete).performClick();
        AppDriver.waitUntil(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.rows("demands").size());
    }

    @Test
    public void feedCommentBarAndCommentEditor() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        final ListView rows = RequirementTest.feedList(feed);
        AppDriver.waitUntil(() -> RequirementTest.rows(rows).getCount() == 1);
        // Row 0's comment count opens the feed's own bottom comment bar instead of a new screen.
        RequirementTest.rows(rows).getView(0, null, rows).findViewById(R.id.tv_requirement_dp).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.rl_bottom).getVisibility());
        ((EditText) feed.findViewById(R.id.et_sendmessage)).setText("包邮吗");
        feed.findViewById(R.id.btn_send).performClick();
        AppDriver.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row's comment count goes from 1 to 2, and the second dcomments row holds the text
        // sent.
        assertEquals("2", RequirementTest.text(rows, 0, R.id.tv_requirement_dp));
        assertTrue(server.rows("dcomments").get(1).contains("包邮吗"));

        // my needs, the older detail screen and its comment editor
        HistoryNeedActivity mine = AppDriver.launch(HistoryNeedActivity.class);
        final ListView history = (ListView) mine.findViewById(R.id.requirement_history_lv);
        // The count read here is the header-wrapped adapter's, so header and footer rows count
        // alongside the need rows.
        AppDriver.waitUntil(() -> history.getAdapter().getCount() == 3);
        ((HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter().getView(0, null, history)
                .findViewById(R.id.tv_requirement_comment).performClick();
        // the place and the comment count get a width beside the date and the views (the rows run below this small screen)
        assertTrue(mine.findViewById(R.id.tv_requirement_location).getWidth() > 0 && mine.findViewById(R.id.tv_requirement_comment).getWidth() > 0);
        // This is the older RequirementDetailActivity; its comment button opens
        // CommentEditActivity for result.
        RequirementDetailActivity old = (RequirementDetailActivity) AppDriver.follow(AppDriver.nextStarted());
        assertTrue(old.findViewById(R.id.tv_history_comment).getWidth() > 0); // after the share and like counts
        old.findViewById(R.id.bt_comment).performClick();
        Intent editIntent = shadowOf(old).getNextStartedActivityForResult().intent;
        CommentEditActivity edit = (CommentEditActivity) AppDriver.follow(editIntent);
        // Send with empty text is refused with a toast and the editor stays open; with text it
        // sends and finishes with RESULT_OK.
        edit.findViewById(R.id.bt_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_comment_content)).setText("今天能看货吗");
        edit.findViewById(R.id.bt_send).performClick();
        AppDriver.waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Row 2 because setUp's comment is row 0 and the feed comment above is row 1.
        assertTrue(server.rows("dcomments").get(2).contains("今天能看货吗"));
    }

    @Test
    public void feedCommentOnANeedGoneMeanwhileFails() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        final ListView rows = RequirementTest.feedList(feed);
        AppDriver.waitUntil(() -> RequirementTest.rows(rows).getCount() == 1);
        // The need is deleted on the server after the feed has loaded it, so the row is still
        // shown when the comment is tried.
        assertEquals(null, ApiCaller.deleteDemand(did, PccnApp.getInstance().appPrefs.userId));
        RequirementTest.rows(rows).getView(0, null, rows).findViewById(R.id.tv_requirement_dp).performClick();
        ((EditText) feed.findViewById(R.id.et_sendmessage)).setText("包邮吗");
        feed.findViewById(R.id.btn_send).performClick();
        AppDriver.waitUntil(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed comment leaves the row's count at 1.
        assertEquals("1", RequirementTest.text(rows, 0, R.id.tv_requirement_dp));
    }

    @Test
    public void repliesToMyNeedsWithUnreadCount() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        // The badge sits in the need tab's indicator view and shows 1 for the buyer's unread
        // comment.
        final TextView tabBadge = (TextView) shadowOf(shadowOf(host.getTabHost()).getSpecByTag("need"))
                .getIndicatorAsView().findViewById(R.id.main_tab_badge);
        AppDriver.waitUntil(() -> tabBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", tabBadge.getText().toString()); // the buyer's comment

        Activity dynamics = AppDriver.openTab(host, "dynamic");
        // Opening the replies from the dynamic tab hides the badge and brings the server's unread
        // count to 0.
        dynamics.findViewById(R.id.client_page_scan_layout).performClick();
        AppDriver.idle();
        assertEquals(View.GONE, tabBadge.getVisibility());
        RequirementMessageActivity messages = (RequirementMessageActivity) AppDriver.follow(AppDriver.nextStarted());
        final ListView list = RequirementTest.feedList(messages);
        AppDriver.waitUntil(() -> RequirementTest.rows(list).getCount() == 1);
        assertEquals(0, ApiCaller.getUnreadCount());
        // the list ends in 没有更多了, and so does the list opened again
        assertTrue(AppDriver.texts(messages).contains("没有更多了"));
        RequirementMessageActivity again = AppDriver.launch(RequirementMessageActivity.class);
        AppDriver.waitUntil(() -> RequirementTest.rows(RequirementTest.feedList(again)).getCount() == 1);
        assertTrue(AppDriver.texts(again).contains("没有更多了"));

        // answer the buyer's comment; an empty answer is refused
        list.performItemClick(null, 1, 1);
        // Each row tap shows a menu dialog and tv_reply_comment shows the answer dialog, so
        // getLatestDialog is read again after every click.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reply_comment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_commit_comment).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The row is tapped again for a fresh menu before the real answer is typed.
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reply_comment).performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        ((EditText) answer.findViewById(R.id.chat_editmessage)).setText("还在的");
        answer.findViewById(R.id.iv_commit_comment).performClick();
        AppDriver.waitUntil(() -> server.rows("dcomments").size() == 2);
        // The answer is stored as the second dcomments row and is typed as a reply, comment_type
        // 1.
        assertTrue(server.rows("dcomments").get(1).contains("\"comment_type\":\"1\""));

        // open the need the reply is about
        list.performItemClick(null, 1, 1);
        // The look-at-need item opens the detail with only reqId, so the test waits until the
        // screen has loaded the need's content itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_look_req).performClick();
        Intent open = AppDriver.nextStarted();
        assertEquals(did, open.getStringExtra("reqId"));
        final RequirementDetailActivity2 detail = (RequirementDetailActivity2) AppDriver.follow(open);
        AppDriver.waitUntil(() -> "出一台二手手机".equals(text(detail, R.id.dynamic_item_content)));
        // a like from here likes this need
        detail.findViewById(R.id.tv_click_zan).performClick();
        AppDriver.waitUntil(() -> "已点赞".equals(text(detail, R.id.tv_click_zan)));
        // Two likes rows, the buyer's and admin's, both on the need opened by id.
        assertEquals(2, server.rows("likes").size());
        // the chat button knows whose need it is: mine
        detail.findViewById(R.id.bt_zan).performClick();
        // Chat on a need whose poster is the logged-in admin is refused with a toast.
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
    }
}
