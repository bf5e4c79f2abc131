/*
 * Screen for adding or editing one product archive record, which holds a category, a brand, a
 * model and pictures. The category is picked from a sliding fragment and the brand from a chooser
 * activity; pictures come from the camera, the gallery or, for an existing record, its picture
 * URLs. imagePaths and the picture views in imgContainer are kept in step by index, with
 * imageCount giving the next insertion slot before the trailing add tile. Saving validates the
 * fields, shrinks large images on a worker thread, and then posts MSG_UPLOAD so that UploadHandler
 * starts SubmitItemTask on the main thread. Deleting runs DeleteItemTask, and both tasks report
 * back to the caller through setResult before finishing.
 */
package cn.norvovik.pccn.person.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.BrandChoiceActivity1;
import cn.norvovik.pccn.activity.LoginNewActivity;
import cn.norvovik.pccn.activity.PccnBaseActivity;
import cn.norvovik.pccn.activity.RegisterActivity;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.fragment.ExpandCategoryFragment;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.person.modle.ItArchives;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import cn.norvovik.pccn.image.ImageLoader;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditItarchivesActivity extends PccnBaseActivity implements OnClickListener, ExpandCategoryFragment.OnSubCategorySelectedListener {

	/**
	 * Tile size is derived once in onCreate; every picture view and the add tile use itemWidth by
	 * itemHeight.
	 */
	private int screenWidth;
	private int itemHeight;
	private int itemWidth;

	private RelativeLayout toolbar;
	private Button backButton;
	private Button otherButton;
	private Button okButton;
	private TextView categoryView;
	private TextView brandView;
	private EditText typeEdit;
	private ImageView addImageView;

	/**
	 * The record being edited; it is replaced by a fresh instance with id "-1" when saving in add
	 * mode.
	 */
	private ItArchives itArchives;
	UploadHandler handler;
	/**
	 * Number of picture views in imgContainer, which is also the index where the next picture is
	 * inserted so it lands before the add tile.
	 */
	private int imageCount = 0;
	private ExpandCategoryFragment categoryFragment;
	private FragmentManager fragmentManager;
	private boolean isAdd;
	private String type;
	private String customBrand;
	private String brandId;

	private final int MSG_UPLOAD = 1;
	private final int REQUEST_BRAND = 2;
	private final int REQUEST_CAMERA = 111;
	private final int REQUEST_GALLERY = 112;
	/**
	 * Custom result code returned to the caller after a successful delete, distinct from
	 * RESULT_OK.
	 */
	private final int RESULT_DELETED = 113;
	PccnApp app = PccnApp.getInstance();
	/**
	 * Starts as empty so that onSubCategorySelected has a value to call equals on before any
	 * record is loaded.
	 */
	private String categoryId = "";
	private String categoryName;
	private String brandName;
	private String uid;
	private DeleteItemTask deleteTask;

	private LinearLayout fragmentContainer;
	private LinearLayout imgContainer;
	private boolean categoryShowing;
	AlertDialog chooseDialog;
	private Uri photoUri;
	private File f;
	ArrayList<String> imagePaths;
	ArrayList<File> compressedFiles;
	/**
	 * Bitmaps decoded here from local files, kept so onDestroy can recycle them; network images
	 * are not tracked.
	 */
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * The first decode reads only the bounds; the sample size is the image height divided by the
	 * target width, rounded to the nearest whole number and at least 1. For example, height 1200
	 * and dstWidth 320 gives 3 with a remainder of 240, and 240/320 is 0.75, so the size becomes
	 * 4. With height 200 and width 320, the value is 0, and the 0.625 remainder ratio raises it to
	 * 1.
	 */
	private Bitmap decodeScaledBitmap(String imgPath, int dstWidth) {

		BitmapFactory.Options options = new Options();
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
		int actualHeight = options.outHeight;

		int insampleSize = (int) ((float) actualHeight / (float) dstWidth);
		if ((float) (actualHeight % dstWidth) / dstWidth >= 0.5) {
			insampleSize++;
		}
		insampleSize = insampleSize <= 0 ? 1 : insampleSize;

		options.inSampleSize = insampleSize;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(imgPath, options);
		bitmaps.add(bmp);
		return bmp;
	}

	/**
	 * The file path or URL is stored as the content description so the click handler can find the
	 * picture's index in imagePaths. Only network images are loaded here; local callers set the
	 * bitmap themselves.
	 */
	private ImageView createImageView(String path, boolean isNetwork) {

		ImageView imageview = new ImageView(this);

		LayoutParams params = new LayoutParams(itemWidth, itemHeight);
		params.leftMargin = DensityUtil2.dip2px(this, 3.0F);
		params.rightMargin = DensityUtil2.dip2px(this, 3.0F);

		imageview.setLayoutParams(params);

		imageview.setContentDescription(path);
		if (isNetwork) {
			ImageLoader.getInstance(this).displayImage(path, imageview);
		}
		imageview.setScaleType(ScaleType.CENTER_CROP);

		imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String path = v.getContentDescription().toString();
				int index = imagePaths.indexOf(path);

				Log.i("EditItarchivesActivity", "index = " + index);
				// Joins all paths with a trailing comma, so "a" and "b" become "a,b,", for the
				// browser's "url" extra; the browser's result comes back under request code 3.
				String stringPaths = "";
				for (int i = 0; i < imagePaths.size(); i++) {
					stringPaths += imagePaths.get(i) + ",";
				}
				Log.i("EditItarchivesActivity", "imgpaths = " + stringPaths);
				Intent intent = new Intent(EditItarchivesActivity.this,
						ImageBrowserActivity.class);

				intent.putExtra("url", stringPaths);

				intent.putExtra("index", index);

				intent.putExtra("from", true);
				startActivityForResult(intent, 3);

			}
		});
		return imageview;
	}

	/**
	 * The presence of the "isAdd" key alone selects add mode, whatever its value. Edit mode shows
	 * the delete button. A "selectItem" record fills the fields and its picture URLs are shown as
	 * network images.
	 */
	private void initData() {

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("isAdd")) {
				isAdd = true;
			}
			if (!isAdd) {
				otherButton.setText("删除");
				otherButton.setVisibility(View.VISIBLE);
			} else {
				otherButton.setVisibility(View.GONE);
			}
			if (extras.containsKey("selectItem")) {
				itArchives = extras.getParcelable("selectItem");
				if (itArchives != null) {
					categoryId = itArchives.categoryId;
					brandId = itArchives.brandId;
					customBrand = itArchives.customBrand;
					categoryName = itArchives.categoryName;
					brandName = itArchives.brandName;
					type = itArchives.model;
					categoryView.setText(categoryName);
					brandView.setText(brandName);
					typeEdit.setText(type);
					List<ProductPicture> list = itArchives.pictures;
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							ProductPicture p = list.get(i);
							imagePaths.add(p.url);
						}
					}
					if (imagePaths != null && imagePaths.size() > 0) {
						showImages();
					}
				}
			}
		}
	}

	/**
	 * Hides the keyboard for whichever view has focus; any exception is printed and ignored.
	 */
	public static void hideSoftInput(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择图片
	 */
	final void showPickDialog() {

		// The custom layout is set after show() so that the dialog's own content, installed when
		// it is first shown, does not replace it.
		chooseDialog = new AlertDialog.Builder(this).create();
		chooseDialog.setCanceledOnTouchOutside(false);
		chooseDialog.show();

		android.view.Window window = chooseDialog.getWindow();
		window.setContentView(R.layout.persion_icon_choice);

		Button camera = (Button) window.findViewById(R.id.person_head_camera);
		Button choice = (Button) window.findViewById(R.id.person_head_choice);
		Button cancel = (Button) window.findViewById(R.id.person_head_cancel);

		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = null;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Every capture targets the same file at the external storage root, and
					// photoUri is kept so onActivityResult can resolve it.
					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/licence"+".jpg";
					
					f = new File(path);
					photoFile = f;
				} else {
					Toast.makeText(EditItarchivesActivity.this, "未找到存储目录",
							Toast.LENGTH_SHORT).show();
				}
				if (photoFile == null) {
					return;
				}

				photoUri = Uri.fromFile(photoFile);
				// 将原始路径，即uri放入intent
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intentFromCapture, REQUEST_CAMERA);
				chooseDialog.dismiss();
			}
		});
		choice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				// KitKat and later use the document picker; older versions use GET_CONTENT.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					intent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				}

				startActivityForResult(intent, REQUEST_GALLERY);
				chooseDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseDialog.dismiss();
			}
		});
	}

	/**
	 * Removes the category fragment with a slide-out animation and clears categoryShowing, which
	 * the back button, the back key and the touch dispatcher all check.
	 */
	private void hideCategoryFragment() {

		if (categoryFragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.remove(categoryFragment).commit();
			categoryShowing = false;
		}

	}

	/**
	 * Adds a network-loaded view for each path in order. The add tile is hidden when a third
	 * picture is about to be placed, but the loop keeps adding the rest.
	 */
	private void showImages() {

		ImageView iv = null;

		for (String imgPath : imagePaths) {
			iv = createImageView(imgPath, true);
			if (imageCount == 2) {
				addImageView.setVisibility(View.GONE);
			}
			imgContainer.addView(iv, imageCount);
			imageCount++;
		}
	}

	/**
	 * The chosen category is also written to the app-wide store info and saved.
	 */
	@Override
	public void onSubCategorySelected(Category category) {

		app.storeInfo.categoryId = category.catId;

		// A change of category clears the brand both here and in the store info, since the brand
		// chooser is opened with the category id.
		if (!categoryId.equals(category.catId)) {
			brandView.setText("");
			brandId = "";
			brandName = "";
			customBrand = "";
			app.storeInfo.brandNames = "";
			app.storeInfo.brandId = "";
		}
		categoryId = category.catId;
		app.storeInfo.product = category.name;
		app.saveStoreInfo();

		categoryName = category.name;
		categoryView.setText(categoryName);
		hideCategoryFragment();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press left of the fragment panel and below the toolbar, while the panel is open,
		// closes it and consumes the event, so the view underneath does not get the press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			float x = ev.getX();
			float y = ev.getY();
			// 点击区域在fragment的左侧
			if (x < fragmentContainer.getLeft()
					&& y > toolbar.getBottom()
					&& categoryShowing) {
				hideCategoryFragment();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("EditItarchivesActivity", "结果码:" + resultCode + "\t请求码:"
				+ requestCode);
		// The brand chooser's selection is read from app-wide fields rather than from the returned
		// Intent, and the view shows the name and custom brand joined by a space.
		if (requestCode == REQUEST_BRAND) {
			if (resultCode == RESULT_OK) {
				brandId = app.storeInfo.brandIds;
				brandName = app.selectedBrandNames;
				customBrand = app.otherBrand;
				brandView.setText(brandName + " " + customBrand);
			}
		}

		// Request 3 is the image browser. Each returned index removes the path and the view at
		// that same position, and the add tile is shown again whenever data comes back.
		if (requestCode == 3) {

			if (data != null) {
				ArrayList<Integer> indexList = data
						.getIntegerArrayListExtra("deleteIndex");
				if (indexList != null && indexList.size() > 0) {
					for (int i = 0; i < indexList.size(); i++) {
						imagePaths.remove(indexList.get(i).intValue());

						ImageView iv = (ImageView) imgContainer
								.getChildAt(indexList.get(i));

						imgContainer.removeView(iv);
						imageCount--;

					}
				}
				addImageView.setVisibility(View.VISIBLE);
			}
		}

		// Only the presence of data is checked here, not resultCode. The picked URI is resolved to
		// a file path, decoded to tile width and inserted before the add tile.
		if (requestCode == REQUEST_GALLERY) {

			Log.i("EditItarchivesActivity",
					"loading image....."
							+ PccnApp.getInstance().valueO);
			if (data != null) {
				Uri uri = data.getData();
				String imgPath = FileUtils.getPath(this, uri);
				imagePaths.add(imgPath);

				Bitmap bmp = decodeScaledBitmap(imgPath, itemWidth);
				ImageView imageView = createImageView(imgPath, false);
				imageView.setImageBitmap(bmp);
				if (imageCount == 2) {
					addImageView.setVisibility(View.GONE);
				}
				imgContainer.addView(imageView, imageCount);
				imageCount++;
			}
		}
		// The photo was written to photoUri by the camera app, so only RESULT_OK is checked and
		// the path is resolved from that saved URI.
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				Log.d("EditItarchivesActivity", "相片uri : " + photoUri);
				String imgPath = FileUtils.getPath(this, photoUri);
				imagePaths.add(imgPath);
				Bitmap bmp = decodeScaledBitmap(imgPath, itemWidth);

				ImageView imageView = createImageView(imgPath, false);

				imageView.setImageBitmap(bmp);
				if (imageCount == 2) {
					addImageView.setVisibility(View.GONE);
				}

				imgContainer.addView(imageView, imageCount);
				imageCount++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_back_btn:
			if (categoryShowing) {
				hideCategoryFragment();
			} else {
				finish();
			}
			break;
		case R.id.layout_add_store_upload:
			showPickDialog();
			break;
		// Delete is ignored unless the record has a non-empty id.
		case R.id.toolbar_other_btn:
			if (itArchives.id == null || itArchives.id.equals("")) {
				return;
			}
			deleteTask = new DeleteItemTask();
			deleteTask.execute();
			break;
		case R.id.edit_itarchives_ok_btn:
			// Checks run in order: category, then brand (either a chosen brand or a custom one),
			// then model; only the first failure is toasted.
			boolean invalid = true;
			type = typeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(categoryName)) {
				Toast.makeText(this, "请选择产品", Toast.LENGTH_SHORT).show();
			} else if ((TextUtils.isEmpty(brandName) && TextUtils.isEmpty(customBrand))) {
				Toast.makeText(this, "请选择品牌", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(type)) {
				Toast.makeText(this, "请填写型号", Toast.LENGTH_SHORT).show();
			} else {
				invalid = false;
				if (isAdd) {
					itArchives = new ItArchives();
					itArchives.id = "-1";
				}
				itArchives.categoryId = categoryId;
				itArchives.brandId = brandId;
				itArchives.categoryName = categoryName;
				itArchives.brandName = brandName;
				itArchives.customBrand = customBrand;
				itArchives.model = type;
			}
			// Compression reads files, so it runs on a plain thread; the handler message moves the
			// upload back to the main thread, where UploadHandler was created.
			if (!invalid) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (String str : imagePaths) {
							String targetPath = str;
							if (!TextUtils.isEmpty(targetPath)) {
								File file = new File(str);
								float imgSize = (float) (file.length()
										/ 1024.0 / 1024.0);
								// 如果图片的大小大于1M，则逐步压缩原图直到小于1M
								if (imgSize > 1) {
									// The first pass uses ImageConfig.compressSize. Later passes
									// start again from the original file with compressSize divided
									// by 2, 3, 4 and 5, stopping once under 1 MB. The last result
									// is kept even if it is still larger.
									targetPath = ImageUtils.compressByScale(targetPath,
											ImageConfig.compressSize);
									imgSize = (float) (new File(targetPath)
											.length() / 1024.0 / 1024.0);
									if (imgSize > 1) {
										// 最多再尝试四次
										for (int i = 2; i < 6; i++) {
											if (imgSize > 1) {
												targetPath = ImageUtils
														.compressByScale(
																str,
																ImageConfig.compressSize / i);

												imgSize = (float) (new File(
														targetPath).length() / 1024.0 / 1024.0);
											}
										}

									}
								}
								File f = new File(targetPath);
								Log.i("EditItarchivesActivity", "图片压缩后的大小:"
										+ f.length());
								compressedFiles.add(f);
							}
						}
						handler.sendEmptyMessage(MSG_UPLOAD);
					}
				}).start();
			}
			break;
		case R.id.edit_itarchives_category_tv:
			// An existing fragment tagged "fragment" is reused; the listener is set each time so
			// selections reach onSubCategorySelected.
			fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			categoryFragment = (ExpandCategoryFragment) fragmentManager
					.findFragmentByTag("fragment");
			if (categoryFragment == null) {
				categoryFragment = new ExpandCategoryFragment();
			}
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			categoryFragment.listener = this;
			ft.replace(R.id.fragment_container, categoryFragment, "fragment");
			categoryShowing = true;
			ft.commit();
			break;
		case R.id.edit_itarchives_brand_tv:
			// The brand list depends on the category, so the chooser opens only after one is
			// chosen and is passed its id.
			if (TextUtils.isEmpty(categoryView.getText().toString().trim())) {
				Toast.makeText(this, "请先选择产品", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent takeListIntent = new Intent(EditItarchivesActivity.this,
					BrandChoiceActivity1.class);
			takeListIntent.putExtra("catId", categoryId);
			startActivityForResult(takeListIntent, REQUEST_BRAND);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_itarchives);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Three tiles share the width left after 24dp. With a 1080-pixel screen and dip2px giving
		// 72, itemWidth is 336 and itemHeight is 252.
		itemWidth = (screenWidth - DensityUtil2.dip2px(this, 24.0F)) / 3;

		itemHeight = itemWidth * 3 / 4;
		uid = PccnApp.getInstance().appPrefs.userId;
		setupUI(findViewById(R.id.layout_main));
		fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
		toolbar = (RelativeLayout) findViewById(R.id.edit_itarchives_toolbar);
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		backButton.setText("产品档案");
		imgContainer = (LinearLayout) findViewById(R.id.edit_itarchives_img_container_ll);
		otherButton = (Button) findViewById(R.id.toolbar_other_btn);
		categoryView = (TextView) findViewById(R.id.edit_itarchives_category_tv);
		brandView = (TextView) findViewById(R.id.edit_itarchives_brand_tv);
		typeEdit = (EditText) findViewById(R.id.edit_itarchives_type_et);
		okButton = (Button) findViewById(R.id.edit_itarchives_ok_btn);

		handler = new UploadHandler();
		// The add tile is the first child of imgContainer; pictures are inserted at imageCount,
		// which keeps it last.
		addImageView = new ImageView(this);
		LayoutParams params = new LayoutParams(itemWidth, itemHeight);
		params.leftMargin = DensityUtil2.dip2px(this, 3.0F);
		params.rightMargin = DensityUtil2.dip2px(this, 3.0F);

		addImageView.setLayoutParams(params);

		addImageView.setImageResource(R.drawable.plus_white);
		addImageView.setScaleType(ScaleType.CENTER);
		addImageView.setBackgroundColor(Color.parseColor("#434343"));
		addImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on first use, and showPickDialog already shows it, so the
				// extra show() call only matters on later taps.
				if (chooseDialog == null) {
					showPickDialog();
				}
				chooseDialog.show();
			}

		});
		imgContainer.addView(addImageView);

		// Both lists must exist before initData, which appends loaded picture URLs to imagePaths.
		compressedFiles = new ArrayList<File>(0);
		imagePaths = new ArrayList<String>(0);
		backButton.setOnClickListener(this);
		otherButton.setOnClickListener(this);
		categoryView.setOnClickListener(this);
		brandView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only bitmaps decoded by decodeScaledBitmap are recycled here.
		for (Bitmap bitmap : bitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		compressedFiles.clear();
		compressedFiles = null;
		bitmaps = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 捕捉返回按键
		if (keyCode == KeyEvent.KEYCODE_BACK && categoryShowing) {
			hideCategoryFragment();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("uid")) {
				uid = savedInstanceState.getString("uid");
			}
			if (savedInstanceState.containsKey("catId")) {
				categoryId = savedInstanceState.getString("catId");
			}

			if (savedInstanceState.containsKey("categoryName")) {
				categoryName = savedInstanceState.getString("categoryName");
				categoryView.setText(categoryName);
			}
			if (savedInstanceState.containsKey("brandId")) {
				brandId = savedInstanceState.getString("brandId");
			}

			if (savedInstanceState.containsKey("brandName")) {
				brandName = savedInstanceState.getString("brandName");
			}
			if (savedInstanceState.containsKey("customBrand")) {
				customBrand = savedInstanceState.getString("customBrand");
				// The brand text is rebuilt only when a custom brand was saved, and here the two
				// parts are joined without a space.
				brandView.setText(brandName + customBrand);
			}
			if (savedInstanceState.containsKey("type")) {
				type = savedInstanceState.getString("type");
				typeEdit.setText(type);
			}

			if (savedInstanceState.containsKey("ia")) {
				itArchives = savedInstanceState.getParcelable("ia");
			}

			if (savedInstanceState.containsKey("authorImgPaths")) {
				// The saved path list replaces imagePaths, and showImages loads each entry as a
				// network image.
				imagePaths = savedInstanceState
						.getStringArrayList("authorImgPaths");
				if (imagePaths != null && imagePaths.size() > 0) {
					showImages();
				}
			}
		}

	}

	@Override
	protected void onResume() {
		// When no user is logged in, the whole content is replaced by the not-logged-in layout.
		// Login finishes this screen; register leaves it open.
		if (!PccnApp.getInstance().isLoggedIn()) {
			View v = LayoutInflater.from(this)
					.inflate(R.layout.not_login, null);
			setContentView(v);

			Button btnLogin = (Button) v.findViewById(R.id.btn_not_login);
			Button btnregister = (Button) v
					.findViewById(R.id.btn_notLogin_register);

			btnLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(EditItarchivesActivity.this,
							LoginNewActivity.class);
					startActivity(i);
					finish();
				}
			});

			btnregister.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(EditItarchivesActivity.this,
							RegisterActivity.class);
					startActivity(i);

				}
			});

		}
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", uid);
		outState.putString("catId", categoryId);
		outState.putString("categoryName", categoryName);
		outState.putString("brandId", brandId);
		outState.putString("brandName", brandName);
		outState.putString("customBrand", customBrand);
		// The model is read again from the edit text so that unsaved typing survives recreation.
		type = typeEdit.getText().toString().trim();
		outState.putString("type", type);
		outState.putParcelable("ia", itArchives);
		outState.putStringArrayList("authorImgPaths", imagePaths);

	}

	/**
	 * Recursively gives every view except an EditText a touch listener that hides the keyboard.
	 * The listener returns false so the touch still reaches normal handling.
	 */
	@Override
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftInput(EditItarchivesActivity.this);
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	/**
	 * Sends the record and compressed files through ApiCaller, showing the base class's load
	 * dialog while the request runs.
	 */
	private final class SubmitItemTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.editItArchives(itArchives, compressedFiles);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadDialog != null) {
				loadDialog.hide();
			}
			// A null result only hides the dialog. Otherwise the server message is toasted
			// whatever the status, and status "200" returns the record to the caller as "newItem".
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					String msg = json.optString("error_msg");
					Toast.makeText(EditItarchivesActivity.this, msg,
							Toast.LENGTH_SHORT).show();
					if (status.equals("200")) {
						// A new item takes the id ("mid") the server gave it.
						itArchives.id = json.optString("mid", itArchives.id);
						Intent intent = new Intent();
						intent.putExtra("newItem", itArchives);
						setResult(RESULT_OK, intent);
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

	}

	/**
	 * Deletes the current record by id. On status "200" it returns RESULT_DELETED and finishes;
	 * any other status shows the server message and stays open.
	 */
	private final class DeleteItemTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			return ApiCaller.deleteItArchives(itArchives.id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadDialog != null) {
				loadDialog.hide();
			}
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.optString("status");
					String msg = json.optString("error_msg");
					if (status.equals("200")) {
						setResult(RESULT_DELETED);
						finish();

					} else {
						Toast.makeText(EditItarchivesActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}

	}

	/**
	 * Handles only MSG_UPLOAD, which the compression thread sends when compressedFiles is ready.
	 */
	final class UploadHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPLOAD:
				new SubmitItemTask().execute();
				break;
			}
		}

	}

}
