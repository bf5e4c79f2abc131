/*
 * Sets up the push SDK in every process and, only in the main process, the EMChat chat SDK, the
 * preference objects and the storage directories, then holds shared state for activities. onCreate
 * must run before anything else: it sets the static instance and appContext that getInstance,
 * copyAssetToFile, getUsername and getContactList2 rely on, and it creates appPrefs and storeInfo
 * before loading them. Preferences move between the "pccn_preference" and "store_pref" files and
 * the AppPrefs, AppSettings and StoreInfo objects through paired load and save methods. Login
 * state combines appPrefs.login with a cookie store that is cached in memory and mirrored to the
 * LocalDao table by saveCookies and getCookieStore.
 */
package cn.norvovik.pccn;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.norvovik.pccn.config.AppPrefs;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.config.StoreInfo;
import cn.norvovik.pccn.define.AppSettings;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.util.FileUtils2;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.Cookie2;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.modle.UserType;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.DbOpenHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.HuanXinUser;
import com.easemob.chatuidemo.utils.PreferenceUtils;
import com.easemob.exceptions.EaseMobException;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class PccnApp extends Application {

    /**
     * Set only in onCreate's main-process branch, together with instance below. In any other
     * process both stay null, so static helpers that read them cannot be used there.
     */
    public static Context appContext;
    private static PccnApp instance;
    /**
     * tmpDir, logDir, picDir and downloadDir start under filesRoot and are moved to an external
     * root when onCreate finds one. cacheDir always stays under filesRoot.
     */
    private String tmpDir;
    /**
     * Fallback external root found by scanning ImageConfig.sdCardPaths when primary external
     * storage is not mounted. Stays null when no accessible path is found.
     */
    private String sdCardRoot;
    private String filesRoot;
    public String logDir;
    public String picDir;
    public String cacheDir;
    public String downloadDir;
    public String fieldA;
    public String fieldB;
    public String fieldC;
    public int valueE;
    public boolean flagJ;
    public StoreInfo storeInfo;
    public String valueL;
    public String valueM;
    public String valueN;
    public boolean flagO;
    public String valueP;
    public String valueQ;
    public String valueR;
    public String valueS;
    public String valueT;
    public String valueU;
    public String valueV;
    public String valueW;
    public String valueX;
    public UserDetail storeDetail;
    /**
     * Refreshed by updateNetworkState. Read through isNetworkConnected, which refreshes it first.
     */
    private boolean networkConnected;
    public String valueB;
    public UserProfile storeData;
    // 个人中心加载到的当前用户 (PersonalActivity / PersonalActivity2)
    public cn.norvovik.pccn.modle.User loginUser;
    public cn.norvovik.pccn.modle.User2 loginUser2;
    // 个人信息页修改了关注的品类
    public boolean categoryUpdated;
    public String valueC;
    public ArrayList<Brand> contactItems = new ArrayList<Brand>(0);
    public AppPrefs appPrefs;
    // older view of the same "pccn_preference" values, used by web.ApiCaller
    public AppSettings appSettings = new AppSettings();
    /**
     * In-memory cookie cache. It is null until saveCookies or getCookieStore fills it. After that,
     * getCookieStore returns it without touching LocalDao.
     */
    private CookieStore cookieStore;
    private PushAgent pushAgent;
    private ArrayList<UserType> userTypes;
    private Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * sp的相关
     */
    public final String usernameKey = "username";
    /**
     * Cache for getUsername. While the key is missing it stays null, so each call reads the
     * preferences again.
     */
    private String cachedUsername = null;
    private String cachedPassword = null;
    public List<AuthBrand> authBrands;
    public List<Category> chatItems;
    public Category chatItem;
    public List<Province> groupList;
    public String valueL2;
    public String valueO;
    public String valueP2;
    public List<Category> chatList;
    public NewCategory userConfig;
    public UserType userType;
    public String shareTitle;
    public String shareContent;
    public String sharePicture;
    public boolean shareDataLoaded;
    public String selectedBrandIds;
    public String selectedBrandNames;
    public String otherBrand;
    // 发需求/选品类时选中的品类 id 与一级品类位置 (-1: 未选)
    public String selectedCategoryId;
    public int categoryPosition = -1;
    // 圈子需求的 catid (DynamicActivity 的 "quanzi" 也用 "1")
    public String circleId = "1";
    // 商家列表筛选: 选中的商家类型, 当前品类的品牌 (FragmentBrand 读取)
    public String selectedStoreType;
    public List<Brand> brandList;
    // 关注的品类改变后首页重新加载 (WatchProductActivity 置 true)
    public boolean watchChanged;
    public String myCategoryId;
    // ProvinceChoiceActivity 选中的地区 (省/市/区名称与区 id)
    public String provinceName;
    public String cityName;
    public String districtName;
    public String areaId;
    // SellerTypeChoiceActivity 选中的商家类型 (名称以空格分隔, id 以逗号分隔)
    public String sellerType;
    public String sellerTypeId;

    /** 个人中心加载到的当前用户；个人信息页 (PersonalInfoFragment) 从 storeData 读它的名字、手机和头像 */
    public void setLoginUser(cn.norvovik.pccn.modle.User user) {
        loginUser = user;
        // A new UserProfile is built on every call. Any other fields set on the previous storeData
        // are dropped; only these three are carried over.
        storeData = new UserProfile();
        storeData.username = user.getUsername();
        storeData.mobile = user.getMobile();
        storeData.icon = user.getIcon();
    }

    public static PccnApp getInstance() {
        return instance;
    }

    //获取当前运行的app的processName
    @SuppressWarnings("static-access")
    private String getProcessName(int pid) {
        // Walks the running processes and returns the name of the one whose pid matches. A match
        // is returned only if getApplicationInfo accepts that name as a package. For a secondary
        // process such as "pkg:remote" the lookup throws NameNotFoundException, which is
        // swallowed, so the method ends with null and onCreate treats the process as not the main
        // one.
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pid) {
                    CharSequence c = pm.getApplicationLabel
                            (pm.getApplicationInfo(
                                    info.processName,
                                    PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex is installed here, before onCreate runs, so classes in secondary dex files can
        // be loaded by onCreate and everything after it.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Push setup runs in every process, before the main-process check below.
        pushAgent = PushAgent.getInstance(this);
        pushAgent.setDebugMode(true);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Custom push messages are not shown to the user. The message is reported to
                // UTrack as clicked, with the call posted to the main looper.
                new Handler(getMainLooper())
                        .post(new Runnable() {

                            @Override
                            public void run() {
                                UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                            }
                        });

            }

            @Override
            public Notification getNotification(Context context,
                                                UMessage msg) {
                // builder_id 1 selects the notification_view layout, filled with the message title
                // and text. Every other id falls back to the SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder =
                                new NotificationCompat.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        builder.setContent(myNotificationView);
                        builder.setSmallIcon(R.drawable.icon1);
                        Notification mNotification = builder.build();
                        mNotification.contentView = myNotificationView;
                        return mNotification;
                    default:
                        return super.getNotification(context, msg);
                }
            }
        };
        pushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // A custom click action only shows msg.custom as a long toast. No activity is
                // opened.
                Log.i("PCCNAPP", "notificationClickHandler....");
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        Log.e("PCCNAPP", "PCCNAPP is running onCreate().......");
        // 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());

        // 是否在应用主进程
        if (processName != null && !processName.equals("")) {
            // Everything below runs only when getProcessName found a name for this pid; see that
            // method for why secondary processes get null.
            appContext = this;
            instance = this;

            Log.d("EMChat Demo", "initialize EMChat SDK");

            EMChat.getInstance().init(appContext);
            EMChat.getInstance().setDebugMode(true);
            EMChatOptions options = EMChatManager.getInstance().getChatOptions();
            // Contact invitations are not accepted automatically, and the roster is used. The four
            // notification switches come from the user settings in PreferenceUtils and are read
            // once, here at startup.
            options.setAcceptInvitationAlways(false);
            options.setUseRoster(true);
            options.setNotificationEnable(PreferenceUtils.getInstance(appContext).getSettingMsgNotification());
            options.setNoticeBySound(PreferenceUtils.getInstance(appContext).getSettingMsgSound());
            options.setNoticedByVibrate(PreferenceUtils.getInstance(appContext).getSettingMsgVibrate());
            options.setUseSpeaker(PreferenceUtils.getInstance(appContext).getSettingMsgSpeaker());

            options.setOnNotificationClickListener(new OnNotificationClickListener() {
                @Override
                public Intent onNotificationClick(EMMessage message) {
                    // Tapping a chat notification opens ChatActivity. The chatType extra 1 means a
                    // one-to-one chat keyed by userId; 2 means a group chat keyed by groupId.
                    Intent intent = new Intent(appContext, ChatActivity.class);
                    EMMessage.ChatType chatType = message.getChatType();
                    // For one-to-one chats, userId and chatType are always put; nick is put only
                    // after the nick lookup succeeds.
                    if (chatType == EMMessage.ChatType.Chat) {// 单聊信息
                        String nick = "";
                        intent.putExtra("userId", message.getFrom());
                        intent.putExtra("chatType", 1);
                        try {
                            if (!message.getFrom().equals("admin")) {
                                nick = message.getStringAttribute("nick");
                            } else {
                                // Messages from the account "admin" use a fixed display name
                                // instead of the message's nick attribute.
                                nick = "示例消息服务台";
                            }
                            intent.putExtra("nick", nick);
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                    } else { // 群聊信息
                        // message.getTo()为群聊id
                        intent.putExtra("groupId", message.getTo());
                        intent.putExtra("chatType", 2);
                    }
                    return intent;
                }
            });
            options.setNotifyText(new OnMessageNotifyListener() {
                @Override
                public String onNewMessageNotify(EMMessage message) {
                    // 设置状态栏的消息提示，可以根据message的类型做相应提示
                    String ticker = "";
                    // If getStringAttribute throws EaseMobException, the ticker falls back to the
                    // sender id. For example, a message from "u123" gives "你的好友u123发来了一条消息哦".
                    try {
                        String nick = "";
                        if (!message.getFrom().equals("admin")) {
                            nick = message.getStringAttribute("nick");
                        } else {
                            nick = "示例消息服务台";
                        }
                        ticker = nick + "发来了一条消息哦";
                    } catch (EaseMobException e1) {
                        e1.printStackTrace();
                        ticker = "你的好友" + message.getFrom() + "发来了一条消息哦";
                    }
                    return ticker;
                }

                @Override
                public String onLatestMessageNotify(EMMessage message,
                                                    int fromUsersNum, int messageNum) {
                    // Summary line for several pending messages. For example, 3 senders and 5
                    // messages give "3个好友，发来了5条消息".
                    return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
                }

                @Override
                public String onSetNotificationTitle(EMMessage message) {
                    return null;
                }
            });

            // Both objects must exist before loadStoreInfo and loadAppPrefs run, because those
            // methods write into the existing objects rather than creating them.
            appPrefs = new AppPrefs();
            storeInfo = new StoreInfo();
            loadStoreInfo();
            loadAppPrefs();
            // Fills appSettings from the same "pccn_preference" file that loadAppPrefs has just
            // read.
            persistLoad();
            // Fallback scan used when primary external storage is not mounted. A listed path that
            // is accessible is used as it stands. Otherwise its first visible, accessible
            // subdirectory is taken, with a trailing separator added. The labelled break leaves
            // both loops at the first hit.
            if (!isSdCardMounted()) {

                travelSdCard:
                for (String sdCard : ImageConfig.sdCardPaths) {
                    if (FileUtils2.isFileAccessible(sdCard)) {
                        sdCardRoot = sdCard;
                        break;
                    }
                    File sdCardFile = new File(sdCard);
                    File[] sdCardChildren = sdCardFile.listFiles();
                    if (sdCardFile.isDirectory() && sdCardChildren != null) {
                        for (File sdCardFileChild : sdCardChildren) {
                            if (sdCardFileChild != null && sdCardFileChild.isDirectory()
                                    && !sdCardFileChild.isHidden()
                                    && FileUtils2.isFileAccessible(sdCardFileChild.getPath())) {
                                sdCardRoot = sdCardFileChild.getPath();
                                if (!sdCardRoot.endsWith(File.separator)) {
                                    sdCardRoot = sdCardRoot + File.separator;
                                }
                                break travelSdCard;
                            }
                        }
                    }
                }
            }
            // Internal-storage defaults. filesRoot ends with a separator, so "/x/files/" gives
            // logDir "/x/files/norvovik/log/".
            filesRoot = this.getFilesDir().getAbsolutePath().concat(File.separator);
            logDir = filesRoot + "norvovik/log/";
            cacheDir = filesRoot + "norvovik/cache/";
            tmpDir = filesRoot + "norvovik/tmp/";
            picDir = filesRoot + "norvovik/pic/";
            downloadDir = filesRoot + "norvovik/download/";
            // in sdcard
            String root = null;
            // Primary external storage wins over the scanned sdCardRoot; with neither, the
            // internal paths are kept. For example, root "/storage/emulated/0" makes picDir
            // "/storage/emulated/0/norvovik/pic/".
            if (isSdCardMounted()) {
                root = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                if (sdCardRoot != null) {
                    root = sdCardRoot;
                }
            }
            if (root != null) {
                logDir = root.concat(File.separator) + "norvovik/log/";
                tmpDir = root.concat(File.separator) + "norvovik/tmp/";
                picDir = root.concat(File.separator) + "norvovik/pic/";
                downloadDir = root.concat(File.separator) + "norvovik/download/";
            }
            // Creates each directory, with its parents, if it is missing. copyAssetToFile opens
            // its file in picDir without creating the directory, so it relies on this step.
            File log = new File(logDir);
            if (!log.exists()) {
                log.mkdirs();

            }
            File cache = new File(cacheDir);
            if (!cache.exists()) {
                cache.mkdirs();

            }
            File tmp = new File(tmpDir);
            if (!tmp.exists()) {
                tmp.mkdirs();

            }
            File pic = new File(picDir);
            if (!pic.exists()) {
                pic.mkdirs();

            }
            File download = new File(downloadDir);
            if (!download.exists()) {
                download.mkdirs();

            }
            // Seeds networkConnected once at startup.
            updateNetworkState();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    //复制assets文件到图片目录
    public static String copyAssetToFile(String assetsName, String filename) {
        // Copies the named asset into picDir under filename in 1024-byte chunks, replacing any
        // existing file, and returns the target path. It reads the static instance, so onCreate's
        // main-process branch must have run first. An IOException is swallowed and the path is
        // still returned, so the file there may be absent or only partly written. The finally
        // block closes both streams in every case.
        AssetManager assets = instance.getResources().getAssets();
        InputStream is = null;
        FileOutputStream fos = null;
        File f = null;
        try {
            f = new File(instance.picDir + filename);
            is = assets.open(assetsName);
            byte[] buffer = new byte[1024];
            if (f.exists())
                f.delete();
            fos = new FileOutputStream(f);
            // read returns -1 at the end of the asset. Each pass writes only the i bytes actually
            // read.
            for (int i; (i = is.read(buffer, 0, 1024)) != -1; ) {
                fos.write(buffer, 0, i);
            }
            is.close();
            fos.close();
        } catch (IOException e) {
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
        }
        return f.getPath();
    }

    private static boolean isSdCardMounted() {
        // True only for MEDIA_MOUNTED. Storage mounted read-only counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 网络状态
     */
    /**
     * 判断是否有网络连接
     */
    public final boolean isNetworkConnected() {
        // Queries ConnectivityManager on every call, so the result reflects the current network
        // rather than the state at startup.
        updateNetworkState();
        return networkConnected;
    }

    /**
     * 更新网络状态
     */
    public final void updateNetworkState() {
        // Wi-Fi is checked first, and mobile data only when Wi-Fi is not CONNECTED. A missing
        // NetworkInfo gives a null state, which counts as disconnected, so a device with neither
        // network type reports false.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State state = info != null ? info.getState() : null;

        networkConnected = NetworkInfo.State.CONNECTED == state;

        if (!networkConnected) {
            info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = info != null ? info.getState() : null;
            networkConnected = NetworkInfo.State.CONNECTED == state;
        }

    }

    public final String getUsername() {
        // Reads the default shared preferences, not the "pccn_preference" file. saveAppPrefs
        // writes its own "username" key to that file, and the two values are stored apart.
        if (cachedUsername == null) {
            cachedUsername = PreferenceManager.getDefaultSharedPreferences(appContext).getString(usernameKey, null);
        }

        return cachedUsername;
    }

    public final void setUsername(String username) {
        // A null username is ignored. The cache changes only when the commit succeeds, so a failed
        // write leaves getUsername returning the old value.
        if (username != null && PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit().putString(usernameKey, username).commit()) {
            cachedUsername = username;
        }
    }

    public final void setPassword(String password) {
        // Stored under "pwd" (the chat password), a key separate from the "password" key written
        // by saveAppPrefs, which logout clears as well. Passing null removes the key.
        if (PreferenceManager.getDefaultSharedPreferences(appContext)
                .edit().putString("pwd", password).commit()) {
            // The cache is updated only after a successful commit.
            cachedPassword = password;
        }
    }

    public final void setUserTypes(ArrayList<UserType> userTypes) {
        // Moves the first entry to the end: [A, B, C] becomes [B, C, A]. The caller's list is
        // changed in place and kept by reference. Null or empty lists are stored unchanged.
        if (userTypes != null && userTypes.size() > 0) {
            userTypes.add(userTypes.remove(0));
        }
        this.userTypes = userTypes;
    }

    /**
     * 保存用户的cookies
     */
    public final synchronized void saveCookies(CookieStore cookieStore) {
        // A null store or a null cookie list leaves both the table and the cache unchanged.
        // Otherwise the LocalDao table is emptied first, so it mirrors exactly this store. An
        // empty list leaves the table empty but still caches the store.
        if (cookieStore != null) {
            List<Cookie> cookies = cookieStore.getCookies();
            if (cookies != null) {
                // 先清空表
                LocalDao.deleteAllShops();
                if (!cookies.isEmpty()) {
                    for (int i = 0; i < cookies.size(); i++) {
                        // Only the domain, expiry text, name, value and path are persisted. Ports
                        // and the secure flag are not kept, and getCookieStore rebuilds each
                        // cookie from these fields.
                        Cookie2 c2 = new Cookie2();
                        Log.i("pccn", "- domain2 " + cookies.get(i).getDomain());
                        Log.i("pccn", "- path2 " + cookies.get(i).getPath());
                        Log.i("pccn", "- name2 " + cookies.get(i).getName());
                        Log.i("pccn", "- port2 " + cookies.get(i).getPorts());
                        c2.domain = cookies.get(i).getDomain();
                        // The expiry is stored as Date.toString text only when the cookie has one.
                        // Otherwise expires is left unset.
                        if (cookies.get(i).getExpiryDate() != null) {
                            c2.expires = cookies.get(i).getExpiryDate().toString();
                        }

                        c2.name = cookies.get(i).getName();
                        c2.value = cookies.get(i).getValue();
                        c2.path = cookies.get(i).getPath();
                        LocalDao.addShop(c2);
                    }
                }
                // Caches the caller's store object itself. Later getCookieStore calls return it
                // without rereading the table.
                this.cookieStore = cookieStore;
            }
        }
    }

    /**
     * 加载preferences中的store信息
     */
    public final void loadStoreInfo() {
        // Reads 19 store keys from "store_pref" into the existing storeInfo, with "" for any
        // missing key. The key names must match those in saveStoreInfo and clearStoreInfo.
        SharedPreferences preferences = getSharedPreferences("store_pref", Context.MODE_PRIVATE);
        StoreInfo temp = this.storeInfo;
        temp.province = preferences.getString("province", "");
        temp.city = preferences.getString("city", "");
        temp.area = preferences.getString("area", "");
        temp.companyAddr = preferences.getString("company_addr", "");
        temp.companyLicence = preferences.getString("company_licence", "");
        temp.licenceImagePath = preferences.getString("licence_image_path", "");
        temp.product = preferences.getString("product", "");
        temp.brand = preferences.getString("brand", "");
        temp.charger = preferences.getString("charger", "");
        temp.mobile = preferences.getString("mobile", "");
        temp.telephone = preferences.getString("telephone", "");
        temp.typeImagePath = preferences.getString("type_image_path", "");
        temp.type = preferences.getString("type", "");
        temp.companyName = preferences.getString("company_name", "");
        temp.categoryId = preferences.getString("category_id", "");
        temp.sellerTypeId = preferences.getString("sellerTypeId", "");
        temp.areaId = preferences.getString("areaId", "");
        temp.storeLicence = preferences.getString("store_licence", "");
        temp.brandId = preferences.getString("brand_id", "");
    }

    /**
     * 保存preferences中的store信息
     */

    public final void saveStoreInfo() {
        // Writes the same 19 fields back in a single synchronous commit.
        SharedPreferences preferences = getSharedPreferences("store_pref", Context.MODE_PRIVATE);
        StoreInfo temp = this.storeInfo;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("province", temp.province);
        editor.putString("city", temp.city);
        editor.putString("area", temp.area);
        editor.putString("company_addr", temp.companyAddr);
        editor.putString("company_licence", temp.companyLicence);
        editor.putString("product", temp.product);
        editor.putString("brand", temp.brand);
        editor.putString("charger", temp.charger);
        editor.putString("mobile", temp.mobile);
        editor.putString("telephone", temp.telephone);
        editor.putString("type", temp.type);
        editor.putString("type_image_path", temp.typeImagePath);
        editor.putString("licence_image_path", temp.licenceImagePath);
        editor.putString("company_name", temp.companyName);
        editor.putString("category_id", temp.categoryId);
        editor.putString("sellerTypeId", temp.sellerTypeId);
        editor.putString("areaId", temp.areaId);
        editor.putString("store_licence", temp.storeLicence);
        editor.putString("brand_id", temp.brandId);
        editor.commit();
    }

    public final void clearStoreInfo() {
        // Removes the same 19 keys from the file only. The in-memory storeInfo keeps its values
        // until loadStoreInfo runs again, after which each field reads as "".
        SharedPreferences preferences = getSharedPreferences("store_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("province");
        editor.remove("city");
        editor.remove("area");
        editor.remove("company_addr");
        editor.remove("company_licence");
        editor.remove("product");
        editor.remove("brand");
        editor.remove("charger");
        editor.remove("mobile");
        editor.remove("telephone");
        editor.remove("type");
        editor.remove("type_image_path");
        editor.remove("licence_image_path");
        editor.remove("company_name");
        editor.remove("category_id");
        editor.remove("sellerTypeId");
        editor.remove("areaId");
        editor.remove("store_licence");
        editor.remove("brand_id");
        editor.commit();
    }

    public final void loadAppPrefs() {
        // Overwrites every appPrefs field from "pccn_preference", with defaults for missing keys.
        // For example, city "广州" with cityId "1", splash version and expiry -1, guide and push
        // enabled, and appFirstRun as the string "true". isLoggedIn calls this method, so appPrefs
        // changes not yet saved are replaced when it runs.
        SharedPreferences preferences = getSharedPreferences("pccn_preference",
                Context.MODE_PRIVATE);
        AppPrefs temp = appPrefs;
        temp.splashPath = preferences.getString("splash_path", "");
        temp.splashVersion = preferences.getInt("splash_version", -1);
        temp.splashExpired = preferences.getLong("splash_expired", -1);
        temp.accessToken = preferences.getString("access_token", "");
        temp.expiresIn = preferences.getString("expires_in", "");
        temp.login = preferences.getString("login", "");
        temp.formhash = preferences.getString("formhash", "");
        temp.userId = preferences.getString("uid", "");
        temp.username = preferences.getString("username", "");
        temp.icon = preferences.getString("icon", "");
        temp.password = preferences.getString("password", "");
        temp.fontSize = preferences.getInt("font_size", 0);
        temp.sinaUid = preferences.getString("sina_uid", "");
        temp.sinaUsername = preferences.getString("sina_username", "");
        temp.email = preferences.getString("email", "");
        temp.aid = preferences.getString("aid", "");
        temp.aid2 = preferences.getString("aid2", "");
        temp.isLocated = preferences.getBoolean("islocated", false);
        temp.reservedLong = preferences.getLong("", 0);
        temp.reservedLong2 = preferences.getLong("", 0);
        temp.appFirstRun = preferences.getString("appfirstrun", "true");
        temp.isPeer = preferences.getInt("ispeer", 0);
        temp.area = preferences.getString("area", "");
        temp.applied = preferences.getBoolean("applied", false);
        temp.cityName = preferences.getString("city", "广州");
        temp.cityId = preferences.getString("cityId", "1");
        temp.provinceName = preferences.getString("province", "广州省");
        temp.needGuide = preferences.getBoolean("needGuide", true);
        temp.enablePush = preferences.getBoolean("enable_push", true);
        temp.latitude = preferences.getFloat("latitude", 0F);
        temp.longitude = preferences.getFloat("longitude", 0F);
    }

    public final void saveAppPrefs() {
        // Writes appPrefs back in one commit. logout relies on this to persist the cleared
        // password.
        SharedPreferences preferences = getSharedPreferences("pccn_preference", Context.MODE_PRIVATE);
        AppPrefs temp = appPrefs;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("splash_path", temp.splashPath);
        editor.putInt("splash_version", temp.splashVersion);
        editor.putLong("splash_expired", temp.splashExpired);
        editor.putString("access_token", temp.accessToken);
        editor.putString("expires_in", temp.expiresIn);
        editor.putString("login", temp.login);
        editor.putString("formhash", temp.formhash);
        editor.putString("uid", temp.userId);
        editor.putString("username", temp.username);
        editor.putString("icon", temp.icon);
        editor.putString("password", temp.password);
        editor.putInt("font_size", temp.fontSize);
        editor.putString("sina_uid", temp.sinaUid);
        editor.putString("sina_username", temp.sinaUsername);
        editor.putString("email", temp.email);
        editor.putString("aid", temp.aid);
        editor.putString("aid2", temp.aid2);
        editor.putBoolean("islocated", temp.isLocated);
        editor.putLong("", temp.reservedLong);
        editor.putLong("", temp.reservedLong2);
        editor.putString("appfirstrun", temp.appFirstRun);
        editor.putInt("ispeer", temp.isPeer);
        editor.putString("area", temp.area);
        editor.putBoolean("applied", temp.applied);
        editor.putString("city", temp.cityName);
        editor.putString("cityId", temp.cityId);
        editor.putString("province", temp.provinceName);
        editor.putBoolean("needGuide", temp.needGuide);
        editor.putBoolean("enable_push", temp.enablePush);
        editor.putFloat("latitude", (float) temp.latitude);
        editor.putFloat("longitude", (float) temp.longitude);
        editor.putString("mobile", temp.mobile);
        editor.commit();
    }

    public final void persistLoad() {
        // Delegates to AppSettings, passing the same "pccn_preference" file that loadAppPrefs and
        // saveAppPrefs use.
        appSettings.persistLoad(getSharedPreferences("pccn_preference", Context.MODE_PRIVATE));
    }

    public final void persistSave() {
        appSettings.persistSave(getSharedPreferences("pccn_preference", Context.MODE_PRIVATE));
    }

    /**
     * 检查是否登录
     *
     */
    public final boolean isLoggedIn() {
        // Reloads appPrefs from disk first, so a login flag committed elsewhere is seen. Logged in
        // means the stored login string equals "true" exactly and the cookie store holds at least
        // one cookie. After clearCookies the store is empty, so this returns false.
        loadAppPrefs();
        CookieStore cookieStore = instance.getCookieStore();
        return appPrefs.login.equals("true") && (cookieStore != null &&
                cookieStore.getCookies() != null &&
                cookieStore.getCookies().size() > 0);
    }


    public final synchronized CookieStore getCookieStore() {
        // Shares a lock with saveCookies. Returns the cached store when one exists; otherwise
        // rebuilds it from the rows in the LocalDao table.
        if (cookieStore != null) {
            return cookieStore;
        }

        ArrayList<Cookie2> clist = (ArrayList<Cookie2>) LocalDao.getAllShops();
        if (clist == null) {
            clist = new ArrayList<Cookie2>();
        }
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (int i = 0; i < clist.size(); i++) {
            final Cookie2 cookie2 = clist.get(i);
            Log.d("pccn", "namenamename1  " + cookie2.name);
            // Each row becomes a Cookie whose expiry is always 100 seconds after the moment it is
            // asked, and which never reports itself expired. The expiry text saved by saveCookies
            // therefore has no effect here. Comment, ports and the secure flag are fixed as null
            // or false.
            Cookie clonedCookie = new Cookie() {

                @Override
                public String getName() {
                    return cookie2.name;
                }

                @Override
                public String getValue() {
                    return cookie2.value;
                }

                @Override
                public String getComment() {
                    return null;
                }

                @Override
                public String getCommentURL() {
                    return null;
                }

                @Override
                public Date getExpiryDate() {
                    return new Date(System.currentTimeMillis() + 100000);
                }

                @Override
                public boolean isPersistent() {
                    return false;
                }

                @Override
                public String getDomain() {
                    return cookie2.domain;
                }

                @Override
                public String getPath() {
                    return cookie2.path;
                }

                @Override
                public int[] getPorts() {
                    return null;
                }

                @Override
                public boolean isSecure() {
                    return false;
                }

                @Override
                public int getVersion() {
                    return cookie2.version;
                }

                @Override
                public boolean isExpired(Date arg0) {
                    return false;

                }
            };
            cookies.add(clonedCookie);
        }

        if (cookieStore != null) {
            cookieStore.clear();
        }
        // 新建一个CookieStore
        cookieStore = new CookieStore() {
            List<Cookie> cookies = new ArrayList<Cookie>();

            @Override
            public void addCookie(Cookie cookie) {
                Log.d("pccn", "addCookie(Cookie cookie)");

                Log.d("pccn", "addCookie  namenamename   :"
                        + cookie.getName());
                Log.d("pccn", "addCookie  expiresexpirese   :"
                        + cookie.getExpiryDate());
                for (int i = 0; i < cookies.size(); i++) {
                    Log.d("pccn", "addCookie(Cookie cookie) i" + i);
                    if (cookies.get(i).getName().equals(cookie.getName())) {
                        cookies.remove(i);
                        break;
                    }
                }
                cookies.add(cookie);
            }

            @Override
            public void clear() {
                cookies.clear();
                cookies = new ArrayList<Cookie>();
            }

            @Override
            public boolean clearExpired(Date arg0) {
                return true;
            }

            @Override
            public List<Cookie> getCookies() {
                return cookies;
            }
        };
        // The rebuilt cookies go in through addCookie, so rows with the same name collapse to the
        // last one.
        for (int i = 0; i < cookies.size(); i++) {
            cookieStore.addCookie(cookies.get(i));
            Log.i("pccn", "- domain1 " + cookies.get(i).getDomain());
            Log.i("pccn", "- path1 " + cookies.get(i).getPath());
            Log.i("pccn", "- name1 " + cookies.get(i).getName());
            Log.i("pccn", "- all1 " + cookies.get(i).toString());
        }
        return cookieStore;
    }

    public final void clearCookies() {
        // Empties the cached store in place rather than dropping it, and empties the table as
        // well. The next getCookieStore call therefore returns this same empty store without
        // reading LocalDao.
        if (cookieStore != null) {
            cookieStore.clear();
        }
        LocalDao.deleteAllShops();
    }

    /**
     * Contact map filled lazily by getContactList2 and reset to null by logout.
     */
    public Map<String, HuanXinUser> valueZ;

    public final Map<String, HuanXinUser> getContactList2() {
        // Loads the contact map for appPrefs.userId from UserDao once, and only while a username
        // is stored. With no username it returns whatever is already cached, which is null before
        // the first load.
        if (getUsername() != null) {
            // 从本地获取好友列表
            if (valueZ == null) {
                UserDao dao = new UserDao(appContext);
                valueZ = dao.getContactList(appPrefs.userId);
            }
        }
        return valueZ;
    }

    public void logout() {
        // Runs in order inside one try: chat logout, closing the chat database, clearing "pwd",
        // blanking and saving the stored password, and dropping the contact cache. An exception in
        // any step is printed and skips the steps after it. Cookies and appPrefs.login are not
        // changed here.
        try {
            if (EMChatManager.getInstance() != null) {
                EMChatManager.getInstance().logout();
                DbOpenHelper.getInstance(appContext).closeDB();
                setPassword(null);
                // The automatic sign-in at start reads appPrefs.password (key "password").
                appPrefs.password = "";
                saveAppPrefs();
                valueZ = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
