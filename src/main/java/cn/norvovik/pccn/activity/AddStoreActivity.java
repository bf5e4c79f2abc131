/*
 * Runs a store registration form: company text fields plus pickers for area, product category,
 * brand, seller type and one licence photo from the camera or gallery. Text fields and picker
 * results are copied into app.storeInfo and saved, so entries outlive the screen until a
 * submission clears them. On submit, the fields are checked in a fixed order and a worker thread
 * compresses the chosen image. Message 1 to SubmitHandler then starts SubmitTask, whose "true"
 * reply either starts a multipart image upload, which reports back through an "uploadDone"
 * broadcast, or posts SUBMIT_SUCCESS directly. SUBMIT_SUCCESS sends a one-time chat message and
 * shows a dialog that clears the stored info and closes the screen.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Log;
import android.view.KeyEvent;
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
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.fragment.ExpandCategoryFragment;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import cn.norvovik.pccn.util.upload.HttpMultipartPost;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Listens to its own views' clicks, and is the callback ExpandCategoryFragment uses when a
 * subcategory is picked; it sets itself as the fragment's listener each time the fragment is
 * opened.
 */
public class AddStoreActivity extends PccnBaseActivity implements View.OnClickListener, ExpandCategoryFragment.OnSubCategorySelectedListener{
	
	
	/**
	 * 提交面板
	 */
	private ProgressDialog progressDialog;

	/**
	 * 相机请求码
	 */
	private final int cameraRequestCode = 111;

	/**
	 * 相册请求码
	 */
	private final int galleryRequestCode = 112;

	/**
	 *返回的照片uri
	 */
	Uri photoUri;

	/**
	 * 商家类型请求码
	 */
	private final int sellerTypeRequestCode = 1;

	/**
	 *  品牌请求码
	 */
	private final int brandRequestCode = 2;

	/**
	 * 从城市选择界面返回请求码
	 */
	private final int cityRequestCode = 3;

	/**
	 * 操作结果成功
	 */
	private final int okResultCode = 1;

	/**
	 * 上传完成后发送成功
	 */
	private static final int SUBMIT_SUCCESS = 1000;

	/**
	 * 图片文件名
	 */
	private ArrayList<String> uploadNames;

	/**
	 * 图片文件
	 */
	ArrayList<File> uploadFiles;

	/**
	 * 图片文件路径列表
	 */
	ArrayList<String> imagePaths;

	/**
	 * 上传图片完成之后广播接收器
	 */
	private UploadDoneReceiver uploadReceiver;

	/**
	 * 当前图片路径
	 */
	private String currentImagePath = "";
	
	//文件
	File licenceFile;

	//控件
	private EditText companyNameEdit;
	private EditText chargerEdit;
	private EditText mobileEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private LinearLayout cityLayout;
	private LinearLayout productLayout;
	private LinearLayout brandLayout;
	private LinearLayout typeLayout;
	private TextView cityText;
	private TextView productText;
	private TextView brandText;
	private TextView typeText;
	private LinearLayout fragmentContainer;
	private RelativeLayout uploadLayout;
	private ImageView photoView;
	private Button commitButton;
	private Button backButton;
	private RelativeLayout toolbar;


	/**
	 * Preview of the licence photo shown in photoView; recycled in onDestroy.
	 */
	private Bitmap bitmap;

	//数据
	private FragmentManager fragmentManager;
	private ExpandCategoryFragment productFragment;
	/**
	 * Starts empty; onSubCategorySelected compares it with the new pick to detect a category
	 * change, and it is sent as catid and handed to the brand picker.
	 */
	private String categoryId = "";

	//用户单例
	PccnApp app = PccnApp.getInstance();

	/**
	 * 标志商家资料消息的发送
	 */
	boolean messageSent = false;

