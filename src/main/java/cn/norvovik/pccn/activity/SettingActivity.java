/*
 * Drives the settings screen: every row click is routed through one onClick switch that opens
 * another screen, clears cached files, checks for an update or logs out. Cache sizing and deletion
 * run on plain background threads that report back through CacheHandler by message code. The
 * version check and the logout run as AsyncTasks whose onPreExecute and onPostExecute show and
 * dismiss dialogs on the UI thread. The exit dialog's buttons reuse the activity as their
 * listener, so logging out takes two passes through the same switch. The cacheSize field is
 * written by worker threads and reset by the handler.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.LoadingDialog;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.StringTriple;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.service.DownloadService;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.gc.materialdesign.views.ButtonRectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */


public class SettingActivity extends BaseActivity implements  View.OnClickListener{
    private Button backButton;                           //返回按钮
    private LinearLayout watchProductLayout;                       //查看产品选项
    private TextView watchProductText;
    private TextView notificationText;                   //提示选项
    private TextView clearCacheText;                     //清除缓存
    private TextView versionText;                        //版本升级
    private TextView appSortText;                        //应用分级
    private TextView aboutText;                          //关于选项
    private TextView suggestText;                        //意见反馈
    private TextView loginOutText;                       //安全退出
    private ProgressDialog exitProgressDialog;          //退出程序时的进度条

    private AlertDialog exitDialog;
    private Button exitButton,cancelButton;
    /**
     * Result code passed to setResult once logout completes, so the caller can detect a logout by
     * the value 1.
     */
    public static   int resultOk = 1;

    /**
     * Running total in megabytes over all cachePaths. refreshCacheSize adds to it rather than
     * assigning, so it must be zeroed before each recount, as CacheHandler does for code 1.
     */
    private double cacheSize =  0;                           // 缓存文件夹大小
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed on
     * the main thread, so messages sent from worker threads are handled on the UI thread.
     */
    CacheHandler cacheHandler = new CacheHandler();
    /**
     * 缓存地址列表
     */
    List<String> cachePaths;

    private final int stateIdle = 0;
    private final int stateBusy = 1;
    /**
     * Blocks a second VersionCheckTask while one is running. It is set on click and cleared in
     * onPostExecute.
     */
    private boolean checkingVersion;
    private LoadingDialog checkingDialog;
    /**
     * Walks the tree depth first and sums the file lengths in megabytes. A directory contributes
     * the sum of its children, and a missing path contributes 0.
     */
    private double computeSize(String path){
        File f = new File(path);
        double size = 0; //定义初始文件夹的长度为0
        if(f.exists()){
            //如果这个文件是一个文件夹的话
            if(f.isDirectory()){
                //获取这个文件夹下面的所有的文件
                File[] files = f.listFiles();
                // listFiles returns null when the directory cannot be listed, so that directory
                // counts as 0 MB instead of throwing.
                if (files == null) {
                    return size;
                }
                //遍历files，递归计算每一个子文件的大小
                for (File file : files) {
                    double length = computeSize(file.getPath());  //重新获取每个子文件夹的大小
                    size += length;  //将每一次的文件大小累加  计算出文件夹的全部的大小
                }
            }else{   //如果这个文件不是文件夹  将字节转成M  备注 1m = 1024 k = 1024*1024
                // Worked example: a 3145728-byte file gives 3145728 / 1024 / 1024 = 3.0 MB, and a
                // 512-byte file gives about 0.00049 MB.
                size = f.length() / 1024d / 1024d;
            }
        }else{
            // A missing path only logs and falls through to return 0.
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
        }
        return size;
    }

