package cn.norvovik.pccn;

import android.app.Activity;
import android.content.Intent;

import cn.norvovik.pccn.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host's part of starting the app: the backend replacement, the launcher screen, then each screen
 * the app goes on to, as a user would see it. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(PccnTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver.server();
        Activity screen = AppDriver.launch(SplashActivity.class);
        while (true) {
            AppDriver.waitUntil(() -> true);
            Intent next = null;
            long end = System.currentTimeMillis() + 5000;
            while (next == null && System.currentTimeMillis() < end) {
                AppDriver.waitUntil(() -> true);
                next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    next = null;
                }
            }
            if (next == null) {
                break;
            }
            screen = AppDriver.follow(next);
        }
        System.out.println("SCREEN " + screen.getClass().getName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
