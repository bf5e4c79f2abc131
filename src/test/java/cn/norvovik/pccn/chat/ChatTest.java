/*
 * Exercises the chat screens on top of the chat SDK and the stub server. Accounts are made through
 * the app's register calls, and sign-in goes through the login screen. An incoming message is
 * simulated by passing the SDK's sendMessage a message whose sender is the other user and whose
 * receipt is the current user. Tests then check the stored conversation, the notification the app
 * posts, and the text on the screens reached by following the intents they start. The notification
 * and sound switches live both in the SDK options and in PreferenceUtils, so tearDown turns all
 * eight back on after every test.
 */
package cn.norvovik.pccn.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.LoginNewActivity;
import cn.norvovik.pccn.activity.OtherAndSettingActivity;
import cn.norvovik.pccn.activity.PersonalPageActivity5;
import cn.norvovik.pccn.activity.RequirementDetailActivity2;
import cn.norvovik.pccn.activity.SettingActivity;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.FragmentAddGroup;
import com.easemob.chatuidemo.activity.TestAddFriendActivity;
import com.easemob.chatuidemo.activity.TestAddFriendActivity2;
import com.easemob.chatuidemo.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Chat with a user, customer service, find users and send friend requests, chat notification settings. */
@RunWith(PccnTestRunner.class)
public class ChatTest {

    /**
     * The stub server from AppDriver; register reads the captcha, SMS code and new uid from it.
     */
    private StubServer server;
    /**
     * The app singleton, read for the signed-in userId in appPrefs and for picDir.
     */
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /** The chat settings live on in the chat SDK and its preferences: put them back on. */
    @After
    public void tearDown() {
        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        options.setNotificationEnable(true);
        options.setNoticeBySound(true);
        options.setNoticedByVibrate(true);
        options.setUseSpeaker(true);
        // Both stores have to be reset: switchesAreKeptAndHandedToChatNotifications turns options
        // and preferences off, and a later test would otherwise get no sound, vibration or
        // notifications.
        PreferenceUtils prefs = PreferenceUtils.getInstance(app);
        prefs.setSettingMsgNotification(true);
        prefs.setSettingMsgSound(true);
        prefs.setSettingMsgVibrate(true);
        prefs.setSettingMsgSpeaker(true);
    }

    /**
     * Signs in as the admin account, which most tests here use as the current chat user.
     */
    private void signIn() {
        logIn("admin", "admin123");
    }

    /** Signs in on the app's login screen: the web account, then chat. */
    private static void logIn(String account, String password) {
        LoginNewActivity login = AppDriver.launch(LoginNewActivity.class);
        ((EditText) login.findViewById(R.id.tv_username)).setText(account);
        ((EditText) login.findViewById(R.id.tv_password)).setText(password);
        // Clicking login runs both sign-ins; the intent the login screen then starts is taken with
        // nextStarted before the test goes on.
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.nextStarted();
    }

    /** An account made through the app's own register calls; returns its uid. */
    private String register(String mobile) {
        // The first captcha call's value is not used; the captcha is fetched again and passed with
        // the mobile to request the SMS code, and the code the server recorded completes the
        // registration.
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
        // ApiCaller.register returns only a message string, so the new account's uid is read from
        // the stub server.
        return server.uidOf(mobile);
    }

    /** A text that arrives from another user's device. */
    private static void receive(String from, String nick, String text) throws Exception {
        // The message is built as a send message but has the other user as sender and the current
        // user as receipt, so passing it to sendMessage stores it under the sender's conversation
        // and posts a notification. The "nick" attribute supplies the name in the notification
        // ticker and the chat title.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setReceipt(EMChatManager.getInstance().getCurrentUser());
        message.addBody(new TextMessageBody(text));
        message.setAttribute("nick", nick);
        EMChatManager.getInstance().sendMessage(message);
    }

    /**
     * Counts all messages in the conversation with a peer, which is a user id or a group id.
     */
    private static int messageCount(String peer) {
        return EMChatManager.getInstance().getConversation(peer).getAllMessages().size();
    }

    private static EMMessage lastMessage(String peer) {
        // Takes the newest message at index count minus one; on an empty conversation the index is
        // -1 and get throws.
        return EMChatManager.getInstance().getConversation(peer).getAllMessages().get(messageCount(peer) - 1);
    }

