package cn.norvovik.pccn;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric hosts it: like a device, it has its external storage mounted, so the app
 * keeps its files there and does not probe the machine's own folders for a memory card.
 */
public class TestPccnApp extends PccnApp {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
