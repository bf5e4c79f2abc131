/*
 * Runs the second step of a peer application: it collects contact fields and up to two photos (a
 * licence and a certificate), posts the form, then uploads the photos. Tapping commit validates
 * the fields and starts SubmitTask, which posts them through ApiCaller.applyPeer and reads back a
 * pid. If photos were chosen, a worker thread compresses them into imageFiles and asks
 * ResultHandler to start HttpMultipartPost with a URL built from that pid. Completion arrives as
 * an "uploadDone" broadcast to UploadDoneReceiver, which triggers the success dialog; that dialog
 * sends a chat notice, updates app state and opens the main tab. Company details come from the
 * launching intent's extras and from app.storeInfo.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.upload.HttpMultipartPost;
import cn.norvovik.pccn.util.DateUtils;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApplyStep2Activity extends BaseActivity implements
        OnClickListener {
    private RelativeLayout licenceImageLayout;
    private RelativeLayout certificateImageLayout;
    private ImageView licenceImageView;
    private ImageView certificateImageView;
    private Button commitButton;
    private Button backButton;
    private EditText realNameEdit;
    private EditText mobileEdit;
    private EditText telephoneEdit;
    private EditText workEdit;
    private EditText licenceEdit;
    private UploadDoneReceiver uploadReceiver;
    private Bitmap decodedBitmap;
    /**
     * Request code for the running picker, set from pictureType by the dialog buttons: 20 and 21
     * pick from the gallery, 22 and 23 capture with the camera, so onActivityResult can tell the
     * slot and the source apart.
     */
    private int requestCode;
    /**
     * Holds licenceType or certificateType, set in onClick before the choice dialog opens; it
     * decides which slot the chosen photo fills.
     */
    private int pictureType;
    /**
     * What codes for ResultHandler: msgUploadImages starts the upload, and msgSubmitDone shows the
     * success dialog.
     */
    private final int msgUploadImages = 11;
    private final int requestPickLicence = 20;
    private final int requestPickCertificate = 21;
    private final int requestCaptureLicence = 22;
    private final int licenceType = 101;
    private final int certificateType = 102;
    private final int msgSubmitDone = 1000;
    private final int requestCaptureCertificate = 23;
    private LoadingDialog progressDialog;
    private String realName;
    private String mobile;
    private String telephone;
    private String workPosition;
    private String licenceNumber;
    /**
     * Local file paths for the two photo slots; an empty path means the slot is unused, and both
     * the upload names and the compression loop skip empty slots.
     */
    private String licencePath;
    private String certificatePath;
    /**
     * File URI given to the camera as EXTRA_OUTPUT. It is saved and restored across recreation
     * because the camera result comes back without data and is read from this field.
     */
    private Uri imageUri;
    private File imageFile;
    /**
     * The area, category, type and brand ids come from app.storeInfo in onCreate; the company
     * name, address and contact come from the intent extras.
     */
    private String aid;
    private String brand;
    /**
     * Server id of the new application, parsed from the submit reply and appended to the upload
     * URL.
     */
    private String pid;
    private String catId;
    private String companyName;
    private String companyAddress;
    private String companyCharger;
    private String companyType;
    private String subCatIds;
    private PccnApp app = PccnApp.getInstance();
    /**
     * Upload field names, rebuilt on each upload from the non-empty slot paths.
     */
    private ArrayList<String> picNames;
    /**
     * Compressed files to upload, filled by the worker thread in licence-then-certificate order so
     * they line up with picNames.
     */
    ArrayList<File> imageFiles;
    /**
     * Only its size is read: a non-empty list makes the submit step compress and upload. Every
     * successful pick appends to it, so picking again adds another entry.
     */
    ArrayList<String> imagePaths;
    ResultHandler messageHandler;
    final String logTag = ApplyStep2Activity.class.getName();
    /**
     * Set once the chat notice is sent, so a second press of the dialog button logs instead of
     * sending it again.
     */
    boolean committed = false;

    /**
     * Created in onCreate on the main thread, so messages posted from the worker thread or the
     * receiver run here on the UI thread.
     */
    final class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case msgUploadImages:
                // The upload URL carries the pid from the submit reply, so this case runs only
                // after SubmitTask succeeds.
                String uploadUrl = "http://www.app-service.example/app.php?act=peernew&op=upload&pid="
                        + pid;
                // Names follow the same skip-empty rule as the compression loop. For example, with
                // only a certificate chosen, picNames becomes ["p_c_pic2"] and imageFiles holds
                // only the certificate file.
                picNames.clear();
                if (!TextUtils.isEmpty(licencePath))
                    picNames.add("p_c_pic1");
                if (!TextUtils.isEmpty(certificatePath))
                    picNames.add("p_c_pic2");
                // When offline, only a toast is shown. The form is already submitted, but no
                // upload runs, so no "uploadDone" broadcast and no success dialog follow.
                if (app.isNetworkConnected()) {
                    new HttpMultipartPost(ApplyStep2Activity.this, picNames,
                            imageFiles, uploadUrl).execute();
                } else {
                    Toast.makeText(ApplyStep2Activity.this, "无法连接到网络",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Reached directly when no photos were chosen, or through UploadDoneReceiver after the
            // upload.
            case msgSubmitDone:
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        ApplyStep2Activity.this);
                builder.setMessage("提交成功,请等待审核.");
                // Not cancelable, so the user must press the button, which runs the finishing
                // steps below.
                builder.setCancelable(false);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if (!committed) {
                                    // Builds a text message from the current user to receiver "1",
                                    // with the user's icon and nickname attached as attributes.
                                    EMMessage message = EMMessage
                                            .createSendMessage(Type.TXT);
                                    message.setFrom(PccnApp.getInstance().appPrefs.userId);
                                    message.setReceipt("1");
                                    message.setAttribute("icon", PccnApp
                                            .getInstance().appPrefs.icon);
                                    message.setAttribute("nick", PccnApp
                                            .getInstance().appPrefs.username);
                                    message.setAttribute("flag", true);
                                    TextMessageBody body = new TextMessageBody(
                                            "亲，我已提交申请同行的相关资料，快点帮我审核哦");
                                    message.addBody(body);
                                    try {
                                        EMChatManager.getInstance().sendMessage(
                                                message);
                                        Log.i(logTag, "msgId = "
                                                + message.getMsgId());
                                        // Set only when sendMessage returns without an exception;
                                        // on failure the steps below still run.
                                        committed = true;
                                    } catch (EaseMobException e) {
                                        e.printStackTrace();
                                        Log.i(logTag, "提交点店铺成功后发送聊天消息失败");
                                    }
                                } else {
                                    Log.i(logTag, "重复发送");
                                }
                                // These steps run whether or not the chat message went out: they
                                // mark the user as applied, save the prefs, clear the stored shop
                                // info and otherBrand, then open ClientMainTabActivity with
                                // "apply" true and close this screen.
                                app.appPrefs.applied = true;
                                app.saveAppPrefs();
                                app.clearStoreInfo();
                                app.otherBrand = "";
                                Intent intent = new Intent(ApplyStep2Activity.this,
                                        ClientMainTabActivity.class);
                                intent.putExtra("apply", true);
                                startActivity(intent);
                                finish();
                            }

                        });
                builder.show();
                break;
            }
        }
    }

    /**
     * Shows a dialog with camera, gallery and cancel buttons taken from a custom layout. Touches
     * outside do not close it; each button dismisses it after starting its intent.
     */
    private void showPhotoChoiceDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.persion_icon_choice);
        Button camerabtn = (Button) window.findViewById(R.id.person_head_camera);
        Button gallery = (Button) window.findViewById(R.id.person_head_choice);
        Button cancel = (Button) window.findViewById(R.id.person_head_cancel);
        camerabtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // If pictureType matches neither type, requestCode keeps its previous value.
                if (pictureType == licenceType) {
                    requestCode = requestCaptureLicence;
                } else if (pictureType == certificateType) {
                    requestCode = requestCaptureCertificate;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size image to a fixed file in the external storage
                // root, one file per slot, so a new capture for the same slot overwrites the
                // earlier one. Without mounted storage, a toast is shown and the dialog stays
                // open.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String path;
                    if (pictureType == licenceType) {
                        path = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/licence.jpg";
                    } else {
                        path = Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/certificate.jpg";
                    }
                    imageFile = new File(path);
                } else {
                    Toast.makeText(ApplyStep2Activity.this, "未找到存储目录",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Kept in a field because onActivityResult resolves the captured file from
                // imageUri, not from the returned intent.
                imageUri = Uri.fromFile(imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, requestCode);
                dlg.dismiss();
            }
        });

        gallery.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (pictureType == licenceType) {
                    requestCode = requestPickLicence;
                } else if (pictureType == certificateType) {
                    requestCode = requestPickCertificate;
                }
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // Below KitKat this uses ACTION_GET_CONTENT, otherwise ACTION_OPEN_DOCUMENT;
                // either way the returned content URI is turned into a path by FileUtils.getPath.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                startActivityForResult(intent, requestCode);
                dlg.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view it does nothing,
     * and any exception is only printed.
     */
    public static void hideKeyboard(Activity activty) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activty
                    .getSystemService(INPUT_METHOD_SERVICE);
            View view = activty.getCurrentFocus();
            if (null != view) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes in two passes: the first pass reads only the bounds, and the second decodes with a
     * sample size chosen from the height alone. The rate is height/400 rounded to the nearest
     * integer: a height of 1000 gives 2 with a surplus of 200 (0.5), so the rate is 3; a height of
     * 300 gives 0 with 0.75, so the rate is 1; a height of 100 gives 0, so the sample size falls
     * back to 1.
     */
    private Bitmap decodeSampledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills outHeight and returns no pixels.
        decodedBitmap = BitmapFactory.decodeFile(path, options);
        int rate = (int) ((float) options.outHeight / 400f);
        int surplus = options.outHeight % 400;
        if ((float) surplus / 400 >= 0.5) {
            rate += 1;
        }
        options.inSampleSize = rate > 0 ? rate : 1;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        // The bitmap is kept in decodedBitmap, and onDestroy recycles whatever this field holds
        // last.
        decodedBitmap = BitmapFactory.decodeFile(path, options);
        return decodedBitmap;
    }

    /**
     * Four independent checks, one per request code. Camera results need RESULT_OK and use the
     * saved imageUri; gallery results need only non-null data. Each success sets the slot path,
     * appends it to imagePaths and shows a sampled preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == requestCaptureLicence && resultCode == RESULT_OK) {
            licencePath = FileUtils.getPath(ApplyStep2Activity.this,
                    imageUri);
            Log.d(logTag, "相片uri : " + licencePath);
            imagePaths.add(licencePath);
            Bitmap bitmap = decodeSampledBitmap(licencePath);
            licenceImageView.setImageBitmap(bitmap);
        }

        if (requestCode == requestCaptureCertificate && resultCode == RESULT_OK) {
            certificatePath = FileUtils.getPath(ApplyStep2Activity.this,
                    imageUri);
            Log.d(logTag, "相片uri : " + certificatePath);
            imagePaths.add(certificatePath);
            Bitmap bitmap = decodeSampledBitmap(certificatePath);
            certificateImageView.setImageBitmap(bitmap);
        }

        // A cancelled pick normally comes back without data, so this guard leaves the slot
        // unchanged.
        if (requestCode == requestPickLicence && data != null) {
            licencePath = FileUtils.getPath(this, data.getData());
            imagePaths.add(licencePath);
            Bitmap bitmap = decodeSampledBitmap(licencePath);
            licenceImageView.setImageBitmap(bitmap);
        }

        if (requestCode == requestPickCertificate && data != null) {
            certificatePath = FileUtils.getPath(this, data.getData());
            imagePaths.add(certificatePath);
            Bitmap bitmap = decodeSampledBitmap(certificatePath);
            certificateImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Dispatches on the tapped view's id. Tapping a slot's layout sets pictureType and opens the
     * photo choice dialog; tapping a slot's image shows the local file in ImageBrowserActivity, or
     * a toast if the slot is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.rl_licence_image:
            pictureType = licenceType;
            showPhotoChoiceDialog();
            break;
        case R.id.iv_licence:
            if (TextUtils.isEmpty(licencePath)) {
                Toast.makeText(this, "您尚未添加图片", Toast.LENGTH_SHORT).show();
            } else {
                Intent licence = new Intent(ApplyStep2Activity.this,
                        ImageBrowserActivity.class);
                licence.putExtra("url", licencePath);
                startActivity(licence);
            }
            break;
        case R.id.rl_certificate_image:
            pictureType = certificateType;
            showPhotoChoiceDialog();
            break;
        case R.id.iv_certificate:
            if (TextUtils.isEmpty(certificatePath)) {
                Toast.makeText(this, "您尚未添加图片", Toast.LENGTH_SHORT).show();
            } else {
                Intent certificate = new Intent(ApplyStep2Activity.this,
                        ImageBrowserActivity.class);
                certificate.putExtra("url", certificatePath);
                startActivity(certificate);
            }
            break;
        // Validates the trimmed fields in order and shows a toast only for the first failure. The
        // licence number and the photos are not required, and the mobile number must also pass
        // DateUtils.isValidPhone.
        case R.id.btn_commit:
            realName = realNameEdit.getText().toString().trim();
            mobile = mobileEdit.getText().toString().trim();
            telephone = telephoneEdit.getText().toString().trim();
            workPosition = workEdit.getText().toString().trim();
            licenceNumber = licenceEdit.getText().toString().trim();
            boolean validInput = true;
            if (TextUtils.isEmpty(realName)) {
                validInput = false;
                Toast.makeText(this, "请填写您的真实姓名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mobile) || !DateUtils.isValidPhone(mobile)) {
                validInput = false;
                Toast.makeText(this, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(telephone)) {
                validInput = false;
                Toast.makeText(this, "请填写电话号码", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(workPosition)) {
                validInput = false;
                Toast.makeText(this, "请填写工作岗位", Toast.LENGTH_SHORT).show();
            }

            // The task is started only when every check passed and the network is connected.
            if (validInput) {
                if (app.isNetworkConnected()) {
                    new SubmitTask().execute();
                } else {
                    Toast.makeText(this, R.string.netError, Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The URI is restored before anything else, since a camera result may be delivered to a
        // recreated activity.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.apply_step2);
        // The root layout is wired first so that tapping outside an input box hides the keyboard.
        setupUI(findViewById(R.id.ll_main));
        messageHandler = new ResultHandler();
        realNameEdit = (EditText) findViewById(R.id.et_realName);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        telephoneEdit = (EditText) findViewById(R.id.et_telephone);
        workEdit = (EditText) findViewById(R.id.et_work);
        licenceEdit = (EditText) findViewById(R.id.et_licence);
        licenceImageLayout = (RelativeLayout) findViewById(R.id.rl_licence_image);
        certificateImageLayout = (RelativeLayout) findViewById(R.id.rl_certificate_image);
        licenceImageView = (ImageView) findViewById(R.id.iv_licence);
        certificateImageView = (ImageView) findViewById(R.id.iv_certificate);
        commitButton = (Button) findViewById(R.id.btn_commit);
        backButton = (Button) findViewById(R.id.btn_back);
        picNames = new ArrayList<String>(0);
        imagePaths = new ArrayList<String>(0);
        imageFiles = new ArrayList<File>(0);
        // The launching intent must carry extras, or this call returns null; companyName,
        // companyAddress, companyCharger and brand are read from it.
        Bundle bundle = getIntent().getExtras();
        companyName = bundle.getString("companyName");
        companyAddress = bundle.getString("companyAddress");
        companyCharger = bundle.getString("companyCharger");
        brand = bundle.getString("brand");
        // The store info is loaded before its category, area, type and brand ids are copied into
        // fields for the submit.
        app.loadStoreInfo();
        catId = app.storeInfo.categoryId;
        aid = app.storeInfo.areaId;
        companyType = app.storeInfo.type;
        subCatIds = app.storeInfo.brandIds;
        System.out.println("数据..." + companyName + companyAddress
                + companyCharger + brand + catId + ";==" + aid + "==" + companyType + "==" + subCatIds);
        backButton.setOnClickListener(this);
        certificateImageLayout.setOnClickListener(this);
        licenceImageLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        licenceImageView.setOnClickListener(this);
        certificateImageView.setOnClickListener(this);
        // The receiver is registered here and unregistered in onDestroy, so upload completion is
        // heard only while this activity exists.
        uploadReceiver = new UploadDoneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("uploadDone");
        registerReceiver(uploadReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
        }
        unregisterReceiver(uploadReceiver);
    }

    /**
     * Handles the "uploadDone" broadcast on the main thread. A missing "picture" list counts as a
     * failed upload: a toast is shown and no success dialog follows. Otherwise it logs each
     * uploaded path and posts msgSubmitDone.
     */
    private final class UploadDoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(logTag, "接收到广播");
            List<String> paths = intent.getStringArrayListExtra("picture");
            if (paths == null) {
                Toast.makeText(ApplyStep2Activity.this, "上传失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Iterator<String> it = paths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                Log.i(logTag, "上传的图片路径:" + path + "\n");
            }
            Log.i(logTag, "所有资料上传完毕");
            messageHandler.sendEmptyMessage(msgSubmitDone);
        }

    }

    /**
     * Walks the view tree recursively and gives every view except EditText a touch listener that
     * hides the keyboard. The listener returns false, so the touch still reaches the view's click
     * handling. It replaces any touch listener the view already had.
     */
    @Override
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(ApplyStep2Activity.this);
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
     * Posts the application form off the UI thread between a loading dialog and the handling of
     * the reply. The field values are the ones captured on the UI thread when commit was tapped.
     */
    private final class SubmitTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The form combines the contact fields, ids from storeInfo, the user id, the extras
            // from the intent and app.otherBrand; the brand extra is not included.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    0);
            nameValuePairs.add(new BasicNameValuePair("p_truename", realName));
            nameValuePairs
                    .add(new BasicNameValuePair("p_introduce", workPosition));
            nameValuePairs.add(new BasicNameValuePair("catid", catId));
            nameValuePairs.add(new BasicNameValuePair("sub_catids", subCatIds));
            nameValuePairs.add(new BasicNameValuePair("uid", app.appPrefs.userId));
            nameValuePairs.add(new BasicNameValuePair("name", companyName));
            nameValuePairs.add(new BasicNameValuePair("aid", aid));
            nameValuePairs.add(new BasicNameValuePair("c_type", companyType));
            nameValuePairs
                    .add(new BasicNameValuePair("c_address", companyAddress));
            nameValuePairs.add(new BasicNameValuePair("c_lianxiren",
                    companyCharger));
            nameValuePairs.add(new BasicNameValuePair("c_mobile", mobile));
            nameValuePairs
                    .add(new BasicNameValuePair("c_telephone", telephone));
            nameValuePairs.add(new BasicNameValuePair(" c_license",
                    licenceNumber));
            nameValuePairs.add(new BasicNameValuePair(" c_other_brand", app.otherBrand));
            return ApiCaller.applyPeer(nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            progressDialog = null;
            // A successful reply looks like "true,57": split on commas it gives ["true", "57"],
            // and pid becomes "57". Any other reply is shown to the user as a long toast.
            if (result.startsWith("true")) {
                String[] results = result.split(",");
                pid = results[1];
                if (imagePaths.size() > 0) {
                    // Compress the chosen images off the UI thread, then start the upload
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Files over 1 MB are compressed once to ImageConfig.compressSize. If
                            // the result is still over 1 MB, the original is compressed again to
                            // compressSize/2, /3, /4 and then /5, which is at most four retries.
                            // The last result is kept even if it is still over 1 MB.
                            float targetSize = ImageConfig.compressSize;
                            imageFiles.clear();
                            // the two slots' files, in the order picNames names them
                            for (String path : new String[] { licencePath, certificatePath }) {
                                if (TextUtils.isEmpty(path)) {
                                    continue;
                                }
                                String resultPath = path;
                                File file = new File(path);
                                // Bytes converted to megabytes: 3,145,728 bytes gives 3.0.
                                float sizeInMb = (float) (file.length() / 1024.0 / 1024.0);
                                if (sizeInMb > 1) {
                                    resultPath = ImageUtils.compressByScale(
                                            path, targetSize);
                                    file = new File(resultPath);
                                    sizeInMb = (float) (file.length() / 1024.0 / 1024.0);
                                    int divisor = 2;
                                    while (divisor < 6 && sizeInMb > 1) {
                                        resultPath = ImageUtils.compressByScale(
                                                path, ImageConfig.compressSize / divisor);
                                        file = new File(resultPath);
                                        sizeInMb = (float) (file.length() / 1024.0 / 1024.0);
                                        divisor++;
                                    }
                                }
                                Log.i(logTag,
                                        "图片压缩后的大小:" + (file.length() / 1024)
                                                + "kb");
                                // Files of 1 MB or less are added unchanged.
                                imageFiles.add(file);
                            }
                            // Hands control back to the UI thread, where the upload starts with
                            // the pid set above.
                            messageHandler.sendEmptyMessage(msgUploadImages);
                        }
                    }).start();
                } else {
                    // With no photos chosen, the upload step is skipped and the success dialog
                    // comes next.
                    messageHandler.sendEmptyMessage(msgSubmitDone);
                }
            } else {
                Toast.makeText(ApplyStep2Activity.this, result,
                        Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Runs on the UI thread before the request, showing a loading dialog that cannot be
         * dismissed; onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new LoadingDialog(ApplyStep2Activity.this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setTip("正在提交...");
            progressDialog.show();
        }
    }
}
