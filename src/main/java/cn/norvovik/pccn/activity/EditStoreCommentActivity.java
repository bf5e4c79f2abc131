/*
 * Lets the user write a review of one shop, with two star ratings, free text and up to three
 * photos, and posts it to the server. onCreate reads the shop id and name from the launching
 * intent and wires the views. Photos come from the gallery (request 1) or the camera (request 2),
 * and request 3 returns from the image browser with deletions. Each photo is added to imagePaths
 * and the thumbnail row together. The submit button validates the form, shrinks any image over 1
 * MB and runs SubmitCommentTask, which shows a loading dialog, calls ApiCaller.addComment and
 * finishes the screen on a "true" reply.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.CameraCapture;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 商铺评论编辑页面
 */
public class EditStoreCommentActivity extends BaseActivity {

    private TextView backTextView;
    private TextView nameTextView;
    private Button submitButton;
    private RatingBar professionRatingBar;
    private RatingBar serviceRatingBar;
    private EditText contentEditText;

    private ImageView addImageView;
    private LinearLayout imageLayout;

    private LoadingDialog loadingDialog;
    private SubmitCommentTask submitTask;

    private String shopName;
    private String shopId;
    private float professionScore;
    private float serviceScore;

    private String commentContent;
    private String commentSource;

    /**
     * Paths of the attached images, in the same order as the thumbnails in imageLayout, so the
     * same index addresses both the path and its thumbnail view; entries are appended in
     * onActivityResult and removed there by the browser's deleteIndex values.
     */
    private List<String> imagePaths = new ArrayList<String>();

    private String currentImagePath = "";
    /**
     * Number of thumbnails shown; raised in addImageThumbnail, lowered per deleted index, and
     * checked against 3 before the add menu opens.
     */
    private int imageCount;

    CameraCapture photoCapture;
    /**
     * Runs after a runtime permission request on API 23 and up: once the camera permission is
     * granted it builds a millisecond-timestamp .png path under the app picture directory and
     * starts the capture; a denial does nothing, so no photo is added.
     */
    PccnBaseActivity.PermissionCallback permissionCallback = new PccnBaseActivity.PermissionCallback() {

        @Override
        public void onSuccess(List<String> permissions) {
            if (permissions.contains(permission_camara)) {
                String fileName = System.currentTimeMillis() + ".png";
                String filePath = PccnApp.getInstance().picDir + fileName;
                photoCapture = new CameraCapture(EditStoreCommentActivity.this, filePath);
                photoCapture.takePhoto();
            }
        }

        @Override
        public void onDeny(List<String> permissions) {
        }
    };

    /**
     * Both lists are rebuilt on every submit and sent together: imageIndexes holds "1", "2", "3"
     * and imageFiles holds the file at the same position.
     */
    private List<String> imageIndexes = new ArrayList<String>();
    private ArrayList<File> imageFiles = new ArrayList<File>();

