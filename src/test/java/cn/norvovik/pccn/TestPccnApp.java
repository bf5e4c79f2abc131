package cn.norvovik.pccn;

import android.os.Environment;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric hosts it: like a device, it has its external storage mounted, so the app
 * keeps its files there and does not probe the machine's own folders for a memory card.
 */
public class TestPccnApp extends PccnApp {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Screens started inside a screen (LocalActivityManager) are launched by ActivityThread, which
        // asks the package manager about SDK-sandbox activities when this flag is on; no app here is one.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        super.onCreate();
    }
}
