/*
 * Shows the logged-in user's name, phone number and avatar, and lets the user replace the avatar
 * and upload it. Tapping the avatar row opens a chooser, and the camera or gallery result goes to
 * the system crop activity. The cropped bitmap is written to tempFile as a JPEG, and
 * avatarModified is set. Tapping save then runs EditPersonalInfoTask, which sends tempFile through
 * ApiCaller and reports the server's JSON reply. Changing the phone number goes through
 * ModifyMobileActivity, whose "newMobile" result updates the label and the login user. tempFile,
 * avatarModified, isLoading, doTask and loadDialog are shared by these steps.
 */
package cn.norvovik.pccn.fragments;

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
import android.view.View.OnClickListener;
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
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.web.ApiCaller;
import cn.norvovik.pccn.widget.SpringBackScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoFragment extends Fragment {

	private LinearLayout ll_save;
	private LinearLayout ll_avatar;
	private ImageView iv_avatar;
	private TextView tv_username;
	private TextView tv_personalPhones;
	private Button btn_modifyPhone;
	private static final String TAG = "PersonalInfoFragment";
	private EditPersonalInfoTask doTask;
	SpringBackScrollView sv;
	private User user;
	private String userName;
	private String mobile;
	private Uri uri;
	private Bitmap selectBm;
	private boolean avatarModified;
	/**
	 * One fixed file at the root of external storage serves as the camera output, the crop output
	 * and the upload source, so each step overwrites the previous one.
	 */
	String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/temp.jpg";
	private File tempFile = new File(path);
	public ProgressDialog loadDialog;
	private Thread uploadThread;
	private boolean isLoading;
	private static final int REQUEST_CODE_MODIFY_MOBILE = 4;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run, so the views filled by loadData exist; saved state is
		// applied afterwards and overrides what loadData set.
		loadData();
		if (savedInstanceState != null) {
			resumeData2View(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones resumeData2View reads back.
		outState.putString("userName", userName);
		outState.putString("mobile", mobile);
		if (user != null) {
			outState.putString("userId", user.getUser_id());
		}
	}

	// 从Bundle中恢复数据到view中
	private void resumeData2View(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("userName")) {
			userName = savedInstanceState.getString("userName");
			tv_username.setText(userName);
		}
		if (savedInstanceState.containsKey("mobile")) {
			mobile = savedInstanceState.getString("mobile");
			tv_personalPhones.setText(mobile);
		}
		if (savedInstanceState.containsKey("userId")) {
			String userId = savedInstanceState.getString("userId");
			// The user is looked up again by id, and the first match is used; with no match, user
			// keeps the value loadData took from the app.
			List<User> users = LogicControl.getUsersWithId(userId);
			if (users != null && users.size() > 0) {
				user = users.get(0);
				if (user != null) {
					ImageLoader.getInstance(getActivity()).displayImage(
							user.getIcon(), iv_avatar);
				}
				Log.i(TAG, "......user is resume ...." + user);
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView in personalinfo ....");
		View fragmentView = inflater.inflate(R.layout.fragment_personal_info,
				null);

		ll_save = (LinearLayout) fragmentView
				.findViewById(R.id.fragment_personal_info_save_ll);
		ll_avatar = (LinearLayout) fragmentView
				.findViewById(R.id.fragment_personal_info_avatar_ll);
		iv_avatar = (ImageView) fragmentView
				.findViewById(R.id.fragment_personal_info_avatar_iv);
		tv_username = (TextView) fragmentView
				.findViewById(R.id.fragment_personal_info_username_tv);
		tv_personalPhones = (TextView) fragmentView
				.findViewById(R.id.fragment_personal_info_personphones_tv);
		btn_modifyPhone = (Button) fragmentView
				.findViewById(R.id.fragment_personal_info_modify_phone_tv);
		// Each view gets its own listener instance, but all of them dispatch on the clicked view's
		// id.
		btn_modifyPhone.setOnClickListener(new MyViewClickListener());
		ll_save.setOnClickListener(new MyViewClickListener());
		ll_avatar.setOnClickListener(new MyViewClickListener());
		return fragmentView;
	}

	private void loadData() {
		user = PccnApp.getInstance().loginUser;
		if (user != null) {
			userName = user.getUsername();
			mobile = user.getMobile();
			tv_username.setText(userName);
			tv_personalPhones.setText(mobile);
			ImageLoader.getInstance(getActivity()).displayImage(user.getIcon(),
					iv_avatar);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private class MyViewClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_personal_info_save_ll:
				uploadIfModify();
				break;
			case R.id.fragment_personal_info_avatar_ll:
				selectImg();
				break;
			case R.id.fragment_personal_info_modify_phone_tv:
				// A null or whitespace-only number stops the change screen from opening; otherwise
				// the current number is passed to it as "bindMobile".
				if (mobile == null || mobile.trim().equals("")) {
					MyToast.showShortAtCenter(getActivity(),
							"个人信息获取失败，请返回重试");
					return;
				}
				Intent modifyIntent = new Intent(getActivity(),
						ModifyMobileActivity.class);
				modifyIntent.putExtra("bindMobile", mobile);
				startActivityForResult(modifyIntent, REQUEST_CODE_MODIFY_MOBILE);
				break;
			default:
				break;
			}
		}

	}

	private void uploadIfModify() {
		// isLoading is set here when an upload starts and cleared on completion or dialog
		// cancel, so a repeated tap is ignored while an upload runs. Nothing is uploaded until a
		// cropped avatar has been written to tempFile.
		if (!isLoading && avatarModified) {
			isLoading = true;
			doTask = new EditPersonalInfoTask();
			doTask.execute();
		}
	}

	
	private void selectImg() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.create(); // 获取dialog
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.persion_icon_choice);
		Button btn_camera = (Button) window
				.findViewById(R.id.person_head_camera);
		Button btn_choice = (Button) window
				.findViewById(R.id.person_head_choice);
		Button btn_cancel = (Button) window
				.findViewById(R.id.person_head_cancel);
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is told to write its full photo into tempFile rather than return it.
				uri = Uri.fromFile(tempFile);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// The camera overwrites tempFile, so it no longer holds a cropped avatar.
				avatarModified = false;
				startActivityForResult(intent, REQUEST_TAKE_PIC);
				dialog.dismiss();
			}
		});
		btn_choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromGallery = new Intent(
						Intent.ACTION_GET_CONTENT, null);
				intentFromGallery.setType("image/*"); // 设置文件类型
				// The gallery answers with a content Uri in data.getData(), which is handed
				// straight to the crop step.
				startActivityForResult(intentFromGallery, REQUEST_PICK_IMAGE);
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	// 拍照方式
	private final int REQUEST_TAKE_PIC = 0x1;
	// 媒体选取方式
	private final int REQUEST_PICK_IMAGE = 0x2;
	// 裁剪图片
	private final int REQUEST_CROP = 0x3;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 拍照过来
		case REQUEST_TAKE_PIC:
			// The camera returns no data of its own. The image is read from tempFile, which the
			// camera was told to write, and only when the capture was not cancelled.
			if (resultCode == Activity.RESULT_OK) {
				startPhotoZoom(Uri.fromFile(tempFile));
			}
			break;
		// 从媒体库过来
		case REQUEST_PICK_IMAGE:
			// Only the presence of data is checked here, not resultCode.
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		// 图片切割过来
		case REQUEST_CROP:
			// The crop result is passed on even when data is null; setImageToView ignores a null
			// intent.
			setImageToView(data);
			break;
		case REQUEST_CODE_MODIFY_MOBILE:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The new number replaces the field, the label and the shared login user, so
					// the change is visible elsewhere without a reload.
					mobile = data.getStringExtra("newMobile");
					tv_personalPhones.setText(mobile);
					user.setMobile(mobile);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// The crop is square (aspect 1:1) and scaled to 100 by 100 pixels, and return-data asks
		// for the bitmap itself in the "data" extra, which setImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", false);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void setImageToView(Intent data) {
		if (data != null) {
			selectBm = (Bitmap) data.getExtras().getParcelable("data");
			
			// Any earlier content, such as the camera's full-size photo, is deleted so the file
			// holds only the cropped image.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(tempFile);
				// Quality 100 is the highest JPEG quality setting.
				selectBm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				// While avatarModified is set the avatar shows the bitmap of an earlier crop, which is
				// recycled before it is replaced. A bitmap shown by ImageLoader belongs to its cache
				// and is left alone. selectBm itself is recycled later, in onDestroy.
				if (avatarModified) {
					freePreBitmap(iv_avatar);
				}
				iv_avatar.setImageBitmap(selectBm);
				avatarModified = true;
				// The size uses integer division, so a 2500-byte file is logged as 2kb.
				Log.i(TAG, "已经保存" + "\t图片大小:" + (tempFile.length() / 1024) + "kb"
						+ "\t图片位置:" + tempFile.getAbsolutePath());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Clearing the flag makes the save tap do nothing until a later crop is written
				// successfully.
				avatarModified = false;
				Toast.makeText(getActivity(), "头像保存失败", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				avatarModified = false;
				Toast.makeText(getActivity(), "头像保存失败", Toast.LENGTH_SHORT).show();
			} finally {
				// This close only matters when an exception skipped the close in the try block.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * 释放上一次Bitmap的资源
	 * 
	 * @param iv
	 */
	private void freePreBitmap(ImageView iv) {
		// Anything other than a BitmapDrawable, including no drawable, is left alone.
		if (!(iv.getDrawable() instanceof BitmapDrawable)) {
			return;
		}
		Bitmap preBm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// A bitmap that is already recycled is not recycled again.
		if (preBm != null && !preBm.isRecycled()) {
			preBm.recycle();
		}
	}

	
	/**
	 * The params are not used, and the result is the server's raw response text, or null.
	 */
	private class EditPersonalInfoTask extends
			AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and then reused, because onPostExecute hides it instead
			// of dismissing it.
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// The worker thread is kept in uploadThread.
			uploadThread = Thread.currentThread();
			// The upload sends the uid from the app settings and tempFile, and passes null for the
			// other two arguments.
			String info = ApiCaller.EditPersonalInfo(PccnApp.getInstance()
					.appSettings.uid, null, null, tempFile);
			return info;
		}

		@Override
		protected void onCancelled() {
			if (this.isCancelled()) {

			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			if (loadDialog != null) {
				loadDialog.hide();
			}
			

			// A null result hides the dialog and shows no message, as does a result arriving after
			// the screen has gone.
			if (result != null && getActivity() != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString returns "" for a missing key, and a numeric 200 also becomes
					// "200", so both forms of success are matched.
					String statusCode = jsonObject.optString("status");
					String message = jsonObject.optString("error_msg");
					if (statusCode.equals("200")) {
						if (user != null) {
							// On success the old icon URL is removed from ImageLoader's cache so
							// the avatar is fetched again the next time it is shown.
							ImageLoader.getInstance(getActivity())
									.removeFromCache(user.getIcon());
						}

					}
					// The server's error_msg text is shown for success and failure alike, and it
					// may be empty.
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	public void createLoadDialog() {
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage(getString(R.string.committing));
		loadDialog.setIndeterminate(true);
		// Cancelling the dialog, for example with the back key, cancels the task with interruption
		// and clears isLoading so save can be tapped again; a cancelled AsyncTask does not call
		// onPostExecute.
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (doTask != null) {
					Log.i(TAG, "doTask is not null  and is running ");
					doTask.cancel(true);
					isLoading = false;
				}
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (selectBm != null) {
			// The last cropped bitmap is recycled here; the file on disk is left in place, and
			// only the reference is dropped.
			selectBm.recycle();
			selectBm = null;
		}
		tempFile = null;
		if (loadDialog != null) {
			// Dismissing the dialog here keeps it from outliving the activity's window.
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

}
