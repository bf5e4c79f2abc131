package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.data.SchemaMigrator;
import cn.norvovik.pccn.db.DatabaseOpenHelper;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/** The needs feed. */
@RunWith(PccnTestRunner.class)
public class RequirementTest {

    private StubServer server;
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
    }

    /** A need posted the way NewNeedActivity posts it (no photos). */
    static void post(String content) {
        assertEquals("发布成功", ApiCaller.addDemand("", "1", "", "222", "20001", "0", "0", "广州天河", content,
                new ArrayList<String>(), new ArrayList<File>(), ""));
    }

    /** A second account made through the app's own register calls, as RegisterActivity makes them. */
    static void register(StubServer server, String mobile) {
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
    }

    static void login(String account) {
        assertEquals("登录成功", ApiCaller.login(account, account.equals("admin") ? "admin123" : "secret1").get("error_msg"));
    }

    /** The list inside a screen's pull-to-refresh container. */
    static ListView feedList(android.app.Activity screen) {
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.category_detail_content);
        return ((PullToRefreshListView) content.getChildAt(0)).getRefreshableView();
    }

    static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(ListView list, int row, int id) {
        return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The user flings the list to its end and lets it rest. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        AppDriver.idle();
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
    }

    @Test
    public void feedPagesNeedsOpensKindsAndKeepsThemLocally() throws Exception {
        for (int i = 1; i <= 11; i++) {
            post("需要一台手机 " + i);
        }
        assertEquals("发布成功", ApiCaller.addDemand("", "1", "5856", "222", "20001", "0", "0", "广州天河", "需要一台手机 12",
                new ArrayList<String>(), new ArrayList<File>(), "")); // a second-hand need
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        RequirementMainActivity feed = (RequirementMainActivity) AppDriver.openTab(host, "need");
        final ListView list = feedList(feed);
        AppDriver.waitUntil(() -> rows(list).getCount() == 10);
        assertEquals("需要一台手机 12", text(list, 0, R.id.tv_requirement_content));
        // the poster has no picture of their own: the row's avatar still shows one to tap
        assertEquals("[]", AppDriver.blankControls(rows(list).getView(0, null, list)).toString());

        scrollToEnd(list);
        AppDriver.waitUntil(() -> rows(list).getCount() == 12);
        assertEquals("需要一台手机 1", text(list, 11, R.id.tv_requirement_content));
        // a tap on the 没有更多了 row under the last need opens nothing
        list.performItemClick(null, rows(list).getCount() + 1, 0);

        // the app opened again starts the feed from the newest needs
        final ListView again = feedList(AppDriver.openTab(AppDriver.launch(ClientMainTabActivity.class), "need"));
        AppDriver.waitUntil(() -> rows(again).getCount() == 10);
        assertEquals("需要一台手机 12", text(again, 0, R.id.tv_requirement_content));

        // the feed is kept on the device when the screen stops
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(feed);
        // the app's own database helper (LocalDao keeps one for the process)
        final DatabaseOpenHelper db = ReflectionHelpers.getStaticField(SchemaMigrator.class, "helper");
        AppDriver.waitUntil(() -> db.getNoticeDao().countOf() == 12);

        // a keyword lists only the needs that hold it
        ((EditText) feed.findViewById(R.id.search_input_et)).setText("手机 1");
        feed.findViewById(R.id.search_submit_tv).performClick();
        AppDriver.waitUntil(() -> rows(list).getCount() == 4);
        assertEquals("需要一台手机 10", text(list, 2, R.id.tv_requirement_content));

        // a kind opens its own list
        feed.findViewById(R.id.layout_rq_fenlei_second_ll).performClick();
        Intent kind = AppDriver.nextStarted();
        assertEquals("5856", kind.getStringExtra("type"));
        RequirementFilterActivity second = (RequirementFilterActivity) AppDriver.follow(kind);
        assertEquals("二手市场", ((TextView) second.findViewById(R.id.rq_filter_title)).getText().toString());
        final ListView kindList = feedList(second);
        AppDriver.waitUntil(() -> rows(kindList).getCount() == 1);
        assertEquals("需要一台手机 12", text(kindList, 0, R.id.tv_requirement_content));

        // the next kind opened starts on its first page, whatever page the last one reached
        scrollToEnd(kindList);
        AppDriver.waitUntil(() -> !second.loading);
        assertEquals("发布成功", ApiCaller.addDemand("", "1", "5854", "222", "20001", "0", "0", "广州天河", "这款手机好用吗",
                new ArrayList<String>(), new ArrayList<File>(), ""));
        feed.findViewById(R.id.layout_rq_fenlei_product_zixun_ll).performClick();
        final ListView consultList = feedList(AppDriver.follow(AppDriver.nextStarted()));
        AppDriver.waitUntil(() -> rows(consultList).getCount() == 1);
        assertEquals("这款手机好用吗", text(consultList, 0, R.id.tv_requirement_content));

        // a need opened from a kind list and left again leaves the feed's rows as they were
        consultList.performItemClick(null, 1, 1);
        AppDriver.follow(AppDriver.nextStarted()).onBackPressed();
        AppDriver.idle();
        assertEquals("需要一台手机 12", text(list, 0, R.id.tv_requirement_content));
        // and so does one opened from its comment count and deleted there
        rows(consultList).getView(0, null, consultList).findViewById(R.id.tv_requirement_comment).performClick();
        RequirementDetailActivity old = (RequirementDetailActivity) AppDriver.follow(AppDriver.nextStarted());
        old.findViewById(R.id.more_operarion_btn).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_pop_delete).performClick();
        AppDriver.waitUntil(old::isFinishing);
        assertEquals("需要一台手机 12", text(list, 0, R.id.tv_requirement_content));
    }
}
