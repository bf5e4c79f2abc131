/*
 * Exercises settings screens against the stub server through AppDriver: push subscriptions in
 * PushSettingActivity, cache size and clearing in two settings activities, the about and
 * registration-agreement pages, and feedback. Tests that need a user first log in through
 * ApiCaller and check the "登录成功" reply. Results are checked on screen, through toasts, view counts
 * and visibility, and also in stub server rows or the app's preferences. The cache tests create
 * sized files with fill under the app's picture, cache and download directories. They answer
 * confirmation dialogs by tapping buttons inside the latest AlertDialog's window.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Push subscriptions, clear cache, about, feedback. */
@RunWith(PccnTestRunner.class)
public class SettingsTest {

    private StubServer server;
    /**
     * The app singleton, whose push preference and storage directories the tests read and set.
     */
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    private static void tapItem(final AdapterView<?> list, int position) {
        // The lists fill asynchronously, so this waits until the adapter holds more than position
        // items before tapping.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // The row view is built straight from the adapter, with no recycled view, so the click
        // works even if that row has not been laid out.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        // Idling runs whatever the click posted, such as opening the next picker.
        AppDriver.idle();
    }

    @Test
    public void pushKindsAndFollowedBrandAreSavedOnServer() {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        final PushSettingActivity push = AppDriver.launch(PushSettingActivity.class);
        push.findViewById(R.id.layout_push_switch).performClick(); // push on
        // With push on, AppDriver.blankControls reports none, and the commit button shows.
        assertEquals("[]", AppDriver.blankControls(push).toString());
        assertEquals(View.VISIBLE, push.findViewById(R.id.btn_push_commit).getVisibility());
        // These two kind toggles reach the server as the d_type value "5854,5856" checked below.
        push.findViewById(R.id.layout_push_setting_product).performClick();
        push.findViewById(R.id.layout_push_setting_ershou).performClick();

        push.findViewById(R.id.iv_push_add).performClick(); // category picker
        AppDriver.idle();
        tapItem((AdapterView<?>) push.findViewById(R.id.lv_category_second), 0);
        // the brand picker replaces it, brands of the picked category
        tapItem((AdapterView<?>) push.findViewById(R.id.lv_category_first), 0);
        final LinearLayout follows = (LinearLayout) push.findViewById(R.id.layout_follow_content);
        // Picking one category and then one brand adds exactly one follow row.
        assertEquals(1, follows.getChildCount());

        push.findViewById(R.id.btn_push_commit).performClick();
        AppDriver.waitUntil(() -> "定制成功".equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the row's delete button gains a content description, and the test waits
        // for that rather than for the toast alone.
        AppDriver.waitUntil(() -> follows.getChildCount() == 1
                && follows.getChildAt(0).findViewById(R.id.btn_push_delete).getContentDescription() != null);
        assertTrue(app.appPrefs.enablePush);
        String user = server.rows("users").get(0);
        // The row is passed as the assertion message, so a failure prints the stored user.
        assertTrue(user, user.contains("\"d_type\":\"5854,5856\"") && user.contains("\"is_push\":\"1\""));
        assertEquals(1, server.rows("customs").size());
        String category = ((TextView) follows.getChildAt(0).findViewById(R.id.tv_push_setting_category)).getText().toString();
        String brand = ((TextView) follows.getChildAt(0).findViewById(R.id.tv_push_setting_brand)).getText().toString();
        assertFalse(category.isEmpty() || brand.isEmpty());

        // a second category in the same visit opens its brand picker too
        push.findViewById(R.id.iv_push_add).performClick();
        AppDriver.idle();
        tapItem((AdapterView<?>) push.findViewById(R.id.lv_category_second), 1);
        assertTrue(push.findViewById(R.id.lv_category_first).isShown());
    }

    @Test
    public void doubleTappedDeleteRemovesOnceAndSwitchingOffIsSaved() throws Exception {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        List<NameValuePair> saved = new ArrayList<NameValuePair>();
        saved.add(new BasicNameValuePair("is_push", "1"));
        // One subscription is saved through the API before launch, and push is switched on in the
        // preferences. The screen therefore opens with a single follow row already loaded.
        saved.add(new BasicNameValuePair("batch_product", "[{\"catid\":\"25\",\"brand_id\":\"20021\"}]"));
        assertEquals("true", ApiCaller.submitAction("http://www.mall.example/app.php?act=custom_made&op=save", saved));
        app.appPrefs.enablePush = true;
        final PushSettingActivity push = AppDriver.launch(PushSettingActivity.class);
        final LinearLayout follows = (LinearLayout) push.findViewById(R.id.layout_follow_content);
        AppDriver.waitUntil(() -> follows.getChildCount() == 1);

        View delete = follows.getChildAt(0).findViewById(R.id.btn_push_delete);
        Thread.sleep(1000); // a tap within a second of the last one (on any screen) is ignored
        delete.performClick();
        Thread.sleep(50); // taps in the same millisecond both count
        delete.performClick(); // a rapid second tap starts no second delete
        AppDriver.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.waitUntil(() -> follows.getChildCount() == 0);
        // A single toast shows that the quick second tap started no second delete.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(server.rows("customs").isEmpty());

        // Switching push off is saved on the server as is_push 0, clears the preference and hides
        // the settings content.
        push.findViewById(R.id.layout_push_switch).performClick(); // push off
        AppDriver.waitUntil(() -> "取消定制成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.appPrefs.enablePush);
        assertEquals(View.GONE, push.findViewById(R.id.layout_push_content).getVisibility());
        assertTrue(server.rows("users").get(0).contains("\"is_push\":\"0\""));
    }

    private static File fill(String path, int bytes) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // Only the file size matters, so the file is filled with zero bytes.
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    private static void tapDialogButton(int id) {
        // The dialog's buttons are views found by id in its window, so they are clicked directly.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id).performClick();
    }

    @Test
    public void cacheSizeIsShownThenFilesGoAndSizeIsCountedAgain() throws Exception {
        // 1024 KB + 256 KB + 256 KB = 1536 KB, which is 1.50 MB in the shown format, assuming
        // those directories start empty.
        File picture = fill(app.picDir + "a.jpg", 1024 * 1024);
        File cached = fill(app.cacheDir + "img/b.dat", 256 * 1024);
        File download = fill(app.downloadDir + "c.apk", 256 * 1024);
        OtherAndSettingActivity settings = AppDriver.launch(OtherAndSettingActivity.class);
        final TextView size = (TextView) settings.findViewById(R.id.tv_setting_cacheSize);
        AppDriver.waitUntil(() -> "1.50 MB".equals(size.getText().toString()));

        settings.findViewById(R.id.layout_setting_cache).performClick();
        tapDialogButton(R.id.btn_delete_confirm);
        // After confirming, the size is counted again and reads 0.00 MB. The files are gone, but
        // the picture directory itself is kept.
        AppDriver.waitUntil(() -> "0.00 MB".equals(size.getText().toString()));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(picture.exists() || cached.exists() || download.exists());
        assertTrue(new File(app.picDir).isDirectory());
    }

    @Test
    public void settingsKeepsFilesOnCancelAndClearsThemOnConfirm() throws Exception {
        File download = fill(app.downloadDir + "c.apk", 1000);
        SettingActivity settings = AppDriver.launch(SettingActivity.class);
        settings.findViewById(R.id.setting_clear_cache_tv).performClick();
        // Cancelling leaves the 1000-byte download in place, and confirming the same dialog
        // afterwards deletes it.
        tapDialogButton(R.id.btn_delete_cancel);
        AppDriver.idle();
        assertTrue(download.exists());

        settings.findViewById(R.id.setting_clear_cache_tv).performClick();
        tapDialogButton(R.id.btn_delete_confirm);
        AppDriver.waitUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(download.exists());
    }

    @Test
    public void aboutAndRegistrationAgreementAreShown() {
        SettingActivity settings = AppDriver.launch(SettingActivity.class);
        settings.findViewById(R.id.setting_about_tv).performClick();
        AboutActivity2 about = (AboutActivity2) AppDriver.follow(AppDriver.nextStarted());
        assertTrue(AppDriver.texts(about).contains("关于我们"));
        WebView page = (WebView) about.findViewById(R.id.wv_content);
        // The shadow records the data last loaded through loadDataWithBaseURL, and that data must
        // include the about string resource.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(about.getString(R.string.about_text)));
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());

        RegisterActivity register = AppDriver.launch(RegisterActivity.class);
        register.findViewById(R.id.tv_agreement).performClick();
        AboutActivity agreement = (AboutActivity) AppDriver.follow(AppDriver.nextStarted());
        assertTrue(AppDriver.texts(agreement).contains("注册协议"));
        page = (WebView) agreement.findViewById(R.id.wv_content);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(agreement.getString(R.string.register)));
    }

    @Test
    public void feedbackIsStoredAndBlankFeedbackIsRefused() {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        SuggestActivity suggest = AppDriver.launch(SuggestActivity.class);
        EditText content = (EditText) suggest.findViewById(R.id.suggest_content_et);
        // Feedback made only of spaces is refused with a toast, and nothing is sent.
        content.setText("   ");
        suggest.findViewById(R.id.toolbar_other_btn).performClick();
        assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());

        content.setText("希望增加 夜间模式");
        suggest.findViewById(R.id.toolbar_other_btn).performClick();
        // A successful post finishes the activity. The stored row keeps the inner space of the
        // text and records uid "1".
        AppDriver.waitUntil(suggest::isFinishing);
        assertEquals("发表成功，感谢您的建议", ShadowToast.getTextOfLatestToast());
        String row = server.rows("feedback").get(0);
        assertTrue(row, row.contains("希望增加 夜间模式") && row.contains("\"uid\":\"1\""));
    }
}