	/**
	 * 上传图片广播接收器
	 */
	private final class UploadDoneReceiver extends BroadcastReceiver {
		/**
		 * The broadcast carries the uploaded paths under "picture"; a null list counts as a failed
		 * upload and stops here, otherwise SUBMIT_SUCCESS joins the same success path as a
		 * submission without images.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("AddStoreActivity", "接收到广播");
			ArrayList<String> paths = intent.getStringArrayListExtra("picture");
			if (paths == null) {
				Toast.makeText(AddStoreActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			for (String path : paths) {
				Log.i("AddStoreActivity", "上传的图片路径:" + path + "\n");
			}
			Log.i("AddStoreActivity", "所有资料上传完毕");
			handler.sendEmptyMessage(SUBMIT_SUCCESS);
		}
	}

	/**
	 * Brands depend on the category, so a changed category clears the chosen brands; e.g. the
	 * previous id "" and a new id "12" differ, so the brand text and brandIds are reset. The
	 * comparison must come before categoryId is overwritten below.
	 */
	@Override
	public void onSubCategorySelected(Category category) {
		app.storeInfo.categoryId = category.catId;
		if(!categoryId.equals(category.catId)){
			brandText.setText("");
			app.storeInfo.brandIds = "";
		}
		categoryId = category.catId;
		app.storeInfo.product = category.name;
		app.saveStoreInfo();
		productText.setText(category.name);

		//隐藏产品界面
		hideProductFragment();
	}