    /**
     * Idling after the click lets the work posted by the send run before the test checks counts or
     * the list.
     */
    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText(text);
        chat.findViewById(R.id.chat_send_btn).performClick();
        AppDriver.idle();
    }

    /**
     * Reads the notifications recorded by the Robolectric shadow of the notification manager; the
     * last one is the newest, and null means none has been posted.
     */
    private static Notification latestNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void personPageOpensChatThatShowsAndSendsMessages() throws Exception {
        String other = register("13800003333");
        signIn();
        receive(other, "张三", "你好，在吗");
        // The count is taken after the received message, so the later +1 can only be the message
        // sent from the chat.
        int before = messageCount(other);

        Intent page = new Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity5.class);
        page.putExtra("uid", other);
        final PersonalPageActivity5 person = AppDriver.launch(PersonalPageActivity5.class, page);
        // The page loads asynchronously, so the test waits until its progress bar is gone before
        // tapping the talk button.
        AppDriver.waitUntil(() -> person.findViewById(R.id.watch_list_pb).getVisibility() == View.GONE);
        person.findViewById(R.id.dispatch_talk_btn).performClick();
        Intent open = AppDriver.nextStarted();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(other, open.getStringExtra("userId"));

        ChatActivity chat = (ChatActivity) AppDriver.follow(open);
        // Chat lines read "sender id: text", so the received message shows under the other user's
        // id.
        assertTrue(AppDriver.texts(chat).toString(), AppDriver.texts(chat).contains(other + ": 你好，在吗"));
        send(chat, "在的，请讲");
        assertEquals(before + 1, messageCount(other));
        assertTrue(AppDriver.texts(chat).contains(app.appPrefs.userId + ": 在的，请讲"));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_content_et)).getText().toString());
        // a message that arrives while the conversation is open shows in it
        receive(other, "张三", "好的，稍等");
        AppDriver.idle();
        // The last adapter item is checked, which shows the arriving message is appended to the
        // open conversation's list, not only stored.
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals(other + ": 好的，稍等", list.getAdapter().getItem(list.getCount() - 1));
    }

    @Test
    public void needsOwnerAnswersInTheChatOpenedFromTheNeed() throws Exception {
        String owner = register("13800006666");
        assertEquals("登录成功", ApiCaller.login("13800006666", "secret1").get("error_msg"));
        // The owner posts a need through the API while logged in; the reqId of the first need
        // returned by getDemandList is then given to the detail screen together with the owner's
        // uid.
        assertEquals("发布成功", ApiCaller.addDemand("", "1", "", "222", "20001", "0", "0", "广州天河", "出一台二手手机",
                new ArrayList<String>(), new ArrayList<File>(), ""));
        // The asker signs in through the login screen, so the chat SDK runs as that account when
        // it opens the chat.
        register("13800007777");
        logIn("13800007777", "secret1");
        Intent need = new Intent(RuntimeEnvironment.getApplication(), RequirementDetailActivity2.class)
                .putExtra("reqId", ApiCaller.getDemandList("", 1, 10).get(0).reqId).putExtra("userId", owner);
        final RequirementDetailActivity2 detail = AppDriver.launch(RequirementDetailActivity2.class, need);
        AppDriver.waitUntil(() -> AppDriver.texts(detail).contains("出一台二手手机"));
        // Tapping bt_zan on the detail starts a chat with the owner, which is followed to send the
        // question.
        detail.findViewById(R.id.bt_zan).performClick();
        ChatActivity asking = (ChatActivity) AppDriver.follow(AppDriver.nextStarted());
        send(asking, "还在吗");
        // The asker's outgoing message is stored under the peer, so the question is read from the
        // conversation keyed by the owner's uid.
        EMMessage question = lastMessage(owner);

        // the owner signs in on their phone, where the chat server hands over the question, and answers from its notice
        logIn("13800006666", "secret1");
        // Signing in as the owner switches the SDK's current user, and sending the same message
        // object again makes it arrive on the owner's side with a notification.
        EMChatManager.getInstance().sendMessage(question);
        assertNotNull("the question reaches the need's owner", latestNotification());
        // The notification's content intent opens the chat with the asker; the answer is then read
        // from the conversation keyed by the question's sender.
        ChatActivity answering = (ChatActivity) AppDriver.follow(shadowOf(latestNotification().contentIntent).getSavedIntent());
        send(answering, "还在的");
        EMMessage answer = lastMessage(question.getFrom());
        // back on the asker's phone, the answer arrives in the chat left open
        logIn("13800007777", "secret1");
        EMChatManager.getInstance().sendMessage(answer);
        AppDriver.idle();
        // The asking screen, still open from before the two sign-ins, shows the answer under the
        // owner's id.
        assertTrue(AppDriver.texts(asking).toString(), AppDriver.texts(asking).contains(owner + ": 还在的"));
    }

    @Test
    public void blankMessageIsNotSent() {
        signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        open.putExtra("userId", "100777");
        open.putExtra("nick", "王五");
        ChatActivity chat = AppDriver.launch(ChatActivity.class, open);
        int before = messageCount("100777");
        // A text of spaces only counts as blank: the count stays the same, and the title comes
        // from the "nick" extra.
        send(chat, "   ");
        assertEquals(before, messageCount("100777"));
        assertEquals("王五", ((TextView) chat.findViewById(R.id.chat_title_tv)).getText().toString());
    }

    @Test
    public void messageSentInAGroupChatGoesToTheGroup() {
        signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // Where a notification opens a single chat with chatType 1, chatType 2 with a "groupId"
        // opens a group chat; the message is stored under the group id with GroupChat type.
        open.putExtra("chatType", 2);
        open.putExtra("groupId", "200555");
        ChatActivity chat = AppDriver.launch(ChatActivity.class, open);
        send(chat, "大家好");
        EMMessage sent = lastMessage("200555");
        assertEquals("大家好", ((TextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
    }

    @Test
    public void chatNotificationOpensTheConversation() throws Exception {
        signIn();
        receive("100888", "李四", "明天有货吗");
        Notification notification = latestNotification();
        assertEquals("李四发来了一条消息哦", notification.tickerText.toString());
        receive("100889", "王五", "在吗"); // a second sender's notification leaves the first one's as it was

        // The first notification is read after the second sender's message arrived, so its content
        // intent must still hold the first sender's id and chatType 1.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("100888", open.getStringExtra("userId"));
        assertEquals(1, open.getIntExtra("chatType", 0));
        ChatActivity chat = (ChatActivity) AppDriver.follow(open);
        // The title comes from the nick the message carried.
        assertEquals("李四", ((TextView) chat.findViewById(R.id.chat_title_tv)).getText().toString());
        assertTrue(AppDriver.texts(chat).contains("100888: 明天有货吗"));
    }

    @Test
    public void notificationOfAMessageWithoutNickOpensItsSender() throws Exception {
        signIn();
        // sent from a client that puts no "nick" on its messages
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom("100887");
        message.setReceipt(EMChatManager.getInstance().getCurrentUser());
        message.addBody(new TextMessageBody("还有现货吗"));
        EMChatManager.getInstance().sendMessage(message);
        Notification notification = latestNotification();
        // Without a nick the ticker falls back to a fixed text built around the sender's id, and
        // the notification still opens that sender's chat.
        assertEquals("你的好友100887发来了一条消息哦", notification.tickerText.toString());

        ChatActivity chat = (ChatActivity) AppDriver.follow(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(AppDriver.texts(chat).toString(), AppDriver.texts(chat).contains("100887: 还有现货吗"));
    }

    @Test
    public void suggestOpensChatWithCustomerService() {
        signIn();
        // Customer service is the conversation with id "1"; counting before and after isolates the
        // one message sent here.
        int before = messageCount("1");
        SettingActivity setting = AppDriver.launch(SettingActivity.class);
        setting.findViewById(R.id.setting_suggest_tv).performClick();
        ChatActivity chat = (ChatActivity) AppDriver.follow(AppDriver.nextStarted());
        // The suggest entry opens the chat titled with the customer service name.
        assertEquals("示例渠道客服", ((TextView) chat.findViewById(R.id.chat_title_tv)).getText().toString());
        send(chat, "找不到订单");
        assertEquals(before + 1, messageCount("1"));
        assertTrue(AppDriver.texts(chat).contains(app.appPrefs.userId + ": 找不到订单"));
    }

    @Test
    public void foundUserGetsAFriendRequest() {
        register("13800004444");
        signIn();
        View row = searchFirstRow("13800004444");
        assertEquals("13800004444", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        assertTrue(AppDriver.shown(row.findViewById(R.id.iv_delete))); // 添加, beside the name
        row.findViewById(R.id.iv_delete).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.addfriend_edit)).setText("我是管理员");
        dialog.findViewById(R.id.addfriend_ok).performClick();
        // The request goes out asynchronously, so the test waits for the success toast before
        // checking the row's label.
        AppDriver.waitUntil(() -> "发送请求成功,等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已发请求", ((TextView) row.findViewById(R.id.tv_delete)).getText().toString());
        // Idling lets any relayout after the label change run before the name's visibility is
        // checked.
        AppDriver.idle();
        assertTrue(AppDriver.shown(row.findViewById(R.id.tv_name))); // the name keeps its room beside 已发请求
    }

    /** Opens the friend search and searches a keyword; returns the first result row on the screen. */
    private static View searchFirstRow(String keyword) {
        final ListView list = search(keyword);
        // Waits for one data row in the adapter and for a laid-out child past the headers, because
        // getChildAt only returns views that are on screen.
        AppDriver.waitUntil(() -> rows(list) == 1 && list.getChildCount() > list.getHeaderViewsCount());
        return list.getChildAt(list.getHeaderViewsCount());
    }

    /** Opens the friend search and searches a keyword; returns the result list. */
    private static ListView search(String keyword) {
        TestAddFriendActivity screen = AppDriver.launch(TestAddFriendActivity.class);
        AppDriver.idle();
        assertTrue(AppDriver.shown(screen.findViewById(R.id.search)) && AppDriver.shown(screen.findViewById(R.id.tv_add_group)));
        ((EditText) screen.findViewById(R.id.edit_note)).setText(keyword);
        screen.findViewById(R.id.search).performClick();
        // The results are the standard android.R.id.list inside the container, so the lookup
        // starts from the container.
        return (ListView) screen.findViewById(R.id.addcontactt_container).findViewById(android.R.id.list);
    }

    /**
     * ListView.getCount includes header and footer views, so both are subtracted to count data
     * rows only; for example 10 users with one header and one footer give 12 - 1 - 1 = 10.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void searchPagesOnToTheLastUser() {
        // Twenty-five accounts with mobiles ending 01 to 25 fill pages of 10, 10 and 5.
        for (int i = 1; i <= 25; i++) {
            register(String.format("138000900%02d", i));
        }
        signIn();
        final ListView list = search("138 000 900"); // later pages ask for what page 1 asked: no spaces
        AppDriver.waitUntil(() -> rows(list) == 10);
        // The footer tagged "homeBottom" loads the next page; each click adds one page, for 10,
        // 20, then 25 rows.
        View more = list.findViewWithTag("homeBottom");
        more.performClick();
        AppDriver.waitUntil(() -> rows(list) == 20);
        more.performClick();
        AppDriver.waitUntil(() -> rows(list) == 25);
        more.performClick(); // the last short page asked again replaces itself
        // With no new users, the test waits for the loading dialog to close and then checks the
        // count stayed 25 instead of growing to 30.
        AppDriver.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(25, rows(list));
        // The 25th data row, at headers + 24, is built from the adapter because it may be off
        // screen; it must hold the last mobile registered.
        View last = list.getAdapter().getView(list.getHeaderViewsCount() + 24, null, list);
        assertEquals("13800090025", ((TextView) last.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void friendIsShownAsFriendWithoutAddButton() {
        String other = register("13800005555");
        signIn();
        // The two are made friends through the API first, so the search row shows the friend
        // label, hides the add icon and still shows the name.
        assertEquals("200", ApiCaller.addFriend(app.appPrefs.userId, other).get("status"));
        View row = searchFirstRow("13800005555");
        assertEquals("已为好友", ((TextView) row.findViewById(R.id.tv_delete)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());
        assertTrue(AppDriver.shown(row.findViewById(R.id.tv_name)));
    }

    @Test
    public void groupsPageAndContactsAreaOfTheSecondScreen() {
        signIn();
        TestAddFriendActivity2 screen = AppDriver.launch(TestAddFriendActivity2.class);
        AppDriver.idle();
        assertTrue(AppDriver.shown(screen.findViewById(R.id.tv_add_group)) && AppDriver.shown(screen.findViewById(R.id.main_txl_rl)));
        screen.findViewById(R.id.tv_add_group).performClick();
        AppDriver.idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.testadd_view_pager);
        // Tapping the group entry moves the pager to page 1, where a FragmentAddGroup is among the
        // fragments.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentAddGroup));

        // The contacts area finishes the screen with RESULT_OK and an "index" of 1; the default of
        // -1 makes a missing extra fail the check.
        screen.findViewById(R.id.main_txl_rl).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("index", -1));
    }

    @Test
    public void switchesAreKeptAndHandedToChatNotifications() throws Exception {
        signIn();
        OtherAndSettingActivity settings = AppDriver.launch(OtherAndSettingActivity.class);
        // Each row click turns one switch from on to off; afterwards all three preferences are
        // false and the SDK's speaker option follows.
        settings.findViewById(R.id.rl_switch_sound).performClick();
        settings.findViewById(R.id.rl_switch_vibrate).performClick();
        settings.findViewById(R.id.rl_switch_speaker).performClick();
        PreferenceUtils prefs = PreferenceUtils.getInstance(app);
        assertFalse(prefs.getSettingMsgSound() || prefs.getSettingMsgVibrate() || prefs.getSettingMsgSpeaker());
        assertFalse(EMChatManager.getInstance().getChatOptions().getUseSpeaker());
        receive("100999", "赵六", "报价发你了");
        // A notification posted after that has neither the sound nor the vibrate default: its
        // defaults ANDed with both flags must give 0.
        assertEquals(0, latestNotification().defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));

        OtherAndSettingActivity again = AppDriver.launch(OtherAndSettingActivity.class);
        // Reopening the screen shows the close icons, so the stored values are read back when the
        // screen is created.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_close_sound).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_switch_close_speaker).getVisibility());
        // Turning notifications off hides the sub-switches and stops posting: after a new message
        // the latest notification is still the same object.
        again.findViewById(R.id.rl_switch_notification).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.layout_setting_notice_container).getVisibility());
        assertFalse(prefs.getSettingMsgNotification());
        Notification last = latestNotification();
        receive("100999", "赵六", "收到了吗");
        assertTrue(last == latestNotification());

        // opened with notifications off, then turned back on: sound shows off, and a tap turns it on
        OtherAndSettingActivity third = AppDriver.launch(OtherAndSettingActivity.class);
        third.findViewById(R.id.rl_switch_notification).performClick();
        // Right after notifications are turned back on, the open icons for sound and vibrate stay
        // hidden because those preferences are still off; one tap on sound turns it on and shows
        // its icon.
        assertEquals(View.INVISIBLE, third.findViewById(R.id.iv_switch_open_sound).getVisibility());
        assertEquals(View.INVISIBLE, third.findViewById(R.id.iv_switch_open_vibrate).getVisibility());
        third.findViewById(R.id.rl_switch_sound).performClick();
        assertTrue(prefs.getSettingMsgSound());
        assertEquals(View.VISIBLE, third.findViewById(R.id.iv_switch_open_sound).getVisibility());
    }

    @Test
    public void cacheIsCleared() throws Exception {
        File picture = new File(app.picDir, "cached.jpg");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        // Writing 2 * 1024 * 1024 bytes into picDir makes the size read "2.00 MB", so the shown
        // size is in units of 1024 * 1024 bytes.
        out.write(new byte[2 * 1024 * 1024]);
        out.close();
        final OtherAndSettingActivity settings = AppDriver.launch(OtherAndSettingActivity.class);
        final TextView size = (TextView) settings.findViewById(R.id.tv_setting_cacheSize);
        AppDriver.waitUntil(() -> size.getText().toString().equals("2.00 MB"));

        // The confirm button sits in the latest alert dialog's window; after the toast the file is
        // gone and the size falls to "0.00 MB".
        settings.findViewById(R.id.layout_setting_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_delete_confirm).performClick();
        AppDriver.waitUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picture.exists());
        AppDriver.waitUntil(() -> size.getText().toString().equals("0.00 MB"));
    }
}
