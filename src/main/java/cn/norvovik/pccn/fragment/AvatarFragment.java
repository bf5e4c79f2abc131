/*
 * Lets the user pick an avatar by camera or gallery and keeps it as a local file in avatarPath:
 * the camera writes straight into a new file under picDir, while a gallery pick is copied into
 * one. onActivityResult previews whichever file exists, and uploadAvatar, called by the host,
 * sends that file on a background thread and hands the server's reply to avatarListener.
 */
package cn.norvovik.pccn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 注册后设置头像: 拍照或从相册选取, 上传到服务器
 */
public final class AvatarFragment extends Fragment implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	public AvatarListener avatarListener;

	private ImageView avatarImage;
	/**
	 * Local file to preview and upload; it is set before the camera starts and after a gallery
	 * copy, and cleared when that copy fails.
	 */
	private String avatarPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_avatar, container, false);
		avatarImage = (ImageView) view.findViewById(R.id.avatar_iv);
		((Button) view.findViewById(R.id.avatar_camera_btn)).setOnClickListener(this);
		((Button) view.findViewById(R.id.avatar_album_btn)).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_camera_btn:
			// A timestamped name, so each shot gets a new file.
			avatarPath = PccnApp.getInstance().picDir + "avatar_" + System.currentTimeMillis() + ".jpg";
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera saves the full image to this file, so the result intent
			// carries no picture and is not read for the camera case.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(avatarPath)));
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.avatar_album_btn:
			Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(album, REQUEST_ALBUM);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera shot leaves avatarPath pointing at a file that was never written; the
		// exists checks below and in uploadAvatar skip it.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
			// 相册图片先复制到图片目录, 上传用本地文件
			avatarPath = PccnApp.getInstance().picDir + "avatar_" + System.currentTimeMillis() + ".jpg";
			try {
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				try {
					OutputStream out = new FileOutputStream(avatarPath);
					try {
						byte[] buffer = new byte[4096];
						// Copies in 4 KB chunks until read returns -1; the nested finally blocks
						// close out before in, even when a write fails.
						for (int len; (len = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy drops the path, so the partly written file is neither previewed
				// nor uploaded.
				avatarPath = null;
				return;
			}
		}
		if (avatarPath != null && new File(avatarPath).exists()) {
			avatarImage.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
		}
	}

	/**
	 * 上传所选头像, 结果交给 avatarListener
	 */
	public void uploadAvatar() {
		if (avatarPath == null || !new File(avatarPath).exists()) {
			ToastUtil.show(getActivity(), "请先选择头像");
			return;
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs on a background thread, so the network call does not block the UI.
				return ApiCaller.editPersonalInfo(PccnApp.getInstance().appPrefs.userId, null, new File(avatarPath));
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the UI thread; with no listener set, the reply is dropped.
				if (avatarListener != null) {
					avatarListener.onAvatarModified(result);
				}
			}
		}.execute();
	}

	public interface AvatarListener {
		void onAvatarModified(String result);
	}
}