	/**
	 * While the product fragment is shown, a press left of its container and below the toolbar
	 * closes it and is consumed, so the views underneath never see that press.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent){
		if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
			float x=motionEvent.getX();
			float y=motionEvent.getY();
			if(x<fragmentContainer.getLeft()&&y>toolbar.getBottom()&&productFragmentShown){
				hideProductFragment();
				return true;
			}
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	/**
	 * Every ordinary close stores the typed text first; the success dialog calls super.finish()
	 * directly to skip this.
	 */
	@Override
	public void finish(){
		saveForm();
		super.finish();
	}
	/**
	 * Picker results are read from fields on the app singleton, not from the returned intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("AddStoreActivity", "结果码:" + resultCode + "\t请求码:" + requestCode);

		//省级选择界面返回
		if(requestCode == cityRequestCode && resultCode == okResultCode) {
			Log.i("AddStoreActivity", "area is choiced ");
			cityText.setText(app.provinceName + " " + app.cityName + " " + app.districtName);
			app.storeInfo.province = PccnApp.getInstance().provinceName;
			app.storeInfo.area = PccnApp.getInstance().districtName;
			app.storeInfo.city = PccnApp.getInstance().cityName;
			app.storeInfo.areaId = PccnApp.getInstance().areaId;
			app.saveStoreInfo();
		}
		
		
		//品牌选择界面返回
		if (requestCode == brandRequestCode && resultCode == RESULT_OK ) {
			String brandName = app.selectedBrandNames;
			brandText.setText(brandName + " " + app.otherBrand);
		}

		//商家类型界面返回
		if (requestCode == sellerTypeRequestCode && resultCode == RESULT_OK) {
			typeText.setText(app.sellerType);
		}

		//相册,读出地址
		if (requestCode == galleryRequestCode) {
			Log.i("AddStoreActivity", "loading image....."+PccnApp.getInstance().provinceName);
			if (data != null) {
				currentImagePath = FileUtils.getPath(this, data.getData());
				imagePaths.clear(); // one licence: a new pick replaces the earlier one
				imagePaths.add(currentImagePath);
				showScaledPhoto();
			}
		}

		//相机，
		if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {  	
			Log.d("AddStoreActivity", "相片uri : " + photoUri);
			// The camera wrote to the file behind photoUri, set before it was launched, so the
			// path comes from that field and not from the returned intent.
			currentImagePath = FileUtils.getPath(this, photoUri);
			imagePaths.clear();
			imagePaths.add(currentImagePath);
			showScaledPhoto();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		//点击返回按钮，如果商家产品显示，则关闭
		case R.id.btn_back:
			// Back first closes the product fragment if it is open; only a second press leaves the
			// screen.
			if(productFragmentShown) hideProductFragment();else finish();
			break;

		//城市选择界面
		case R.id.layout_add_store_city:
			startActivityForResult(new Intent(AddStoreActivity.this, ProvinceChoiceActivity.class), cityRequestCode);
			break;

		//商家产品选择界面
		case R.id.layout_add_store_product:
			// Reuses the fragment registered under the tag "fragment" if one exists. The listener
			// is set on every open so selections reach this activity, and the flag is set before
			// commit so back and touch handling treat it as shown.
			fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			productFragment = (ExpandCategoryFragment)fragmentManager.findFragmentByTag("fragment");
			if(productFragment==null){
				productFragment = new ExpandCategoryFragment();
			}
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			productFragment.listener = this;
			transaction.replace(R.id.fragment_container, productFragment,"fragment");
			productFragmentShown = true;
			transaction.commit();
			break;

			//品牌选择界面
		case R.id.layout_add_store_brand:
			// Brands are listed per category, so a product must be chosen first; its catId goes to
			// the brand picker.
			if(TextUtils.isEmpty(productText.getText().toString().trim()))
			{
				Toast.makeText(this, "请先选择产品", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(AddStoreActivity.this, BrandChoiceActivity1.class);
			intent.putExtra("catId", categoryId);
			startActivityForResult(intent , brandRequestCode);
			break;

		case R.id.layout_add_store_type:
			startActivityForResult(new Intent(AddStoreActivity.this, SellerTypeChoiceActivity.class), sellerTypeRequestCode);
			break;
			
			//上传营业执照照片
		case R.id.layout_add_store_upload:				
			// The dialog's content is replaced by a three-button layout: camera, gallery, cancel.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.persion_icon_choice);
			Button camera = (Button)window.findViewById(R.id.person_head_camera);
			Button choice = (Button)window.findViewById(R.id.person_head_choice);
			Button cancel = (Button)window.findViewById(R.id.person_head_cancel);
			camera.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = null;
					// The photo always goes to licence.jpg at the root of external storage, so a
					// new photo overwrites the previous one; when storage is not mounted, file
					// stays null and the dialog just closes.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/licence.jpg";
						licenceFile = new File(fileName);
						file = licenceFile;
					}
					else 
						Toast.makeText(AddStoreActivity.this, "未找到存储目录", Toast.LENGTH_SHORT).show();
					//没有存储目录时无法拍照
					if(file == null) {
						dialog.dismiss();
						return;
					}
					// Kept in a field because onActivityResult needs it to find the captured file.
					photoUri = Uri.fromFile(file);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intent, cameraRequestCode);
					dialog.dismiss();
				}
			});
			choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, galleryRequestCode);
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});			
			break;
			
			//点击图片，浏览
		case R.id.homearea_upload_iv:
			// Nothing to preview until a photo path has been set by the camera or gallery result.
			if(TextUtils.isEmpty(currentImagePath)) {
				Toast.makeText(AddStoreActivity.this, "您还未选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reuses the intent variable declared in the brand case, since all cases of a switch
			// share one scope.
			intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("url", currentImagePath);
			startActivity(intent);
			break;
			
			//发布
		case R.id.btn_add_store_commit:

			//获取发布内容,进行判断
			String city = cityText.getText().toString().trim();
			String address = addressEdit.getText().toString().trim();
			String companyName = companyNameEdit.getText().toString().trim();
			String mobile = mobileEdit.getText().toString().trim();
			String charger =chargerEdit.getText().toString().trim();
			String product = productText.getText().toString().trim();
			String brand = brandText.getText().toString().trim();
			String type = typeText.getText().toString().trim();
			boolean valid = true;

			if(companyName.equals("")){
				Toast.makeText(this, "请填写公司名称", Toast.LENGTH_SHORT).show();
				valid = false;
			}else if(TextUtils.isEmpty(city)){
				Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
				valid = false;
			}
			else if(address.equals("")){
				Toast.makeText(this, "请填写公司地址", Toast.LENGTH_SHORT).show();
				valid = false;
			}
			else if(TextUtils.isEmpty(product)){
				Toast.makeText(this, "请选择产品", Toast.LENGTH_SHORT).show();
				valid = false;
			}
			else if(TextUtils.isEmpty(brand)){
				Toast.makeText(this, "请选择品牌", Toast.LENGTH_SHORT).show();
				valid = false;
			}
			else if(TextUtils.isEmpty(type)){
				Toast.makeText(this, "请选择商家类型", Toast.LENGTH_SHORT).show();
				valid = false;
			} 
			else if(TextUtils.isEmpty(charger)){
				Toast.makeText(this, "请填写负责人", Toast.LENGTH_SHORT).show();
				valid = false;
			}else if(TextUtils.isEmpty(mobile)||!DateUtils.isValidPhone(mobile)){
				Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
				valid = false;
			}
			
			//上传
			if(valid) {
				// Compression reads and writes files, so it runs off the main thread. The handler
				// then starts SubmitTask on the main thread, where it was created in onCreate.
				// uploadFiles is rebuilt on each submit and read later in onPostExecute.
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadFiles = new ArrayList<File>(0);
						for(String imagePath : imagePaths)
							uploadFiles.add(new File(compressImage(imagePath)));
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_store);
		//Setup touch listener for non-text box views to
		//hide keyboard.
		setupUI(findViewById(R.id.layout_main));	

		//初始化界面
		companyNameEdit = (EditText)findViewById(R.id.et_add_store_companyName);
		chargerEdit = (EditText)findViewById(R.id.et_add_store_charger);
		addressEdit = (EditText)findViewById(R.id.et_add_store_address);
		mobileEdit = (EditText)findViewById(R.id.et_add_store_mobile);
		phoneEdit = (EditText)findViewById(R.id.et_add_store_phone);
		cityLayout = (LinearLayout)findViewById(R.id.layout_add_store_city);
		productLayout = (LinearLayout)findViewById(R.id.layout_add_store_product);
		brandLayout = (LinearLayout)findViewById(R.id.layout_add_store_brand);
		typeLayout = (LinearLayout)findViewById(R.id.layout_add_store_type);
		cityText = (TextView)findViewById(R.id.tv_add_store_city);
		productText = (TextView)findViewById(R.id.tv_add_store_product);
		brandText = (TextView)findViewById(R.id.tv_add_store_brand);
		typeText = (TextView)findViewById(R.id.tv_add_store_type);
		
		fragmentContainer = (LinearLayout)findViewById(R.id.fragment_container);
		uploadLayout = (RelativeLayout)findViewById(R.id.layout_add_store_upload);
		photoView = (ImageView)findViewById(R.id.homearea_upload_iv);
		commitButton = (Button)findViewById(R.id.btn_add_store_commit);
		backButton = (Button)findViewById(R.id.btn_back);
		toolbar = (RelativeLayout)findViewById(R.id.rl_toolbar);
		
		
		// Must exist before a submit or the upload receiver can post messages.
		handler = new SubmitHandler();
		//初始化其他变量
		uploadNames = new ArrayList<String>(0);
		uploadFiles  = new ArrayList<File>(0);
		imagePaths = new ArrayList<String>(0);

		cityLayout.setOnClickListener(this);
		productLayout.setOnClickListener(this);
		brandLayout.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		photoView.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		photoView.setOnClickListener(this);

		uploadReceiver = new UploadDoneReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("uploadDone");
		registerReceiver(uploadReceiver, filter);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(bitmap != null) bitmap.recycle();
		unregisterReceiver(uploadReceiver);
	}
	
	/**
	 * Back closes an open product fragment and consumes the key; otherwise the form is saved and
	 * the key goes on to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(productFragmentShown) {
				hideProductFragment();
				return true;
			}else{
				saveForm();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * When no user is logged in, the whole form is replaced by a login prompt. Login opens the
	 * login screen and closes this one, while register leaves this screen underneath.
	 */
	@Override
	protected void onResume() {
		if (!PccnApp.getInstance().isLoggedIn())
		{
			View not_login =LayoutInflater.from(this).inflate(R.layout.not_login, null);
			setContentView(not_login);
			Button login = (Button) not_login.findViewById(R.id.btn_not_login);
			Button register = (Button) not_login.findViewById(R.id.btn_notLogin_register);
			
			login.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddStoreActivity.this,LoginNewActivity.class);
					startActivity(intent);
					AddStoreActivity.this.finish();
				}
			});
			register.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddStoreActivity.this,RegisterActivity.class);
					startActivity(intent);
					
				}
			});
			
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	//处理图片显示以免发生Outofmemory exception
	private void showScaledPhoto() {
		final int maxSize =400;
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(currentImagePath, options);
		int outHeight = options.outHeight;
		int scale = (int)(outHeight/(float)maxSize);
		if(outHeight%maxSize/(float)maxSize>=0.5) scale++;
		options.inSampleSize = scale > 0 ? scale : 1;

		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;

		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(currentImagePath, options);
		photoView.setImageBitmap(bitmap);
	}

	//图片大于1M时压缩,最多压缩五次
	static String compressImage(String path) {
		if ((float) (new File(path).length() / 1024.0 / 1024.0) > 1.0) {
			String compressedPath = ImageUtils.compressByScale(path, ImageConfig.compressSize);
			float sizeInMb = (float) (new File(compressedPath).length() / 1024.0 / 1024.0);
			for (int i = 2; i < 6 && sizeInMb > 1.0; i++) {
				compressedPath = ImageUtils.compressByScale(path, ImageConfig.compressSize / i);
				sizeInMb = (float) (new File(compressedPath).length() / 1024.0 / 1024.0);
			}
			path = compressedPath;
		}
		return path;
	}

	
	
	/**
	 * Walks the whole view tree from the root passed in. Every view that is not an EditText gets a
	 * touch listener that hides the keyboard, which replaces any touch listener set earlier.
	 */
	@Override
	public void setupUI(View view) {

		//Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(AddStoreActivity.this);	  
					// Returning false leaves the touch unconsumed, so clicks on these views still
					// work.
					return false;
				}

			});
		}
		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Needs the focused view's window token; with no focused view nothing happens, and any
	 * exception is printed and swallowed.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	//更新UI的Handler
	SubmitHandler handler;
	/**
	 * Message 1 starts the submission task and SUBMIT_SUCCESS finishes the flow; both arrive on
	 * the main thread, from the worker thread, the task and the upload receiver.
	 */
	final class SubmitHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//提交信息
			case 1:
				new SubmitTask().execute();
				break;

				//提交信息成功后
			case SUBMIT_SUCCESS:

				//未提交,则提交
				if(!messageSent) {
					final EMMessage chatMsg = EMMessage.createSendMessage(EMMessage.Type.TXT);
					chatMsg.setFrom(PccnApp.getInstance().appPrefs.userId);
					// The text message goes to receipt "1" and carries the sender's icon, nickname
					// and flag as attributes.
					chatMsg.setReceipt("1");
					chatMsg.setAttribute("icon" , PccnApp.getInstance().appPrefs.icon);
					chatMsg.setAttribute("nick" , PccnApp.getInstance().appPrefs.username);
					chatMsg.setAttribute("flag" , true);
					TextMessageBody msgBody = new TextMessageBody("亲，我已提交店铺资料，快点帮我审核哦");
					chatMsg.addBody(msgBody);
					try {
						EMChatManager.getInstance().sendMessage(chatMsg);
						Log.i("AddStoreActivity", "msgId = " + chatMsg.getMsgId());
						messageSent = true;
					} catch (EaseMobException e) {
						e.printStackTrace();
						Log.i("AddStoreActivity", "提交点店铺成功后发送聊天消息失败");
					}
				}else{
					Log.i("AddStoreActivity", "重复发送");
				}
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AddStoreActivity.this);
				dialogBuilder.setMessage("资料提交成功,请等待审核!");
				// Not cancelable, so back cannot dismiss it; only the button leads to cleanup.
				dialogBuilder.setCancelable(false);
				dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						app.clearStoreInfo();
						app.otherBrand = "";
						setResult(SUBMIT_SUCCESS);
						// Calling the parent finish skips this class's finish, which would
						// otherwise run saveForm and write the typed text back just after
						// clearStoreInfo. The result code 1000 lets the caller tell a submitted
						// store from a plain close.
						AddStoreActivity.super.finish();
					}
				});
				dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						app.clearStoreInfo();
						app.otherBrand = "";
						setResult(SUBMIT_SUCCESS);
						AddStoreActivity.super.finish();
					}
				});
				dialogBuilder.show();
				break;
			}
		}

	}

	/**
	 * True while the product fragment is on screen; set when it is opened, cleared in
	 * hideProductFragment, and read by the back and touch handling.
	 */
	private boolean productFragmentShown;
	/**
	 * Does nothing before the fragment is first opened; fragmentManager is set in the same click
	 * that sets productFragment, so it is non-null here.
	 */
	private void hideProductFragment() {
		if(productFragment!=null){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.setCustomAnimations( R.anim.slide_in_left , R.anim.slide_out_right);
			transaction.remove(productFragment).commit();
			productFragmentShown = false;
		}	
	}
	

	//保存已填写的表单项
	private void saveForm(){
		
		String mobile = mobileEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String address = addressEdit.getText().toString().trim();
		String charger = chargerEdit.getText().toString().trim();
		String companyName = companyNameEdit.getText().toString().trim();
		
		app.storeInfo.companyAddr = address;
		app.storeInfo.telephone = phone;
		app.storeInfo.charger = charger;
		app.storeInfo.companyName = companyName;
		app.storeInfo.mobile = mobile;
		
		app.saveStoreInfo();
	}

	/**
	 * 提交商家信息AsyncTask
	 * @Description: 异步提交商家信息
	 */
	private final class SubmitTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(0);
			String userId = PccnApp.getInstance().appPrefs.userId;
			if(!TextUtils.isEmpty(userId)) pairs.add(new BasicNameValuePair("uid", userId));
			pairs.add(new BasicNameValuePair("catid", categoryId));
			pairs.add(new BasicNameValuePair("name", companyNameEdit.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("aid", app.storeInfo.areaId));
			pairs.add(new BasicNameValuePair("c_address", addressEdit.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("c_lianxiren", chargerEdit.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("c_mobile", mobileEdit.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("c_telephone", phoneEdit.getText().toString().trim()));
			pairs.add(new BasicNameValuePair("c_type", app.storeInfo.type));
			pairs.add(new BasicNameValuePair("sub_catids", app.storeInfo.brandIds));
			if(!TextUtils.isEmpty(app.otherBrand)) pairs.add(new BasicNameValuePair("c_other_brand", app.otherBrand));
			return ApiCaller.uploadStore(pairs, "http://www.store-api.example/app.php?act=add_subject&op=add");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("AddStoreActivity", "上传信息结果：" + result);
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			//资料提交成功
			if(result.startsWith("true")) {
				if(uploadFiles.size() > 0) {
					Toast.makeText(AddStoreActivity.this, "开始上传图片", Toast.LENGTH_SHORT).show();
					String sidString = result.split(",")[1];
					Log.i("AddStoreActivity", "sid:" + sidString);
					// One field name per file; since imagePaths holds at most one licence, the
					// upload sends c_pic1.
					uploadNames.add("c_pic1");
					String uploadUrl = "http://www.store-api.example/app.php?act=add_subject&op=upload&sid=" + sidString;
					// With no network the upload is not started and the success path is never
					// reached.
					if(app.isNetworkConnected()) new HttpMultipartPost(AddStoreActivity.this, uploadNames, uploadFiles, uploadUrl).execute();
					else Toast.makeText(AddStoreActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
				}else
					handler.sendEmptyMessage(SUBMIT_SUCCESS);
			}

			//资料提交失败
			else{
				Toast.makeText(AddStoreActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(AddStoreActivity.this);
			progressDialog.setMessage("正在提交资料,请稍后...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
