/*
 * Tests for reading and writing comments on a store and on a person, for the my-comments list, and
 * for the store message board. setUp opens a store on the stub server. Comments are either seeded
 * straight through ApiCaller.addComment or typed into an editor activity. Results are checked
 * against the server's reviews rows or the texts on screen. Helpers find tabs by their exact
 * label, fake a pull-to-refresh with synthetic touches, and pick items from a dialog's list menu.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Reading and writing comments on stores and people. */
@RunWith(PccnTestRunner.class)
public class StoreCommentTest {

    /**
     * The stub backend; its reviews rows are the ground truth for what was sent.
     */
    private StubServer server;
    /**
     * The store that setUp opens, with its sid and owner uid.
     */
    private StoreOnServer store;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        store = StoreOnServer.open(server);
    }

    /** A comment as EditStoreCommentActivity sends it (best: 1 good, 2 medium, 0 bad). */
    private void comment(String text, float profession, float service, String best) {
        // The call returns the string "true" on success. Asserting on it makes a failed seed stop
        // the test here. Image names and files are empty lists, so seeded comments carry no
        // photos.
        assertEquals("true", ApiCaller.addComment("来自手机App的点评", text, profession, service, store.sid,
                StoreOnServer.NAME, best, new ArrayList<String>(), new ArrayList<File>()));
    }

    /**
     * Matches a substring of any visible text, unlike texts().contains, which needs the whole
     * text.
     */
    private static boolean shows(Activity activity, String part) {
        for (String t : AppDriver.texts(activity)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storeCommentsFilteredGoodMediumBad() {
        comment("服务很好", 5, 5, "1");
        comment("一般般", 3, 3, "2");
        comment("太差了", 1, 1, "0");
        // Signs in as the owner before opening the pages the rest of the test uses.
        StoreOnServer.login(StoreOnServer.OWNER, StoreOnServer.PASSWORD);
        // the store page's comment tab counts them
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity5.class);
        page.putExtra("sid", store.sid);
        final StoreDetailActivity5 detail = AppDriver.launch(StoreDetailActivity5.class, page);
        final TextView good = (TextView) detail.findViewById(R.id.tv_good_num);
        // Data loads asynchronously, so the test waits for the good count on the detail page to
        // read 1.
        AppDriver.waitUntil(() -> good.getText().toString().equals("1"));

        // the older store page opens the filtered list
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StoreCommentsActivity.class);
        open.putExtra("sid", store.sid);
        open.putExtra("name", StoreOnServer.NAME);
        final StoreCommentsActivity list = AppDriver.launch(StoreCommentsActivity.class, open);
        AppDriver.waitUntil(() -> shows(list, "服务很好"));
        // The row's name and the two rating views must all be visible.
        assertTrue(AppDriver.shown(list.findViewById(R.id.storecomment_item_name_tv)) && AppDriver.shown(list.findViewById(R.id.item_comment_5)) && AppDriver.shown(list.findViewById(R.id.item_comment_10)));
        assertTrue(shows(list, "好评：1"));
        assertFalse(shows(list, "太差了"));
        // Tab labels carry their counts, and clickTab needs an exact match, so the label is spelt
        // with its count.
        clickTab(list, "差评：1");
        AppDriver.waitUntil(() -> shows(list, "太差了"));
        assertFalse(shows(list, "服务很好"));
        clickTab(list, "中评：1");
        AppDriver.waitUntil(() -> shows(list, "一般般"));

        // the owner reads them; a commenter's avatar opens a chat with them
        list.findViewById(R.id.storecomment_item_avatar_ll).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("userId"));
    }

    @Test
    public void refreshAnsweredAfterATabSwitchStaysWithItsTab() throws Exception {
        comment("服务很好", 5, 5, "1");
        comment("太差了", 1, 1, "0");
        // Two comments, one good and one bad, so each tab has exactly one row to tell them apart.
        final StoreCommentsActivity list = openList();
        AppDriver.waitUntil(() -> shows(list, "服务很好"));
        clickTab(list, "差评：1");
        AppDriver.waitUntil(() -> shows(list, "太差了"));
        clickTab(list, "好评：1");
        // Scrolls the list to the top so the pull gesture is taken as a refresh.
        pullView(list).getRefreshableView().scrollListBy(-100); // back at the very top
        // the good tab is refreshed; its answer is in when the user is already on the bad tab
        pullDown(list);
        // Polls every 50 ms and counts consecutive polls where background work is idle; a busy
        // poll resets the count, and the loop ends after four idle polls in a row.
        for (int idle = 0; idle < 4; Thread.sleep(50)) {
            idle = AppDriver.backgroundIdle() ? idle + 1 : 0;
        }
        // The tab switch comes before settle, so the good tab's refresh is handled only after the
        // bad tab is showing.
        clickTab(list, "差评：1");
        AppDriver.settle();
        // The bad tab must keep its own row and must not take the good tab's answer.
        assertTrue(shows(list, "太差了"));
        assertFalse(shows(list, "服务很好"));
        clickTab(list, "好评：1");
        AppDriver.idle();
        // Back on the good tab, its row shows again.
        assertTrue(shows(list, "服务很好"));
    }

    @Test
    public void pullWhileOfflineEndsTheRefresh() {
        StoreCommentsActivity list = openList();
        AppDriver.settle();
        // Clearing both the mobile and the wifi network info makes the device look offline.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        pullDown(list);
        assertEquals("无法连接到网络", ShadowToast.getTextOfLatestToast());
        // The failed pull must also end the refresh spinner.
        assertFalse(pullView(list).isRefreshing());
    }

    private StoreCommentsActivity openList() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StoreCommentsActivity.class);
        open.putExtra("sid", store.sid);
        open.putExtra("name", StoreOnServer.NAME);
        return AppDriver.launch(StoreCommentsActivity.class, open);
    }

    private static PullToRefreshBase<?> pullView(Activity activity) {
        // Takes the container's first child as the pull-to-refresh view; the cast fails if the
        // layout puts something else first.
        return (PullToRefreshBase<?>) ((ViewGroup) activity.findViewById(R.id.store_comment_container_ll)).getChildAt(0);
    }

    /** The user pulls the list down and lets go. */
    private static void pullDown(Activity activity) {
        View pull = pullView(activity);
        // Drags straight down at x 10: down at y 10, two moves and up at y 600, which is 590
        // pixels.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The arguments are down time, event time, action, x, y and meta state.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
        }
    }

    @Test
    public void emptyTextOrMissingRatingIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditStoreCommentActivity.class);
        intent.putExtra("sid", store.sid);
        intent.putExtra("name", StoreOnServer.NAME);
        Activity editor = AppDriver.launch(EditStoreCommentActivity.class, intent);
        // Every control on the fresh editor shows something.
        assertEquals("[]", AppDriver.blankControls(editor).toString());
        editor.findViewById(R.id.edit_storecomment_submit_btn).performClick();
        assertEquals("没有填写评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edit_storecomment_content_et)).setText("价格公道");
        editor.findViewById(R.id.edit_storecomment_submit_btn).performClick();
        // The text check runs before the rating check: once text is filled in, the missing
        // profession rating is reported.
        assertEquals("请设置一个专业评分", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server.
        assertTrue(server.rows("reviews").isEmpty());
    }

    @Test
    public void myCommentsAndAUsersCommentsTab() throws Exception {
        comment("服务很好", 5, 5, "1");
        // Me > my comments
        final PersonalCommentActivity mine = AppDriver.launch(PersonalCommentActivity.class);
        AppDriver.waitUntil(() -> shows(mine, "服务很好"));
        assertTrue(shows(mine, StoreOnServer.NAME));
        assertTrue(shows(mine, "共1条评论"));
        // the time it was written, as a date (China time)
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        date.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long posted = new JSONObject(server.rows("reviews").get(0)).getLong("posttime");
        TextView time = (TextView) mine.findViewById(R.id.personal_comment_item_time_tv);
        // posttime is in seconds, so it is multiplied by 1000 for Date.
        assertEquals(date.format(new Date(posted * 1000)), time.getText().toString());

        // the store owner opens the commenter's page at its comments tab
        StoreOnServer.login(StoreOnServer.OWNER, StoreOnServer.PASSWORD);
        Intent person = new Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity5.class);
        // Uid "1" is the commenter whose comment was seeded above.
        person.putExtra("uid", "1");
        final PersonalPageActivity5 page = AppDriver.launch(PersonalPageActivity5.class, person);
        // Focus is given by hand here because the page builds its tabs only then.
        page.onWindowFocusChanged(true); // the window gets focus: the page builds its tabs
        page.findViewById(R.id.personal_page_indicator_comment).performClick();
        AppDriver.idle();
        AppDriver.waitUntil(() -> shows(page, "服务很好"));
    }

    @Test
    public void noCommentsYetIsSaid() {
        AppDriver.launch(PersonalCommentActivity.class);
        AppDriver.waitUntil(() -> "没有查询到评论数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The person comment board as a contact card would open it. */
    private Intent personBoard(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("uid", store.ownerUid);
        intent.putExtra("name", "王经理");
        intent.putExtra("level", "5");
        intent.putExtra("service", "5");
        intent.putExtra("comment", "0");
        intent.putExtra("like", "0");
        intent.putExtra("contact", "0");
        return intent;
    }

    @Test
    public void commentOnAPersonShowsOnTheirBoards() {
        ContactsCommentsActivity board = AppDriver.launch(ContactsCommentsActivity.class, personBoard(ContactsCommentsActivity.class));
        board.findViewById(R.id.store_comment_edit_ib).performClick();
        Intent edit = shadowOf(board).getNextStartedActivity();
        assertEquals(EditContactsCommentActivity.class.getName(), edit.getComponent().getClassName());
        final Activity editor = AppDriver.follow(edit);
        ((RatingBar) editor.findViewById(R.id.edit_contactscomment_profession_rb)).setRating(5);
        ((RatingBar) editor.findViewById(R.id.edit_contactscomment_service_rb)).setRating(5);
        ((EditText) editor.findViewById(R.id.edit_contactscomment_content_et)).setText("很专业");
        editor.findViewById(R.id.edit_contactscomment_submit_btn).performClick();
        AppDriver.waitUntil(editor::isFinishing);
        String row = server.rows("reviews").get(0);
        // A comment on a person is stored with idtype member and the owner's uid as id.
        assertTrue(row, row.contains("\"idtype\":\"member\"") && row.contains("\"id\":\"" + store.ownerUid + "\""));

        final Activity again = AppDriver.launch(ContactsCommentsActivity.class, personBoard(ContactsCommentsActivity.class));
        AppDriver.waitUntil(() -> shows(again, "很专业"));
        assertTrue(shows(again, "好评：1"));
        // The received-comments screen, opened with the same extras, shows the comment too.
        final Activity received = AppDriver.launch(RecieverCommentActivity.class, personBoard(RecieverCommentActivity.class));
        AppDriver.waitUntil(() -> shows(received, "很专业"));
    }

    @Test
    public void emptyCommentAndLoggedOutWriterAreRefused() {
        // Only the profession rating is set and the text stays empty, so the empty-content check
        // is hit.
        Activity editor = AppDriver.launch(EditContactsCommentActivity.class, personBoard(EditContactsCommentActivity.class));
        ((RatingBar) editor.findViewById(R.id.edit_contactscomment_profession_rb)).setRating(5);
        editor.findViewById(R.id.edit_contactscomment_submit_btn).performClick();
        assertEquals("没有填写评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("reviews").isEmpty());

        // After logout the board refuses to open the editor and says why in a toast.
        ApiCaller.logout();
        Activity board = AppDriver.launch(ContactsCommentsActivity.class, personBoard(ContactsCommentsActivity.class));
        board.findViewById(R.id.store_comment_edit_ib).performClick();
        assertEquals("未登录不能写评论", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeMessageBoardAndFixedCommentList() {
        comment("服务很好", 5, 5, "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMsgActivity.class);
        intent.putExtra("sid", store.sid);
        intent.putExtra("compName", StoreOnServer.NAME);
        final UserMsgActivity board = AppDriver.launch(UserMsgActivity.class, intent);
        AppDriver.waitUntil(() -> shows(board, "服务很好"));
        // a typed message goes to the top of the board on this phone only
        ((EditText) board.findViewById(R.id.usermsg_input_et)).setText("周末营业吗");
        board.findViewById(R.id.usermsg_send_bt).performClick();
        AppDriver.idle();
        assertTrue(shows(board, "周末营业吗"));
        // The typed message shows on screen, but the server still has only the one seeded review.
        assertEquals(1, server.rows("reviews").size());

        Activity fixed = AppDriver.launch(RequirementCommentsActivity.class);
        // Launched with no extras, this comment list shows 15 rows.
        assertEquals(15, ((ListView) fixed.findViewById(R.id.lv_comments)).getAdapter().getCount());
    }

    private static void clickTab(Activity activity, String label) {
        findByText(activity.getWindow().getDecorView(), label).performClick();
    }

    /**
     * Searches depth first in child order and returns the first view whose text matches exactly,
     * or null; clickTab then fails on the null.
     */
    private static View findByText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findByText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void commentWithRatingsTextAndPhotoIsStored() throws Exception {
        // The camera permission is granted so the camera menu item starts the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity5.class);
        page.putExtra("sid", store.sid);
        StoreDetailActivity5 detail = AppDriver.launch(StoreDetailActivity5.class, page);
        detail.findViewById(R.id.ll_tab_edit_comment).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditStoreCommentActivity.class.getName(), edit.getComponent().getClassName());
        final EditStoreCommentActivity editor = (EditStoreCommentActivity) AppDriver.follow(edit);

        // a photo from the camera and one from the gallery
        editor.findViewById(R.id.edit_storecomment_add_img).performClick();
        clickMenu(ShadowDialog.getLatestDialog(), "拍照");
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The editor picks where the shot goes and passes that Uri as EXTRA_OUTPUT.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Copies a picture to that path in place of the camera; Files.copy fails if the file
        // already exists.
        Files.copy(StoreOnServer.png("shot").toPath(), new File(shot.getPath()).toPath());
        // The result carries no data, so the editor has to use the Uri it chose itself.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        editor.findViewById(R.id.edit_storecomment_add_img).performClick();
        clickMenu(ShadowDialog.getLatestDialog(), "选择图片");
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The gallery answer carries the picked file as its data Uri.
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(StoreOnServer.png("album"))));
        LinearLayout photos = (LinearLayout) editor.findViewById(R.id.edit_storecomment_img_ll);
        assertEquals(2, photos.getChildCount());

        // the first one is opened full screen and deleted there
        photos.getChildAt(0).performClick();
        Intent browse = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        Activity browser = AppDriver.follow(browse);
        browser.findViewById(R.id.img_delete_tv).performClick();
        // Back makes the browser set its result. The test then hands that code and intent to the
        // editor itself.
        browser.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(editor).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(1, photos.getChildCount());
        // The remaining photo's content description is the album file's path, which shows the
        // camera shot was the one removed.
        assertEquals(new File(StoreOnServer.png("album").getPath()).getPath(), photos.getChildAt(0).getContentDescription());

        ((RatingBar) editor.findViewById(R.id.edit_storecomment_profession_rb)).setRating(5);
        ((RatingBar) editor.findViewById(R.id.edit_storecomment_service_rb)).setRating(4);
        ((EditText) editor.findViewById(R.id.edit_storecomment_content_et)).setText("价格公道");
        editor.findViewById(R.id.edit_storecomment_submit_btn).performClick();
        AppDriver.waitUntil(editor::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        String row = server.rows("reviews").get(0);
        // The row must hold the text, best "1" for these ratings, an upload path, and exactly one
        // filename, so split gives two parts for one photo.
        assertTrue(row, row.contains("价格公道") && row.contains("\"best\":\"1\"") && row.contains("upload") && row.split("filename").length == 2);
    }

    @Test
    public void commentSentAgainAfterAFailureCarriesItsPhotoOnce() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditStoreCommentActivity.class);
        intent.putExtra("sid", store.sid);
        intent.putExtra("name", StoreOnServer.NAME);
        final EditStoreCommentActivity editor = AppDriver.launch(EditStoreCommentActivity.class, intent);
        editor.findViewById(R.id.edit_storecomment_add_img).performClick();
        clickMenu(ShadowDialog.getLatestDialog(), "选择图片");
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(StoreOnServer.png("album"))));
        ((RatingBar) editor.findViewById(R.id.edit_storecomment_profession_rb)).setRating(5);
        ((RatingBar) editor.findViewById(R.id.edit_storecomment_service_rb)).setRating(5);
        ((EditText) editor.findViewById(R.id.edit_storecomment_content_et)).setText("价格公道");
        // the session has ended meanwhile: the first send is refused
        ApiCaller.logout();
        editor.findViewById(R.id.edit_storecomment_submit_btn).performClick();
        AppDriver.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.rows("reviews").isEmpty());
        // signed in again, the same comment is sent again with its one photo
        StoreOnServer.login("admin", "admin123");
        editor.findViewById(R.id.edit_storecomment_submit_btn).performClick();
        AppDriver.waitUntil(editor::isFinishing);
        String row = server.rows("reviews").get(0);
        // The resend must carry the one photo once, not once for each attempt.
        assertEquals(row, 1, new JSONObject(row).getJSONArray("pictures").length());
    }

    /** Picks an item of a context menu the way a tap on its row does. */
    private static void clickMenu(Dialog menu, String title) {
        // Works only on an AlertDialog list menu. It compares each item's toString with the title,
        // clicks the first match with the adapter's own view and id, and throws AssertionError if
        // nothing matches.
        ListView items = ((android.app.AlertDialog) menu).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
