/*
 * Lets the user edit an existing store's details and its authorisation pictures, then submits the
 * changes. onCreate reads a StoreParcelable from the launching intent, builds one picture tile per
 * existing server picture plus a "+" tile while there are fewer than four, and fills the form.
 * Brand, seller type and area come back from chooser activities through PccnApp fields read in
 * onActivityResult, while new pictures come from the camera or gallery. Commit compresses the new
 * local pictures and posts the form fields; if local pictures exist, a multipart upload follows.
 * Its completion arrives as an "uploadDone" broadcast, which goes to the handler that shows the
 * success dialog and finishes.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.StoreImageAdapter;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.component.SquareLayout;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.util.upload.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyStoreActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button commitButton;

	/**
	 * Horizontal row of picture tiles; each child's content description is its position as a
	 * string, which the long-click and delete code parse back into an index.
	 */
	private LinearLayout picContainer;

	/**
	 * Most recently created tile, which after each addPicTile call is the trailing "+" tile while
	 * there is room for one.
	 */
	private SquareLayout newTile;

	/**
	 * ImageView of the tile last tapped; the camera and gallery results draw their bitmap into it.
	 */
	private ImageView currentPicView;

	private EditText storeNameEdit;
	private EditText telephoneEdit;
	private EditText addressEdit;
	private EditText chargerEdit;
	private EditText mobileEdit;

	private TextView categoryText;
	private TextView brandText;
	private TextView typeText;
	private TextView cityText;

	private RelativeLayout categoryLayout;// 经营范围
	private RelativeLayout brandLayout;// 所属品牌
	private RelativeLayout typeLayout;// 商家类型
	private RelativeLayout cityLayout;// 经营区域

	/**
	 * Replaced in onCreate by the parcelable passed under "data"; populateFields and the submit
	 * task read from it.
	 */
	private StoreParcelable store = new StoreParcelable();
	private PccnApp app = PccnApp.getInstance();
	private String storeId;
	/**
	 * Category id of the store, passed to the brand chooser as "catId" so it can list that
	 * category's brands.
	 */
	private String categoryId = "";
	/**
	 * Comma-separated seller type ids, sent as "c_type"; set from the store and replaced when the
	 * type chooser returns.
	 */
	private String storeType;
	/**
	 * Area id sent as "aid"; starts as the store's areaId and is replaced by the city chooser's
	 * result.
	 */
	private String areaCode;

	private LoadingDialog loadingDialog;
	private LoadingDialog deleteDialog;

	private final String logTag = ModifyStoreActivity.class.getName();
	/**
	 * Maps seller type ids to the labels shown in typeText; filled in onCreate before
	 * populateFields reads it.
	 */
	private Map<String, String> typeNames = new HashMap<String, String>();

	private final int REQUEST_BRAND = 1;
	private final int REQUEST_TYPE = 2;
	private final int REQUEST_CITY = 3;

	private final int REQUEST_PICK_IMAGE = 10;
	private final int REQUEST_CAPTURE = 11;

	/**
	 * File URI handed to the camera as EXTRA_OUTPUT; kept in the saved instance state so the
	 * capture result can still find the file after the activity is recreated.
	 */
	Uri cameraUri;

	private ImageView deleteAuthPicView;
	/**
	 * Content description marking an ImageView as the empty "+" tile rather than a picture.
	 */
	private CharSequence noImageTag = "no_image";
	/**
	 * Pictures already on the server; they occupy the first tiles, and only these can be deleted
	 * by long press.
	 */
	private ArrayList<ProductPicture> productPictures;
	private ArrayList<View> picViews;

	private List<String> picPaths;// 参数:选择的图片路径列表.
	private StoreImageAdapter picAdapter;

	/**
	 * Position number given to the next tile; it is raised on each add and lowered on each delete
	 * so it stays equal to the tile count.
	 */
	private int nextPicIndex;

	private final int MSG_SAVE_SUCCESS = 200;
	private final int MSG_UPLOAD_FAILED = 400;

	/**
	 * Brand ids sent as "sub_catids", built in populateFields as "id," per brand, e.g. ids 12 and
	 * 34 give "12,34,", and replaced wholesale by the brand chooser.
	 */
	private StringBuilder subCatIds;
	private String storeNameValue;

	private String telephoneValue;

	private SubmitStoreTask submitTask;
	private String mobileValue;
	private String chargerValue;

	private String addressValue;

	private UploadDoneReceiver uploadReceiver;

	/**
	 * Tile that a freshly picked or captured picture fills, recorded before addPicTile replaces
	 * newTile with a new "+" tile.
	 */
	private SquareLayout lastTile;
	/**
	 * Index of the tile chosen for deletion; set on long press and used both to pick the pictureId
	 * and to remove the view and list entry once the server confirms.
	 */
	private int selectedPicIndex;

	/**
	 * Copies the store's values into the form and seeds categoryId, subCatIds, areaCode and
	 * storeType, which the submit task sends if the user changes nothing.
	 */
	private void populateFields() {
		ArrayList<Brand> list = store.brandList;
		StringBuilder brandNames = new StringBuilder();
		subCatIds = new StringBuilder();
		categoryId = store.categoryId;
		for (Brand brand : list) {
			brandNames.append(brand.brandName).append(" ");
			subCatIds.append(brand.brandId).append(",");
		}
		cityText.setText(store.addressDetail);
		categoryText.setText(store.categoryName2);
		brandText.setText(brandNames.toString());
		cityText.setText(store.addressDetail);
		chargerEdit.setText(store.contactName);
		storeNameEdit.setText(store.name);
		addressEdit.setText(store.address);
		areaCode = store.areaId;

		// Type ids are translated via typeNames, e.g. "5851,5854" shows as " 厂家 分销 ", while a
		// single id is appended without a trailing space.
		String type = store.storeType;
		// 将商家拥有的网店类型显示出来
		StringBuilder types = new StringBuilder(" ");
		if (!TextUtils.isEmpty(type)) {
			if (type.contains(",")) {
				for (String t : type.split(",")) {
					types.append(typeNames.get(t)).append(" ");
				}
			} else {
				types.append(typeNames.get(type));
			}
		}

		storeType = store.storeType;
		typeText.setText(types.toString());
		mobileEdit.setText(store.mobile);
		telephoneEdit.setText(store.telephone);

	}

	/**
	 * Hides the soft keyboard for whichever view holds focus; does nothing if no view is focused,
	 * and any exception is only printed.
	 */
	public static void hideKeyboard(Activity a) {
		try {
			InputMethodManager imm = (InputMethodManager) a
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View v = a.getCurrentFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 用于删除网店认证图片的异步任务
	private final class DeletePictureTask extends
			AsyncTask<String, String, String> {
		private String picUrl;

		public DeletePictureTask(String picUrl) {
			this.picUrl = picUrl;
		}

		@Override
		protected final String doInBackground(String... params) {
			// Returns the raw server reply; onPostExecute treats exactly "true" as success and
			// shows anything else as the error text.
			return ApiCaller.deleteStoreAuthPic(picUrl);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			deleteDialog.dismiss();
			if (result.equals("true")) {
				ToastUtil.show(ModifyStoreActivity.this, "删除成功");
				picContainer.removeViewAt(selectedPicIndex);
				productPictures.remove(selectedPicIndex);
				// Rewrites every tile's position string so the indices parsed on long press match
				// the list positions again after removal.
				for (int i = 0; i < picContainer.getChildCount(); i++) {
					picContainer.getChildAt(i).setContentDescription("" + i);
				}
				nextPicIndex -=1;
				// With four pictures there is no "+" tile, so a total of three after deletion
				// means one must be added back; with fewer, a "+" tile already exists.
				if(productPictures.size() + picPaths.size() == 3){
					addPicTile("");
				}

			} else {
				ToastUtil.show(ModifyStoreActivity.this, result);
			}

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			deleteDialog = new LoadingDialog(ModifyStoreActivity.this);
			deleteDialog.setCanceledOnTouchOutside(false);
			deleteDialog.setTip("正在删除...");
			deleteDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each chooser writes its choice into PccnApp fields before returning, so the results are
		// read from app, not from the intent.
		if (requestCode == REQUEST_BRAND && resultCode == RESULT_OK) {

			// The label shows the chosen brand names followed by app.otherBrand, while subCatIds
			// is cleared and refilled with the chosen ids.
			String brandNames = app.selectedBrandNames;
			brandText.setText(brandNames + " " + app.otherBrand);

			if (!TextUtils.isEmpty(subCatIds)) {
				subCatIds.delete(0, subCatIds.length());
			}

			subCatIds.append(app.selectedBrandIds);
		}
		if (requestCode == REQUEST_TYPE && resultCode == RESULT_OK) {

			typeText.setText(app.sellerType);
			storeType = app.sellerTypeId;
		}
		// The area chooser signals success with result code 1 rather than RESULT_OK.
		if (requestCode == REQUEST_CITY && resultCode == 1) {
			Log.i(logTag, "area is choice");
			String areaName = app.provinceName + " " + app.cityName + " " + app.districtName;
			cityText.setText(areaName);
			areaCode = app.areaId;
		}

		// The gallery result is checked only for returned data, not for the result code, so a
		// cancelled pick with no data does nothing.
		if (requestCode == REQUEST_PICK_IMAGE) {
			Log.i(logTag, "loading image....." + PccnApp.getInstance().valueO);
			String imgPath;
			if (data != null && data.getData() != null) {
				// 得到图片的全路径
				imgPath = FileUtils.getPath(this, data.getData());
				Bitmap image = ImageUtils.loadBitmapScaled(this, imgPath, 400);
				picPaths.add(imgPath);
				// A new "+" tile is added only while server and local pictures together stay under
				// four, e.g. 2 server plus 1 new makes 3, so one more tile appears.
				if (productPictures.size() + picPaths.size() < 4) {
					lastTile = newTile;
					addPicTile("");
				}
				// The bitmap goes into the tile that was tapped, and the local path is stored as
				// its content description so tapping it later opens the browser on that file.
				currentPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				currentPicView.setImageBitmap(image);
				currentPicView.setContentDescription(imgPath);
				picViews.add(lastTile);
			}
		}
		if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
			if (cameraUri != null) {
				// Falls back to the ImageView of the current newTile when no tile has been tapped
				// yet.
				if (currentPicView == null) {
					currentPicView = (ImageView) newTile.getChildAt(0);
				}
				String imagePath = FileUtils.getPath(this, cameraUri);
				Bitmap bitmap = ImageUtils.loadBitmapScaled(this, imagePath,
						400);
				picPaths.add(imagePath);
				if (productPictures.size() + picPaths.size() < 4) {
					lastTile = newTile;
					addPicTile("");
				}
				currentPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				currentPicView.setImageBitmap(bitmap);
				currentPicView.setContentDescription(imagePath);
				picViews.add(lastTile);
			}
		}

	}

	/**
	 * Runs on the thread that created the activity, so results from the upload broadcast are shown
	 * and the activity is finished on the UI thread.
	 */
	final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPLOAD_FAILED:
				ToastUtil.show(ModifyStoreActivity.this, "上传失败");
				break;
			case MSG_SAVE_SUCCESS:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ModifyStoreActivity.this);
				builder.setMessage("资料修改成功");
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Records in the saved prefs that the store was modified, then
								// clears the cached store and chooser state before returning
								// RESULT_OK.
								app.appPrefs.isModifyStore = true;
								app.saveAppPrefs();
								app.clearStoreInfo();
								app.otherBrand = "";
								setResult(RESULT_OK);
								finish();
							}
						});

				builder.show();
				break;

			default:
				break;
			}
		}
	}
	private MessageHandler uiHandler = new MessageHandler();

	@Override
	public void onClick(View v) {
		Intent intent;
		boolean submitable = true;
		switch (v.getId()) {
		// The category row only shows a notice; the category cannot be changed here.
		case R.id.rl_modifyStore_category:// 不允许修改产品分类
			ToastUtil.show(this, "抱歉,产品暂时无法修改");
			break;
		case R.id.rl_modifyStore_brand:// 如果用户是已授权用户的话,不允许修改品牌
			// A store whose isAudited value is 2 cannot change brands, so the chooser is not
			// opened.
			if (store.isAudited == 2) {
				ToastUtil.show(this, "已授权用户无法更改");
			} else {
				intent = new Intent(ModifyStoreActivity.this,
						BrandChoiceActivity1.class);
				intent.putExtra("catId", categoryId);
				startActivityForResult(intent, REQUEST_BRAND);
			}
			break;
		case R.id.rl_modifyStore_type:
			intent = new Intent(ModifyStoreActivity.this,
					SellerTypeChoiceActivity.class);
			startActivityForResult(intent, REQUEST_TYPE);
			break;
		case R.id.rl_modifyStore_city:
			intent = new Intent(ModifyStoreActivity.this,
					ProvinceChoiceActivity.class);
			startActivityForResult(intent, REQUEST_CITY);
			break;
		case R.id.btn_back:
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.btn_commit:
			// Proceeds only when DateUtils.isRapidRepeat() returns false; the text fields are
			// captured into member fields here because the background task reads them later.
			if (!DateUtils.isRapidRepeat()) {
				addressValue = addressEdit.getText().toString().trim();
				chargerValue = chargerEdit.getText().toString().trim();
				mobileValue = mobileEdit.getText().toString().trim();
				telephoneValue = telephoneEdit.getText().toString().trim();
				String categoryValue = categoryText.getText().toString().trim();
				String cityValue = cityText.getText().toString().trim();
				storeNameValue = storeNameEdit.getText().toString().trim();
				Log.e(logTag, addressValue + "\t" + chargerValue + "\t"
						+ mobileValue + "\t" + telephoneValue + "\t"
						+ categoryValue + "\t" + subCatIds + "\t" + cityValue
						+ "\t" + areaCode + "\t" + categoryId);
				// The brand label is the only required field; the other values are sent as they
				// are, even when empty.
				if (TextUtils.isEmpty(brandText.getText().toString().trim())) {
					ToastUtil.show(this, "请选择品牌");
					submitable = false;

				}
				if (submitable) {
					// Must run before the task starts, because the upload in onPostExecute sends
					// the compressed files and field names built here.
					compressPictures();
					submitTask = new SubmitStoreTask();
					submitTask.execute();
				}

			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_store);
		setupUI(findViewById(R.id.ll_main));
		backButton = (Button) findViewById(R.id.btn_back);
		commitButton = (Button) findViewById(R.id.btn_commit);

		picContainer = (LinearLayout) findViewById(R.id.layout_auth_pic);
		categoryLayout = (RelativeLayout) findViewById(R.id.rl_modifyStore_category);
		brandLayout = (RelativeLayout) findViewById(R.id.rl_modifyStore_brand);
		typeLayout = (RelativeLayout) findViewById(R.id.rl_modifyStore_type);
		cityLayout = (RelativeLayout) findViewById(R.id.rl_modifyStore_city);

		storeNameEdit = (EditText) findViewById(R.id.et_modifyStore_storeName);
		addressEdit = (EditText) findViewById(R.id.et_modifyStore_address);
		chargerEdit = (EditText) findViewById(R.id.et_modifyStore_charger);
		mobileEdit = (EditText) findViewById(R.id.et_modifyStore_mobile);
		telephoneEdit = (EditText) findViewById(R.id.et_modifyStore_telephone);

		// TextViews

		categoryText = (TextView) findViewById(R.id.tv_modifyStore_category);
		brandText = (TextView) findViewById(R.id.tv_modifyStore_brand);
		typeText = (TextView) findViewById(R.id.tv_modifyStore_type);
		cityText = (TextView) findViewById(R.id.tv_modifyStore_city);

		deleteAuthPicView = (ImageView) findViewById(R.id.iv_modifyStore_deleteAuthPic);

		// 获得传递过来的商铺数据
		store = getIntent().getParcelableExtra("data");
		typeNames.put("5851", "厂家");
		typeNames.put("5852", "总代");
		typeNames.put("5854", "分销");
		typeNames.put("5855", "零售");
		typeNames.put("5857", "售后");
		typeNames.put("5856", "维修");
		typeNames.put("10276", "二手");

		picPaths = new ArrayList<String>();

		storeId = store.storeId;
		productPictures = store.thumbnailList;
		
		// 如果缩略图列表为空,只显示一个空白方块
		if (productPictures.size() == 0) {
			
			addPicTile("");
		} else {
			for (ProductPicture p : productPictures) {
				addPicTile(p.url);
			}
			// 图片少于4张时,还需要显示可以选择图片的添加框.
			if (productPictures.size() < 4) {
				addPicTile("");
			}

		}

		Log.e(logTag, store.toString());

		if (store != null) {
			populateFields();
		}

		picViews = new ArrayList<View>();

		backButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		brandLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);

		deleteAuthPicView.setOnClickListener(this);

		// picPaths is rebuilt here, and the adapter is given this list.
		picPaths = new ArrayList<String>();
		picAdapter = new StoreImageAdapter(this, picPaths);

		// 注册上传完成的广播接收器
		uploadReceiver = new UploadDoneReceiver();
		IntentFilter uploadDoneFilter = new IntentFilter();
		uploadDoneFilter.addAction("uploadDone");
		registerReceiver(uploadReceiver, uploadDoneFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
		}
	}


	/**
	 * Adds a square tile to picContainer, showing the image at uri, or a "+" placeholder when uri
	 * is empty, and wires its tap and long-press handlers.
	 */
	private void addPicTile(String uri) {
		// 用布局容器来呈现图片
		newTile = new SquareLayout(this);

		// Tile width is a quarter of the screen width in dp minus 50, e.g. a 360dp screen gives
		// (360 - 50) / 4 = 77dp, so four tiles with 5dp margins on each side take 348dp.
		int screenWidthDp = DensityUtil2.px2dip(this, getResources().getDisplayMetrics().widthPixels);
		int tileWidthDp = (screenWidthDp - 50) / 4;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil2.dip2px(this, tileWidthDp),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int p = DensityUtil2.dip2px(this, 5.0F);
		lp.setMargins(p, p, p, p);
		newTile.setLayoutParams(lp);
		// 长按删除对应的图片
		newTile.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				// The tile's own content description holds its position; only positions below
				// productPictures.size(), that is server pictures, offer deletion.
				int currentPosition = Integer.parseInt((String) v.getContentDescription());
				if (currentPosition < productPictures.size()
						&& currentPosition != productPictures.size() + picPaths.size()) {
					
					selectedPicIndex = Integer.parseInt(v.getContentDescription().toString());

					final AlertDialog dialog = new AlertDialog.Builder(ModifyStoreActivity.this)
							.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					Window window = dialog.getWindow();

					View contentView = LayoutInflater.from(ModifyStoreActivity.this).inflate(
							R.layout.modify_store_delete, null);
					Button modifyStoreDelete = (Button) contentView
							.findViewById(R.id.btn_modify_store_delete_pic);
					Button modifyStoreCancel = (Button) contentView
							.findViewById(R.id.btn_modify_store_delete_cancel);
					modifyStoreDelete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Deletion is by the server pictureId of the selected entry; the tile
							// and list entry are only removed once the task reports success.
							new DeletePictureTask(
									productPictures.get(selectedPicIndex).pictureId)
									.execute();
							dialog.dismiss();
						}
					});
					modifyStoreCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					window.setContentView(contentView);
					return true;
				}
				// Returning false for local or "+" tiles leaves the long press unconsumed.
				return false;
			}
		});
		// 用ImageView来显示图片
		final ImageView tileImage = new ImageView(this);
		newTile.setBackgroundResource(R.color.grey);
		tileImage.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// 如果uri为空,只显示一个方块作为提示信息.否则显示图片,并加入到图片容器中
		if (TextUtils.isEmpty(uri)) {
			tileImage.setImageResource(R.drawable.plus_white);
			tileImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// 一个标记,表示这是一个空白的图片方块
			tileImage.setContentDescription(noImageTag);
		} else {
			
			tileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tileImage.setContentDescription(uri);
			ImageLoader imageLoader = ImageLoader.getInstance(this);
			imageLoader.displayImage(uri, tileImage);

		}
		newTile.addView(tileImage);
		// 当用户点击图片时,显示浏览图片的页面
		newTile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentPicView = tileImage;
				// 如果是空白图片,则弹出拍照或选择图片菜单.否则显示大图
				if (currentPicView.getContentDescription()
						.equals(noImageTag)) {
					final AlertDialog dia = new AlertDialog.Builder(
							ModifyStoreActivity.this).create();
					dia.setCanceledOnTouchOutside(false);
					dia.show();
					Window window = dia.getWindow();

					window.setContentView(R.layout.persion_icon_choice);
					Button cameraButton = (Button) window
							.findViewById(R.id.person_head_camera);
					Button galleryButton = (Button) window
							.findViewById(R.id.person_head_choice);
					Button cancelBtn = (Button) window
							.findViewById(R.id.person_head_cancel);
					cameraButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File out = null;
							// The photo is written to a millisecond-named JPEG at the root of
							// external storage; without mounted storage the dialog closes and no
							// capture starts.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								String path = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/"
										+ System.currentTimeMillis() + ".jpg";
								
								out = new File(path);
							} else {
								Toast.makeText(ModifyStoreActivity.this,
										"未找到存储目录", Toast.LENGTH_SHORT).show();
							}
							// 没有存储目录时无法拍照
							if (out == null) {
								dia.dismiss();
								return;
							}
							
							cameraUri = Uri.fromFile(out);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
							startActivityForResult(intent, REQUEST_CAPTURE);
							dia.dismiss();
						}
					});
					galleryButton
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(
											Intent.createChooser(intent,
													"选择图片"),
											REQUEST_PICK_IMAGE);
									dia.dismiss();
								}
							});
					cancelBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dia.dismiss();
						}
					});

				} else {
					Intent i = new Intent(ModifyStoreActivity.this,
							ImageBrowserActivity.class);
					i.putExtra("url", currentPicView.getContentDescription()
							.toString());
					i.putExtra("index", 0);
					startActivity(i);
				}

			}
		});
		// Position is taken from nextPicIndex before the increment, so tiles are numbered 0, 1,
		// 2... in insertion order.
		newTile.setContentDescription(""+nextPicIndex);
		picContainer.addView(newTile);

		nextPicIndex++;

	}

	/**
	 * Multipart form field names, one per compressed file at the same index, e.g. c_pic2_1 and
	 * c_pic2_2 for two new pictures.
	 */
	private ArrayList<String> formFieldNames = new ArrayList<String>();
	List<String> compressedPaths = new ArrayList<String>();
	ArrayList<File> compressedFiles = new ArrayList<File>();

	/**
	 * Rebuilds the three parallel upload lists from picPaths on every commit, so a second commit
	 * does not carry files over from the first.
	 */
	private void compressPictures() {
		formFieldNames.clear();
		compressedPaths.clear();
		compressedFiles.clear();

		for (int i = 0; i < picPaths.size(); i++) {
			String originPath = picPaths.get(i);
			formFieldNames.add("c_pic2_" + (i + 1));
			String compressedPath = ImageUtils.compressToSizeLimit(originPath);
			compressedPaths.add(compressedPath);
			File f = new File(compressedPath);
			System.out.println("压缩后的文件大小:" + f.length() / 1024 + "kb");
			compressedFiles.add(f);
		}
	}

	/**
	 * Posts the edited fields; when that succeeds and local pictures exist, it starts the picture
	 * upload, otherwise it finishes directly.
	 */
	final class SubmitStoreTask extends AsyncTask<String, Void, String> {


		@Override
		protected final String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(
					0);
			String sid = store.storeId;
			pairs.add(new BasicNameValuePair("sid", sid));
			pairs.add(new BasicNameValuePair("uid", app.appPrefs.userId));
			pairs.add(new BasicNameValuePair("sub_catids", subCatIds.toString()));
			pairs.add(new BasicNameValuePair("c_type", storeType));
			pairs.add(new BasicNameValuePair("aid", areaCode));
			pairs.add(new BasicNameValuePair("name", storeNameValue));
			pairs.add(new BasicNameValuePair("c_address", addressValue));
			pairs.add(new BasicNameValuePair("c_lianxiren", chargerValue));
			pairs.add(new BasicNameValuePair("c_mobile", mobileValue));
			pairs.add(new BasicNameValuePair("c_telephone", telephoneValue));

			String url = "http://www.store-portal.example/app.php?act=subjectnew&op=edit";
			return ApiCaller.modifyStore(url, pairs);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
			// The reply starts with "true" on success; with no new pictures the text after the
			// first comma is shown, e.g. "true,保存成功" shows "保存成功".
			if (result.startsWith("true")) {
				if (picPaths.size() > 0) {
					String url = "http://www.store-portal.example/app.php?act=subjectnew&op=upload&sid="
							+ storeId;
					// Completion of this upload is not handled here; it arrives through the
					// "uploadDone" broadcast handled by UploadDoneReceiver.
					new HttpMultipartPost(ModifyStoreActivity.this, formFieldNames,
							compressedFiles, url).execute();
				} else {
					String[] parts = result.split(",");
					String message = parts[1];
					ToastUtil.show(ModifyStoreActivity.this, message);
					setResult(RESULT_OK);
					finish();
				}
			} else {
				Toast.makeText(ModifyStoreActivity.this, result, Toast.LENGTH_SHORT)
						.show();
			}

		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new LoadingDialog(ModifyStoreActivity.this);
			loadingDialog.setTip("请稍后...");
			loadingDialog.setCanceledOnTouchOutside(false);
			// Cancelling the progress dialog cancels the running submit task.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					if (submitTask != null) {
						submitTask.cancel(true);
					}
				}
			});
			loadingDialog.show();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera output URI and the server picture list saved in onSaveInstanceState
		// under the "data" bundle.
		Bundle restore = savedInstanceState.getBundle("data");
		cameraUri = restore.getParcelable("uri");
		productPictures = restore.getParcelableArrayList("imagePaths");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle data = new Bundle();
		data.putParcelable("uri", cameraUri);
		data.putParcelableArrayList("imagePaths", productPictures);
		outState.putBundle("data", data);
	}

	@Override
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(ModifyStoreActivity.this);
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
	 * 上传完成时接收到的广播.
	 */
	private final class UploadDoneReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			Log.i(logTag, "接收到广播");
			// A "picture" extra means the upload finished and the success dialog is shown; an
			// intent without it counts as a failed upload.
			if (intent.getExtras() != null
					&& intent.getExtras().containsKey("picture")) {
				ArrayList<String> uploaded = intent.getStringArrayListExtra("picture");
				for (String path : uploaded) {
					Log.i(logTag, "上传的图片路径:" + path + "\n");
				}
				Log.i(logTag, "所有资料上传完毕");
				
				uiHandler.sendEmptyMessage(MSG_SAVE_SUCCESS);
				
			} else {
				uiHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
			}
			
		}

	}

}
