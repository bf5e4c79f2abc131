/*
 * Robolectric tests of the dynamics screens, run against the stub server from AppDriver.server().
 * setUp signs in and posts two needs through ApiCaller, so the friends page shows two rows and the
 * circle page shows one. The tests then drive the pager, its two child pages or the older single
 * screen, and read rows through list() and row(). The child pages are fetched from the pager's
 * activityManager by the tags "friend" and "quanzi". Their parent is set by hand before anything
 * in them is clicked.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Dynamics: friends and circle pages. */
@RunWith(PccnTestRunner.class)
public class DynamicsTest {

    /**
     * Stub backend for the current test; it is set afresh in setUp, and the assertions read its
     * tables.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // The two needs below are posted as this account, so its uid is the poster uid that the
        // avatar tap later has to carry.
        RequirementTest.login("admin");
        // a phone need with a photo, and a desktop need (the circle's category 1, computers)
        assertEquals("发布成功", ApiCaller.addDemand("", "1", "", "222", "20001", "0", "0", "广州天河", "收一台手机",
                Arrays.asList("demand_img0"), new ArrayList<File>(Arrays.asList(NewNeedTest.png("p.png"))), ""));
        // This need is posted with empty image and file lists, so it has no photos; the photo tap
        // later uses the phone need at friends position 1.
        assertEquals("发布成功", ApiCaller.addDemand("", "1", "", "25", "20021", "0", "0", "广州天河", "配一台台式机",
                new ArrayList<String>(), new ArrayList<File>(), ""));
    }

    /**
     * The view is looked up on each call rather than kept, so the lambdas given to waitUntil read
     * the list the page holds at that moment.
     */
    private static ListView list(DynamicActivity page) {
        return (ListView) page.findViewById(R.id.dynamic_lv);
    }

    /**
     * Asks the adapter for a new row view with no recycled view (convertView null), so each click
     * runs on a row freshly bound to that position's data.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void friendsAndCirclePagesLikeAndOpenDetail() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        DynamicPagerActivity pager = (DynamicPagerActivity) AppDriver.openTab(host, "dynamic");
        // Both pages live in the pager's LocalActivityManager; the casts rely on the pager hosting
        // a DynamicActivity under each tag.
        final DynamicActivity friends = (DynamicActivity) pager.activityManager.getActivity("friend");
        final DynamicActivity circle = (DynamicActivity) pager.activityManager.getActivity("quanzi");
        // LocalActivityManager makes the pager their parent; Robolectric keeps parents in its shadow
        shadowOf(friends).setParent(pager);
        shadowOf(circle).setParent(pager);
        // The friends page lists both needs and the circle page only the need in its category,
        // hence counts of 2 and 1; RequirementTest.rows gives the adapter whose count is polled.
        AppDriver.waitUntil(() -> RequirementTest.rows(list(friends)).getCount() == 2 && RequirementTest.rows(list(circle)).getCount() == 1);
        assertEquals("配一台台式机", ((TextView) row(list(circle), 0).findViewById(R.id.dynamic_item_content)).getText().toString());
        // the poster has no picture of their own: the avatar still shows one to tap
        assertEquals("[]", AppDriver.blankControls(row(list(circle), 0)).toString());

        // like the phone need; its liker shows under it
        row(list(friends), 1).findViewById(R.id.dynamic_item_clickheart).performClick();
        // The like counts as done once the Requirement at friends position 1 reports "1" in its
        // email field; the server's likes table must then hold exactly one row.
        AppDriver.waitUntil(() -> "1".equals(((Requirement) list(friends).getAdapter().getItem(1)).email));
        assertEquals(1, server.rows("likes").size());
        // A row built after the like holds the liker's avatar in its container; the first child
        // opens that liker's personal page.
        ViewGroup likers = (ViewGroup) row(list(friends), 1).findViewById(R.id.dynamic_item_imgcontainer);
        likers.getChildAt(0).performClick();
        assertEquals(PersonalPageActivity5.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

        // the poster's page, then the detail from the photo
        row(list(friends), 1).findViewById(R.id.dynamic_item_avatar).performClick();
        // The uid extra must be the uid of the account that posted in setUp.
        assertEquals(server.uidOf("admin"), AppDriver.nextStarted().getStringExtra("uid"));
        ViewPager photos = (ViewPager) row(list(friends), 1).findViewById(R.id.dynamic_item_vp);
        ((View) photos.getAdapter().instantiateItem(photos, 0)).performClick();
        // instantiateItem builds page 0 of the photo pager outside any layout, and that page's
        // click starts the detail screen with the need as a serializable extra.
        Intent detail = AppDriver.nextStarted();
        assertEquals(RequirementDetailActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("收一台手机", ((Requirement) detail.getSerializableExtra("requirement")).description);
        // the need was deleted there: its row goes
        shadowOf(pager).receiveResult(detail, Activity.RESULT_OK, null);
        // The pager is the host of both child pages, so the RESULT_OK from the detail reaches it,
        // and the friends list drops from two rows to one.
        assertEquals(1, RequirementTest.rows(list(friends)).getCount());

        pager.findViewById(R.id.dynamic_pager_quanzi_tv).performClick();
        // Tapping the circle tab title must make its underline visible.
        assertEquals(View.VISIBLE, pager.findViewById(R.id.dynamic_pager_quanzi_underline).getVisibility());
    }

    @Test
    public void bothPagesPauseAndResumeWithThePager() {
        // setup() runs create, start and resume, so both child pages are already resumed when
        // first checked.
        ActivityController<DynamicPagerActivity> controller = Robolectric.buildActivity(DynamicPagerActivity.class).setup();
        DynamicPagerActivity pager = controller.get();
        Activity friends = pager.activityManager.getActivity("friend");
        Activity circle = pager.activityManager.getActivity("quanzi");
        assertTrue(friends.isResumed() && circle.isResumed());
        // the user leaves the dynamics tab, then comes back to it
        controller.pause();
        // Pausing the pager's controller has to reach the child pages that its
        // LocalActivityManager holds; the resume that follows brings both back.
        assertFalse(friends.isResumed() || circle.isResumed());
        controller.resume();
        assertTrue(friends.isResumed() && circle.isResumed());
    }

    @Test
    public void olderDynamicsScreenByIntent() {
        // The older screen takes its page kind from the "type" extra instead of a pager tag;
        // "quanzi" selects the circle, which lists only the desktop need.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity2.class).putExtra("type", "quanzi");
        DynamicActivity2 circle = AppDriver.launch(DynamicActivity2.class, start);
        ViewGroup container = (ViewGroup) circle.findViewById(R.id.dynamic_container);
        // The last child of the container is the pull-to-refresh wrapper, and its refreshable
        // inner ListView holds the rows.
        final ListView rows = ((PullToRefreshListView) container.getChildAt(container.getChildCount() - 1)).getRefreshableView();
        AppDriver.waitUntil(() -> RequirementTest.rows(rows).getCount() == 1);
        assertEquals("配一台台式机", ((TextView) RequirementTest.rows(rows).getView(0, null, rows)
                .findViewById(R.id.dynamic_item_content)).getText().toString());
    }
}
