/*
 * Robolectric tests for the routing SplashActivity does at start-up. With nothing saved it opens
 * the intro. With saved credentials it signs in and opens the tabs. A refused password or a
 * cancelled sign-in sends it to the login screen. Credentials are written into the app's
 * preferences before the launch. Background work can be held with latches so a dialog can be
 * cancelled mid sign-in. The intro test also shows that finishing the intro clears the stored
 * guide flag, so a second launch goes straight to the tabs.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.LoadingDialog;

import com.easemob.chat.EMChatManager;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Start and auto sign-in, and the first-run intro. */
@RunWith(PccnTestRunner.class)
public class StartTest {

    private StubServer server;
    private PccnApp app;

    @Before
    public void setUp() {
        server = AppDriver.server();
        app = PccnApp.getInstance();
    }

    /**
     * Saves both fields through saveAppPrefs so SplashActivity finds them when it launches.
     */
    private void saveAccount(String username, String password) {
        app.appPrefs.username = username;
        app.appPrefs.password = password;
        app.saveAppPrefs();
    }

    @Test
    public void freshInstallShowsIntro() {
        AppDriver.launch(SplashActivity.class);
        Intent next = AppDriver.nextStarted();
        assertEquals(RegistOrLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedAccountSignsInAndOpensTabs() {
        saveAccount("admin", "admin123");
        AppDriver.launch(SplashActivity.class);
        Intent next = AppDriver.nextStarted();
        assertEquals(ClientMainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(app.isLoggedIn());
        assertEquals(server.uidOf("admin"), app.appPrefs.userId);
        // The chat manager's current user is the server uid, not the login name.
        assertEquals(server.uidOf("admin"), EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void refusedPasswordOpensLogin() {
        saveAccount("admin", "wrong-password");
        AppDriver.launch(SplashActivity.class);
        Intent next = AppDriver.nextStarted();
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app.isLoggedIn());
    }

    @Test
    public void backDuringSignInOpensLogin() {
        saveAccount("admin", "admin123");
        // The first latch is taken before launch, so the splash screen's first background job, the
        // version check, is held.
        CountDownLatch versionCheck = AppDriver.holdBackgroundWork();
        SplashActivity splash = AppDriver.launch(SplashActivity.class);
        // The second latch is taken before the first is released, so the sign-in that follows the
        // version check is held while its dialog shows.
        CountDownLatch signIn = AppDriver.holdBackgroundWork();
        versionCheck.countDown();
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        Dialog signingIn = ShadowDialog.getLatestDialog();
        // Cancels the loading dialog while sign-in is still held; only then is sign-in released,
        // so the cancel comes first.
        signingIn.cancel();
        signIn.countDown();
        assertEquals(LoginNewActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void introLastPageOpensTabsAndIsShownOnce() {
        AppDriver.launch(SplashActivity.class);
        RegistOrLoginActivity intro = (RegistOrLoginActivity) AppDriver.follow(AppDriver.nextStarted());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.regist_login_pager);
        View start = intro.findViewById(R.id.regist_or_login_start_bt);
        // The start button stays hidden until the last intro page.
        assertFalse(start.getVisibility() == View.VISIBLE);
        // Moves through each page from the second to the last, one at a time.
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(ClientMainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // The flag defaults to true here, so reading false proves it was stored as false.
        assertFalse(app.getSharedPreferences("pccn_preference", Context.MODE_PRIVATE).getBoolean("KEY_NEED_GUIDE", true));

        // No account was saved, so this second launch reaching the tabs comes from the cleared
        // guide flag.
        AppDriver.launch(SplashActivity.class);
        assertEquals(ClientMainTabActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }
}
