/*
 * Lets the logged-in user edit their company profile and contact details, with an optional
 * business-license picture, and submit them to the server. onActivityCreated fills the form from
 * the app's login user and then overlays any values saved in the instance-state Bundle. Duty is
 * picked in a dialog, city in a separate activity, and the picture comes from the camera or a
 * gallery; each picker result comes back through onActivityResult. Saving copies the views into
 * the string fields, and EditCompanyInfoTask sends those fields off the main thread. On a "200"
 * status it writes the same fields back into the shared User object.
 */
package cn.norvovik.pccn.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ProvinceChoiceActivity;
import cn.norvovik.pccn.define.Define;
import cn.norvovik.pccn.logic.LogicControl;
import cn.norvovik.pccn.modle.User;
import cn.norvovik.pccn.util.FileUtils;
import cn.norvovik.pccn.util.ImageUtils;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.util.NetUtil;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.web.ApiCaller;

import com.gc.materialdesign.views.CheckBox;

import java.io.File;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class CompanyInfoFragment extends Fragment {
    private static final String TAG = "CompanyInfoFragment";
    /**
     * Request codes that tell the three startActivityForResult calls apart in onActivityResult.
     */
    private final int REQUEST_SELECT_CITY = 12;
    private final int REQUEST_PICK_IMAGE = 10;
    private final int REQUEST_TAKE_PIC = 11;
    /**
     * The duty dialog writes one of these strings into tv_duty. uploadIfModify reads the duty back
     * from tv_duty, so the text on screen is what gets submitted.
     */
    private final String CHARGER = "公司负责人";
    private final String MANAGER = "销售经理";
    private final String SALEMAN = "职员";

    private EditText et_familyName;
    private EditText et_mobile;
    private EditText et_qq;

    private EditText et_companyName, et_addr, et_phone, et_bussiness;
    private TextView tv_city, tv_duty;
    private LinearLayout ll_save, ll_img;
    private ImageView iv_img;

    /**
     * Kept so the progress dialog's cancel listener can cancel the running request.
     */
    private EditCompanyInfoTask doTask;
    private Uri uri;
    /**
     * Built from compressImgPath at submit time and passed to ApiCaller; it stays null if no
     * picture was ever chosen.
     */
    private File licenseFile;

    public ProgressDialog loadDialog;
    private AlertDialog imgDialog;

    /**
     * Set inside doInBackground and cleared on completion or cancel; the save button ignores taps
     * while it is true.
     */
    private boolean isLoading;

    /**
     * Path of the chosen picture after compress(); it is saved in the Bundle so a submit after
     * recreation still uploads it.
     */
    private String compressImgPath;

    /**
     * The bitmap this fragment decoded for the preview; freePreBitmap compares against it by
     * identity.
     */
    private Bitmap previewBm;

    /**
     * Recorded by the background thread; the cancel listener treats it being non-null as a sign
     * that the request has started.
     */
    private Thread uploadThread;
    private String mobile;

    /**
     * Form values mirrored as strings. They are refreshed from the views at submit time and copied
     * into user on success.
     */
    private String companyName;


    private String familyName;
    private String duty;
    private String qq;
    private User user;
    private String phone;
    private String bussiness;
    private String addr;
    private String cityId;

    /**
     * Display text in the form "city district". The server receives cityId, not this text.
     */
    private String cityName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();

        if (savedInstanceState != null) {
            resumeData2View(savedInstanceState);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("companyName", companyName);
        outState.putString("duty", duty);
        outState.putString("addr", addr);
        outState.putString("phone", phone);
        outState.putString("bussiness", bussiness);
        outState.putString("cityId", cityId);
        outState.putString("cityName", cityName);
        outState.putString("compressImgPath", compressImgPath);
        outState.putString("mobile", mobile);
        outState.putString("familyName", familyName);
        outState.putString("qq", qq);
        if (user != null) {
            outState.putString("userId", user.getUser_id());
        }
    }

    /**
     * Each key is checked with containsKey, so a missing key keeps the value loadData set. A key
     * saved with a null value still exists and overwrites that value with null.
     */
    private void resumeData2View(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("companyName")) {
            companyName = savedInstanceState.getString("companyName");
            et_companyName.setText(companyName);
        }
        if (savedInstanceState.containsKey("duty")) {
            duty = savedInstanceState.getString("duty");
            tv_duty.setText(duty);
        }
        if (savedInstanceState.containsKey("addr")) {
            addr = savedInstanceState.getString("addr");
            et_addr.setText(addr);
        }
        if (savedInstanceState.containsKey("phone")) {
            phone = savedInstanceState.getString("phone");
            et_phone.setText(phone);
        }
        if (savedInstanceState.containsKey("bussiness")) {
            bussiness = savedInstanceState.getString("bussiness");
            et_bussiness.setText(bussiness);
        }
        if (savedInstanceState.containsKey("cityId")) {
            cityId = savedInstanceState.getString("cityId");
        }
        if (savedInstanceState.containsKey("cityName")) {
            cityName = savedInstanceState.getString("cityName");
            tv_city.setText(cityName);
        }
        if (savedInstanceState.containsKey("compressImgPath")) {
            compressImgPath = savedInstanceState.getString("compressImgPath");
        }
        if (savedInstanceState.containsKey("mobile")) {
            mobile = savedInstanceState.getString("mobile");
        }
        if (savedInstanceState.containsKey("familyName")) {
            familyName = savedInstanceState.getString("familyName");
        }
        if (savedInstanceState.containsKey("qq")) {
            qq = savedInstanceState.getString("qq");
        }
        if (savedInstanceState.containsKey("userId")) {
            // 根据保存的用户ID重新查出用户
            String userId = savedInstanceState.getString("userId");
            // Looks the user up again by the saved ID; if nothing matches, user keeps the value
            // loadData gave it, possibly null.
            List<User> users = LogicControl.getUsersWithId(userId);
            if (users != null && users.size() > 0) {
                user = users.get(0);
                Log.i(TAG, "......user is resume ...." + user);
            }
        }
    }

    /**
     * Does nothing when there is no login user, which leaves the form empty and user null.
     */
    private void loadData() {
        user = PccnApp.getInstance().loginUser;
        if (user != null) {
            // 初始值
            // 设置UI和数据

            mobile = user.getCompanyMobile();
            companyName = user.getCompanyName();
            familyName = user.getRealName();
            qq = user.getQq();
            duty = user.getDuty();
            addr = user.getAddress();
            phone = user.getTelephone();
            bussiness = user.getBusiness();
            et_bussiness.setText(bussiness);

            cityName = user.getArea();

            et_companyName.setText(companyName);
            et_mobile.setText(mobile);
            et_familyName.setText(familyName);
            et_qq.setText(qq);
            tv_duty.setText(duty);
            et_addr.setText(addr);
            et_phone.setText(phone);
            tv_city.setText(cityName);
            cityId = user.getComanyAid();


            // The stored license image is shown only for a non-empty path, cropped to fill the
            // preview box.
            if (user.getBusinessImgPath() != null && user.getBusinessImgPath().length() > 0) {
                iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Log.i(TAG, "user.getBusinessImgPath() = " + user.getBusinessImgPath());
                ImageLoader.getInstance(getActivity()).displayImage(user.getBusinessImgPath(), iv_img);
            }
        }
    }

    /**
     * A new dialog is built on every tap. show() runs before setContentView so the dialog has
     * installed its own layout, which the custom layout then replaces.
     */
    private void showWorkChoiceDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        Log.i(TAG, "dialog = " + dialog);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.apply_work_choice);

        CheckBox cb_companyCharger = (CheckBox) window.findViewById(R.id.cb_companyCharger);
        CheckBox cb_salesManager = (CheckBox) window.findViewById(R.id.cb_salesManager);
        CheckBox cb_saleMan = (CheckBox) window.findViewById(R.id.cb_saleman);

        // Each listener ignores isChecked: any check event sets the duty, updates the label and
        // closes the dialog.
        cb_companyCharger.setOncheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(boolean isChecked) {
                duty = CHARGER;
                tv_duty.setText(duty);
                dialog.dismiss();
            }
        });
        cb_salesManager.setOncheckListener(new CheckBox.OnCheckListener() {

            @Override
            public void onCheck(boolean isChecked) {
                duty = MANAGER;
                tv_duty.setText(duty);
                dialog.dismiss();
            }
        });
        cb_saleMan.setOncheckListener(new CheckBox.OnCheckListener() {

            @Override
            public void onCheck(boolean isChecked) {

                duty = SALEMAN;
                tv_duty.setText(duty);
                dialog.dismiss();
            }
        });


    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView in personalinfo ....");
        // Inflated without a parent, so the root's layout params from XML are not applied.
        View fragmentView = inflater.inflate(R.layout.fragment_company_info, null);

        // 提交
        ll_save = (LinearLayout) fragmentView.findViewById(R.id.fragment_company_info_save_ll);

        // 单位信息
        et_companyName = (EditText) fragmentView.findViewById(R.id.fragment_company_info_companyname_et); // 单位名称
        tv_duty = (TextView) fragmentView.findViewById(R.id.fragment_company_info_duty_tv); // 职务
        tv_city = (TextView) fragmentView.findViewById(R.id.fragment_company_info_city_tv); // 城市

        et_addr = (EditText) fragmentView.findViewById(R.id.fragment_company_info_addr_et); // 详细地址
        et_phone = (EditText) fragmentView.findViewById(R.id.fragment_company_info_phone_et); // 电话
        et_bussiness = (EditText) fragmentView.findViewById(R.id.fragment_company_info_bussiness_et); // 主营业务
        ll_img = (LinearLayout) fragmentView.findViewById(R.id.fragment_company_info_img_ll); // 营业执照路径
        iv_img = (ImageView) fragmentView.findViewById(R.id.fragment_company_info_img_iv); // 营业执照

        // 联系人信息
        et_familyName = (EditText) fragmentView.findViewById(R.id.fragment_company_info_username_et);
        et_mobile = (EditText) fragmentView.findViewById(R.id.fragment_company_info_mobile_et);
        et_qq = (EditText) fragmentView.findViewById(R.id.fragment_company_info_qq_et);

        // Each view gets its own listener instance, but all of them share one onClick that
        // switches on the view id.
        tv_duty.setOnClickListener(new MyViewClickListener());
        tv_city.setOnClickListener(new MyViewClickListener());
        ll_save.setOnClickListener(new MyViewClickListener());
        ll_img.setOnClickListener(new MyViewClickListener());

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private class MyViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.fragment_company_info_save_ll:
                    // 保存操作

                    if (!isLoading) {
                        // Skipped while a request is marked as running, so a second tap does not
                        // start a second task.
                        uploadIfModify();
                    }
                    break;

                case R.id.fragment_company_info_duty_tv:
                    // 选择职务
                    showWorkChoiceDialog();
                    break;

                case R.id.fragment_company_info_city_tv:
                    // 选择城市
                    Intent cityIntent = new Intent(getActivity(), ProvinceChoiceActivity.class);
                    // ProvinceChoiceActivity hands back its choice through fields on PccnApp, not
                    // through the result Intent.
                    startActivityForResult(cityIntent, REQUEST_SELECT_CITY);
                    break;

                case R.id.fragment_company_info_img_ll:
                    // 营业执照图片
                    if (imgDialog == null) {
                        showChoiceDialog();
                    } else {
                        imgDialog.show();
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * The three checks are independent ifs keyed on requestCode. Both picture paths compress the
     * file, decode it scaled to 80 dp, and free the previous preview before showing the new one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch checks only that data is non-null; it does not look at resultCode.
        if (data != null && requestCode == REQUEST_PICK_IMAGE) {
            Uri mImageCaptureUri = data.getData();
            String path = FileUtils.getPath(getActivity(), mImageCaptureUri);
            compressImgPath = compress(path);

            Bitmap bm = ImageUtils.loadBitmapScaled(getActivity(), compressImgPath, DensityUtil.dip2px(getActivity(), 80));
            freePreBitmap(iv_img);
            iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_img.setImageBitmap(bm);
            previewBm = bm;
        }

        // The city branch accepts resultCode 1 rather than RESULT_OK. For example, city "A" and
        // district "B" give cityName "A B".
        if (requestCode == REQUEST_SELECT_CITY && resultCode == 1) {

            PccnApp app = PccnApp.getInstance();
            // 使用单例应用类来传递数据
            Log.i(TAG, "area is choice");
            cityId = app.areaId;
            tv_city.setText(app.cityName + " " + app.districtName);
            cityName = app.cityName + " " + app.districtName;
        }

        // The camera writes to the EXTRA_OUTPUT file, so the stored uri is used here instead of
        // the result Intent.
        if (requestCode == REQUEST_TAKE_PIC && resultCode == Activity.RESULT_OK) {
            String path = FileUtils.getPath(getActivity(), uri);
            compressImgPath = compress(path);

            Bitmap bm = ImageUtils.loadBitmapScaled(getActivity(), compressImgPath, DensityUtil.dip2px(getActivity(), 80));

            freePreBitmap(iv_img);
            iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv_img.setImageBitmap(bm);
            previewBm = bm;
        }
    }

    /**
     * Must run before setImageBitmap, or it would recycle the new bitmap instead of the old one.
     * Only a bitmap this screen decoded itself is recycled; anything else the view holds is left alone.
     */
    private void freePreBitmap(ImageView iv) {
        if (!(iv.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        Bitmap preBm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        if (preBm != null && preBm == previewBm && !preBm.isRecycled()) {
            preBm.recycle();
        }
    }

    /**
     * Always submits, whether or not anything changed. It reads every view into its field,
     * normalizes the phone text, creates the progress dialog the first time, and starts a new
     * task, because an AsyncTask can run only once.
     */
    private void uploadIfModify() {

        familyName = et_familyName.getText().toString();
        mobile = et_mobile.getText().toString();
        qq = et_qq.getText().toString();

        companyName = et_companyName.getText().toString();
        duty = tv_duty.getText().toString();
        addr = tv_city.getText().toString();

        addr = et_addr.getText().toString();
        phone = et_phone.getText().toString();
        // Replaces full-width commas in the phone field with ASCII commas, so "123，456" becomes
        // "123,456".
        if (phone.contains("，")) {
            phone = phone.replace("，", ",");
        }
        Log.i(TAG, "phone = " + phone);
        bussiness = et_bussiness.getText().toString();

        // When no new picture was chosen, licenseFile keeps whatever value it already had.
        if (compressImgPath != null) {
            licenseFile = new File(compressImgPath);
        }
        if (loadDialog == null) {
            createLoadDialog();
        }
        loadDialog.show();
        doTask = new EditCompanyInfoTask();
        doTask.execute();

    }

    /**
     * Builds the camera / gallery / cancel dialog once; every button dismisses it after acting.
     */
    private void showChoiceDialog() {
        imgDialog = new AlertDialog.Builder(getActivity()).create();

        imgDialog.setCanceledOnTouchOutside(false);
        imgDialog.show();
        Window window = imgDialog.getWindow();
        window.setContentView(R.layout.persion_icon_choice);

        Button btn_camera = (Button) window.findViewById(R.id.person_head_camera);
        Button btn_choice = (Button) window.findViewById(R.id.person_head_choice);
        Button btn_cancel = (Button) window.findViewById(R.id.person_head_cancel);

        btn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
                // getFile returns null when external storage is not mounted; the dialog then just
                // closes, after the toast getFile has shown.
                File photoFile = getFile();
                if (photoFile == null) {
                    imgDialog.dismiss();
                    return;
                }
                uri = Uri.fromFile(photoFile);// 获取拍照后照片的uri
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_TAKE_PIC);
                imgDialog.dismiss();
            }
        });
        btn_choice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // ACTION_OPEN_DOCUMENT is available from KitKat on; older releases fall back to
                // ACTION_GET_CONTENT.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                }
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                imgDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imgDialog.dismiss();
            }
        });
    }

    /**
     * Returns a path in the external storage root named after the current time in milliseconds,
     * such as "<millis>.jpg". The file itself is not created here; the camera writes it.
     */
    private File getFile() {
        File file = null;
        String name;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {// 先判断有没有SD卡
            File fileDir = Environment.getExternalStorageDirectory();
            name = fileDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
            file = new File(name);

        } else {
            Toast.makeText(getActivity(), "未找到存储目录", Toast.LENGTH_SHORT).show();
        }
        return file;
    }


    /**
     * Files of 1 MB or less (bytes / 1024 / 1024) come back unchanged; for example, 3,145,728
     * bytes is 3.0 MB and gets compressed.
     */
    private String compress(String imagePath) {

        Log.i(TAG, "imagePath = " + imagePath);
        String compressImagePath = imagePath;
        File originalFile = new File(imagePath);
        long originalFileLength = originalFile.length();
        float originalFileSize = (float) (originalFileLength / 1024.0 / 1024.0);

        if (originalFileSize > 1.0) {

            // First pass scales the longest side down to Define.widthPx.
            compressImagePath = ImageUtils.compressToMaxSide(imagePath, Define.widthPx);

            File compressedFile = new File(compressImagePath);
            long compressedFileLength = compressedFile.length();
            float compressedSizeMb = (float) (compressedFileLength / 1024.0 / 1024.0);

            int divisor = 2;

            // 仍大于1MB时逐步缩小宽度重新压缩
            while (divisor < 6 && compressedSizeMb > 1.0) {
                compressImagePath = ImageUtils.compressToMaxSide(imagePath, Define.widthPx / divisor);
                compressedFile = new File(compressImagePath);
                compressedSizeMb = (float) (compressedFile.length() / 1024.0 / 1024.0);
                divisor++;
            }
            return compressImagePath;
        }

        return compressImagePath;
    }

    /**
     * The cancel listener runs when the user backs out of the dialog.
     */
    public void createLoadDialog() {
        loadDialog = new ProgressDialog(getActivity());
        loadDialog.setMessage(getString(R.string.committing));
        loadDialog.setIndeterminate(true);

        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                // Acts only once the background thread has started. It cancels the task with
                // interrupt, shuts down the current HttpClient's connection manager so a blocked
                // request returns, and clears isLoading. A cancel that comes earlier does nothing,
                // and the task still runs.
                if (doTask != null && uploadThread != null) {
                    Log.i(TAG, "doTask is not null  and is running ");
                    doTask.cancel(true);
                    HttpClient hc = NetUtil.getCurClient();
                    hc.getConnectionManager().shutdown();
                    isLoading = false;

                }
            }
        });
    }

    /**
     * Dismisses the dialog so it does not outlive the fragment's window. Clearing the field makes
     * a later submit build a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadDialog != null) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * The params are unused; the task reads the fragment's fields directly and returns the raw
     * response text, or null.
     */
    private class EditCompanyInfoTask extends AsyncTask<String, Object, String> {


        @Override
        protected String doInBackground(String... params) {

            // Set on the background thread, so there is a short gap after execute() before taps
            // are blocked.
            isLoading = true;
            Log.i(TAG, "cityId = " + cityId);
            uploadThread = Thread.currentThread();
            // The uid comes from appSettings, not from the user object.
            return ApiCaller.EditCompanyInfo(PccnApp.getInstance().appSettings.uid
                    , companyName, duty, addr, phone, bussiness, cityId, mobile, familyName, qq, licenseFile);
        }


        @Override
        protected void onCancelled() {
            Log.e(TAG, "onCancelled IS RUNNING...............");

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            isLoading = false;
            if (loadDialog != null) {
                loadDialog.hide();
            }
            if (result != null) {
                try {
                    Log.i(TAG, "edit company info = " + result);
                    JSONObject object = new JSONObject(result);

                    String status = object.optString("status");
                    String newImgPath = object.optString("c_pic1");

                    // On status "200" the in-memory User gets the submitted values, with cityId
                    // stored as the area id and cityName as the area text.
                    if (status.trim().equals("200")) {
                        if (user != null) {
                            Log.i(TAG, user + "");

                            user.setQq(qq);
                            user.setCompanyMobile(mobile);
                            user.setRealName(familyName);
                            user.setCompanyName(companyName);
                            user.setDuty(duty);
                            user.setComanyAid(cityId);
                            user.setArea(cityName);
                            user.setTelephone(phone);
                            user.setBusiness(bussiness);

                            // optString returns "" when c_pic1 is missing, so the image path
                            // changes only when the server sends one. The old path is evicted from
                            // the ImageLoader cache first so the stale picture is not shown from
                            // cache.
                            if (newImgPath.length() > 0) { // 营业执照也许被修改过

                                if (getActivity() != null) {
                                    ImageLoader.getInstance(getActivity()).removeFromCache(user.getBusinessImgPath());
                                }
                                user.setBusinessImgPath(newImgPath);
                            }
                        }
                    }
                    // error_msg is shown after success and failure alike; it is empty if the
                    // server omits it. The activity check covers a fragment that was detached
                    // before the reply arrived.
                    String message = object.optString("error_msg");

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed, with no toast.
                    e.printStackTrace();
                }
            }
        }

    }

}