    /**
     * Shared by the back text, the add-image view and the submit button, and dispatches on the
     * clicked view id.
     */
    private final class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_storecomment_back_tv:
                    // Dismisses any open loading dialog before finishing, so no dialog outlives
                    // the activity.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    finish();
                    break;
                case R.id.edit_storecomment_add_img:
                    // The context menu with the gallery and camera choices only opens below 3
                    // images; with 0, 1 or 2 images it opens, and at 3 a toast explains the limit.
                    if(imageCount < 3) {
                        addImageView.showContextMenu();
                    }else {
                        Toast.makeText(EditStoreCommentActivity.this, "最多上传3张图片", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.edit_storecomment_submit_btn:
                    if (!PccnApp.getInstance().isNetworkConnected()) {
                        Toast.makeText(EditStoreCommentActivity.this, "网络没连接", Toast.LENGTH_SHORT).show();
                    } else {
                        // Checks run in a fixed order (network, non-empty trimmed text, profession
                        // rating, service rating), and only the first failure is reported; a text
                        // of only spaces trims to empty and is rejected.
                        commentContent = contentEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(commentContent)) {
                            Toast.makeText(EditStoreCommentActivity.this, "没有填写评论内容", Toast.LENGTH_SHORT).show();
                        } else {
                            professionScore = professionRatingBar.getRating();
                            if (professionScore <= 0) {
                                Toast.makeText(EditStoreCommentActivity.this, "请设置一个专业评分", Toast.LENGTH_SHORT).show();
                            } else {
                                serviceScore = serviceRatingBar.getRating();
                                if (serviceScore <= 0) {
                                    Toast.makeText(EditStoreCommentActivity.this, "请设置一个服务评分", Toast.LENGTH_SHORT).show();
                                } else {
                                    commentSource = "来自手机App的点评";
                                    if (PccnApp.getInstance().isNetworkConnected()) {
                                        
                                        Log.i("EditStoreCommentActivity", "compress img .start time = " + System.currentTimeMillis());
                                        // Cleared first so that a second tap on submit does not
                                        // append duplicate entries from the earlier attempt.
                                        imageIndexes.clear();
                                        imageFiles.clear();
                                        for (int i = 0; i < imagePaths.size(); i++) {
                                            //index 从1开始
                                            imageIndexes.add((i + 1) + "");
                                            File f = new File(imagePaths.get(i));
                                            // Bytes divided by 1024 twice gives megabytes, e.g.
                                            // 1,572,864 bytes gives 1.5, which is over the 1 MB
                                            // limit.
                                            float fileSize = (float) (f.length() / 1024.0 / 1024.0);
                                            if (fileSize > 1) {
                                                File tmp = null;
                                                // First shrinks at ImageConfig.compressSize, then,
                                                // while the result is still over 1 MB, retries from
                                                // the original file at compressSize divided by 2, 3,
                                                // 4 and 5; after the divisor-5 try the last file is
                                                // kept even if it is still larger than 1 MB.
                                                String tmpPath = ImageUtils.compressByScale(imagePaths.get(i), ImageConfig.compressSize);
                                                tmp = new File(tmpPath);
                                                fileSize = (float) (tmp.length() / 1024.0 / 1024.0);
                                                int scale = 2;
                                                while (fileSize > 1 && scale < 6) {
                                                    tmpPath = ImageUtils.compressByScale(imagePaths.get(i), ImageConfig.compressSize / scale);
                                                    tmp = new File(tmpPath);
                                                    fileSize = (float) (tmp.length() / 1024.0 / 1024.0);
                                                    scale += 1;
                                                }
                                                // The compressed copy is sent instead of the
                                                // original; files of 1 MB or less go unchanged.
                                                imageFiles.add(tmp);
                                            } else {
                                                imageFiles.add(f);
                                            }
                                        }
                                        
                                        Log.i("EditStoreCommentActivity", "compress img .end time = " + System.currentTimeMillis());
                                        
                                        // A new task object is needed for each submit because an
                                        // AsyncTask can only be executed once.
                                        submitTask = new SubmitCommentTask();
                                        submitTask.execute();
                                    } else {
                                        Toast.makeText(EditStoreCommentActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Runs the upload off the main thread; onPreExecute shows the dialog, doInBackground calls the
     * API, and onPostExecute reports the result and closes the dialog.
     */
    private final class SubmitCommentTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            String result = null;
            // If the dialog was already cancelled, result stays null and no request is made.
            if (!isCancelled()) {

                String type = "0";

				/*
				 * 1 推荐好评  2 中评  其余为 0
				 */
                if (professionScore > 3 && serviceScore > 3) {
                    // Worked cases: profession 4 and service 5 gives "1"; 2.5 and 3 gives "2"; 4
                    // and 3 mixes bands and falls to "0"; 1 and 1 also gives "0".
                    type = "1";
                } else if (2 <= professionScore && professionScore <= 3
                        && 2 <= serviceScore && serviceScore <= 3) {
                    type = "2";
                } else {
                    type = "0";
                }

                // Sends the fields collected on the main thread by the click handler, plus the
                // parallel index and file lists; the returned string decides the outcome in
                // onPostExecute.
                result = ApiCaller.addComment(commentSource, commentContent,
                        professionScore, serviceScore, shopId, shopName, type,
                        imageIndexes, imageFiles);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the exact string "true" counts as success: a toast is shown, the soft keyboard
            // is hidden from the text field's window and the screen closes.
            if (result != null && result.equals("true")) {
                Toast.makeText(EditStoreCommentActivity.this, "评论成功",
                        Toast.LENGTH_SHORT).show();
                // 隐藏软键盘
                InputMethodManager iMM = (InputMethodManager) EditStoreCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(contentEditText.getWindowToken(),
                        0);
                EditStoreCommentActivity.this.finish();
            } else if (result == null || result.equals("true")
                    || result.equals("")) {
                // A null or empty reply is blamed on the network when the device is offline, and
                // otherwise reported as a generic failure.
                if (!PccnApp.getInstance().isNetworkConnected()) {
                    Toast.makeText(EditStoreCommentActivity.this, "网络没连接",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(EditStoreCommentActivity.this, "评论失败",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other reply text is shown to the user as the message.
                Toast.makeText(EditStoreCommentActivity.this, result,
                        Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed and the field cleared on every outcome, so the back button
            // has nothing left to dismiss.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(EditStoreCommentActivity.this);
            loadingDialog.setTip("正在提交评论");
            loadingDialog.setCanceledOnTouchOutside(false);
            //取消对话框时同时取消提交任务
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog, e.g. with the back key, interrupts the task;
                    // onPostExecute is then not called for it, so the dialog is closed here.
                    submitTask.cancel(true);
                    dialog.dismiss();
                }
            });
            loadingDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_storecomment3);

        // "sid" and "name" come from the caller's intent; the name is shown in the header and both
        // are sent with the comment.
        shopId = getIntent().getStringExtra("sid");
        shopName = getIntent().getStringExtra("name");

        backTextView = (TextView) findViewById(R.id.edit_storecomment_back_tv);
        nameTextView = (TextView) findViewById(R.id.edit_storecomment_name_tv);
        professionRatingBar = (RatingBar) findViewById(R.id.edit_storecomment_profession_rb);
        serviceRatingBar = (RatingBar) findViewById(R.id.edit_storecomment_service_rb);
        contentEditText = (EditText) findViewById(R.id.edit_storecomment_content_et);


        addImageView = (ImageView) findViewById(R.id.edit_storecomment_add_img);
        imageLayout = (LinearLayout) findViewById(R.id.edit_storecomment_img_ll);

        submitButton = (Button) findViewById(R.id.edit_storecomment_submit_btn);


        nameTextView.setText(shopName);

        backTextView.setOnClickListener(new ButtonClickListener());
        submitButton.setOnClickListener(new ButtonClickListener());

        // The menu is built each time it opens; clear() drops items from an earlier opening so
        // they are not duplicated.
        addImageView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
                contextmenu.clear();
                contextmenu.setHeaderTitle(getString(R.string.app_name));
                contextmenu.add(0, 0, 0, "选择图片").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                        return true;
                    }
                });
                contextmenu.add(0, 1, 1, "拍照").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // API 23 and up needs a runtime camera permission, and the callback field
                        // continues from there; older versions start the capture directly with the
                        // same timestamp-named path.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            List<String> permissions = new ArrayList<String>();
                            permissions.add(permission_camara);
                            checkPermission(permissions, permissionCallback);
                        } else {
                            String fileName = System.currentTimeMillis() + ".png";
                            String filePath = PccnApp.getInstance().picDir + fileName;
                            photoCapture = new CameraCapture(EditStoreCommentActivity.this, filePath);
                            photoCapture.takePhoto();
                        }

                        return true;
                    }
                });
            }
        });
        addImageView.setOnClickListener(new ButtonClickListener());
    }

    /**
     * 请求码：1 选择图片 2 拍照 3 浏览/删除图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request 3 returns from the image browser; each index in deleteIndex removes the path and
        // the thumbnail at that position and lowers the count.
        if (requestCode == 3 && data != null) {
            ArrayList<Integer> delIndexs = data.getIntegerArrayListExtra("deleteIndex");
            if (delIndexs != null && delIndexs.size() > 0) {
                for (int c = 0; c < delIndexs.size(); c++) {
                    imagePaths.remove(delIndexs.get(c).intValue());
                    imageLayout.removeViewAt(delIndexs.get(c).intValue());
                    imageCount--;
                }
            }
        }
        
        // Request 1 is a gallery pick: the content Uri is turned into a file path, shrunk with the
        // same 1 MB loop as on submit, and the result becomes the stored path.
        if (requestCode == 1 && data != null) {
            String picPath = FileUtils.getPath(this, data.getData());
            String tmpCompressPath = null;
            File fp = new File(picPath);
            float fileSize = (float) (fp.length() / 1024.0 / 1024.0);
            if (fileSize > 1) {
                File f = null;
                String tmp = ImageUtils.compressByScale(picPath, ImageConfig.compressSize);
                f = new File(tmp);
                fileSize = (float) (f.length() / 1024.0 / 1024.0);
                int scale = 2;
                while (fileSize > 1 && scale < 6) {
                    tmp = ImageUtils.compressByScale(picPath, ImageConfig.compressSize / scale);
                    f = new File(tmp);
                    fileSize = (float) (f.length() / 1024.0 / 1024.0);
                    scale += 1;
                }
                tmpCompressPath = tmp;
            } else {
                tmpCompressPath = picPath;
            }
            currentImagePath = tmpCompressPath;
            // The thumbnail is decoded at the 60 dp display size and its byte size is logged.
            Bitmap bm = ImageUtils.loadBitmapScaled(this, currentImagePath, DensityUtil2.dip2px(this, 60.0F));
            Log.i("EditStoreCommentActivity", "bm byte size = " + (bm.getRowBytes() * bm.getHeight()));
            addImageThumbnail(bm, currentImagePath);
            imagePaths.add(currentImagePath);
        }
        // Camera results are read from the path held by photoCapture, and they are only added if
        // that file exists.
        if (requestCode == 2 && photoCapture != null) {
            File f = new File(photoCapture.photoPath);
            if (f.exists()) {
                currentImagePath = f.getAbsolutePath();
                Bitmap bm = ImageUtils.loadBitmapScaled(this, currentImagePath, DensityUtil2.dip2px(this, 60.0F));
                Log.i("EditStoreCommentActivity", "bm byte size = " + (bm.getRowBytes() * bm.getHeight()));
                addImageThumbnail(bm, currentImagePath);
                imagePaths.add(currentImagePath);
            }
        }
    }

    /**
     * Appends a 60 dp square thumbnail with a 10 dp right margin, stores the file path as its
     * content description, and counts it toward the three-image limit.
     */
    private void addImageThumbnail(Bitmap bm, String filePath) {

        ImageView iv = new ImageView(this);

        int size = DensityUtil2.dip2px(this, 60.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.rightMargin = DensityUtil2.dip2px(this, 10.0F);
        iv.setLayoutParams(lp);

        iv.setImageBitmap(bm);
        imageLayout.addView(iv);

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path is read back from the content description to find the image's current
                // position, because positions move as earlier images are deleted.
                String filePath = v.getContentDescription().toString();
                int index = imagePaths.indexOf(filePath);
                Log.i("EditStoreCommentActivity", "index = " + index);
                // Joins all paths with commas, ending with a trailing comma, e.g. "a.png,b.png,",
                // and opens the browser at the tapped index; the "from" flag is set to true, and
                // any deletions come back through request 3.
                String imgpaths = "";
                for (int i = 0; i < imagePaths.size(); i++) {
                    imgpaths += imagePaths.get(i) + ",";
                }
                Log.i("EditStoreCommentActivity", "imgpaths = " + imgpaths);
                Intent intent = new Intent(EditStoreCommentActivity.this, ImageBrowserActivity.class);
                intent.putExtra("url", imgpaths);
                intent.putExtra("index", index);
                intent.putExtra("from", true);
                startActivityForResult(intent, 3);
            }
        });

        imageCount += 1;
        iv.setContentDescription(filePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("EditStoreCommentActivity", "destroy() is runnning");
    }

}
