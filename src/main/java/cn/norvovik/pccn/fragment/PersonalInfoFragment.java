/*
 * Lets the user change their avatar and see their name and mobile number. Tapping the avatar row
 * opens a camera-or-gallery dialog, and either result goes through cropImage. The crop result is
 * compressed into photoFile, which sets avatarCropped. The save row then runs SaveInfoTask, which
 * uploads photoFile in the background behind a progress dialog and, on a 200 status, drops the old
 * icon from the image cache. The uploading flag is shared by the click listener, the task and the
 * dialog's cancel listener, and it blocks a second save while one is running. Changing the mobile
 * number goes through ModifyMobileActivity, and the returned number is written back to the view
 * and to the profile object.
 */
package cn.norvovik.pccn.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ModifyMobileActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.image.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PersonalInfoFragment extends Fragment {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct so each result reaches its own branch.
	 */
	private final int REQUEST_CAMERA = 0x01;
	private final int REQUEST_GALLERY = 0x02;
	private final int REQUEST_CROP = 0x03;
	private final int REQUEST_CHANGEMOBILE = 0x04;

	/**
	 * Profile shown on this screen, taken from the app's stored data or reloaded by id after a
	 * restore; the mobile-change result also writes into it.
	 */
	private UserProfile user;

	private TextView userNameView;

	private TextView mobileView;

	private Button modifyPhoneButton;

	private LinearLayout saveLayout;

	private LinearLayout avatarLayout;

	private ImageView avatarView;

	/**
	 * Built on the first save and reused after that; onDestroy dismisses it and clears the field.
	 */
	public ProgressDialog progressDialog;

	private String userName;

	/**
	 * Bound mobile number; when it is null or blank the mobile-change screen cannot be opened.
	 */
	private String mobile;

	SaveInfoTask saveTask;

	/**
	 * Set on the main thread when a save starts. Cleared when it finishes or when the
	 * progress dialog is cancelled. While true, a save tap starts no task.
	 */
	boolean uploading;

	/**
	 * Scratch file on external storage: the camera writes its full photo here, and the crop result
	 * later replaces it before upload.
	 */
	String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg";

	File photoFile = new File(photoPath);

	/**
	 * Set when the camera is launched; if it is null, onActivityResult falls back to photoFile's
	 * URI.
	 */
	Uri photoUri;

	/**
	 * Latest cropped bitmap, owned by this fragment: the previous one is recycled on each new crop
	 * and the last one in onDestroy.
	 */
	private Bitmap avatarBitmap;

	/**
	 * True once a cropped avatar has been written to photoFile.
	 */
	boolean avatarCropped;

	/**
	 * 保存头像的执行线程
	 */
	private Thread uploadThread;

	/**
	 * A separate instance is set on each clickable view, and it dispatches on the view id to save,
	 * choose an avatar or change the mobile number.
	 */
	private class PersonalInfoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.fragment_personal_info_save_ll:
				// A tap while a save is running does nothing; with no cropped avatar the user gets
				// a toast and nothing is uploaded.
				if (!uploading) {
					if (!avatarCropped) {
						ToastUtil.showToast(getActivity(), "请先选择并裁剪头像");
						break;
					}
					// Set before execute, so a quick second tap on the main thread already sees
					// it.
					uploading = true;
					saveTask = new SaveInfoTask();
					saveTask.execute();
				}
				break;

			case R.id.fragment_personal_info_avatar_ll:
				// The custom layout is set on the window after show(), replacing the dialog's
				// built-in content.
				final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				Window window = dialog.getWindow();
				window.setContentView(R.layout.persion_icon_choice);
				Button camera = (Button) window.findViewById(R.id.person_head_camera);
				Button album = (Button) window.findViewById(R.id.person_head_choice);
				Button cancel = (Button) window.findViewById(R.id.person_head_cancel);

				camera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The camera writes straight into photoFile through EXTRA_OUTPUT.
						// avatarCropped is cleared because that file is about to be overwritten by
						// an uncropped photo.
						photoUri = Uri.fromFile(photoFile);
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						avatarCropped = false;
						startActivityForResult(cameraIntent, REQUEST_CAMERA);
						dialog.dismiss();
					}
				});

				album.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent getImage = new Intent(Intent.ACTION_GET_CONTENT, null);
						getImage.setType("image/*");
						startActivityForResult(getImage, REQUEST_GALLERY);
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				break;

			case R.id.fragment_personal_info_modify_phone_tv:
				if (mobile != null && !mobile.trim().equals("")) {
					Intent intent = new Intent(getActivity(), ModifyMobileActivity.class);
					intent.putExtra("bindMobile", mobile);
					startActivityForResult(intent, REQUEST_CHANGEMOBILE);
				} else {
					ToastUtil.showToast(getActivity(), "个人信息获取失败，请返回重试");
				}
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init data
		user = PccnApp.getInstance().storeData;
		if (user != null) {
			userName = user.username;
			mobile = user.mobile;
			userNameView.setText(userName);
			mobileView.setText(mobile);
			ImageLoader.getInstance(getActivity()).displayImage(user.icon, avatarView);
		}

		if (null != savedInstanceState) {
			if (savedInstanceState.containsKey("userName")) {
				userName = savedInstanceState.getString("userName");
				userNameView.setText(userName);
			}
			if (savedInstanceState.containsKey("mobile")) {
				mobile = savedInstanceState.getString("mobile");
				mobileView.setText(mobile);
			}
			if (savedInstanceState.containsKey("userId")) {
				String userId = savedInstanceState.getString("userId");
				List<UserProfile> users = LocalDao.findUserById(userId);
				if (null != users && users.size() > 0) {
					user = users.get(0);
					if (null != user) {
						ImageLoader.getInstance(getActivity()).displayImage(user.icon, avatarView);
					}
					Log.i("PersonalInfoFragment", "......user is resume ...." + user);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAMERA: {
			if (resultCode == Activity.RESULT_OK) {
				cropImage(photoUri != null ? photoUri : Uri.fromFile(photoFile));
			}
		}
			break;
		case REQUEST_GALLERY: {
			// A null data intent from the picker is ignored and nothing is cropped.
			if (null != data) {
				Uri uri = data.getData();
				cropImage(uri);
			}
		}
			break;
		case REQUEST_CROP: {
			if (null != data) {
				// The crop was asked for return-data, so the bitmap arrives in the data extra. The
				// old file is deleted first, and avatarCropped stays false until the JPEG at
				// quality 100 is fully written and closed, so a failed write leaves saving
				// blocked.
				Bundle bundle = data.getExtras();
				Bitmap previous = avatarBitmap;
				avatarBitmap = (Bitmap) bundle.getParcelable("data");
				if (photoFile.exists()) {
					photoFile.delete();
				}
				avatarCropped = false;
				FileOutputStream fos  = null;
				try {
					fos = new FileOutputStream(photoFile);
					avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					avatarCropped = true;
					// Only the earlier crop is recycled, never the shared default or cached picture.
					if (previous != null && !previous.isRecycled()) {
						previous.recycle(); // 回收图片所占的内存
					}
					avatarView.setImageBitmap(avatarBitmap);
					// Size is shown in whole kilobytes by integer division, e.g. 5300 bytes logs
					// as 5kb.
					Log.i("PersonalInfoFragment", "已经保存\t图片大小:" + photoFile.length() / 1024 + "kb" + "\t图片位置:"
									+ photoFile.getAbsolutePath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "头像保存失败");
				} catch (IOException e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "头像保存失败");
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
			break;

		case REQUEST_CHANGEMOBILE: {
			if (resultCode == Activity.RESULT_OK) {
				if (null != data) {
					mobile = data.getStringExtra("newMobile");
					mobileView.setText(mobile);
					// user may be the same object as the app-wide stored profile read in
					// onActivityCreated, so that object changes too.
					user.mobile = mobile;// 更新内存中的用户数据
				}
			}
		}
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("PersonalInfoFragment", "onCreateView in personalinfo ....");
		View view = inflater.inflate(R.layout.fragment_personal_info, null);
		saveLayout = (LinearLayout) view.findViewById(R.id.fragment_personal_info_save_ll);
		avatarLayout = (LinearLayout) view.findViewById(R.id.fragment_personal_info_avatar_ll);

		avatarView = (ImageView) view.findViewById(R.id.fragment_personal_info_avatar_iv);

		userNameView = (TextView) view.findViewById(R.id.fragment_personal_info_username_tv);
		mobileView = (TextView) view.findViewById(R.id.fragment_personal_info_personphones_tv);
		modifyPhoneButton = (Button) view.findViewById(R.id.fragment_personal_info_modify_phone_tv);

		modifyPhoneButton.setOnClickListener(new PersonalInfoClickListener());
		saveLayout.setOnClickListener(new PersonalInfoClickListener());
		avatarLayout.setOnClickListener(new PersonalInfoClickListener());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != avatarBitmap) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		photoFile = null;
		if (saveTask != null) {
			saveTask.cancel(true);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("userName", userName);
		outState.putString("mobile", mobile);
		if (null != user) {
			outState.putString("userId", user.userId);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Uploads photoFile as the face picture with the app's stored request parameters and returns
	 * the server's raw reply.
	 */
	final class SaveInfoTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Kept in uploadThread, which onCancelled reads.
			uploadThread = Thread.currentThread();
			return ApiCaller.editAuthPic(PccnApp.getInstance().appPrefs.params, "face", photoFile);
		}

		@Override
		protected void onCancelled() {
			if (isCancelled()) {
				Thread thread = uploadThread;
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			uploading = false;
			if (progressDialog != null) {
				progressDialog.hide();
			}
			if (getActivity() == null) {
				return;
			}
			if (null != result) {
				try {
					JSONObject resultObject = new JSONObject(result);
					String status = resultObject.optString("status");
					String errorMessage = resultObject.optString("error_msg");
					if (status.equals("200") && null != user) {
						ImageLoader.getInstance(getActivity()).removeFromCache(user.icon);
					}
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "保存失败");
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.committing));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// saveTask不为空，那么该任务还在执行
						if (saveTask != null) {
							Log.i("PersonalInfoFragment", "doTask is not null  and is running ");
							// 取消加载任务
							saveTask.cancel(true);
							uploading = false;
						}
					}
				});
			}
			progressDialog.show();
		}
	}

	/**
	 * Asks the system crop activity for a square 100x100 result returned inline as a bitmap; the
	 * answer comes back under REQUEST_CROP.
	 */
	private void cropImage(Uri uri) {
		Intent getImage = new Intent("com.android.camera.action.CROP");
		getImage.setDataAndType(uri, "image/*");
		getImage.putExtra("crop", true);
		getImage.putExtra("aspectX", 1);
		getImage.putExtra("aspectY", 1);
		getImage.putExtra("outputX", 100);
		getImage.putExtra("outputY", 100);
		getImage.putExtra("scale", true);
		getImage.putExtra("return-data", true);
		getImage.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		getImage.putExtra("noFaceDetection", false);
		startActivityForResult(getImage, REQUEST_CROP);
	}
}
