/*
 * Shows a store's pictures in a three-column pull-to-refresh grid, lets the user add a picture
 * from the camera or gallery, and can switch the grid into a delete mode. LoadAlbumsTask fetches
 * the list through ApiCaller.getAlbums using the sid from the launching intent. While fewer than
 * eight pictures exist, a placeholder Album whose pictureId is "0" is appended as the add tile. A
 * chosen picture comes back through onActivityResult; uploadSelectedImage compresses it on a
 * worker thread and posts msgStartUpload to UploadResultHandler, which starts an
 * HttpMultipartPost. The result then arrives as an "uploadDone" broadcast to UploadReceiver, and
 * the handler parses it to refill the shared albums list that the adapter displays.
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
import android.os.Build;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreImgActivity
  extends BaseActivity
{
	
	/**
   * 显示图片适配器
   */
  AlbumImageAdapter adapter;
  /**
   * The same list instance is handed to the adapter in onCreate, so every refresh clears and
   * refills it in place rather than replacing it; its last entry may be the "0" placeholder tile.
   */
  ArrayList<Album> albums = new ArrayList();
  /**
   * Read from the "sid" extra in onCreate and used for both loading and the upload URL; it stays
   * null when the extra is missing.
   */
  private String albumSid;
  PccnApp app = PccnApp.getInstance();
  private Button backButton;
  /**
   * 删除按钮
   */
  Button deleteButton;
  /**
   * 拍照保存的文件
   */
  File albumFile;
  /**
   * 是否处于删除模式
   */
  boolean inDeleteMode;
  /**
   * Registered in onCreate and unregistered in onDestroy.
   */
  private UploadReceiver uploadReceiver;
  /**
   * Written by UploadReceiver just before it posts msgUploadResult, then parsed by the handler on
   * the main thread.
   */
  private String uploadResponse;
  /**
   * 进度条
   */
  private ProgressBar progressBar;
  /**
   * 加载图片的类
   */
  private ImageLoader imageUploadHelper;
  /**
   *上传的图片地址的集合
   */
  private List<File> uploadFiles;
  /**
   * Parallel to uploadFiles: the name at each index is paired with the file at the same index for
   * the multipart post.
   */
  private List<String> uploadNames;
  private String uploadUrl;
  /**
   * Handler --收到上传结果
   */
  private final int msgUploadResult = 200;
  /**
   * Handler --图片上传失败
   */
  private final int msgUploadFailed = 400;
  /**
   * Created in onCreate on the main thread, so messages posted from the compression thread are
   * handled on the UI thread.
   */
  private UploadResultHandler handler;
  /**
   * 显示图片的GridView
   */
  private PullToRefreshGridView gridView;
  private int screenWidth;
  private int itemWidth;
  Uri imageUri;
  /**
   * Set in doInBackground and cleared in onPostExecute; pull-down refresh checks it to avoid
   * starting a second load.
   */
  boolean loadingAlbums;
  private Bitmap bitmap;
  /**
   * The placeholder tile, whose pictureId "0" lets the click and long-click listeners tell it
   * apart from real pictures.
   */
  private Album addPictureAlbum;
  
  private final int requestCodeCamera = 111; // 相机
  private final int requestCodeGallery = 112; // 相册
  private final String tag = getClass().getName();
  /**
   * Set from the picker result, then overwritten with the compressed file's path if compression
   * runs.
   */
  private String imagePath = ""; // 声明图片路径
  private final int msgStartUpload = 100; // 上传图片
  
/**
 * Reused by the handler for each upload result, so it is cleared before every parse.
 */
