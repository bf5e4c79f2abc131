package cn.norvovik.pccn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * What a user does with the app under Robolectric: start screens, wait for the network, follow the
 * screens the app opens, read what is shown.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** The backend replacement, emptied and seeded again, and the device's chat emptied with it. */
    public static StubServer server() {
        StubServer server = StubServer.start();
        server.reset();
        EMChatManager.getInstance().deleteAllConversation();
        return server;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Opens a tab of the tab host as the TabHost would: its root screen, started from the tab's
     * intent, with the host as parent (Robolectric's TabHost keeps the tabs but starts no screen).
     */
    public static Activity openTab(TabActivity host, String tag) {
        host.getTabHost().setCurrentTabByTag(tag);
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            shadowOf(controller.get()).setParent(host);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Run by the test runner after each test: the background tasks the test left running end, and
     * their answers to its screens are dropped rather than run while the next test starts.
     */
    public static void endBackgroundWork() throws InterruptedException {
        // the pool is taken as done once it is seen idle four times running (a task handed to a
        // new thread is not counted as active for a moment)
        for (int wait = 0, idle = 0; wait < 400 && idle < 4; wait++) {
            Thread.sleep(50);
            idle = backgroundIdle() ? idle + 1 : 0;
        }
        ((Handler) ReflectionHelpers.callStaticMethod(AsyncTask.class, "getMainHandler")).removeCallbacksAndMessages(null);
    }

    /** Runs the main looper until the background tasks have all answered (the pool seen idle four times running). */
    public static void settle() {
        int[] idle = {0};
        waitUntil(() -> (idle[0] = backgroundIdle() ? idle[0] + 1 : 0) == 4);
        idle();
    }

    /** Whether no background task is running or queued. */
    public static boolean backgroundIdle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /** Runs what is queued on the main looper (fragment transactions, posted work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work (AsyncTasks, server calls) finishes. */
    public static void waitUntil(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Waits for the next screen of the app that is started and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // the system's permission prompt is no screen of the app
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        return next[0];
    }

    /** Starts the screen of an intent the app sent. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts a user sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Whether the whole view is on the screen: not pushed off it, squeezed to nothing or cut by its parents. */
    public static boolean shown(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** A finger's tap near the top left of the view, held long enough for the view to lay itself out and mark the row. */
    public static void tapTop(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 50, 20, 0));
        idle();
    }

    /** Whether a mark shows: visible, with a picture or a colour to draw. */
    public static boolean marked(View view) {
        return view.getVisibility() == View.VISIBLE && (view.getBackground() != null
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null);
    }

    /** The buttons and pictures on the screen that take a tap or a long press but show neither a word nor a picture. */
    public static List<String> blankControls(Activity activity) {
        return blankControls(activity.getWindow().getDecorView());
    }

    public static List<String> blankControls(View part) {
        List<String> blank = new ArrayList<String>();
        collectBlank(part, blank);
        return blank;
    }

    private static void collectBlank(View view, List<String> blank) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean shows = view.getBackground() instanceof BitmapDrawable
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof TextView && ((TextView) view).length() > 0
                || view instanceof EditText;
        if ((view instanceof ImageView || view instanceof TextView) && (view.hasOnClickListeners() || view.isLongClickable()) && !shows) {
            blank.add(view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId())
                    : view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBlank(((ViewGroup) view).getChildAt(i), blank);
            }
        }
    }

    /** Keeps the AsyncTasks queued after this from running until the latch is counted down. */
    public static CountDownLatch holdBackgroundWork() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }
}
