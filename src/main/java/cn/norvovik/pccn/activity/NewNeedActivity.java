/*
 * Lets a user write a demand, attach up to three pictures, choose a need type, category and brand,
 * and send it to the server with the current location. Clicks all arrive in one onClick
 * dispatcher. That dispatcher opens the type popup, the category and brand fragment panels, the
 * picture menu, the location dialog and the send action, while brandShown and categoryShown record
 * which panel is open. Pictures come from the document picker or the camera and go through the
 * system crop into fixed temp files, or they come from the multi-photo screen. In every case
 * imagePaths and the thumbnail row in imageContainer are grown in the same order. Sending runs
 * SubmitDemandTask, which compresses each picture, calls ApiCaller.addDemand, sends an ordered
 * broadcast and finishes on success. onStop saves the typed text as a draft in SharedPreferences,
 * and onCreate restores it.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.mutilphoto.SelectionHolder;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.BrandFragment;
import cn.norvovik.pccn.fragment.CategoryFragment;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.activity.ItArchivesActivity;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.util.CameraCapture;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.image.ImageLoader;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布需求Activity页面(新)
 */
@SuppressLint("NewApi")
public class NewNeedActivity extends PccnBaseActivity implements View.OnClickListener, View.OnTouchListener,
		BrandFragment.BrandSelectListener, CategoryFragment.OnCategorySelectedListener {

	/**
	 * Set to this in onCreate and used as the context for toasts, the location dialog and resource
	 * lookups.
	 */
	private Context context;

	/**
	 * Filled from the "catid" extra in onCreate; submission reads selectedCategory instead.
	 */
	private String categoryId = "";

	/**
	 * Filled from the "catName" extra and used as the middle part of the title.
	 */
	private String categoryName = "";

	/**
	 * Filled from the "brandName" extra and used as the first part of the title.
	 */
	private String brandName = "";

	/**
	 * Brand id sent as brand_id; set by onBrandSelected or taken from a chosen IT archive.
	 */
	private String brandId = "";

	private ImageLoader imageLoader = ImageLoader.getInstance(this);

	/**
	 * Created in onCreate; at send time it receives d_address and content and becomes the extras
	 * of the broadcast intent.
	 */
	private Bundle submitParams;

	/**
	 * Filled from the "d_type_code" extra in onCreate.
	 */
	private String typeCode = "";

	/**
	 * Filled from the "d_type_text" extra and appended last to the title.
	 */
	private String typeText = "";

	// 发布需求显示的标题，由品牌+分类+类型构成

	private TextView titleText;

	private TextView broadcastText;

	private TextView locationText;

	private RelativeLayout brandTypeLayout;

	private RelativeLayout productTypeLayout;

	private RelativeLayout typeLayout;

	private Button shapeButton;

	private Button backButton;

	ImageView typeArrow;

	private ImageView productArrow;

	private ImageView brandArrow;

	private TextView needTypeText;

	private TextView productTypeText;

	private TextView brandTypeText;

	private String sourceCode = "";

	private CategoryFragment categoryFragment;

	private BrandFragment brandFragment;

	/**
	 * True while the brand panel is open; after each open or close branch at most one of
	 * brandShown and categoryShown is true, and hideFragments clears both.
	 */
	private boolean brandShown;

	/**
	 * True while the category panel is open; the back key checks it to close the panel instead of
	 * leaving.
	 */
	private boolean categoryShown;

	private FragmentManager fm;

	private FragmentTransaction ft;

	private SharedPreferences prefs;

	private TextView sendText;

	private EditText needEdit;

	private LinearLayout brandCategoryLayout;

	private LinearLayout myItProductLayout;

	private TextView myItProductText;

	/**
	 * Address text sent as d_address and to addDemand; it keeps "未知" until a location fix with
	 * city and district arrives.
	 */
	private String location = "未知";

	// 发布需求时，添加的图片Layout

	private LinearLayout imageContainer;

	private PccnApp app = PccnApp.getInstance();

	/**
	 * Read once when the activity object is built; appending "" turns the number into a string,
	 * and later location fixes do not change it.
	 */
	private String latitude = app.appPrefs.latitude + "";

	/**
	 * Same as latitude: a one-time string copy of the app's stored longitude.
	 */
	private String longitude = app.appPrefs.longitude + "";

	private int pickedCount = 0;

	// 图片地址集合

	private ArrayList<String> imagePaths = new ArrayList<String>();

	/**
	 * Toggled by the tv_broad label; in this class it only changes that label's text, colour and
	 * icon.
	 */
	private boolean broadcastEnabled = false;

	/**
	 * Set only from the "type" extra; null means the screen was not opened with an IT archive,
	 * which decides the layout chosen for tv_product.
	 */
	String type; // sale、fix

	// 当前选择的产品分类id

	private String selectedCategory = "";

	// 提交数据

	private SubmitDemandTask submitTask;

	/**
	 * Blocks a second send while one is running; SubmitDemandTask resets it in onPostExecute.
	 */
	private boolean submitting = false;

	/**
	 * Crop output file: cropPhoto points EXTRA_OUTPUT here and the crop result is decoded from it.
	 */
	String temp0Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp0.jpg";

	/**
	 * First of three slot files that hold a cropped picture; a slot is taken while its path is in
	 * imagePaths.
	 */
	String temp1Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp.jpg";

	/**
	 * Second slot file for a cropped picture.
	 */
	String temp2Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp1.jpg";

	/**
	 * Third slot file for a cropped picture.
	 */
	String temp3Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp2.jpg";

	private File temp0File = new File(temp0Path);

	private File temp1File = new File(temp1Path);

	private File temp2File = new File(temp2Path);

	private File temp3File = new File(temp3Path);

	// 判断需求是否已经发送成功

	private boolean draftCleared;

	private ImageView cameraButton;

	/**
	 * Width of the need-type popup, computed in onWindowFocusChanged once typeLayout has been
	 * measured.
	 */
	private int popupWidth;

	/**
	 * Free picture slots out of three; addImageThumbnail lowers it, a deletion from the browser
	 * raises it, and the camera button refuses at zero.
	 */
	private int remainingSlots = 3;

	/**
	 * Request code for the system crop; its result is decoded from the field uri.
	 */
	private static final int PHOTORESOULT = 6;

	/**
	 * Request code for ImageBrowserActivity; its result carries the indexes of pictures to delete.
	 */
	private static final int SHOW_IMAGE = 3;

	/**
	 * Request code for the multi-photo result, read from SelectionHolder.selectedPhotos.
	 */
	private static final int NEW_NEED_MUTIL_PHOTO = 5;

	/**
	 * Request code for the document picker; the picked uri goes on to cropPhoto.
	 */
	private static final int ACTION_PICK = 1;

	/**
	 * Request code for ItArchivesActivity; its result fills the IT product label, category and
	 * brand.
	 */
	private static final int REQUEST_CODE_MYIT = 4;

	/**
	 * Request code whose result, when RESULT_OK, crops the file at cameraHelper.filePath.
	 */
	private static final int ACTION_CAMERA = 2;

	private PopupWindow typePopup;

	private int screenWidth;

	private CameraCapture cameraHelper;

	/**
	 * Path of the compressed copy used for the most recent multi-select thumbnail.
	 */
	private String pickedPath = "";

	/**
	 * Crop output uri (temp0File), set in cropPhoto and read when PHOTORESOULT returns.
	 */
	private Uri uri;

	private LocationClient locationClient = null;

	/**
	 * Registered with locationClient in onCreate; its callbacks fill the address label.
	 */
	public BDLocationListener locationListener = new LocationReceiver();

	private String tag = NewNeedActivity.class.getSimpleName();

	/**
	 * Builds the two-item menu shown by the camera button: pick a picture from documents, or take
	 * a photo into a file under picDir named by the current time in milliseconds.
	 */
	View.OnCreateContextMenuListener llBtnAddPhotoListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.clear();
			menu.setHeaderTitle(getString(R.string.app_name));
			menu.add(0, 0, 0, "上传图片").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent pickIntent = new Intent();
					// Below 4.4 the GET_CONTENT action is used; from 4.4 the OPEN_DOCUMENT action
					// is used; both are limited to openable images.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						pickIntent.setAction(Intent.ACTION_GET_CONTENT);// 用于android
																		// 4.4以下版本
					} else {
						pickIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);// 用于android
																			// 4.4及以上版本
					}
					pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
					pickIntent.setType("image/*");
					startActivityForResult(pickIntent, ACTION_PICK);
					return true;
				}
			});
			menu.add(0, 1, 1, "拍照").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// From Android 6.0 the camera and storage permissions are requested first and
					// permissionCallback takes the photo; older versions take it at once.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 判断Android SDK版本
						List<String> permissions = new ArrayList<String>();
						permissions.add(permission_camara);
						permissions.add(permission_sdcard);
						checkPermission(permissions, permissionCallback);
					} else {
						String fileName = System.currentTimeMillis() + ".png";
						String filePath = PccnApp.getInstance().picDir + fileName;
						cameraHelper = new CameraCapture(NewNeedActivity.this, filePath);
						cameraHelper.takePhoto();
					}

					return true;
				}
			});
		}

	};

	/**
	 * On denial, one toast is shown for each denied permission; on success the photo is taken only
	 * if both permissions are in the granted list.
	 */
	private PermissionCallback permissionCallback = new PermissionCallback() {
		@Override
		public void onDeny(List<String> permissions) {
			if (permissions.contains(permission_camara)) {
				ToastUtil.show(NewNeedActivity.this, R.string.permission_deny_camera);
			}
			if (permissions.contains(permission_sdcard)) {
				ToastUtil.show(NewNeedActivity.this, R.string.permission_deny_sdcard);
			}
		}

		@Override
		public void onSuccess(List<String> permissions) {
			// Both permissions must be granted, because the camera writes into a file on storage.
			if (permissions.contains(permission_camara) && permissions.contains(permission_sdcard)) {
				String fileName = System.currentTimeMillis() + ".png";
				String filePath = PccnApp.getInstance().picDir + fileName;
				cameraHelper = new CameraCapture(NewNeedActivity.this, filePath);
				cameraHelper.takePhoto();
			}
		}
	};

	/**
	 * 隐藏软键盘
	 */
	public static void hideKeyboard(Activity activity) {
		// Uses the focused view's window token; when no view has focus nothing is hidden, and any
		// exception is printed rather than thrown.
		try {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocus = activity.getCurrentFocus();
			if (currentFocus != null) {
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择需求类型
	 * 
	 * @param view
	 *            TextView需求类型
	 */
	private void selectNeedType(TextView view) {
		// Copies the chosen option's text into the need-type label and closes the popup if it is
		// open.
		needTypeText.setText(view.getText().toString());
		if (typePopup != null && typePopup.isShowing()) {
			typePopup.dismiss();
		}
	}

	/**
	 * 显示大图
	 */

	private View.OnClickListener llImageOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String thisUrl = v.getContentDescription().toString();
			// indexOf gives -1 if the path is not in the list.
			int index = imagePaths.indexOf(thisUrl);

			Log.i(tag, "index = " + index);

			// 打开图片进行浏览

			String imgPaths = "";
			// Joins all paths with a trailing comma; for example, paths a and b give "a,b,".
			for (int i = 0; i < imagePaths.size(); i++) {
				imgPaths = imgPaths + imagePaths.get(i) + ",";
			}
			Log.i(tag, "imgpaths = " + imgPaths);

			// Started for a result so that deletions made in the browser come back under
			// SHOW_IMAGE.
			Intent intent = new Intent(NewNeedActivity.this, ImageBrowserActivity.class);
			intent.putExtra("url", imgPaths);
			intent.putExtra("index", index);
			intent.putExtra("from", true);
			startActivityForResult(intent, SHOW_IMAGE);
		}
	};

	/**
	 * 添加图片到图片显示容器
	 * 
	 * @param bm
	 *            需要显示在容器中的图片,已经压缩过的
	 * @param filePath
	 *            用于查找图片序号的地址
	 * @param thisPath
	 *            作为tag保存的地址
	 */
	private void addImageThumbnail(Bitmap bm, String filePath, String thisPath) {
		// 建立一个新的ImageView，使用LayoutParams设置好宽高以及外边距，然后在其中填充图片
		ImageView imageView = new ImageView(this);
		// Each thumbnail is a 60dp square with 10dp margins on the left and right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, 60f),
				DensityUtil2.dip2px(this, 60f));
		params.leftMargin = DensityUtil2.dip2px(this, 10f);
		params.rightMargin = DensityUtil2.dip2px(this, 10f);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bm);
		// The tag holds thisPath, while the content description holds filePath, which the click
		// listener uses to find the index; both callers pass the same path for the two.
		imageView.setTag(thisPath);
		imageContainer.addView(imageView);
		imageView.setOnClickListener(llImageOnClickListener);
		// Each thumbnail uses up one of the three slots; the caller must also add the path to
		// imagePaths to keep positions aligned.
		remainingSlots--;
		imageView.setContentDescription(filePath);
	}

	/**
	 * 通过uri启动系统裁剪
	 * 
	 * @param uri
	 */

	private void cropPhoto(Uri uri) {
		// The field uri is the crop output, while the parameter uri is the crop input; the field
		// is the one decoded when PHOTORESOULT comes back.
		this.uri = Uri.fromFile(temp0File);
		Intent intent = new Intent("com.android.camera.action.CROP");
		Log.i(tag, "系统图库uri = " + uri);
		// From API 19 the picked uri is turned into a file path; if no path is found, the picked
		// uri itself is given to the crop intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 判断是不是4.4版本的，如果是，则需要重新获得图片的绝对地址
			String path = FileUtils.getPath(this, uri);
			if (path != null) {
				intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
			} else {
				intent.setDataAndType(uri, "image/*");
			}
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		// Asks for a 1:1 crop scaled to screenWidth square; return-data false means the result is
		// written to EXTRA_OUTPUT as JPEG instead of coming back in the intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenWidth);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Decodes the whole stream from the content resolver; it returns null when the file cannot be
	 * opened or read, or when BitmapFactory cannot decode the data.
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			ContentResolver cr = this.getContentResolver();
			InputStream in = cr.openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 图片超过1Mb时进行压缩
	 * 
	 * @param path
	 *            原图片地址
	 * @return 压缩后的图片地址，未压缩时返回原地址
	 */
	private static String compressImage(String path) {
		// Size in megabytes; a missing file has length 0, so its path comes back unchanged.
		File file = new File(path);
		// 这里进行压缩
		float originalSize = (float) (file.length() / 1024.0D / 1024.0D);
		// Divisor for the retries below; it starts at 2 because the first pass uses the full
		// compressSize.
		int i = 2;
		// Files of 1MB or less are returned untouched.
		if (originalSize > 1.0F) {
			Log.i("NetUtil", "图片未压缩前的大小为：" + originalSize + "Mb");
			// Every pass scales from the original path, not from the previous result; only the
			// last output path is kept.
			String compressedPath = ImageUtils.compressByScale(path, ImageConfig.compressSize);
			float compressedSize = (float) (new File(compressedPath).length() / 1024.0D / 1024.0D);
			Log.i("NetUtil", "经过第" + 1 + "压缩后，图片的大小为：" + compressedSize + "Mb");
			// Retries with compressSize divided by 2, 3, 4 and 5; it stops at the first result of
			// 1MB or less, or after the pass with 5. For example, a 4MB file still at 1.5MB after
			// the first pass is retried with compressSize/2, then /3, and so on.
			while ((i < 6) && (compressedSize > 1.0D)) {
				compressedPath = ImageUtils.compressByScale(path, ImageConfig.compressSize / i);
				compressedSize = (float) (new File(compressedPath).length() / 1024.0D / 1024.0D);
				Log.i("NetUtil", "经过第" + i + "压缩后，图片的大小为：" + compressedSize + "Mb");
				i++;
			}
			path = compressedPath;
		}
		return path;
	}

	/**
	 * Shows the brand name, stores its id for submission and closes any open panel.
	 */
	@Override
	/**
	 * 品牌选择监听
	 */
	public void onBrandSelected(Brand brand) {
		brandTypeText.setText(brand.brandName);
		brandId = brand.brandId;
		Log.i("xxxx", "brand_Id = " + brandId);
		if (brandShown || categoryShown) {
			hideFragments();
		}
	}

	/**
	 * 隐藏品牌和分类Fragment
	 */
	private void hideFragments() {
		// Removes whichever of the tagged category and brand fragments exist in one transaction,
		// resets their arrows and clears both open flags.
		FragmentTransaction transaction = fm.beginTransaction();
		CategoryFragment shownCategory = (CategoryFragment) fm.findFragmentByTag("fragmentCategory");
		if (shownCategory != null) {
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(shownCategory);
			productArrow.setImageResource(R.drawable.arrow_black1);
		}
		BrandFragment shownBrand = (BrandFragment) fm.findFragmentByTag("fragmentBrand");
		if (shownBrand != null) {
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			transaction.remove(shownBrand);
			brandArrow.setImageResource(R.drawable.arrow_black1);
		}
		transaction.commit();
		brandShown = false;
		categoryShown = false;
	}

	/**
	 * 分类选中监听
	 */
	@Override
	public void onCategorySelected(Category category) {
		// Shows the category name and closes any open panel; when the id differs from the current
		// one, the app-wide brand list is cleared and reloaded for the new category.
		productTypeText.setText(category.name);
		if (categoryShown || brandShown) {
			hideFragments();
		}
		// Picking the same category again leaves the id and the loaded brand list as they are.
		if (!category.catId.equals(selectedCategory)) {// 如果和当前的产品类型id不一致
			// 进行品牌加载
			PccnApp.getInstance().contactItems = null;
			selectedCategory = category.catId;
			PccnApp.getInstance().selectedCategoryId = selectedCategory;
			// The new id is stored even when offline; in that case a toast is shown and
			// contactItems stays null.
			if (PccnApp.getInstance().isNetworkConnected()) {
				new BrandLoadTask(category.catId).execute();
			} else {
				Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
			}
		}
		Log.i("xxxx", "categoryId = " + selectedCategory);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code is checked by its own if, so exactly the matching block runs for one
		// result.
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK with an archive, the label shows brand and model, and the archive's
		// category and brand replace the ones to be submitted.
		if (requestCode == REQUEST_CODE_MYIT && data != null) {
			if (resultCode == RESULT_OK) {
				selectedArchives = (ItArchives) data.getParcelableExtra("selectItArchives");
				if (selectedArchives != null) {
					myItProductText.setText(selectedArchives.brandName + " " + selectedArchives.model);
					selectedCategory = selectedArchives.categoryId;
					brandId = selectedArchives.brandId;
				}
			}
		}

		// Each returned index names a position in imagePaths and the same child of imageContainer;
		// both are removed and a slot is freed.
		if (requestCode == SHOW_IMAGE && data != null) {// 当从显示图片界面返回时，进行显示替换。
			ArrayList<Integer> deleteIndexes = data.getIntegerArrayListExtra("deleteIndex");
			if (deleteIndexes != null && deleteIndexes.size() > 0) {
				for (int i = 0; i < deleteIndexes.size(); i++) {
					String thisPath = imagePaths.get(deleteIndexes.get(i));
					if (imagePaths.contains(thisPath)) {
						imagePaths.remove(thisPath);
					}
					imageContainer.removeViewAt(deleteIndexes.get(i));
					remainingSlots++;
				}
			}
		}

		// The picked uri is cropped only when the picker returned data.
		if (requestCode == ACTION_PICK && data != null) {// 当通过选取系统图库时，
			cropPhoto(data.getData());
		}

		// The camera branch crops the file that CameraCapture was given.
		if (requestCode == ACTION_CAMERA && resultCode == RESULT_OK && cameraHelper != null) {// 当通过相机拍照时，
			cropPhoto(Uri.fromFile(new File(cameraHelper.filePath)));
		}

		if (requestCode == PHOTORESOULT && resultCode == RESULT_OK) {// 当截图成功时的处理
			Log.i(tag, "crop is return ok...............");
			Log.i(tag, "裁剪后的图片URI= " + uri);
			// The crop result is read back from temp0File through the field uri; if it cannot be
			// decoded, nothing is added.
			Bitmap bitmap = loadBitmap(uri);
			if (bitmap == null) {
				return;
			}
			try {
				// The crop is stored in the first slot whose path is not yet used, at JPEG quality
				// 100. For example, with only temp1Path in imagePaths it goes to temp2Path. With
				// all three used, nothing is added.
				if (!imagePaths.contains(temp1Path)) {
					FileOutputStream fos1 = new FileOutputStream(temp1File);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
					fos1.flush();
					fos1.close();
					Log.i(tag, "已经保存\t图片大小:" + temp1File.length() / 1024L + "kb\t图片位置:" + temp1File.getAbsolutePath());
					imagePaths.add(temp1Path);
					addImageThumbnail(bitmap, temp1Path, temp1Path);
				} else if (!imagePaths.contains(temp2Path)) {
					FileOutputStream fos2 = new FileOutputStream(temp2File);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
					fos2.flush();
					fos2.close();
					Log.i(tag, "已经保存\t图片大小:" + temp2File.length() / 1024L + "kb\t图片位置:" + temp2File.getAbsolutePath());
					imagePaths.add(temp2Path);
					addImageThumbnail(bitmap, temp2Path, temp2Path);
				} else if (!imagePaths.contains(temp3Path)) {
					FileOutputStream fos3 = new FileOutputStream(temp3File);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos3);
					fos3.flush();
					fos3.close();
					Log.i(tag, "已经保存\t图片大小:" + temp3File.length() / 1024L + "kb\t图片位置:" + temp3File.getAbsolutePath());
					imagePaths.add(temp3Path);
					addImageThumbnail(bitmap, temp3Path, temp3Path);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// SelectionHolder.selectedPhotos is a static list. It is cleared after use so that the
		// same selection is not added again on a later return.
		if (requestCode == NEW_NEED_MUTIL_PHOTO && resultCode == RESULT_OK) {// 从多图选择返回时的处理
			if (SelectionHolder.selectedPhotos.size() > 0) {
				for (int i = 0; i < SelectionHolder.selectedPhotos.size(); i++) {
					String hdPath = SelectionHolder.selectedPhotos.get(i).imagePath;
					String path = SelectionHolder.selectedPhotos.get(i).imagePath;
					// The high-resolution path is preferred. The compressed copy is used for the
					// thumbnail, while the original path is what goes into imagePaths, the view tag
					// and the content description.
					if (hdPath != null) {
						pickedPath = compressImage(hdPath);
					} else {
						pickedPath = compressImage(path);
					}
					// Only the compressed copy is decoded, scaled to the 60dp thumbnail size.
					Bitmap bitmap = ImageUtils.loadBitmapScaled(this, pickedPath, DensityUtil2.dip2px(this, 60f));

					Log.i(tag, "bm byte size = " + bitmap.getRowBytes() * bitmap.getHeight());

					addImageThumbnail(bitmap, path, path);
					imagePaths.add(path);
				}
				SelectionHolder.selectedPhotos.clear();
			}
		}
	}

	/**
	 * One handler for every clickable view, chosen by id; a fragment transaction is begun on each
	 * click, but only the category and brand branches commit it.
	 */
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public void onClick(View v) {
		ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			this.finish();
			break;
		// Opens a bottom dialog with three buttons: re-request location, clear the address label
		// to "未知", or cancel.
		case R.id.tv_location_info:
			Log.i(tag, "1");
			final Dialog dialog = new Dialog(context, R.style.MyAddressDialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.select_dialog_layout, null);
			dialog.setContentView(view);
			Button deleteBtn = (Button) view.findViewById(R.id.bt_delete_address);
			Button photoBtn = (Button) view.findViewById(R.id.bt_scan_cancel);
			Button resumeBtn = (Button) view.findViewById(R.id.bt_resume);
			Log.i(tag, "2");
			resumeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (locationClient != null && locationClient.isStarted()) {
						locationClient.requestLocation();
					}
					dialog.dismiss();
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resetting the label to "未知" lets the next location fix fill it in again,
					// because LocationReceiver writes only while it reads "未知".
					locationText.setText("未知");
					dialog.dismiss();
				}
			});
			photoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Display display = getWindowManager().getDefaultDisplay();
			dialog.show();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.pop_diaolog_style); // 添加动画
			WindowManager.LayoutParams lp = window.getAttributes();
			// For example, a 1920px-tall display gives a 480px dialog.
			lp.height = (int) (display.getHeight() * 0.25); // 高度设置为屏幕的0.25
			lp.width = display.getWidth() * 1; // 宽度设置为屏幕宽度
			window.setAttributes(lp);
			break;

		case R.id.tv_send:
			Log.i("NetUtil", "开始时间：" + System.currentTimeMillis() + "ms");
			// A guest is sent to login; otherwise the text must be non-empty and the network
			// reachable before a send starts.
			if (!PccnApp.getInstance().isLoggedIn()) {// 在未登录状态下
				startActivity(new Intent(this, LoginNewActivity.class));
			} else {
				// The check is on the untrimmed text, so text made only of spaces passes.
				if ((needEdit.getText().toString() == null) || (needEdit.getText().toString().equals(""))) {
					Toast.makeText(context, "需求内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!PccnApp.getInstance().isNetworkConnected()) {
						Toast.makeText(context, "无网络链接，请稍后再试", Toast.LENGTH_SHORT).show();
						return;
					}
					// While a send is running, further taps do nothing.
					if (!submitting) {
						Log.i(tag, "isonc");
						submitting = true;
						submitParams.putString("d_address", location);
						submitParams.putString("content", needEdit.getText().toString());
						Intent intent = new Intent();
						// This intent is sent as an ordered broadcast in onPostExecute, carrying
						// submitParams as extras.
						intent.setAction("com.infothinker.pccn.activity.requirement.BR");
						intent.putExtras(submitParams);
						submitTask = new SubmitDemandTask(intent);
						submitTask.execute();
					}

				}
			}
			break;

		case R.id.tv_broad:
			// Each tap switches between the "send to store" and "don't send" looks and flips
			// broadcastEnabled.
			if (broadcastEnabled) {
				broadcastText.setText(context.getResources().getString(R.string.no_send_requirement_to_store));
				broadcastText.setTextColor(context.getResources().getColor(
						R.color.requirement_detail_item_text_grey));
				Drawable left = getResources().getDrawable(R.drawable.no_send_broad);
				left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				broadcastText.setCompoundDrawables(left, null, null, null); // 设置左图标
				broadcastEnabled = false;
			} else {
				broadcastText.setText(context.getResources().getString(R.string.send_requirement_to_store));
				broadcastText.setTextColor(context.getResources().getColor(R.color.requirement_main_green));
				Drawable left = getResources().getDrawable(R.drawable.send_broad);
				left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
				broadcastText.setCompoundDrawables(left, null, null, null); // 设置左图标
				broadcastEnabled = true;
			}

			break;

		case R.id.iv_camera:// 拍照、从相册中选择
			// With no free slot a toast is shown; otherwise the camera button's context menu
			// offers pick or photo.
			if (remainingSlots <= 0) {
				Toast.makeText(context, "最多3张图片哦", Toast.LENGTH_SHORT).show();
				return;
			}
			cameraButton.showContextMenu();
			break;

		case R.id.rl_type:
			// Any open panel is closed first; a showing popup is dismissed and the branch ends
			// there.
			if (categoryShown || brandShown) {
				hideFragments();
			}

			if (typePopup != null) {
				if (typePopup.isShowing()) {
					typePopup.dismiss();
					break;
				}
			} else {
				// The popup is built on the first tap and reused later; its three options come
				// back to this onClick under their own ids.
				View popupView = getLayoutInflater().inflate(R.layout.rq_newneed_popview, null);
				TextView product = (TextView) popupView.findViewById(R.id.tv_product);
				TextView second = (TextView) popupView.findViewById(R.id.tv_second);
				TextView tuiguang = (TextView) popupView.findViewById(R.id.tv_tuiguang);

				product.setOnClickListener(this);
				second.setOnClickListener(this);
				tuiguang.setOnClickListener(this);

				typePopup = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				typePopup.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
				typePopup.setFocusable(true);
				typePopup.setOutsideTouchable(true);
				// Dismissing by any route turns the arrow back down.
				typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						typeArrow.setImageResource(R.drawable.arrow_black1);
					}
				});
			}
			// The popup drops 13px below the type row, and the arrow points up while it shows.
			typePopup.showAsDropDown(typeLayout, 0, 13);
			typeArrow.setImageResource(R.drawable.arrow_green_up);
			break;

		case R.id.product_type:
			// Toggles the category panel; when opening, it adds the fragment if the tag is not
			// found, removes any held brand fragment, and sets this as its listener each time.
			try {
				categoryFragment = (CategoryFragment) fm.findFragmentByTag("fragmentCategory");
				// Closing removes the tagged fragment, so the next open creates a new one.
				if (categoryShown) {
					ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
					if (categoryFragment != null) {
						ft.remove(categoryFragment);
					}
					categoryShown = false;
					brandShown = false;
					productArrow.setImageResource(R.drawable.arrow_black1);
				} else {
					if (categoryFragment == null) {
						categoryFragment = new CategoryFragment();
						ft.add(R.id.layout_fragment_category, categoryFragment, "fragmentCategory");
					}
					if (brandFragment != null) {
						ft.remove(brandFragment);
						brandArrow.setImageResource(R.drawable.arrow_black1);
					}
					typeArrow.setImageResource(R.drawable.arrow_black1);
					ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
					categoryFragment.listener = this;
					ft.show(categoryFragment);
					productArrow.setImageResource(R.drawable.arrow_green_up);
					categoryShown = true;
					brandShown = false;
				}
				ft.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.brand_type:
			// Toggles the brand panel; opening replaces whatever is in the shared container with
			// the brand fragment under tag "fragmentBrand".
			brandFragment = (BrandFragment) fm.findFragmentByTag("fragmentBrand");
			if (brandShown) {
				ft.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				if (brandFragment != null) {
					ft.remove(brandFragment);
				}
				brandShown = false;
				categoryShown = false;
				brandArrow.setImageResource(R.drawable.arrow_black1);
			} else {
				if (brandFragment == null) {
					brandFragment = new BrandFragment();
				}
				if (categoryFragment != null) {
					if (categoryShown) {
						ft.remove(categoryFragment);
						productArrow.setImageResource(R.drawable.arrow_black1);
					}
				}
				typeArrow.setImageResource(R.drawable.arrow_black1);
				ft.setCustomAnimations(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

				// replace also removes a category fragment held in the same container.
				ft.replace(R.id.layout_fragment_category, brandFragment, "fragmentBrand");
				brandFragment.listener = this;
				brandArrow.setImageResource(R.drawable.arrow_green_up);
				brandShown = true;
				categoryShown = false;
			}
			ft.commit();
			break;

		case R.id.need_select_myitproduct_tv:// 从我的it档案里选择
			// CLEAR_TOP with SINGLE_TOP reuses an existing ItArchivesActivity; the pick comes back
			// under REQUEST_CODE_MYIT.
			Intent intent = new Intent(this, ItArchivesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQUEST_CODE_MYIT);
			break;

		case R.id.tv_product:
			selectNeedType((TextView) v);

			// Without an incoming type the brand and category pickers show; with one the IT
			// product picker shows.
			if (type == null) {
				brandCategoryLayout.setVisibility(View.VISIBLE);
				myItProductLayout.setVisibility(View.GONE);
			} else if (type != null) {
				brandCategoryLayout.setVisibility(View.GONE);
				myItProductLayout.setVisibility(View.VISIBLE);
			}

			// sourceCode is sent to addDemand as the need type of the demand.
			sourceCode = "5854";

			break;

		case R.id.tv_second:
			// This option always shows the IT product picker.
			selectNeedType((TextView) v);

			brandCategoryLayout.setVisibility(View.GONE);
			myItProductLayout.setVisibility(View.VISIBLE);
			sourceCode = "5856";
			break;

		case R.id.tv_tuiguang:
			// This option always shows the brand and category pickers.
			selectNeedType((TextView) v);

			brandCategoryLayout.setVisibility(View.VISIBLE);
			myItProductLayout.setVisibility(View.GONE);
			sourceCode = "5852";
			break;
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// The layout must be set before setupUI and the view lookups below.
		setContentView(R.layout.activity_new_need);
		new StatusBarHelper(this).applyStatusBarTint();
		setupUI(findViewById(R.id.need_activity_rl));

		DisplayMetrics displaysMetrics = getResources().getDisplayMetrics();

		screenWidth = displaysMetrics.widthPixels;

		fm = getSupportFragmentManager();
		imageContainer = (LinearLayout) findViewById(R.id.edit_storecomment_img_ll);
		sendText = (TextView) findViewById(R.id.tv_send);
		sendText.setOnClickListener(this);

		locationText = (TextView) findViewById(R.id.tv_location_info);
		locationText.setText("未知");

		locationText.setOnClickListener(this);

		broadcastText = (TextView) findViewById(R.id.tv_broad);
		broadcastText.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_need);// 抬头

		shapeButton = (Button) findViewById(R.id.btn_shape);

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		backButton.setTextSize(18f);
		backButton.setText("发布动态");
		cameraButton = (ImageView) findViewById(R.id.iv_camera);

		cameraButton.setOnClickListener(this);
		cameraButton.setOnCreateContextMenuListener(llBtnAddPhotoListener);

		shapeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		needEdit = (EditText) findViewById(R.id.et_need);

		// Restores the draft saved by onStop, or an empty string if none was saved.
		prefs = getSharedPreferences("dynamic_content", MODE_PRIVATE);
		String content = prefs.getString("content", "");
		needEdit.setText(content);

		brandCategoryLayout = (LinearLayout) findViewById(R.id.need_select_brand_category_ll);
		myItProductLayout = (LinearLayout) findViewById(R.id.need_select_myitproduct_ll);
		myItProductText = (TextView) findViewById(R.id.need_select_myitproduct_tv);

		typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
		productTypeLayout = (RelativeLayout) findViewById(R.id.product_type);
		brandTypeLayout = (RelativeLayout) findViewById(R.id.brand_type);
		myItProductText.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		productTypeLayout.setOnClickListener(this);
		brandTypeLayout.setOnClickListener(this);
		needTypeText = (TextView) findViewById(R.id.tv_need_type);
		productTypeText = (TextView) findViewById(R.id.tv_product_type);
		brandTypeText = (TextView) findViewById(R.id.tv_brand_type);

		typeArrow = (ImageView) findViewById(R.id.iv_need_arrow);
		productArrow = (ImageView) findViewById(R.id.iv_need_arrow1);
		brandArrow = (ImageView) findViewById(R.id.iv_need_arrow2);

		submitParams = new Bundle();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		context = this;

		// Every extra is optional; missing keys leave the empty defaults.
		if (bundle != null) {
			if (bundle.containsKey("catid")) { // catid:分类id
				categoryId = bundle.getString("catid");

			}

			if (bundle.containsKey("catName")) { // catName:分类名称
				categoryName = bundle.getString("catName");
			}

			if (bundle.containsKey("brandName")) { // brandName:品牌名称
				brandName = bundle.getString("brandName");
			}

			if (bundle.containsKey("d_type_code")) {
				typeCode = bundle.getString("d_type_code");
			}

			if (bundle.containsKey("d_type_text")) {
				typeText = bundle.getString("d_type_text");
			}
			// Parts are joined without separators; for example, "A", "B" and "C" give "ABC".
			titleText.setText(brandName + categoryName + typeText);
			// Only when both "type" and "selectia" are present is the type, the need-type label
			// and the IT archive taken from the launch intent; a type other than sale or fix
			// leaves the label and sourceCode unchanged.
			if (bundle.containsKey("type") && bundle.containsKey("selectia")) {

				type = bundle.getString("type");

				// 找回选中的IT产品信息

				ItArchives archives = (ItArchives) bundle.getParcelable("selectia");

				if (type.equals("sale")) {
					needTypeText.setText("二手市场");
					sourceCode = "5856";
				} else if (type.equals("fix")) {
					needTypeText.setText("产品咨询");
					sourceCode = "5854";
				}

				if (archives != null) {
					myItProductText.setText(archives.brandName + " " + archives.model);
					selectedCategory = archives.categoryId;
					brandId = archives.brandId;
				}

				// With an incoming type, only the IT product picker is shown.
				brandCategoryLayout.setVisibility(View.GONE);
				myItProductLayout.setVisibility(View.VISIBLE);
			}
		}

		new Handler() {
		};

		// The client is created here, started in onStart and stopped in onStop; fixes arrive in
		// LocationReceiver.
		locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		locationClient.registerLocationListener(locationListener); // 注册监听函数

		// Options: GPS off, bd09 coordinates, full address data (so city and district can be
		// read), a scan span of 500 and cached fixes allowed.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false); // 不打开gps
		option.setCoorType("bd09"); // 设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setScanSpan(500);
		option.setPriority(2); // 设置定位优先级
		option.disableCache(false); // 不禁用缓存定位
		locationClient.setLocOption(option);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the pending submission means its onPostExecute does not run after the
		// activity is gone.
		imagePaths.clear();
		if (submitTask != null) {
			submitTask.cancel(true);
			submitTask = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while a brand or category panel is open only closes the panel. Back otherwise
		// clears the global brand list, category id and selected index before default handling;
		// other keys leave them.
		if (keyCode == KeyEvent.KEYCODE_BACK && (brandShown || categoryShown)) {
			hideFragments();
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Leaving the screen resets the app-wide brand list, category id and category
				// position.
				PccnApp.getInstance().contactItems = null;
				PccnApp.getInstance().selectedCategoryId = "";
				PccnApp.getInstance().categoryPosition = -1;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		// Location is started before super.onStart and stopped again in onStop.
		locationClient.start();
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 百度定位停止
		locationClient.stop();
		// The draft is written only when the trimmed text is non-empty; an empty box leaves the
		// stored draft as it was.
		String content = needEdit.getText().toString().trim();
		if (!content.equals("")) {
			SharedPreferences.Editor editor = prefs.edit();
			// After a successful send, an empty string replaces the draft so it is not restored
			// next time.
			if (draftCleared) {
				editor.putString("content", "");
			} else {
				editor.putString("content", content);
			}
			editor.commit();
		}
		super.onStop();
	}

	
	/**
	 * Hides the keyboard for the touched view's window and returns false so the touch still
	 * reaches the view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Measured here because views have their size once the window has focus; for example, a
		// 300px row gives a 330px popup.
		popupWidth = typeLayout.getWidth() + 30;
	}

	/**
	 * 重写setupUI方法，修改点击事件为Touch 防止部分控件获取焦点时，隐藏键盘不能点击的问题
	 */
	@Override
	public void setupUI(View view) {
		// Walks the whole view tree; every view except EditText gets a listener that hides the
		// keyboard and returns false, so its own clicks still work.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(NewNeedActivity.this);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Fetches brands for one category in the background and stores them in the app-wide
	 * contactItems.
	 */
	private final class BrandLoadTask extends AsyncTask<Integer, Object, ArrayList<Brand>> {

		private String categoryId;

		public BrandLoadTask(String categoryId) {
			this.categoryId = categoryId;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<Brand> doInBackground(Integer... params) {
			// The second argument to getBrandList is passed as null.
			return ApiCaller.getBrandList(categoryId, (String) null);
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			PccnApp.getInstance().contactItems = result;
			System.out.println("品牌结果" + result.toString());
		}

	}

	/**
	 * 提交新需求时，声明的一个AsyncTask
	 */
	private final class SubmitDemandTask extends AsyncTask<Integer, Integer, String> {

		Intent intent;

		public SubmitDemandTask(Intent intent) {
			this.intent = intent;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// loadDialog comes from the base activity and is created on the first use.
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

		@Override
		protected String doInBackground(Integer... params) {

			String result = null;

			long startTime = System.currentTimeMillis();

			// The selected category id is sent as type_code.
			String type_code = selectedCategory;

			String brand_id = brandId;

			Log.i(tag, "before the post...");

			String accessToken = PccnApp.getInstance().appPrefs.accessToken;

			// The text is read again here, so it matches what the box holds when the task runs.
			String content = needEdit.getText().toString();
			ArrayList<File> imgs = new ArrayList<File>();
			List<String> imageKeys = new ArrayList<String>();

			Log.i("NetUtil", imagePaths.size() + "");
			// 取出并对图片进行压缩

			for (int a = 0; a < imagePaths.size(); a++) {
				String imagePath = imagePaths.get(a);
				String compressedPath = compressImage(imagePath);
				imgs.add(new File(compressedPath));
				imageKeys.add("demand_img" + a);
			}

			result = ApiCaller.addDemand(accessToken, "1", sourceCode, type_code,brand_id, latitude, longitude, location, content, imageKeys,
					imgs, PccnApp.getInstance().appPrefs.cityId);

			Log.i(tag, result);

			long endTime = System.currentTimeMillis();

			Log.i("NetUtil", "发需求所用时间：" + (endTime - startTime) + "ms");

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// The broadcast is sent whatever the result was.
			NewNeedActivity.this.sendOrderedBroadcast(intent, null);
			loadDialog.hide();
			// Success is judged by the result not being the exact failure text; only then is the
			// draft marked cleared and the screen closed.
			if (!result.equals("提交需求失败！")) {
				draftCleared = true;
				NewNeedActivity.this.finish();
			}
			// Re-enables sending, so a failed send can be retried.
			submitting = false;
		}
	}

	/**
	 * Archive returned by ItArchivesActivity; its category and brand ids replace the current ones.
	 */
	private ItArchives selectedArchives;

	/**
	 * 百度地图Location的监听
	 * 
	 */

	private final class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is logged and ignored.
			if (location == null) {
				Log.i(tag, "we get the location here...");
				return;
			}
			String cityName = location.getCity();
			String district = location.getDistrict();
			// The label is filled only while it still reads "未知" and both city and district are
			// known; the same text also becomes the submitted address.
			if (locationText.getText().equals("未知") && district != null && cityName != null) {
				locationText.setText(cityName + district);
				NewNeedActivity.this.location = cityName + district;
			}

			// The rest of the method only builds a log line from the fix.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime()); // 获取定位时间
			sb.append("\nerror code : ");
			sb.append(location.getLocType()); // 获取定位类型
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude()); // 获取纬度信息
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude()); // 获取经度信息
			sb.append("\nradius : ");
			sb.append(location.getRadius()); // 获取定位精准度
			// GPS fixes add speed and satellite count to the log; network fixes add the address
			// text.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				// GPS定位结果
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				// 网络定位结果
				sb.append("\naddr : ");
				sb.append(location.getAddrStr()); // 获取地址描述信息
			}

			Log.i(tag, sb.toString());
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				if (location.hasPoi()) {
					sb.append("\nPoi:");
					sb.append(location.getPoi());
				} else {
					sb.append("noPoi information");
				}
				Log.i(tag, sb.toString());
			}
		}

	}

}
