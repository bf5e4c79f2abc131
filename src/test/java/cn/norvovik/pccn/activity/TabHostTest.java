/*
 * Checks that the main tab host picks its tabs from the edition flag saved in the app preferences,
 * and that an "apply" extra makes it open on the "me" tab. Each test launches
 * ClientMainTabActivity and uses AppDriver.openTab to get the activity behind a tab tag, so its
 * class can be checked. The peer case has to save the flag before launching, so the host created
 * afterwards reads it.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.activity.PersonalEditionHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The tab host: the edition picks the home and "Me" tabs; "apply" opens "Me". */
@RunWith(PccnTestRunner.class)
public class TabHostTest {

    /**
     * Runs before each test, so both tests use the stub server; the StubServer it returns is not
     * needed in this class.
     */
    @Before
    public void setUp() {
        AppDriver.server();
    }

    @Test
    public void consumerEditionTabs() {
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        // Without the peer flag the host opens on the "home" tab.
        assertEquals("home", host.getTabHost().getCurrentTabTag());
        assertTrue(AppDriver.openTab(host, "home") instanceof PersonalEditionHomeActivity);
        assertTrue(AppDriver.openTab(host, "need") instanceof RequirementMainActivity);
        assertTrue(AppDriver.openTab(host, "dynamic") instanceof DynamicPagerActivity);
        assertTrue(AppDriver.openTab(host, "me") instanceof PersonalActivity3);
    }

    @Test
    public void peerEditionTabsAndApplyOpensMe() {
        // The peer case needs a signed-in account, and the login has to report success before the
        // flag is set.
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
        // isPeer is set to 1 and saved before the launch, so the new host uses peer tabs and
        // "home" holds ClientMainActivity2.
        PccnApp.getInstance().appPrefs.isPeer = 1;
        PccnApp.getInstance().saveAppPrefs();
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        assertTrue(AppDriver.openTab(host, "home") instanceof ClientMainActivity2);
        // The first host is finished, so the "apply" extra is checked on a new host instance.
        host.finish();
        Intent apply = new Intent(RuntimeEnvironment.getApplication(), ClientMainTabActivity.class).putExtra("apply", true);
        host = AppDriver.launch(ClientMainTabActivity.class, apply);
        // With "apply" set to true the host opens on "me" instead of "home"; in the peer edition
        // that tab holds PersonalActivity, not PersonalActivity3.
        assertEquals("me", host.getTabHost().getCurrentTabTag());
        assertTrue(AppDriver.openTab(host, "me") instanceof PersonalActivity);
    }
}
