/*
 * Shows a store's pictures in a pull-to-refresh grid and lets the user add one from the camera or
 * the gallery. AlbumLoadTask fetches the list, and onActivityResult hands the picked file to
 * processSelectedImage, which shrinks it off the main thread. UiHandler then starts
 * HttpMultipartPost, whose result returns as an "uploadDone" broadcast to UploadDoneReceiver. That
 * receiver posts back to UiHandler, which rebuilds the grid from the returned album_list. The
 * albums list is shared by the adapter, the click listeners and both refresh paths; an entry with
 * pictureId "0" is the add tile.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.AlbumImageAdapter;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.SafeJson;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshBase;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshGridView;
import cn.norvovik.pccn.util.upload.HttpMultipartPost;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import cn.norvovik.pccn.util.StatusBarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreImgActivity2 extends BaseActivity implements OnClickListener {
	
	// 判断是否编辑
	boolean editMode;
	
	/**
	 * Set to true on AlbumLoadTask's background thread and reset in onPostExecute; pull-down
	 * refresh does nothing while it is true.
	 */
	boolean loading;
	
	/**
	 * The add-picture tile: an Album whose pictureId is "0" rather than a stored image; item
	 * clicks, long clicks and the browser URL list all test for that id.
	 */
	private Album addPlaceholder;
	
	/**
	 * Parallel lists given to HttpMultipartPost, where entry i of pictureTypes is the type string
	 * for file i; processSelectedImage fills each with one entry per upload.
	 */
	private List<String> pictureTypes;
	private List<File> imageFiles;
	
	private String uploadUrl;
	private String storeId;
	private String storeName,address,phone,mobile,webSite;
	
    private Button storeManagerButton;
	private Button baseInfoButton;
	private Button intoStoreButton;
	private Button backButton;
	
	
	File photoFile;
	Uri imageUri;
	
	private Bundle extras;
    private static final int ARROWIMAGE_WIDTH = 10;
    private static final int GRID_HORIZONTAL_MARGIN = 12;
    
    private int screenWidth,itemWidth;
    private Bitmap bitmap;
    private UiHandler handler;
    
	private PullToRefreshGridView gridView;
	private ImageLoader imageCache;
	private ImageLoader imageHelper;
    
	private ProgressBar progressBar;
	
    /**
     * Backing list of the adapter; it is refilled in place (clear, then addAll) so the adapter
     * keeps seeing the same list object.
     */
    ArrayList<Album> albums = new ArrayList<Album>();
    final String tag = getClass().getName();

    private UploadDoneReceiver uploadReceiver;
    /**
     * Written by UploadDoneReceiver and read only when UiHandler handles msgUploadDone.
     */
    private String resultJson;
    
    String imagePath = "";
    
    AlbumImageAdapter adapter;
    
    
    /**
     * The three message codes tie the upload steps together: msgUpload starts the post, and the
     * receiver answers with msgUploadDone or msgUploadFailed.
     */
    private final int msgUpload = 100;

    PccnApp app = PccnApp.getInstance();

    private final int msgUploadDone = 200;

    private final int msgUploadFailed = 400;
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==112){
			Log.i(tag, "loading image....." + PccnApp.getInstance().valueO);
			if (data != null && data.getData() != null) {
				imagePath = FileUtils.getPath(getApplicationContext(), data.getData());
				processSelectedImage();
			}
		}
		if (requestCode == 111 && resultCode == RESULT_OK) {
			// 所拍摄的图片
			Log.d(tag, "相片uri : " + imageUri);
			if (imageUri != null) {
				imagePath = FileUtils.getPath(this, imageUri);
				processSelectedImage();
			}
		}
	}
	
	final void processSelectedImage() {
		// 每次只上传这次选中的图片
		pictureTypes.clear();
		imageFiles.clear();
		// Size checks and compression run off the main thread; the result is handed back through
		// handler so the upload starts on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String imagePathTemp = imagePath;
				
				// Bytes converted to megabytes, e.g. 3,145,728 / 1024 / 1024 = 3.0.
				double size = (double) new File(imagePathTemp).length() / 1024 / 1024;
				
				float fileSize = (float) size;
				
				// 超过2MB时逐步加大压缩
				if (fileSize > 2) {
					String compressImagePath = ImageUtils.compressByScale(imagePathTemp, ImageConfig.compressSize);
					size = (double) new File(compressImagePath).length() / 1024 / 1024;
					fileSize = (float) size;
					int base = 2;
					// Each retry compresses the original file again with a smaller target:
					// compressSize/2, /3, /4, then /5. It stops once the output is 2 MB or less,
					// so at most five compressions run, and the last output is kept even if it is
					// still over 2 MB.
					while (base < 6 && fileSize > 2) {
						compressImagePath = ImageUtils.compressByScale(imagePathTemp, ImageConfig.compressSize / base);
						Log.e(tag, "compressImagePath:" + compressImagePath);
						size = (double) new File(compressImagePath).length() / 1024 / 1024;
						fileSize = (float) size;
						base++;
					}
					
					imagePathTemp = compressImagePath;
				}
				
				imagePath = imagePathTemp;
				pictureTypes.add("picture");
				imageFiles.add(new File(imagePath));
				handler.sendEmptyMessage(msgUpload);
			}
		}).start();
	}
	
	/**
	 * Loads the store's albums on a background thread, then rebuilds the grid and clears delete
	 * mode on the main thread.
	 */
	final class AlbumLoadTask extends AsyncTask<Object, Object, ArrayList<Album>> {
		private String firstImageUrl;

		@Override
		protected void onPostExecute(ArrayList<Album> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			loading = false;
			
			// Fewer than 8 pictures get the add tile appended after them, so 7 results make 8
			// tiles with the add tile last; 8 or more results get no add tile.
			if (result != null && result.size() > 0) {
				albums.clear();
				if (result.size() < 8) {
					if (addPlaceholder == null || !albums.contains(addPlaceholder)) {
						addPlaceholder = new Album();
						addPlaceholder.pictureId = "0";
						result.add(addPlaceholder);
					}
				}
				albums.addAll(result);
				firstImageUrl = albums.get(0).fileName;
				
				editMode = false;
				adapter.setDeleteMode(editMode);
			} else {
				Toast.makeText(StoreImgActivity2.this, "未查询到数据", Toast.LENGTH_SHORT).show();
				if (addPlaceholder == null || !albums.contains(addPlaceholder)) {
					addPlaceholder = new Album();
					addPlaceholder.pictureId = "0";
					albums.add(addPlaceholder);
				}
			}
			adapter.notifyDataSetChanged();
			// Ends the pull indicator; it also runs after the first load from onCreate.
			gridView.onRefreshComplete();
		}

		@Override
		protected ArrayList<Album> doInBackground(Object... params) {
			loading = true;
			return ApiCaller.getAlbums(storeId);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tapping the add tile opens the camera/gallery/cancel dialog; tapping a picture opens
	 * ImageBrowserActivity.
	 */
	private final class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int arg2, long arg3) {
			if (albums.get(arg2).pictureId.equals("0")) {
				editMode = false;
				adapter.setDeleteMode(editMode);
				
				final AlertDialog dialog = new AlertDialog.Builder(StoreImgActivity2.this).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				Window window = dialog.getWindow();

				// The layout is set on the window after show(), so it replaces the dialog's
				// default content.
				window.setContentView(R.layout.persion_icon_choice);

				Button stringDlgCamera = (Button) window.findViewById(R.id.person_head_camera);
				Button stringDlgChoice = (Button) window.findViewById(R.id.person_head_choice);
				Button stringDlgCancel = (Button) window.findViewById(R.id.person_head_cancel);
				// 拍照
				stringDlgCamera.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File tempFile;
						// The capture goes to album.jpg at the root of external storage and
						// overwrites the last one; imageUri keeps its Uri for onActivityResult.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
							String path = Environment.getExternalStorageDirectory().getAbsolutePath();
							String outPath = path+"/album.jpg";
							photoFile = new File(outPath);
							tempFile = photoFile;
						}else {
							Toast.makeText(StoreImgActivity2.this, "未找到存储目录", Toast.LENGTH_SHORT).show();
							tempFile = null;
						}
						if (tempFile == null) {
							dialog.dismiss();
							return;
						}
						   imageUri = Uri.fromFile(tempFile);
						   intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
						   startActivityForResult(intent, 111);
						dialog.dismiss();
					}

				});

				// 打开相册
				stringDlgChoice.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent getImage = new Intent();
						getImage.setType("image/*");
						getImage.setAction(Intent.ACTION_GET_CONTENT);
						
                        Intent chooser = Intent.createChooser(getImage, "选择图片");
                        startActivityForResult(chooser,112);
						
						dialog.dismiss();
					}
				});

				// 取消
				stringDlgCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			} else {
				// Joins every non-placeholder fileName with a trailing comma: a.jpg and b.jpg give
				// "a.jpg,b.jpg,". The clicked position is passed as index, which matches this list
				// because the add tile is added after the pictures.
				Intent intent = new Intent(StoreImgActivity2.this, ImageBrowserActivity.class);
				String url = "";
				if (albums != null && albums.size() > 0) {
					for (int i = 0; i < albums.size(); i++) {
						if (!"0".equals(albums.get(i).pictureId)) {
							url += albums.get(i).fileName + ",";
						}
					}
					intent.putExtra("url", url);
					intent.putExtra("index", arg2);
					startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_store_base_info:
			Intent intent = new Intent(StoreImgActivity2.this,StoreInfoActivity.class);
			intent.putExtra("sid", storeId);
			startActivity(intent);
			finish();
			break;
		case R.id.my_store_into_store:
			Intent detailIntent = new Intent(StoreImgActivity2.this,StoreDetailActivity5.class);
			detailIntent.putExtra("sid", storeId);
			startActivity(detailIntent);
			break;
		case R.id.my_store_store_manager:
			intent = new Intent(StoreImgActivity2.this,StoreManagerActivity.class);
			intent.putExtra("sid", storeId);
			startActivity(intent);
			finish();
			break;
		case R.id.toolbar_other_btn:
			Intent introduceIntent = new Intent();
			introduceIntent.setClass(StoreImgActivity2.this, StoreDetailActivity5.class);
			introduceIntent.putExtra("sid", storeId);
			introduceIntent.putExtra("companyName", storeName);
			startActivity(introduceIntent);
			break;
		case R.id.store_basic_info_btn:
			intent = new Intent(StoreImgActivity2.this,StoreInfoActivity.class);
			intent.putExtra("storeId", storeId);
			intent.putExtra("addr", address);
			intent.putExtra("phone", phone);
			intent.putExtra("mobile", mobile);
			intent.putExtra("webSite", webSite);
			startActivityForResult(intent,1);
			break;
		case R.id.my_store_sdgl_bt:
		intent = new Intent(StoreImgActivity2.this, StoreActivity2.class);
		intent.putExtra("sid", storeId);
		startActivity(intent);
		overridePendingTransition(-1, -1);
		finish();
		break;
		case R.id.back_bt:
			StoreImgActivity2.this.finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Created in onCreate on the main thread, so every message here runs on that thread.
	 */
	final class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Needs pictureTypes and imageFiles filled by processSelectedImage; the upload's
			// result comes back later through the "uploadDone" broadcast.
			case msgUpload:
				if (app.isNetworkConnected()) {
					uploadUrl = "http://www.store-app.example/app.php?act=album&op=upload&do=item_pictures&multi=yes&sid=" + storeId;
					new HttpMultipartPost(StoreImgActivity2.this, pictureTypes, imageFiles, uploadUrl).execute();
				} else {
					Toast.makeText(StoreImgActivity2.this, R.string.netError, Toast.LENGTH_SHORT).show();
				}
				break;
			case msgUploadDone:
				JSONObject jb = null;
				try {
					// album_list holds all of the store's pictures, so the grid is rebuilt from it
					// rather than added to.
					jb = new JSONObject(resultJson);
					JSONArray arr = jb.getJSONArray("album_list");
					// album_list 是店铺的全部图片
					newAlbums.clear();
					for(int i = 0;i < arr.length(); i++){
						SafeJson subObj = new SafeJson(arr.getJSONObject(i));
						Album album = new Album();
						album.userId = subObj.getString("uid");
						album.storeId = subObj.getString("sid");
						album.sort = subObj.getString("sort");
						album.pictureId = subObj.getString("picid");
						album.status = subObj.getString("status");
						album.width = subObj.getString("width");
						album.url = subObj.getString("url");
						album.size = subObj.getString("size");
						album.cityId = subObj.getString("city_id");
						album.addTime = subObj.getString("addtime");
						album.title = subObj.getString("title");
						album.username = subObj.getString("username");
						album.height = subObj.getString("height");
						album.browseCount = subObj.getString("browse");
						album.fileName = subObj.getString("filename");
						album.thumb = subObj.getString("thumb");
						album.comments = subObj.getString("comments");
						album.albumId = subObj.getString("albumid");
						
						newAlbums.add(album);
					}
					if (newAlbums != null && newAlbums.size() > 0) {
						Log.d(tag, "添加图片成功--> " + "张数:" + newAlbums.size());
						Toast.makeText(StoreImgActivity2.this, "上传成功", Toast.LENGTH_SHORT).show();
						albums.clear();
						
						// The same 8-tile rule as AlbumLoadTask: the add tile follows the pictures
						// only when there are fewer than 8.
						if (newAlbums.size() < 8) {
							if (addPlaceholder == null || !albums.contains(addPlaceholder)) {
								addPlaceholder = new Album();
								addPlaceholder.pictureId = "0";
								newAlbums.add(addPlaceholder);
							} else {
								Log.d(tag, "添加图片按钮已存在");
							}
						}
						
						albums.addAll(newAlbums);
						editMode = false;
						adapter.setDeleteMode(editMode);
					} else {
						Toast.makeText(StoreImgActivity2.this, "上传失败", Toast.LENGTH_SHORT).show();
						if (addPlaceholder == null || !albums.contains(addPlaceholder)) {
							addPlaceholder = new Album();
							addPlaceholder.pictureId = "0";
							albums.add(addPlaceholder);
						}
						editMode = false;
						adapter.setDeleteMode(editMode);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(StoreImgActivity2.this, "图片上传失败");
				}
				break;
			case msgUploadFailed:
				ToastUtil.show(StoreImgActivity2.this, "图片上传失败");
				break;
			default:
				break;
			}
		}
	}

    ArrayList<Album> newAlbums = new ArrayList<Album>();
    
	/**
	 * A non-empty "result" extra goes to msgUploadDone; an empty or missing one goes to
	 * msgUploadFailed.
	 */
	private final class UploadDoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(tag, "接收到广播");
			resultJson = intent.getStringExtra("result");
			if (!TextUtils.isEmpty(resultJson)) {
				handler.sendEmptyMessage(msgUploadDone);
			} else {
				handler.sendEmptyMessage(msgUploadFailed);
			}
		}
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "application = " + getApplicationContext());
		setContentView(R.layout.store_image2);
		new StatusBarHelper(this).applyStatusBarTint();
		
		imageCache = ImageLoader.getInstance(getApplicationContext());
		
		handler = new UiHandler();
		
		DisplayMetrics dm = new DisplayMetrics();
	    screenWidth = dm.widthPixels;
        // Takes ARROWIMAGE_WIDTH and two GRID_HORIZONTAL_MARGIN values, converted from dp by
        // density, off the screen width and halves the rest.
        itemWidth = (screenWidth - (int)(ARROWIMAGE_WIDTH*dm.density) - (int)(GRID_HORIZONTAL_MARGIN*dm.density)*2)/2;
		
		extras = getIntent().getExtras();
		if(extras!=null&&extras.containsKey("sid")){
			storeId =extras.getString("sid");
		};
		if (extras != null) {
			if (extras.containsKey("addr"))
				address = extras.getString("addr");
			if (extras.containsKey("phone"))
				phone = extras.getString("phone");
			if (extras.containsKey("mobile"))
				mobile = extras.getString("mobile");
			if (extras.containsKey("webSite"))
				webSite = extras.getString("webSite");
			if(extras.containsKey("storeName"))
				storeName = extras.getString("storeName");
		}
		
		baseInfoButton = (Button) findViewById(R.id.my_store_base_info);
		intoStoreButton = (Button) findViewById(R.id.my_store_into_store);
		storeManagerButton = (Button) findViewById(R.id.my_store_store_manager);
		backButton = (Button) findViewById(R.id.back_bt);
		gridView = (PullToRefreshGridView) findViewById(R.id.my_store_sjt_gv);
		progressBar = (ProgressBar) findViewById(R.id.pb_refresh);
		
		
		
		adapter = new AlbumImageAdapter(this, albums);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// While a load is running, the pull is ignored; without a network the indicator is
				// closed here, because no task will call onRefreshComplete.
				if (!loading) {
					if (app.isNetworkConnected()) {
						new AlbumLoadTask().execute();
					} else {
						Toast.makeText(StoreImgActivity2.this, R.string.netError, Toast.LENGTH_SHORT).show();
						refreshView.onRefreshComplete();
					}
				}
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {}
		});
		
		imageHelper = ImageLoader.getInstance(this);
		
		pictureTypes = new ArrayList<String>();
		imageFiles = new ArrayList<File>();

		
		baseInfoButton.setOnClickListener(this);
		intoStoreButton.setOnClickListener(this);
		storeManagerButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		gridView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on a picture turns on delete mode; the add tile cannot start it.
				if(!albums.get(position).pictureId.equals("0")){	//添加图片按钮不进入编辑状态
					editMode = true;
					adapter.setDeleteMode(editMode);
				}
				return true;
			}
		});
		
		if (app.isNetworkConnected()) {
			new AlbumLoadTask().execute();
		} else {
			Toast.makeText(StoreImgActivity2.this, R.string.netError, Toast.LENGTH_SHORT).show();
		}
		
        uploadReceiver = new UploadDoneReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uploadDone");
        registerReceiver(uploadReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bitmap != null) {
			bitmap.recycle();
		}

		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
			editMode = false;
			adapter.setDeleteMode(editMode);
			flag = true;
		} else {
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
