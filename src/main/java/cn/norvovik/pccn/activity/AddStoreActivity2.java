/*
 * Collects a category, brands, a seller type and a set of photos, then either hands the photo
 * paths back to the caller or compresses the photos and posts everything in one multipart request.
 * Each step chains to the next: the category fragment's callback opens BrandChoiceActivity1, whose
 * OK result opens SellerTypeChoiceActivity, and onActivityResult routes every result by its
 * request code. Photos from the camera or a document picker are tracked in three parallel
 * structures, imagePaths, bitmaps and the thumbnail children of authorImageLayout, which must stay
 * aligned by position while imageCount counts the thumbnails. Submitting runs compression on a
 * worker thread, which messages UploadHandler on the main thread, which starts UploadTask to call
 * ApiCaller.addStoreBrand. Brand ids, brand names and the seller type are shared through PccnApp
 * fields that the other screens fill in.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.ExpandCategoryFragment;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 添加专营店
 *
 */
public class AddStoreActivity2 extends PccnBaseActivity implements OnClickListener,
        ExpandCategoryFragment.OnSubCategorySelectedListener {

    /**
     * handler
     */
    UploadHandler uploadHandler;

    /**
     * 图片的位图
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * 选择产品的LinearLayout
     */
    private LinearLayout productLayout;
    
    /**
     * 已选择的品牌LinearLayout
     */
    private LinearLayout brandLayout;
    
    /**
     * 产品TextView控件
     */
    private TextView productText;
    
    /**
     * 品牌TextView控件
     */
    private TextView brandText;
    
    /**
     * 经营类型TextView
     */
    private TextView typeText;
    
    /**
     * 选择产品分类的Fragment
     */
    private ExpandCategoryFragment productFragment;
    
    /**
     * FragmentManager
     */
    private android.support.v4.app.FragmentManager fragmentManager;
   
    /**
     * fragment的linearlayout
     */
    private LinearLayout fragmentContainer;
   
    /**
     * fragment是否显示？
     */
    private boolean fragmentShown;
   
    /**
     * 返回按钮
     */
    private Button backButton;
    
    /**
     * 提交按钮
     */
    private Button commitButton;
    
    /**
     * ToolbarLayout
     */
    private RelativeLayout toolbarLayout;

    /**
     * PccnApp
     */
    PccnApp app = PccnApp.getInstance();

    /**
     * 授权图片上传的路径
     */
    ArrayList<String> imagePaths;

    /**
     * 上传文件
     */
    ArrayList<File> uploadFiles;

    /**
     * 临时存放上传原始文件的路径
     */
    private ArrayList<String> tempPaths;

    /**
     * 上传图片
     */
    private LinearLayout authorImageLayout;
    
    /**
     * 手机屏幕的宽度
     */
    private int screenWidth;
    
    /**
     * 图片尺寸
     */
    private int imageSize;

    /**
     * user_id
     */
    private String userId;

    /**
     * 已选择的产品ID
     */
    private String selectedCatId = "";

    /**
     * 系统拍摄照片的文件
     */
    private File licenceFile;

    /**
     * 经营类型选择的请求码
     */
    private final int sellerTypeRequestCode = 13;
    
    /**
     * 品牌选择成功时的请求码
     */
    private final int brandRequestCode = 2;
    
    /**
     * 拍照的请求码
     */
    private final int cameraRequestCode = 111;

    /**
     * 图库的请求码
     */
    private final int galleryRequestCode = 112;

    /**
     * 弹出框
     */
    AlertDialog pickerDialog;

    /**
     * 拍照获得的URI
     */
    private Uri cameraUri;

    /**
     * 经营类型
     */
    private String sellerType;

    /**
     * 图片数量
     */
    private int imageCount = 0;

    /**
     * Message code the compression thread sends to UploadHandler when every file in uploadFiles is
     * ready.
     */
    private final int modeFlag = 1;
    /**
     * Constant checked by UploadHandler; because it is always 1, each modeFlag message starts an
     * upload.
     */
    private final int defaultFlag = 1;

    /**
     * 加载动画
     */
    private ProgressDialog progressDialog;
    
    /**
     * 是否在提交数据
     */
    private boolean submitting = false;
    
    /**
     * 产品ID
     */
    private String categoryId;

    /**
     * 专营店ID
     */
    private String storeId;

    /**
     * 新版添加
     */
    private boolean newVersion;

    /**
     * 产品名称
     */
    private String categoryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_store2);
        
        //接收传递的值
        Bundle extras = getIntent().getExtras();
        // Each extra is read only when present, so a missing key leaves newVersion false and
        // categoryName, categoryId and storeId null.
        if (extras != null && extras.containsKey("newVersionAdd")) {
        	newVersion = extras.getBoolean("newVersionAdd");
        }
        
        if (extras != null && extras.containsKey("categoryName")) {  
        	categoryName = extras.getString("categoryName");
        }    
        if (extras != null && extras.containsKey("categoryId")) {
        	categoryId = extras.getString("categoryId");
        }
        if (extras != null && extras.containsKey("sid")) {
        	storeId = extras.getString("sid");
        }
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 屏幕宽度
        screenWidth = metrics.widthPixels;
        // Four square tiles fit across the screen after 30dp of spacing; for example, if dip2px
        // returns 90 on a 1080-pixel-wide screen, each tile is (1080 - 90) / 4 = 247 pixels.
        imageSize = (screenWidth - DensityUtil.dip2px(this, 30.0F)) / 4;
        
        // The user id is not sent with the upload, but it is saved and restored with the instance
        // state.
        userId = PccnApp.getInstance().appPrefs.userId;

        // Runs on the root before the add button exists, so only the inflated layout gets the
        // keyboard-hiding touch listener.
        setupUI(findViewById(R.id.layout_main));
        
        productLayout = (LinearLayout) findViewById(R.id.layout_add_store_product);
        brandLayout = (LinearLayout) findViewById(R.id.layout_add_store_brand);
        productText = (TextView) findViewById(R.id.tv_add_store_product);
        brandText = (TextView) findViewById(R.id.tv_add_store_brand);
        typeText = (TextView) findViewById(R.id.add_store_type_tv);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container);
        commitButton = (Button) findViewById(R.id.btn_add_store_commit);
        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        backButton.setText("添加产品");
        toolbarLayout = (RelativeLayout) findViewById(R.id.add_store_toolbar);
        authorImageLayout = (LinearLayout) findViewById(R.id.add_store_author_ll);
        uploadHandler = new UploadHandler();

        //图片添加按钮
        final ImageView addImageButton = new ImageView(this);
        // Uses the same size and margins as createThumbnail so the add button and the photo tiles
        // line up in one row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        params.leftMargin = DensityUtil.dip2px(this, 3.0F);
        params.rightMargin = DensityUtil.dip2px(this, 3.0F);
        addImageButton.setLayoutParams(params);
        addImageButton.setImageResource(R.drawable.plus_white);
        addImageButton.setScaleType(ScaleType.CENTER);
        addImageButton.setBackgroundColor(Color.parseColor("#434343"));
        addImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built lazily on the first tap and then reused; showPickDialog
                // already shows it, and calling show again on an open dialog leaves it open.
                if (pickerDialog == null) {
                    showPickDialog();
                }
                pickerDialog.show();
            }
        });
        this.addImageButton = addImageButton;
        // Added while the layout is empty, so it starts as the last child and thumbnails are later
        // inserted in front of it at index imageCount.
        authorImageLayout.addView(addImageButton);
        
        // These lists must exist before any activity result or restored state can arrive, since
        // onActivityResult and onRestoreInstanceState write into them.
        tempPaths = new ArrayList<String>(0);
        uploadFiles = new ArrayList<File>(0);
        imagePaths = new ArrayList<String>(0);
        
        productLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        typeText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        
        // A category passed in by the caller fixes the product: the fragment is skipped, brand
        // choice opens at once, and the product row later refuses changes.
        if(categoryId != null){
        	selectedCatId = categoryId;
        	productText.setText(categoryName);
        	openBrandChoice();
        }else{
        	showFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Thumbnails hold these bitmaps, so they are recycled only once the screen is going away.
        for (Bitmap b : bitmaps) {
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
        uploadFiles.clear();
        uploadFiles = null;
        bitmaps = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
            //返回
            case R.id.toolbar_back_btn:
                // Mirrors onKeyDown: the back button first closes the category fragment and only
                // finishes the screen when the fragment is not shown.
                if (fragmentShown) {
                    hideFragment();
                } else {
                    finish();
                }
                break;
                
            //选择产品
            case R.id.layout_add_store_product:
            	if(categoryId != null){
            		ToastUtil.show(this, "产品不能更改");
            	}else{
            		showFragment();
            	}
                break;
            
            //选择品牌
            case R.id.layout_add_store_brand:
                // Brand choice is gated on the displayed product text, not on selectedCatId, so
                // any preset or chosen category name unlocks it.
                String categoryName = productText.getText().toString().trim();
                if( TextUtils.isEmpty(categoryName)){
					Toast.makeText(this, "请先选择产品", Toast.LENGTH_SHORT).show();
				}else{
					openBrandChoice();
				}
                break;
            case R.id.add_store_type_tv:
            	openSellerTypeChoice();
            	break;
            
            //选择授权图片
            case R.id.layout_add_store_upload:
                // This path builds a fresh picker dialog on every tap instead of reusing the one
                // held in pickerDialog.
                showPickDialog();
                break;
           
            //提交数据
            case R.id.btn_add_store_commit:
            	boolean canCommit = true;
                
            	// In this mode the screen only returns the raw photo paths under "authImgs"; no
            	// field is checked and nothing is compressed or uploaded here.
            	if(newVersion){
            		Intent resultIntent = new Intent();
            		Bundle extras = new Bundle();
            		extras.putStringArrayList("authImgs", imagePaths);
            		resultIntent.putExtras(extras);
            		setResult(RESULT_OK, resultIntent);
            		finish();
            	}else{
            		String productName = productText.getText().toString().trim();
            		String brandname = brandText.getText().toString().trim();
            		// Checks run in the order product, brand, seller type, and only the first
            		// missing one is reported.
            		if(TextUtils.isEmpty(productName)){
            			canCommit = false;
            			Toast.makeText(this, "请选择产品", Toast.LENGTH_SHORT).show();
            		}else if(TextUtils.isEmpty(brandname)){
            			canCommit = false;
            			Toast.makeText(this, "请选择品牌", Toast.LENGTH_SHORT).show();
            		}else if(TextUtils.isEmpty(sellerType)){
            			canCommit = false;
            			Toast.makeText(this, "请选择经营类型", Toast.LENGTH_SHORT).show();
            		}
	                if (canCommit) {
	    				// 开启新的线程进行文件的压缩处理
	    				new Thread(new Runnable() {
	    					@Override
	    					public void run() {
	    						// Empty paths are skipped, so uploadFiles keeps the order of
	    						// imagePaths minus any empty entries.
	    						for (String filePath : imagePaths) {
	    							if (TextUtils.isEmpty(filePath)) {
	    								continue;
	    							}
	    							// 每次都从原图按更小的尺寸压缩
	    							String sourcePath = filePath;
	    							File f = new File(filePath);
	    							// Sizes are in megabytes, so anything over 1MB is scaled to
	    							// ImageConfig.compressSize. A path that does not exist has
	    							// length 0 and goes through unchanged.
	    							if ((float) (f.length() / 1024d / 1024d) > 1f) {
	    								filePath = ImageUtils.compressByScale(sourcePath, ImageConfig.compressSize);
	    							}
	    							f = new File(filePath);
	    							float size = (float) (f.length() / 1024d / 1024d);
	    							// Each retry rescales from the original at a smaller target:
	    							// for a 3MB photo whose first pass gives 1.4MB, the i = 2 pass
	    							// uses compressSize / 2, and a 0.6MB result ends the loop.
	    							// After the i = 5 pass the file is used even if it is still
	    							// over 1MB. A file of 1MB or less skips both steps and is
	    							// uploaded as is.
	    							for (int i = 2; i < 6; i++) {
	    								if (size > 1) {
	    									filePath = ImageUtils.compressByScale(sourcePath, ImageConfig.compressSize / i);
	    									f = new File(filePath);
	    									size = (float) (f.length() / 1024d / 1024d);
	    								} else {
	    									break;
	    								}
	    							}
	    							File resultFile = new File(filePath);
	    							Log.i("AddStoreActivity", "图片压缩后的大小:" + resultFile.length());
	    							uploadFiles.add(resultFile);
	    						}
	    						// The upload is started through the handler so that UploadTask is
	    						// created and executed on the main thread rather than on this
	    						// worker thread.
	    						uploadHandler.sendEmptyMessage(modeFlag);
	    					}
	    				}).start();
	    			}
            	}
	            break;
        }
    }

    
    /**
     * 显示fragment
     */
    private void showFragment() {
        // The fragment manager is fetched once and reused later by hideFragment.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // An existing fragment under the tag "fragment" is reused; the listener is set on every
        // call so that a reused instance and a new one both report back here.
        productFragment = (ExpandCategoryFragment) fragmentManager.findFragmentByTag("fragment");
        if (productFragment == null) {
            productFragment = new ExpandCategoryFragment();
        }
       
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        productFragment.listener = this;
        fragmentTransaction.replace(R.id.fragment_container, productFragment, "fragment");
        // fragmentShown drives the back button, the back key and the outside-touch check, so it
        // must change together with the transaction.
        fragmentShown = true;
        fragmentTransaction.commit();
    }

    /**
     * 显示图库拍照对话框
     */
    final void showPickDialog() {
        // Each call replaces pickerDialog with a new dialog, and the click handlers below dismiss
        // whichever one is current.
        pickerDialog = new AlertDialog.Builder(this).create();
        pickerDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when first shown and would otherwise overwrite the custom layout.
        pickerDialog.show();
        Window window = pickerDialog.getWindow();
        window.setContentView(R.layout.persion_icon_choice);
        Button camera = (Button) window.findViewById(R.id.person_head_camera);
        Button gallery = (Button) window.findViewById(R.id.person_head_choice);
        Button cancel = (Button) window.findViewById(R.id.person_head_cancel);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                File photoFile = null;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String filePath = null;
                // 判断是否存在sd卡
                boolean sdExist = Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED);
                if (!sdExist) {// 如果不存在,
                    Toast.makeText(AddStoreActivity2.this, "未找到存储目录", Toast.LENGTH_SHORT).show();
                    pickerDialog.dismiss();
                    return;
                } else {
                    // 创建一个file对象用于存储拍照后的图片
                    filePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/licence.jpg";
                    // Every capture writes to the same fixed file; cameraUri keeps its location
                    // because the camera result is read from this field rather than from the
                    // returned intent.
                    licenceFile = new File(filePath);
                    photoFile = licenceFile;
                }
                cameraUri = Uri.fromFile(photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, cameraRequestCode);
                
                pickerDialog.dismiss();
            }
        });
        gallery.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
			@Override
            public void onClick(View v) {
                Intent intent = new Intent();
               
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Below KITKAT the older GET_CONTENT action is used; from KITKAT on the document
                // picker is used, with both asking only for openable images.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                startActivityForResult(intent, galleryRequestCode);
                pickerDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragment() {
        // Does nothing when the fragment was never shown; productFragment is only set in
        // showFragment, which also sets fragmentManager.
        if (productFragment != null) {
            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            fragmentTransaction.remove(productFragment).commit();
            fragmentShown = false;
        }
    }

    @Override
    public void onSubCategorySelected(Category category) {
        // The choice is written to the shared store info and saved at once so that the brand
        // screen can read it.
        app.storeInfo.categoryId = category.catId;
        // Brands belong to a category, so switching from one category to another clears the chosen
        // brands, while picking the same category again keeps them.
        if (!selectedCatId.equals(category.catId)) {
            brandText.setText("");
            app.storeInfo.brandNames = "";
            app.storeInfo.brandIds = "";
        }
        selectedCatId = category.catId;
        app.storeInfo.product = category.name;
        app.saveStoreInfo();
        productText.setText(category.name);
        hideFragment();
        
        // Selecting a category chains straight into brand choice, and a successful brand result
        // then chains into seller type choice.
        openBrandChoice();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击非菜单隐藏菜单的实现
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                float y = ev.getY();
                // A press left of the fragment container and below the toolbar, while the fragment
                // is open, closes it and is consumed so the views under it never see the touch.
                if (x < fragmentContainer.getLeft()
                        && y > toolbarLayout.getBottom() && fragmentShown) {
                    hideFragment();
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("AddStoreActivity", "结果码:" + resultCode + "\t请求码:" + requestCode);
        // Brands are taken only on an OK result, joined from the shared selected names and the
        // free-text brand, and then seller type choice opens.
        if (requestCode == brandRequestCode && resultCode == RESULT_OK) {
			brandText.setText(app.selectedBrandNames + " " + app.otherBrand);
			openSellerTypeChoice();
		}
        // Unlike the brand result, the seller type is copied from PccnApp whatever the result
        // code, so backing out keeps whatever PccnApp already holds.
        if (requestCode == sellerTypeRequestCode) {
        	typeText.setText(PccnApp.getInstance().sellerType);
        	sellerType = PccnApp.getInstance().sellerTypeId;
		}
        // Request code 3 is the ImageBrowserActivity started from a thumbnail; "deleteIndex" lists
        // the positions the user removed there.
        if (requestCode == 3 && data != null) {
        	ArrayList<Integer> delListIndexs = data.getIntegerArrayListExtra("deleteIndex");
            if (delListIndexs != null && delListIndexs.size() > 0) {
                for (int i = 0; i < delListIndexs.size(); i++) {
                    // The int cast selects remove(int index) instead of remove(Object). Each index
                    // is applied in list order to imagePaths, the layout child at that position
                    // and, when in range, bitmaps, since the thumbnails occupy the first
                    // imageCount children.
                    imagePaths.remove((int) delListIndexs.get(i));
                    authorImageLayout.removeViewAt(delListIndexs.get(i));
                    imageCount--;
                    // 移除图片的Bitmap
                    if (delListIndexs.get(i) < bitmaps.size()) {
                        Bitmap b = bitmaps.remove((int) delListIndexs.get(i));
                        // 回收图片
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                    }
                }
            }
            // Any return from the browser with data shows the add button again.
            addImageButton.setVisibility(View.VISIBLE);
        }
        if (requestCode == galleryRequestCode) {
            Log.i("AddStoreActivity", "loading image....." + PccnApp.getInstance().valueO);
            // Only a null intent is rejected here; the result code is not checked.
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                // The content URI is turned into a file path because the later compression and
                // upload read the image as a plain file.
                String tempPath = FileUtils.getPath(this, uri);
                imagePaths.add(tempPath);
                Bitmap bitmap = ImageUtils.loadSampled(tempPath, imageSize);
                bitmaps.add(bitmap);
                ImageView imageView = createThumbnail(tempPath);
                imageView.setImageBitmap(bitmap);

                // The add button is hidden as soon as the first thumbnail goes in.
                if (imageCount == 0) {
                    addImageButton.setVisibility(View.GONE);
                }
                // Inserting at imageCount keeps each thumbnail at the same position as its path in
                // imagePaths and its bitmap in bitmaps, ahead of the add button.
                authorImageLayout.addView(imageView, imageCount);
                imageCount++;
            }
        }
        if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            Log.d("AddStoreActivity", "相片uri : " + cameraUri);
            // The image comes from cameraUri set in showPickDialog, and this branch runs only when
            // the camera reports success.
            String tempPath = FileUtils.getPath(this, cameraUri);
            imagePaths.add(tempPath);
            Bitmap bitmap = ImageUtils.loadSampled(tempPath, imageSize);
            bitmaps.add(bitmap);
            ImageView imageView = createThumbnail(tempPath);
            imageView.setImageBitmap(bitmap);
            if (imageCount == 0) {
                addImageButton.setVisibility(View.GONE);
            }
            authorImageLayout.addView(imageView, imageCount);
            imageCount++;
        }
    }

    /** 图片的添加控件. */
    private ImageView addImageButton;

    /**
     * 生成图片浏览控件
     */
    private ImageView createThumbnail(String imagePath) {
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        params.leftMargin = DensityUtil.dip2px(this, 3.0F);
        params.rightMargin = DensityUtil.dip2px(this, 3.0F);
        imageView.setLayoutParams(params);
        // The path is stored on the view itself so that the click handler can find its position
        // without extra state; indexOf returns the first match if a path is added twice.
        imageView.setContentDescription(imagePath);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String imagePath = v.getContentDescription().toString();
                int index = imagePaths.indexOf(imagePath);
                Log.i("AddStoreActivity", "index = " + index);
                // The paths are sent as one comma-joined string with a trailing comma, for example
                // "a.jpg,b.jpg,".
                String imgpaths = "";
                for (int i = 0; i < imagePaths.size(); i++) {
                	imgpaths = imgpaths + imagePaths.get(i) + ",";
                }
                Log.i("AddStoreActivity", "imgpaths = " + imgpaths);
                Intent i = new Intent(AddStoreActivity2.this, ImageBrowserActivity.class);
                i.putExtra("url", imgpaths);
                i.putExtra("index", index);
                i.putExtra("from", true);
                // Started with request code 3 so that deletions made in the browser come back to
                // onActivityResult.
                startActivityForResult(i, 3);
            }
        });
        return imageView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        // The back key closes the category fragment first, and only a second press reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragmentShown) {
                hideFragment();
                returnValue = true;
            } else {
                returnValue = super.onKeyDown(keyCode, event);
            }
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * 图片上传及数据提交
     */
    private final class UploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
        	// Form fields are name/value pairs; sid, sub_catids and c_type are left out when null,
        	// while op is always "add_brand".
        	List<String[]> formParts = new ArrayList<String[]>();
            if (storeId != null) {
            	formParts.add(new String[]{"sid", storeId});
            	Log.i("AddStoreActivity", "add brand ......sid = " + storeId);
            }
			if (app.storeInfo.brandIds != null) {
				formParts.add(new String[]{"sub_catids", app.storeInfo.brandIds});
				Log.i("AddStoreActivity", "add brand ......brandid = " + app.storeInfo.brandIds);
			}
			formParts.add(new String[]{"op", "add_brand"});
			if (sellerType != null) {  
				formParts.add(new String[]{"c_type", sellerType});  //经营类型
				Log.i("AddStoreActivity", "add brand ......type = " +  sellerType);   
			}
			// Every file is sent under the same part name "c_pic2", one name per file in
			// uploadFiles.
			List<String> partNames = new ArrayList<String>();
			// uploadFilesNamed takes one part name per file.
			for (int i = 0; i < uploadFiles.size(); i++) {
				partNames.add("c_pic2");
			}
			return ApiCaller.addStoreBrand(formParts, partNames, uploadFiles);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is hidden before the result is checked, so it also goes away on
            // a null or unparsable response.
            if (progressDialog != null) {
                progressDialog.hide();
            }
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String errorMsg = jsonObject.optString("error_msg");
                    // The server message is shown for any parsed response, success included; only
                    // status "200" sets RESULT_OK and closes the screen, and a parse failure is
                    // just printed.
                    ToastUtil.show(AddStoreActivity2.this, errorMsg);
                    if (status.equals("200")) {
                        Log.i("AddStoreActivity", "------ok");
                        setResult(RESULT_OK);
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
            // Created here on the main thread each time a task starts, replacing any earlier
            // dialog in the field.
            progressDialog = new ProgressDialog(AddStoreActivity2.this);
            progressDialog.setMessage("正在提交资料,请稍后...");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    /**
     * handler处理消息
     */
    final class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //提交数据
                case modeFlag:
                    // Each commit tap that passes the checks spawns its own compression thread, so
                    // each one leads to a separate UploadTask.
                    if (defaultFlag == 1) {
                        new UploadTask().execute();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 打开品牌选择界面
     */
    private void openBrandChoice() {
        Intent intent = new Intent(AddStoreActivity2.this, BrandChoiceActivity1.class);
        // The brand screen lists brands for selectedCatId, which is either the preset category or
        // the one chosen in the fragment.
        intent.putExtra("catId", selectedCatId);
        startActivityForResult(intent, brandRequestCode);
    }
    
    /**
     * 打开经营类型选择界面
     */
    private void openSellerTypeChoice() {
        Intent intent = new Intent(AddStoreActivity2.this, SellerTypeChoiceActivity.class);
        startActivityForResult(intent, sellerTypeRequestCode);
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The image paths are saved but not the bitmaps; the restore step decodes the thumbnails
        // again from the paths.
        outState.putString("uid", userId);
        outState.putString("catId", selectedCatId);
        outState.putString("brand_id", app.storeInfo.brandIds);
        outState.putString("tempBrand", app.otherBrand);
        outState.putString("type", sellerType);
        outState.putStringArrayList("authorImgPaths", imagePaths);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has built the layout and the add button, so the restored thumbnails
        // can be inserted in front of the button.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("uid")) {
                userId = savedInstanceState.getString("uid");
            }
            if (savedInstanceState.containsKey("catId")) {
                selectedCatId = savedInstanceState.getString("catId");
            }
            if (savedInstanceState.containsKey("brand_id")) {
                app.storeInfo.brandIds = savedInstanceState.getString("brand_id");
            }
            if (savedInstanceState.containsKey("tempBrand")) {
                app.otherBrand = savedInstanceState.getString("tempBrand");
            }
            if (savedInstanceState.containsKey("type")) {
            	sellerType = savedInstanceState.getString("type");
            }
            if (savedInstanceState.containsKey("authorImgPaths")) {
                // Replaces the empty list created in onCreate with the saved paths.
                imagePaths = savedInstanceState.getStringArrayList("authorImgPaths");

                for (String imagePath : imagePaths) {
                    // 生成图片展示控件
                    Bitmap bitmap = ImageUtils.loadSampled(imagePath, imageSize);
                    bitmaps.add(bitmap);
                    ImageView imageView = createThumbnail(imagePath);
                    imageView.setImageBitmap(bitmap);
                    // In this path the add button is hidden just before the fourth thumbnail is
                    // inserted, when imageCount is 3.
                    if (imageCount == 3) {
                        addImageButton.setVisibility(View.GONE);
                    }
                    authorImageLayout.addView(imageView, imageCount);
                    imageCount++;
                }
            }
        }
    }

    @Override
    public void setupUI(View view) {
        // Every non-EditText view in the tree gets a listener that hides the soft keyboard; this
        // replaces any touch listener the view already had.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(AddStoreActivity2.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work normally.
                    return false;
                }
            });
        }
        // 如果是容器，则为循环递归设置
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        try {
            // Hiding needs a focused view's window token, so nothing happens when no view has
            // focus; any exception is only printed.
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = activity.getCurrentFocus();
            if (currentFocusedView != null) {
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
    	// The login state is checked on every resume; when logged out the whole content is
    	// replaced by the not-logged-in layout, detaching the form built in onCreate.
    	if (!PccnApp.getInstance().isLoggedIn()) {
			View view = LayoutInflater.from(this).inflate(R.layout.not_login, null);
			setContentView(view);
			Button notLogin = (Button) view.findViewById(R.id.btn_not_login);
			Button notLoginReg = (Button) view.findViewById(R.id.btn_notLogin_register);
			notLogin.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(AddStoreActivity2.this, LoginNewActivity.class);
					startActivity(i);
					// Login finishes this screen, while register below leaves it on the back
					// stack.
					finish();
				}
			});
			notLoginReg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(AddStoreActivity2.this, RegisterActivity.class);
					startActivity(i);
				}
			});
		} 
    	// super.onResume and the analytics resume run in both states, paired with
    	// MobclickAgent.onPause in onPause.
    	super.onResume();    	
    	MobclickAgent.onResume(this);
    }

    @Override
	protected void onPause() {
    	super.onPause();		
    	MobclickAgent.onPause(this);
	}
}
