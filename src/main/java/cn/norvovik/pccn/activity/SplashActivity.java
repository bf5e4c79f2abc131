/*
 * Launch screen that takes one location fix, adds a home-screen shortcut once, starts several
 * background fetches and then sends the user onward when the version check ends. VersionCheckTask
 * is the gate: its onPostExecute, or either button in its update dialog, calls enterApp. enterApp
 * either runs LoginTask with the stored credentials or opens the registration or main screen.
 * LoginTask shows a loading dialog; on success it starts the chat login and opens the profile or
 * main screen, and on failure or cancel it opens the login screen. The other tasks only fill
 * fields on the PccnApp singleton, and the location listener saves the first fix to the app prefs.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.PccnBaseActivity.PermissionCallback;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.StringTriple;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.service.DownloadService;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.easemob.chatuidemo.HuanXinLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private LocationClient locationClient ;
    private BDLocationListener locationListener;
    private LocationClientOption locationOption;
    private LatLng currentLatLng;
    /**
     * Cleared by the first location callback, so later callbacks, which can come every second
     * while the client still runs, are ignored.
     */
    private boolean waitingForLocation = true;

    /**
     * Static, so the count logged in onReceiveLocation keeps rising across instances of this
     * activity within the same process.
     */
    private static int locationCount = 0;

    private LoginSuccessReceiver loginReceiver;
    private LoadingDialog loadingDialog;
    private String userName,password;
    private HuanXinLogin huanXinLogin;
    private LoginTask loginTask;
    private SharedPreferences preferences;

    SharedPreferences shortcutPrefs;

    /**
     * Read from KEY_NEED_GUIDE in onCreate; stays true until enterApp has sent the user to the
     * registration screen once.
     */
    private boolean appFirstRun;

    /**
     * Set in onCreate and used only to log how long the first location fix took.
     */
    private long startTime;

    /**
     * Non-null only while the update dialog is open; each of its buttons cancels it and then
     * clears this field.
     */
    AlertDialog updateDialog;

    /**
     * Decides where the user goes after the version check. With both a stored username and
     * password it registers for the login-success broadcast and starts LoginTask, and this
     * activity stays open until that task or the receiver finishes it. Otherwise, on first run it
     * opens the registration/login choice and stores false under KEY_NEED_GUIDE, so later launches
     * without credentials go straight to the main tab screen.
     */
    final void enterApp() {
        if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {

            loginReceiver = new LoginSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("huanxin.login.success");
            // Registered only on this auto-login path; onDestroy unregisters it only when
            // loginReceiver is non-null.
            registerReceiver(loginReceiver, filter);

            huanXinLogin=new HuanXinLogin(this);
            loginTask = new LoginTask();
            loginTask.execute();
        } else {
            if (appFirstRun){
                startActivity(new Intent(this, RegistOrLoginActivity.class));
                // 保存引导页标记
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("KEY_NEED_GUIDE", false);
                // commit writes synchronously, so the flag is stored before finish runs.
                editor.commit();
                finish();
            } else {
                startActivity(new Intent(SplashActivity.this, ClientMainTabActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        //初始化分享平台
        ShareSDK.initSDK(getApplicationContext());

        // Read once here; enterApp uses them to choose between auto-login and opening the
        // registration or main screen.
        userName = PccnApp.getInstance().appPrefs.username;
        password = PccnApp.getInstance().appPrefs.password;

        startTime = System.currentTimeMillis();

        locationClient = new LocationClient(this.getApplicationContext());
        locationListener = new LocationHandler();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms, but the listener stops the client after the first one, so
        // normally only one fix is used.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
        locationClient.start();

        shortcutPrefs = getSharedPreferences("shortcut", MODE_PRIVATE);
        // The isShortCut flag makes the shortcut broadcast go out once per install; it is set
        // right after sending, whether or not a launcher acts on it.
        if (shortcutPrefs.getBoolean("isShortCut", false) == false) {
            Intent shortcut = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // shortcut的名字.
            String title = getResources().getString(R.string.app_name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

            // 快捷方式的图标.
            ShortcutIconResource iconRes = Intent.ShortcutIconResource
                    .fromContext(getApplicationContext(),
                            R.drawable.icon1);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconRes);

            // 不允许重复创建
            shortcut.putExtra("duplicate", false);
            //定义Shortcut图标
            Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.icon1);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);


            // 当该桌面shortcut被点击时,启动本程序内的一个Activity
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this,SplashActivity.class);

            // Tapping the shortcut launches this activity again as a launcher entry.
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortcut);

            Editor et = shortcutPrefs.edit();
            et.putBoolean("isShortCut", true);
            et.commit();
        }

        // umeng
        com.umeng.a.c_2.c(this);
        com.umeng.a.c_2.a();

        // 读取我们保存的标记来判断当前应用是否第一次运行
        preferences = getSharedPreferences("pccn_preference", MODE_PRIVATE);
        // Defaults to true, so a fresh install counts as a first run until enterApp stores false.
        appFirstRun = preferences.getBoolean("KEY_NEED_GUIDE", true);
        Log.i(TAG, "appfirstrun=" + appFirstRun);

        //版本升级检查
        VersionCheckTask task = new VersionCheckTask();
        // Only this task leads to enterApp; the tasks started below never navigate and only fill
        // shared app state.
        task.execute();

        new BooleanCheckTask().execute();

        new StringFetchTask().execute();
        new ListLoadTask().execute();

        new AnnouncementTask().execute();


        List<String> list=new ArrayList<String>();
        list.add(permission_sdcard);
        // Requests storage permission; a denial only shows a toast and does not hold up startup.
        checkPermission(list, permissionCallback);


    }

    private PermissionCallback permissionCallback =new PermissionCallback() {
        @Override
        public void onSuccess(List<String> permissions) {
        }

        @Override
        public void onDeny(List<String> permissions) {
            // onSuccess does nothing; only a denied storage permission gets a visible reaction.
            if(permissions.contains(permission_sdcard)){
                ToastUtil.show(SplashActivity.this,R.string.permission_deny_sdcard);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loginReceiver is set only on the auto-login path of enterApp, hence the null check.
        if(null!=loginReceiver){
            unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Receives fixes from the location client on the client's schedule and keeps only the first
     * one.
     */
    private final class LocationHandler implements BDLocationListener {


        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            Log.d(TAG,"sfsfsd");
        }

        @Override
        public void onReceiveLocation(BDLocation location) {

            Log.i(TAG + "onReceiveLocation\t", "定位第:" + (locationCount++) + "次");
            // Only the first callback stores a fix; for example, if three callbacks arrive before
            // stop takes effect, the second and third just log their count.
            if (waitingForLocation) {
                waitingForLocation = false;

                double lat = location.getLatitude();
                double lon = location.getLongitude();

                Log.i(TAG, "latitude = " + location.getLatitude()
                        + "......longitude = " + location.getLongitude());

                currentLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());

                PccnApp.getInstance().appPrefs.latitude=location.getLatitude();
                PccnApp.getInstance().appPrefs.longitude=location.getLongitude();
                // Saves the coordinates so other screens can read the last known position from the
                // app prefs.
                PccnApp.getInstance().saveAppPrefs();
                Log.e(TAG,"定位耗时:"+(System.currentTimeMillis()-startTime));
                // Null when onStop has already torn the client down.
                if (locationClient != null) {
                    locationClient.stop();
                }
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationOption != null) {
            locationOption.setOpenGps(false);
            locationOption = null;
        }
        if (locationClient != null) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
            // Setting the client to null makes the listener's null check skip stop after teardown.
            locationClient = null;
            locationListener = null;
        }
    }

    /**
     * Reacts to the chat login's success broadcast by dismissing the loading dialog and closing
     * the splash screen; LoginTask has already started the next screen.
     */
    private final class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("LoginNewActivity",""+updateDialog);

            if(null!=loadingDialog){
                loadingDialog.dismiss();
            }
            finish();
            abortBroadcast();
        }

    }
    /**
     * Runs the login with the stored credentials off the main thread, behind a cancelable loading
     * dialog.
     */
    private final class LoginTask extends AsyncTask<Object, Object, Map<String, String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new LoadingDialog(SplashActivity.this, "正在登录...", (byte) 0);
            // Outside touches are ignored. Back still cancels, and cancel(true) means
            // onPostExecute never runs, so the cancel opens LoginNewActivity as a failed login does.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // The check stops a second cancel request; the navigation below runs either
                    // way.
                    if (!loginTask.isCancelled()) {
                        loginTask.cancel(true);
                    }
                    startActivity(new Intent(SplashActivity.this, LoginNewActivity.class));
                    finish();
                }
            });

            loadingDialog.show();
        }

        @Override
        protected Map<String, String> doInBackground(Object... params) {
            // The returned map is read by key in onPostExecute.
            return ApiCaller.login(userName, password);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            super.onPostExecute(result);
            // Success is recognised only when the error_msg text equals the server's success
            // message; any other text, or a missing key, takes the failure branch.
            String tip = result.get("error_msg");
            if (tip != null && tip.equals("登录成功")) {
                String xinId = PccnApp.getInstance().appPrefs.userId;
                // The chat login needs the user id saved in the app prefs; with a null or empty id
                // the chat login is skipped.
                if (xinId!= null&&!"".equals(xinId)) {

                    SharedPreferences sha = getSharedPreferences("pccn_regist",
                            MODE_PRIVATE);
                    int count = sha.getInt("count", 0);
                    // The login flag in pccn_regist is written only when a positive count was
                    // stored there earlier.
                    if (count > 0) {
                        Editor editor = sha.edit();
                        editor.putBoolean("login", true);
                        editor.commit();
                    }
                    huanXinLogin.chatLogin(xinId,
                            password);

                }
                String oldUserFlag = result.get("oldUserFlag");
                String realName = result.get("real_name");

                String is_user_icon=result.get("is_user_icon");
                Log.i("aaaa","splashis="+is_user_icon);
                Log.i("login11", "SplasholdUserFlag" + oldUserFlag);

                // An is_user_icon of "0" sends the user to complete the profile, and the loading
                // dialog stays up until the receiver dismisses it. Any other value, including a
                // missing key, goes to the main tab screen.
                if (is_user_icon!=null&&is_user_icon.equals("0")) {
                    Intent intent = new Intent(SplashActivity.this,
                            RegisterInfoActivity2.class);
                    intent.putExtra("isAddCompany", true);
                    startActivityForResult(intent, 1);

                }else{
                    if(null!=loadingDialog){
                        loadingDialog.dismiss();
                    }
                    Intent mIntent = new Intent(SplashActivity.this, ClientMainTabActivity.class);
                    startActivity(mIntent);
                    finish();
                }
                // Closes the registration/login choice screen if an instance is still alive, so
                // back does not lead to it.
                if (RegistOrLoginActivity.instance != null) {
                    RegistOrLoginActivity.instance.finish();
                }
            } else {
                ToastUtil.show(SplashActivity.this, tip);
                if(null!=loadingDialog){
                    loadingDialog.dismiss();
                }
                Intent mIntent = new Intent(SplashActivity.this, LoginNewActivity.class);
                startActivity(mIntent);
                finish();
            }
        }
    }

    // 版本更新
    private final class VersionCheckTask extends AsyncTask<Integer, StringTriple, StringTriple> {

        /**
         * Sends the installed versionCode, looked up by the package name from resources, to the
         * update check; a failed lookup returns null, which is treated as no update.
         */
        @Override
        protected StringTriple doInBackground(Integer... params) {
            // check update
            StringTriple version;
            try {
                version = ApiCaller.checkUpdate(getPackageManager()
                        .getPackageInfo(getResources().getString(R.string.package_name), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = null;
            }
            return version;
        }

        @Override
        protected void onPostExecute(final StringTriple versionInfo) {

            // A non-null triple means an update exists: firstValue is the change text, secondValue
            // the version label and thirdValue the download URL.
            if (versionInfo != null) {
                Log.i(TAG,"检查版本结果:有更新");
                // If the activity is already finishing, no dialog is shown but the app is still
                // entered.
                if (!SplashActivity.this.isFinishing()) { // 如果当前Activity已退出就不显示了
                    updateDialog = new AlertDialog.Builder(SplashActivity.this).create();
                    updateDialog.setCanceledOnTouchOutside(false);
                    // Not cancelable, so the user must press one of the two buttons, and each of
                    // them calls enterApp.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                    final Window window = updateDialog.getWindow();
                    // The custom layout is set after show and replaces the content the dialog
                    // installs when shown; the findViewById calls below then search this layout.
                    window.setContentView(R.layout.custom_update_dialog);
                    window.setGravity(Gravity.BOTTOM);
                    TextView versionTextView = (TextView) window.findViewById(R.id.custom_update_dialog_version_tv);
                    versionTextView.setText("版本号" + versionInfo.secondValue);
                    TextView contentTextView = (TextView) window.findViewById(R.id.custom_update_dialog_content_tv);
                    contentTextView.setText(versionInfo.firstValue);
                    Button upgradeButton = (Button) window.findViewById(R.id.btn_update);
                    Button doNotUpgradeButton = (Button) window.findViewById(R.id.btn_update_cancel);
                    upgradeButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 通知下载服务进行下载
                            Intent intent = new Intent(SplashActivity.this, DownloadService.class);
                            intent.putExtra("url", versionInfo.thirdValue);
                            // The download runs in DownloadService while the user goes on into the
                            // app.
                            startService(intent);
                            // 进入应用
                            enterApp();
                            updateDialog.cancel();
                            updateDialog = null;
                        }
                    });

                    doNotUpgradeButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 进入应用
                            enterApp();
                            updateDialog.cancel();
                            updateDialog = null;
                        }
                    });

                } else {
                    // 进入应用
                    enterApp();
                }
            } else { // 不需要更新直接进入应用
                enterApp();
            }
            super.onPostExecute(versionInfo);
        }
    }

    /**
     * Refreshes all categories in the background; this task does not read the Boolean result.
     */
    private final class BooleanCheckTask extends AsyncTask<Void, String, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return ApiCaller.refreshAllCategories();
        }
    }

    /**
     * Fetches the user type in the background; this task does not use the returned string.
     */
    private final class StringFetchTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            return ApiCaller.getUserType();
        }
    }

    /**
     * Loads the province list and stores it in PccnApp.groupList only when it is non-empty, so an
     * empty or failed fetch keeps whatever list is already there.
     */
    private final class ListLoadTask extends AsyncTask<String, Void, List<Province>> {
        private long startTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Province> doInBackground(String... params) {

            startTime = System.currentTimeMillis();

            return ApiCaller.getCities();
        }

        @Override
        protected void onPostExecute(List<Province> result) {
            super.onPostExecute(result);
            long endTime = System.currentTimeMillis();
            long costTime = endTime - startTime;
            if (result != null && result.size() > 0) {
                PccnApp.getInstance().groupList = result;
            }
        }

    }

    /**
     * Fetches share data. When status is "200" and data is present, it copies title, content and
     * picture into PccnApp and sets shareDataLoaded; any other outcome leaves those fields
     * unchanged.
     */
    private final class AnnouncementTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            return ApiCaller.getShareData();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");

                    // A missing status reads as an empty string, so it fails this check instead of
                    // throwing.
                    if (status.equals("200")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String title = dataObject.optString("title");
                            String content = dataObject.optString("content");
                            String picture = dataObject.optString("picture");

                            PccnApp ap = PccnApp.getInstance();
                            ap.shareContent = content;
                            ap.shareTitle = title;
                            ap.sharePicture = picture;

                            ap.shareDataLoaded = true;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
