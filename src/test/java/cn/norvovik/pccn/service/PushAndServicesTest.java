/*
 * Robolectric tests for the push message service, the push library's message and click handlers,
 * and two background services that nothing in the app starts: one refreshes the category cache and
 * one uploads crash logs. setUp takes the stub server, the app instance and its notification
 * manager. Notifications are read by inflating their remote views through text(). Services are
 * built and started with Robolectric builders, and each test waits for the service to stop itself
 * before checking local or server state.
 */
package cn.norvovik.pccn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ItinfoActivity;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.network.ApiCaller;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Push notifications; the services nothing in the app starts. */
@RunWith(PccnTestRunner.class)
public class PushAndServicesTest {

    private StubServer server;
    private PccnApp app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Inflates the notification's RemoteViews against the app to get a real view tree, then reads
     * the TextView with the given id.
     */
    private String text(Notification notification, int id) {
        View shown = notification.contentView.apply(app, null);
        return ((TextView) shown.findViewById(id)).getText().toString();
    }

    @Test
    public void pushShowsNotificationWhoseTapOpensItNews() {
        // The push body is JSON carrying title, text and an empty custom field.
        Intent push = new Intent(app, MyPushIntentService.class)
                .putExtra("body", "{\"title\":\"新品到店\",\"text\":\"本周笔记本特价\",\"custom\":\"\"}");
        // handleIntent runs the service's work on the test thread, so the notification exists when
        // the next line reads it.
        Robolectric.buildIntentService(MyPushIntentService.class, push).create().handleIntent();
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // This path puts the app name in the title view and the push title in the text view.
        assertEquals(app.getString(R.string.app_name), text(notification, R.id.notification_title));
        assertEquals("新品到店", text(notification, R.id.notification_text));

        // The content intent's saved intent is followed directly, standing in for the user tapping
        // the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ItinfoActivity news = (ItinfoActivity) AppDriver.follow(tap);
        WebView page = (WebView) news.findViewById(R.id.itinfo_web);
        assertEquals("http://www.itnews.example/app_web/news_list.php", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void unreadablePushShowsNothing() {
        // A body that is not JSON must end without posting any notification.
        Intent push = new Intent(app, MyPushIntentService.class).putExtra("body", "新品到店");
        Robolectric.buildIntentService(MyPushIntentService.class, push).create().handleIntent();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void appHandlersShowStyledNotificationAndToastCustomAction() throws Exception {
        PushAgent agent = PushAgent.getInstance(app);
        // builder_id 1 selects the styled layout, which, unlike the service path, shows the
        // message title and text.
        UMessage styled = new UMessage(new JSONObject("{\"builder_id\":1,\"title\":\"促销\",\"text\":\"全场九折\"}"));
        agent.getMessageHandler().handleMessage(app, styled);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("促销", text(notification, R.id.notification_title));
        assertEquals("全场九折", text(notification, R.id.notification_text));

        // after_open set to go_custom sends the custom string to the click handler, which shows it
        // as a toast.
        UMessage action = new UMessage(new JSONObject("{\"after_open\":\"go_custom\",\"custom\":\"去看看优惠\"}"));
        agent.getNotificationClickHandler().handleMessage(app, action);
        assertEquals("去看看优惠", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataDownloadServiceRefreshesTheCategoryCache() {
        LocalDao.deleteAllLogins(); // no category cache yet
        Intent start = new Intent(app, DataDownloadService.class);
        // startCommand(0, 1) starts with no flags and start id 1; get() hands back the service
        // instance so its shadow can be checked.
        DataDownloadService service = Robolectric.buildService(DataDownloadService.class, start).create().startCommand(0, 1).get();
        AppDriver.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        // The category cache is kept in the stored login record's content, which was emptied above
        // and must now hold category names.
        assertTrue(LocalDao.getLogin().content.contains("台式电脑"));
    }

    @Test
    public void uploadLogServiceSendsCrashLogsAndDeletesThem() throws Exception {
        // Upload needs a logged-in user; the uid of 1 checked below is this login.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        // Crash logs are read from app.logDir; the upload should remove this file once sent.
        File log = new File(app.logDir, "crash-1.log");
        FileOutputStream out = new FileOutputStream(log);
        out.write("java.lang.NullPointerException".getBytes("UTF-8"));
        out.close();
        Intent start = new Intent(app, UploadLogService.class);
        UploadLogService service = Robolectric.buildService(UploadLogService.class, start).create().startCommand(0, 1).get();
        AppDriver.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertFalse(log.exists());
        String row = server.rows("logs").get(0);
        // The first uploaded log is named log0 rather than by its file name, and is tagged with
        // the user's uid.
        assertTrue(row, row.contains("\"name\":\"log0\"") && row.contains("\"uid\":\"1\""));
    }
}