private ArrayList<Album> newAlbums = new ArrayList<Album>();

  /**
   * 压缩选中的图片并开始上传
   */
  private void uploadSelectedImage() {
	  // 每次只上传这次选中的图片
	  uploadNames.clear();
	  uploadFiles.clear();
	  // Compression reads and writes files, so it runs off the UI thread and hands back to the
	  // handler only when the file list is ready.
	  new Thread(new Runnable() {
	        public final void run() {
	          // Works on a local copy so the field changes only once, after compression finishes.
	          String imagePathTemp = imagePath;
	          // Bytes are converted to megabytes, e.g. 3,145,728 bytes gives 3.0, which is over
	          // the 2 MB limit.
	          float size = (float) (new File(imagePathTemp).length() / 1024.0D / 1024.0D);
	          if(size > 2){ // 判断原始图片大小是否超出2M
	        	    // 采用缩放法压缩
	        	  	String path = ImageUtils.compressByScale(imagePathTemp, ImageConfig.compressSize);
	        	  	size = (float) (new File(path).length() / 1024.0D / 1024.0D);
	        	  	// Retries use compressSize divided by 2, 3, 4 and then 5, stopping early once
	        	  	// the result is 2 MB or less, so there are at most five compressions in all;
	        	  	// the last path is used even if it is still above 2 MB.
	        	  	int i =2;
	        	  	while(size>2 && i<6){
	        	  		path = ImageUtils.compressByScale(imagePathTemp, ImageConfig.compressSize/i);
		        	  	Log.e(tag, "compressImagePath:"+path);
	        	  		size = (float) (new File(path).length() / 1024.0D / 1024.0D);
	        	  		i++;
	        	  	}
	        	    imagePathTemp = path;
	          }
	          imagePath = imagePathTemp;
	          uploadNames.add("picture");
	          uploadFiles.add(new File(imagePath));
	          // uploadFiles now holds exactly one file, paired with the name "picture".
	          handler.sendEmptyMessage(msgStartUpload);
	        }
	      }).start();
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  	super.onActivityResult(requestCode, resultCode, data);
	  	// 获取图库的图片
	  	if (requestCode == requestCodeGallery){
	  		// Gallery result: the picked content Uri is turned into a file path by FileUtils
	  		// before the upload starts.
	  		Log.i(tag, "loading image....."+PccnApp.getInstance().valueO);
	  		// 获取图库中选中的图片的Uri
	  		if(data!=null &&data.getData()!=null){
				// 根据File的Uri来获取该File的绝对路径
				imagePath = FileUtils.getPath(getApplicationContext(),
						data.getData());
				uploadSelectedImage();
	    	}
	  	}
	  	// Camera result: imageUri was set when the capture intent was launched and points at the
	  	// file the camera wrote.
	  	if (requestCode == requestCodeCamera && resultCode == RESULT_OK) { // 如果是拍照上传
	  		Log.d(tag, "相片uri : " + imageUri);
	  		if (imageUri != null) {
	  			// 获取相机拍摄的图片的路径
				imagePath = FileUtils.getPath(this,imageUri);
				uploadSelectedImage();
	  		}
	  	}
	}
  
  /**
   * 初始化界面
   */
  public void onCreate(Bundle savedInstanceState) {
	  
	  super.onCreate(savedInstanceState);
	  Log.i(tag, "application = " + getApplicationContext());
	  setContentView(R.layout.store_img);
	  // 初始化Handler类
	  handler = new UploadResultHandler();
	  DisplayMetrics displayMetrics = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	  screenWidth = displayMetrics.widthPixels;
	  // Half the width left after removing 10dp and twice 12dp; e.g. 1080px at density 3 gives
	  // (1080 - 30 - 72) / 2 = 489.
	  itemWidth = (screenWidth - (int) (10 * displayMetrics.density) - (int) (12 * displayMetrics.density) * 2) / 2;
	  Bundle extras = getIntent().getExtras();
	  if ((extras != null) && extras.containsKey("sid")) {
	      albumSid = extras.getString("sid");
	  }
	  backButton = (Button)findViewById(R.id.store_img_back_ibtn);
	  LinearLayout ll = (LinearLayout)findViewById(R.id.layout_gv_store_img);
	  // The grid is built in code and added to the layout container, with pull enabled at both
	  // ends.
	  gridView = new PullToRefreshGridView(this,PullToRefreshBase.Mode.BOTH,PullToRefreshBase.AnimationStyle.FLIP);
	  ll.addView(gridView);
	  LinearLayout.LayoutParams gvlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	  gridView.setLayoutParams(gvlayoutParams);
	  gridView.getRefreshableView().setNumColumns(3); // 设置为3列
	  gridView.getRefreshableView().setHorizontalSpacing(DensityUtil2.dip2px(this, 15)); // 两个之间的距离以dip为单位
	  gridView.getRefreshableView().setVerticalSpacing(DensityUtil2.dip2px(this, 15));
	  
	  progressBar = (ProgressBar) findViewById(R.id.pb_refresh);
	  adapter = new AlbumImageAdapter(this, albums);
	  gridView.setAdapter(adapter);
	  gridView.setOnItemClickListener(new ItemClickListener());
	  gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
	      public final void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
	        // A pull-down is ignored while a load is running; when offline, the refresh is closed
	        // at once so the header does not stay open.
	        if (!loadingAlbums) {
	          if (app.isNetworkConnected()) {
	            new LoadAlbumsTask().execute(new Object[0]);
	          } else {
	            Toast.makeText(StoreImgActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
	            refreshView.onRefreshComplete();
	          }
	        }
	      }

	      // There is no paging, so a pull-up simply ends the refresh animation.
	      public final void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
	        refreshView.onRefreshComplete();
	      }
	    });
	  imageUploadHelper = ImageLoader.getInstance(this);
	  deleteButton = (Button)findViewById(R.id.btn_store_img_delete);
	  backButton.setOnClickListener(new View.OnClickListener() {
	      public final void onClick(View v) {
	        // In delete mode, back leaves delete mode instead of closing the screen.
	        if (inDeleteMode) {
	          inDeleteMode = false;
	          adapter.setDeleteMode(inDeleteMode);
	        } else {
	          finish();
	        }
	      }
	    });
	  
	    deleteButton.setOnClickListener(new View.OnClickListener() {
	      public final void onClick(View v) {
	        // Toggles delete mode and swaps the button label between the delete and cancel texts,
	        // keeping the adapter in step.
	        if (inDeleteMode) {
	          inDeleteMode = false;
	          deleteButton.setText("删除图片");
	        } else {
	          inDeleteMode = true;
	          deleteButton.setText("取消");
	        }
	        adapter.setDeleteMode(inDeleteMode);
	      }
	    });
	    
	    // Must exist before uploadSelectedImage clears them, which can only happen after a picker
	    // result.
	    uploadNames = new ArrayList<String>();
	    uploadFiles = new ArrayList<File>();
	    // gridView长按
	    gridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	      public final boolean onItemLongClick(AdapterView<?> parent,
	    		  								View view,
	    		  								int pos,
	    		  								long id) {
	        Album album = albums.get(pos);
	        // Long-pressing the placeholder does nothing; returning true consumes the press either
	        // way so the item click does not also fire.
	        if (album.pictureId.equals("0")) {
	        } else {
	          deleteButton.setText("取消");
	          inDeleteMode = true;
	          adapter.setDeleteMode(inDeleteMode);
	        }
	        return true;
	      }
	    });
	    
	    // The first load runs only when a network is available; otherwise the grid stays empty
	    // until a pull-down succeeds.
	    if (app.isNetworkConnected()) {
	      new LoadAlbumsTask().execute(new Object[0]);
	    } else {
	      Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT).show();
	    }
	    
	    uploadReceiver = new UploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uploadDone");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts sent
        // from within the app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          registerReceiver(uploadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
          registerReceiver(uploadReceiver, intentFilter);
        }
	    
  }
  /**
   * 退出界面的时候，需要将广播Receiver推送取消掉
   */
  protected void onDestroy(){
	  super.onDestroy();
	  // Recycles the bitmap if one was set and removes the receiver so it is not leaked past this
	  // activity.
	  if (this.bitmap != null)
      this.bitmap.recycle();
	  if (uploadReceiver != null)
	  unregisterReceiver(uploadReceiver);  
  }
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result;
    // Back in delete mode leaves delete mode, restores the button label and consumes the key; any
    // other key goes to the default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (inDeleteMode))
    {
      inDeleteMode = false;
      adapter.setDeleteMode(false);
      deleteButton.setText("删除图片");
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }
  
  /**
   * 接收上传完成的广播
   *
   */
  private final class UploadReceiver
    extends BroadcastReceiver
  {
    private UploadReceiver() {
    }

    /**
     * An empty or missing "result" extra is treated as a failure; otherwise the response is kept
     * for the handler to parse.
     */
    public final void onReceive(Context context, Intent intent) {
      Log.i(tag, "接收到广播");
      uploadResponse = intent.getStringExtra("result");
      if (!TextUtils.isEmpty(uploadResponse)) {
        handler.sendEmptyMessage(msgUploadResult);
      } else {
        handler.sendEmptyMessage(msgUploadFailed);
      }
    }
  }

  final class UploadResultHandler
    extends Handler
  {
    /**
     * All three messages are handled on the UI thread, so the list, the adapter and the views can
     * be changed here directly.
     */
    public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case msgStartUpload:
        if (app.isNetworkConnected()) {
          // The store sid is appended to the upload URL; the post runs asynchronously and its
          // outcome comes back through the broadcast.
          uploadUrl = "http://www.shop.example/app.php?act=album&op=upload&do=item_pictures&multi=yes&sid=" + albumSid;
          HttpMultipartPost uploadTask = new HttpMultipartPost(StoreImgActivity.this, uploadNames, uploadFiles, uploadUrl);
          uploadTask.execute(new String[0]);
          return;
        }
        Toast.makeText(StoreImgActivity.this, R.string.netError, Toast.LENGTH_SHORT).show();
        break;

      case msgUploadResult:
        try {
          // album_list 是店铺的全部图片
          newAlbums.clear();

          // The response carries the store's full picture list under "album_list", so it replaces
          // the grid rather than adding to it.
          JSONArray albumList = new JSONObject(uploadResponse).getJSONArray("album_list");
          for (int i = 0; i < albumList.length(); i++) {
            SafeJson albumJson = new SafeJson(albumList.getJSONObject(i));
            Album album = new Album();
            album.userId = albumJson.getString("uid");
            album.storeId = albumJson.getString("sid");
            album.sort = albumJson.getString("sort");
            album.pictureId = albumJson.getString("picid");
            album.status = albumJson.getString("status");
            album.width = albumJson.getString("width");
            album.url = albumJson.getString("url");
            album.size = albumJson.getString("size");
            album.cityId = albumJson.getString("city_id");
            album.addTime = albumJson.getString("addtime");
            album.title = albumJson.getString("title");
            album.username = albumJson.getString("username");
            album.height = albumJson.getString("height");
            album.browseCount = albumJson.getString("browse");
            album.fileName = albumJson.getString("filename");
            album.thumb = albumJson.getString("thumb");
            album.comments = albumJson.getString("comments");
            album.albumId = albumJson.getString("albumid");
            newAlbums.add(album);
          }


          // An empty list counts as failure; the current grid is kept, and the placeholder is
          // re-added only if it is not already there.
          if ((newAlbums == null) || (newAlbums.size() <= 0)) {
            Toast.makeText(StoreImgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
            if ((addPictureAlbum == null) || (!albums.contains(addPictureAlbum))) {
              addPictureAlbum = new Album();
              addPictureAlbum.pictureId = "0";
              albums.add(addPictureAlbum);
            }
            inDeleteMode = false;
            adapter.setDeleteMode(inDeleteMode);
            deleteButton.setText("删除图片");
            break;
          }

          Log.d(tag, "添加图片成功--> 张数:" + newAlbums.size());
          Toast.makeText(StoreImgActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
          // albums is emptied first, so the contains check below is false and a fresh placeholder
          // is appended whenever fewer than eight pictures came back.
          albums.clear();
          // Eight is the picture count at which the add tile stops being shown; e.g. 7 pictures
          // give 8 tiles, while 8 pictures give 8 tiles and no add tile.
          if (newAlbums.size() < 8) {
            if ((addPictureAlbum != null) && (albums.contains(addPictureAlbum))) {
              Log.d(tag, "添加图片按钮已存在");
            } else {
              addPictureAlbum = new Album();
              addPictureAlbum.pictureId = "0";
              newAlbums.add(addPictureAlbum);
            }
          }
          albums.addAll(newAlbums);
          deleteButton.setText("删除图片");
          inDeleteMode = false;
          adapter.setDeleteMode(inDeleteMode);
        } catch (JSONException e) {
          e.printStackTrace();
          // A malformed response leaves the list as it was and only refreshes the adapter.
          Toast.makeText(StoreImgActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
          adapter.notifyDataSetChanged();
        }

        break;

      case msgUploadFailed:
        ToastUtil.showToast(StoreImgActivity.this, "图片上传失败");
      }
    }
  }

  final class LoadAlbumsTask
    extends AsyncTask<Object, Object, ArrayList<Album>>
  {
    private LoadAlbumsTask() {
    }

    /**
     * Hides the progress bar and clears loadingAlbums before handling the result, so a failed load
     * does not block later refreshes.
     */
    protected final void onPostExecute(ArrayList<Album> newAlbums) {
      super.onPostExecute(newAlbums);
      progressBar.setVisibility(View.INVISIBLE);
      loadingAlbums = false;
      if ((newAlbums != null) && (newAlbums.size() > 0)) {
        albums.clear();
        // As in the upload handler, albums was just cleared, so a new placeholder joins the
        // fetched list whenever it has fewer than eight items.
        if (newAlbums.size() < 8) {
          if ((addPictureAlbum != null) && (albums.contains(addPictureAlbum))) {
          } else {
            addPictureAlbum = new Album();
            addPictureAlbum.pictureId = "0";
            newAlbums.add(addPictureAlbum);
          }
        }
        albums.addAll(newAlbums);
        inDeleteMode = false;
        deleteButton.setText("删除图片");
        adapter.setDeleteMode(inDeleteMode);
      } else {
        // With no data, existing tiles stay and only a missing placeholder is added, so the user
        // can still upload the first picture.
        Toast.makeText(StoreImgActivity.this, "未查询到数据", Toast.LENGTH_SHORT).show();
        if ((addPictureAlbum == null) || (!albums.contains(addPictureAlbum))) {
          //添加最后一张图片（“添加图片”这张图片）
          addPictureAlbum = new Album();
          addPictureAlbum.pictureId = "0";
          albums.add(addPictureAlbum);
        }
      }
      // Needed because the list was changed in place; the refresh header is closed last.
      adapter.notifyDataSetChanged();
      gridView.onRefreshComplete();
    }

    protected final void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a background thread; the network call returns null or an empty list when nothing is
     * found, and both are handled in onPostExecute.
     */
    protected final ArrayList<Album> doInBackground(Object[] params) {
      loadingAlbums = true;
      return ApiCaller.getAlbums(albumSid);
    }
  }

  private final class ItemClickListener
    implements AdapterView.OnItemClickListener
  {
    private ItemClickListener() {
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      final Album album = albums.get(position);
      // Tapping the placeholder leaves delete mode and opens a dialog offering camera, gallery or
      // cancel.
      if (album.pictureId.equals("0")) {
        inDeleteMode = false;
        adapter.setDeleteMode(inDeleteMode);
        deleteButton.setText("删除图片");
        final AlertDialog dialog = new AlertDialog.Builder(StoreImgActivity.this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.persion_icon_choice);
        Button camera = (Button)window.findViewById(R.id.person_head_camera);
        Button choice = (Button)window.findViewById(R.id.person_head_choice);
        Button cancle = (Button)window.findViewById(R.id.person_head_cancel);
        
        camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              File photoFile = null;
              // 判断存储卡是否可以用，可以进行存储
              if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The photo is written to a fixed file in the external storage root, so each
                // capture overwrites the previous one.
                String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/album.jpg";
                // 将此路径和文件名合并起来
                albumFile = new File(photoPath);
                photoFile = albumFile;
              } else {
                Toast.makeText(StoreImgActivity.this, "未找到存储目录", Toast.LENGTH_SHORT).show();
              }
              // 没有可用的存储目录时无法拍照
              if (photoFile == null) {
                dialog.dismiss();
                return;
              }
              // Stored in a field so onActivityResult can find the captured file, since the camera
              // result is read from imageUri rather than from the returned intent.
              imageUri = Uri.fromFile(photoFile);
              intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
              StoreImgActivity.this.startActivityForResult(intent, requestCodeCamera);
              dialog.dismiss();
            }
          });
        
        // Lets the user pick any image; the result comes back to onActivityResult under
        // requestCodeGallery.
        choice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              Intent intent = new Intent();
              intent.setType("image/*");
              intent.setAction(Intent.ACTION_GET_CONTENT);
              StoreImgActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"), requestCodeGallery);
              dialog.dismiss();
            }
          });
        cancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
      } else {
        // Tapping a real picture opens the browser with every picture's file name and the tapped
        // position.
        Intent intent = new Intent(StoreImgActivity.this, ImageBrowserActivity.class);
        String url = "";
        if ((albums != null) && (albums.size() > 0)) {
          for (int i = 0; i < albums.size(); i++) {
            // Placeholder entries are skipped; e.g. a.jpg, b.jpg and the add tile give
            // "a.jpg,b.jpg," with a trailing comma.
            if (!"0".equals(albums.get(i).pictureId)) {
              url = url + albums.get(i).fileName + ",";
            }
          }
          intent.putExtra("url", url);
          // The raw grid position is passed; it matches the url order because the placeholder is
          // only ever appended at the end.
          intent.putExtra("index", position);
          StoreImgActivity.this.startActivity(intent);
        }     
      }
    }
  }

}
