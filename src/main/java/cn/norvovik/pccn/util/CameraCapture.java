package cn.norvovik.pccn.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照: opens the camera to write a photo to the given file; the result comes back to the
 * activity under request code 2. filePath and photoPath are both that file.
 */
public class CameraCapture {
	public static final int REQUEST_CAMERA = 2;

	private Activity activity;
	public String filePath;
	public String photoPath;

	public CameraCapture(Activity activity, String filePath) {
		this.activity = activity;
		this.filePath = filePath;
		this.photoPath = filePath;
	}

	public void takePhoto() {
		File file = new File(filePath);
		// The folder may not exist yet on first use.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}
}
