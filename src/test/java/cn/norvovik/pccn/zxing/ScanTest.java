/*
 * Drives the QR scanner end to end under Robolectric. setUp registers and logs in a fresh account
 * against the stub server, opens the Me tab and waits until it shows that account's data. One test
 * grants the camera permission, taps the scan entry, fakes the surface creation and feeds
 * synthetic preview frames to the shadow camera. It checks that a blank frame keeps the preview
 * running and that a QR frame shows its text and releases the camera. The other test denies the
 * permission and checks that a toast appears and CaptureActivity is never started.
 */
package cn.norvovik.pccn.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ClientMainTabActivity;
import cn.norvovik.pccn.network.ApiCaller;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Scan a QR code from the Me page. */
@RunWith(PccnTestRunner.class)
public class ScanTest {

    /**
     * The Me page activity that setUp opens; each test taps its scan entry.
     */
    private android.app.Activity me;

    @Before
    public void setUp() {
        StubServer server = AppDriver.server();
        // a user-edition account, whose Me page holds 扫一扫
        String mobile = "13800001515";
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        ClientMainTabActivity host = AppDriver.launch(ClientMainTabActivity.class);
        me = AppDriver.openTab(host, "me");
        // the Me page answers taps once the user's data is loaded
        AppDriver.waitUntil(() -> AppDriver.texts(me).contains("渠道号:" + mobile));
    }

    /** A camera preview frame (NV21) showing the QR code of text, or a blank one. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // An NV21 frame holds a full-size luma plane followed by half as many bytes of interleaved
        // chroma, so a 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 200);
        if (text != null) {
            // The code is requested at the preview size, so its modules are scaled up to fill the
            // frame. Only the luma plane is rewritten: dark modules become 10 and the rest stay
            // 200.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    data[y * size.width + x] = code.get(x, y) ? (byte) 10 : (byte) 200;
                }
            }
        }
        return data;
    }

    /**
     * Searches the view tree depth-first for the first SurfaceView in child order and returns null
     * when there is none. The loop condition re-checks instanceof on each pass, so a leaf view
     * runs it zero times.
     */
    private static SurfaceView preview(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = preview(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scanFromMePageShowsTheDecodedText() throws Exception {
        // Grants the camera permission first; the other test shows that, without it, the tap asks
        // for the permission instead.
        shadowOf(PccnApp.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        me.findViewById(R.id.tv_scan).performClick();
        CaptureActivity capture = (CaptureActivity) AppDriver.follow(AppDriver.nextStarted());
        SurfaceView preview = preview(capture.getWindow().getDecorView());
        // the device creates the preview surface
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = capture.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frame(null, size)); // nothing to decode yet
        // A frame without a code must leave the preview running for the next frame.
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame("http://www.mall.example/store/42", size));
        assertTrue(AppDriver.texts(capture).contains("http://www.mall.example/store/42"));
        // A successful decode ends the scan and lets go of the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void deniedCameraOpensNoScanner() {
        me.findViewById(R.id.tv_scan).performClick();
        // With the permission not granted, the tap requests CAMERA, and the shadow records that
        // request.
        String[] asked = shadowOf(me).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Answers the recorded request with its own code and a denial, as the system dialog would.
        me.onRequestPermissionsResult(shadowOf(me).getLastRequestedPermission().requestCode, asked,
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals("没有摄像头权限", ShadowToast.getTextOfLatestToast());
        // Drains every started intent; none may name CaptureActivity, and the intent's text
        // becomes the failure message.
        for (Intent next; (next = shadowOf(PccnApp.getInstance()).getNextStartedActivity()) != null;) {
            assertFalse(next.toString(), next.getComponent() != null && next.getComponent().getClassName().equals(CaptureActivity.class.getName()));
        }
    }
}
