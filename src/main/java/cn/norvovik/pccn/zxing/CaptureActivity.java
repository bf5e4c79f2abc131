/*
 * Scans a QR code from the camera preview. onCreate builds the page in code, and surfaceCreated
 * opens the camera and starts the preview with this activity as the frame callback. onPreviewFrame
 * tries zxing on each frame until one decodes; a decoded frame releases the camera and shows its
 * text, and a frame without a code is skipped. The camera is released when the surface is
 * destroyed or opening fails. releaseCamera does nothing on a second call because it clears the
 * field.
 */
package cn.norvovik.pccn.zxing;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描页: the camera preview frames are decoded with zxing until one holds a QR code, whose
 * text is then shown; callers read no result.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	/**
	 * Null whenever no camera is held; releaseCamera relies on this.
	 */
	Camera camera;
	private TextView tipText;
	private TextView resultText;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		Button backButton = new Button(this);
		backButton.setText("返回");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(backButton);

		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		// Height 0 with weight 1 gives the preview all the height the other rows leave.
		root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		tipText = new TextView(this);
		tipText.setText("将二维码放入框内，即可自动扫描");
		tipText.setTextColor(0xFF333333);
		tipText.setGravity(Gravity.CENTER);
		root.addView(tipText);

		resultText = new TextView(this);
		resultText.setTextColor(0xFF333333);
		resultText.setGravity(Gravity.CENTER);
		root.addView(resultText);
		setContentView(root);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Frames then arrive in onPreviewFrame on the thread that opened the camera, here the
			// main thread.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// 没有可用的摄像头
			releaseCamera();
			tipText.setText("无法打开摄像头");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * A preview frame (NV21: its first width*height bytes are the luminance) is searched for a QR
	 * code; the first one found ends the scan.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The size is read from the camera passed in, which is the one that produced this frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame, so the code may be anywhere in the preview. false means the
		// image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Released before the text is set, so no more frames are decoded once a result is
			// shown.
			releaseCamera();
			tipText.setText("扫描结果");
			resultText.setText(result.getText());
		} catch (ReaderException e) {
			// 这一帧没有二维码, 等下一帧
		} finally {
			// Runs after every attempt, found or not, so no reader state carries into the next
			// frame.
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is removed first so that no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