    /**
     * Sums all three cache paths off the UI thread, then posts message code 0 to cacheHandler once
     * the walk is done.
     */
    private void refreshCacheSize(){
                new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            for(String cachePath : cachePaths){
                                cacheSize += computeSize(cachePath);
                            }
                            cacheHandler.sendEmptyMessage(0);
                        }
                    }
                ).start();

    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.setting);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.applyStatusBarTint();
        // The three directories come from the application singleton. Their order in cachePaths is
        // the order in which they are both sized and deleted.
        String cacheDir = PccnApp.getInstance().cacheDir;
        String picDir = PccnApp.getInstance().picDir;
        String downloadDir = PccnApp.getInstance().downloadDir;
        cachePaths = new ArrayList<>();
        cachePaths.add(cacheDir);
        cachePaths.add(picDir);
        cachePaths.add(downloadDir);

        // The size count starts before the views are bound. It touches only files and the
        // cacheSize field, so the order does not matter.
        refreshCacheSize();
        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        watchProductLayout = (LinearLayout) findViewById(R.id.setting_watch_product_ll);
        watchProductText = (TextView) findViewById(R.id.setting_watch_product_tv);
        notificationText = (TextView) findViewById(R.id.setting_notifaction_tv);
        clearCacheText = (TextView) findViewById(R.id.setting_clear_cache_tv);
        versionText = (TextView) findViewById(R.id.setting_version_tv);
        appSortText = (TextView) findViewById(R.id.setting_app_sort_tv);
        aboutText = (TextView) findViewById(R.id.setting_about_tv);
        suggestText = (TextView) findViewById(R.id.setting_suggest_tv);
        loginOutText = (TextView) findViewById(R.id.setting_login_out_tv);
        // The toolbar back button also carries the screen title text.
        backButton.setText("设置");
        backButton.setOnClickListener(this);
        watchProductLayout.setOnClickListener(this);
        notificationText.setOnClickListener(this);
        clearCacheText.setOnClickListener(this);
        versionText.setOnClickListener(this);
        appSortText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        suggestText.setOnClickListener(this);
        loginOutText.setOnClickListener(this);
    }
    /**
     * Receives results from the cache-deletion thread: code 1 means every path was cleared, and
     * code 2 means at least one delete failed. Any other code falls through to default.
     */
    @SuppressLint("HandlerLeak")
    final class CacheHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 缓存已删除
                case 1:
                    // The total is reset before recounting, because refreshCacheSize accumulates
                    // into the existing value.
                    cacheSize = 0;
                    refreshCacheSize();
                    ToastUtil.show(SettingActivity.this, "清除成功");
                    break;
                case 2:
                    ToastUtil.show(SettingActivity.this, "清除失败");
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }
    /**
     * Empties a directory tree but keeps the directory named by path itself. It returns true for a
     * missing path, false when a listing fails, and for a directory true only if every child ended
     * up gone. For a single file it returns the result of File.delete.
     */
    private  boolean deleteRecursively(String path){
        boolean delete = true;
        File file = new File(path);
        if(file.exists()){//判断文件是否存在
            if(file.isDirectory()){//如果它是一个目录
                File[] children = file.listFiles();
                if(children == null){
                    return false;
                }
                for(File childFile: children){//遍历目录下所有的文件
                    // The recursive call empties a child directory first, since File.delete fails
                    // on a non-empty directory. The child's own result is ignored here, and the
                    // exists() check below decides instead.
                    deleteRecursively(childFile.getPath());//把每个文件用这个方法进行迭代
                    // A plain file is already gone after the call above.
                    delete &= childFile.delete() || !childFile.exists();
                }
            }else{//否则直接删除文件
                delete = file.delete();//删除文件
            }
        }
        return delete;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back_btn:
                finish();
                break;

            // 退出
            case R.id.dialog_cancel_btn:
                // The dialog buttons reach this switch because the logout branch registers the
                // activity as their click listener.
                if (null != exitDialog) {
                    exitDialog.dismiss();
                }
                break;
            case R.id.dialog_exit_btn:
                // The null check, together with nulling exitDialog, means a repeated tap cannot
                // start the logout twice.
                if (null != exitDialog) {
                    exitDialog.dismiss();
                    exitDialog = null;
                    PccnApp.getInstance().clearCookies();
                    // Prefs are reloaded before editing so that fields other than the login ones
                    // survive saveAppPrefs.
                    PccnApp.getInstance().loadAppPrefs();
                    PccnApp.getInstance().appPrefs.accessToken = "";
                    PccnApp.getInstance().appPrefs.userId = "";
                    PccnApp.getInstance().appPrefs.loginState = 0;
                    PccnApp.getInstance().appPrefs.login = "false";
                    PccnApp.getInstance().saveAppPrefs();
                    // The server logout starts only after the local login state has been cleared
                    // and saved.
                    new LogoutTask().execute();
                }
                break;

            case R.id.setting_watch_product_ll:
                Intent productIntent = new Intent(this,WatchProductActivity.class);
                startActivity(productIntent);
                break;
            case R.id.setting_notifaction_tv:
                Intent settingIntent = new Intent(this, OtherAndSettingActivity.class);
                startActivity(settingIntent);
                break;
            case  R.id.setting_clear_cache_tv:
                // 清缓存弹框
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                // The custom layout is set on the window after show(), because the AlertDialog
                // builds its default content while showing and would replace a layout set earlier.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.confirm_delete_cache);
                ButtonRectangle comfirmBtn = (ButtonRectangle)window.findViewById(R.id.btn_delete_confirm);
                ButtonRectangle cancelBtn = (ButtonRectangle)window.findViewById(R.id.btn_delete_cancel);
                comfirmBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除缓存
                                new Thread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean success = true;
                                                for(String cachePath : cachePaths){
                                                    // The non-short-circuit &= still tries every path
                                                    // after a failure. A single false turns the final
                                                    // message into code 2.
                                                    success &= deleteRecursively(cachePath);
                                                }
                                                if(success){
                                                    cacheHandler.sendEmptyMessage(1);
                                                }else{
                                                    cacheHandler.sendEmptyMessage(2);
                                                }
                                            }
                                        }
                                ).start();
                                // The confirm dialog closes at once, and the outcome arrives later
                                // as a toast from CacheHandler.
                                dialog.dismiss();
                            }
                        }
                );
                cancelBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }
                );
                break;

            case  R.id.setting_version_tv:

                // The flag is raised here as well as inside the task, so a quick second tap cannot
                // queue another check.
                if(!checkingVersion){
                    checkingVersion = true;
                    new VersionCheckTask().execute();
                }
                break;
            case R.id.setting_about_tv:
                Intent aboutIntent =new Intent(this,AboutActivity2.class);
                startActivity(aboutIntent);
                break;

            case  R.id.setting_suggest_tv:
                // 会话
                Intent intent = new Intent(this, ChatActivity.class);
                // 设置客服id
                intent.putExtra("userId", "1");
                // The extras tell ChatActivity which conversation to open and which display name
                // to show.
                intent.putExtra("nick", "示例渠道客服");
                startActivity(intent);
                break;
            case  R.id.setting_login_out_tv:
                    /* 新建弹窗 */
                exitDialog = new AlertDialog.Builder(this).create();
                // The view is inflated without a parent and attached to the dialog only after the
                // dialog is shown and sized.
                View exitDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
                exitButton = (Button) exitDialogView.findViewById(R.id.dialog_exit_btn);
                cancelButton = (Button) exitDialogView.findViewById(R.id.dialog_cancel_btn);
                // Both buttons route back into this same onClick, where the dialog_exit_btn and
                // dialog_cancel_btn cases handle them.
                exitButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                /* 设置自定义弹窗 */
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                exitDialog.show();
                exitDialog.getWindow()
                        .setLayout(dm.widthPixels * 7 / 8, LinearLayout.LayoutParams.WRAP_CONTENT);
                exitDialog.setContentView(exitDialogView);
                break;
            default:
                break;

        }

    }

    /**
     * 退出异步任务
     */
    private final class LogoutTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            // Clears the app-level session first and then calls the server, both off the UI
            // thread.
            PccnApp.getInstance().logout();
			/* 退出服务器 */
            return ApiCaller.logout();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != exitProgressDialog) {
                exitProgressDialog.dismiss();
                exitProgressDialog = null;
            }
            // setResult must come before finish for the caller to receive resultOk.
            setResult(resultOk);
            SettingActivity.this.finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is not cancelable, so the user cannot dismiss it while the
            // logout request is still running.
            exitProgressDialog = new ProgressDialog(SettingActivity.this);
            exitProgressDialog.setMessage("正在退出...");
            exitProgressDialog.setCancelable(false);
            exitProgressDialog.show();
        }

    }
    /**
     * 版本升级相关
     */
    private final class VersionCheckTask extends AsyncTask<Integer, StringTriple, StringTriple> {
        @Override
        protected StringTriple doInBackground(Integer... arg0) {
            StringTriple stringTriple = null;
            // Reasserts the flag from the worker thread. The UI thread clears it again in
            // onPostExecute.
            checkingVersion = true;
            try {
                // The package name is read from a string resource. If it is not found,
                // stringTriple stays null, and that is reported the same way as no update being
                // available.
                PackageInfo pi = getPackageManager().getPackageInfo(getResources().getString(R.string.package_name), 0);// 获取包信息
                int versionCode = pi.versionCode; // 获取版本号
                stringTriple = ApiCaller.checkUpdate(versionCode);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            return stringTriple;
        }

        @Override
        protected void onPostExecute(final StringTriple stringTriple) {
            // The flag is cleared first so a later tap can start a new check whatever the result.
            checkingVersion = false;
            checkingDialog.dismiss();
            checkingDialog = null;
            if (null != stringTriple) {
                Log.i("SettingActivity", "检查版本结果:有更新");
                // The check skips building the update dialog when the activity is already
                // finishing, because showing a dialog on a finishing activity can fail.
                if (!SettingActivity.this.isFinishing()) {
                    final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setContentView(R.layout.custom_update_dialog);
                    window.setGravity(Gravity.BOTTOM);
                    //版本号
                    TextView name = (TextView) window.findViewById(R.id.custom_update_dialog_version_tv);
                    // secondValue is shown as the version label and firstValue as the release
                    // notes. thirdValue is kept for the download URL.
                    name.setText("版本号" + stringTriple.secondValue);
                    //版本内容
                    TextView content = (TextView) window.findViewById(R.id.custom_update_dialog_content_tv);
                    content.setText(stringTriple.firstValue);
                    Button btn_upddate = (Button) window.findViewById(R.id.btn_update);
                    Button btn_cancel = (Button) window.findViewById(R.id.btn_update_cancel);
                    //下载apk
                    btn_upddate.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(SettingActivity.this, DownloadService.class);
                                    // The URL travels to DownloadService under the "url" extra.
                                    // The dialog is cancelled right after the service starts.
                                    i.putExtra("url", stringTriple.thirdValue);
                                    startService(i);
                                    dialog.cancel();
                                }
                            }
                    );
                    btn_cancel.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                }
                            }
                    );
                }
            } else {
                // A null result from doInBackground ends here, whether the server found no update
                // or the package lookup failed.
                ToastUtil.show(SettingActivity.this, "暂无可用的更新");
            }
            super.onPostExecute(stringTriple);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An existing loading dialog is reused. A new one is built only when onPostExecute has
            // nulled the previous one.
            if (null == checkingDialog) {
                checkingDialog = new LoadingDialog(SettingActivity.this);
                checkingDialog.setTip("正在查询更新...");
                checkingDialog.setCanceledOnTouchOutside(false);
                checkingDialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.cancel();
                            }
                        }
                );
            }
            checkingDialog.show();
        }
    }



}
