/*
 * Lists stores for a category, demand type and the app's saved coordinates and, when the launching
 * intent sets "sendBroad", sends each listed store's user a chat message describing the demand.
 * onCreate reads the demand details from the extras, builds the message text once, wires the
 * ListView to a CounselorAdapter2 over the stores list, and starts LoadStoreListTask only when the
 * network is connected. The task fetches through ApiCaller.getShakeStores, optionally sends the
 * messages, replaces the list contents, and adds a footer leading to AddStoreActivity when three
 * or fewer stores are shown. Tapping a row opens NewSellersActivity with that store for a
 * logged-in user, or the login screen otherwise.
 */
package cn.norvovik.pccn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CounselorAdapter2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;

/**
 * 需求下商家列表界面
 */
public class StoreListsActivity extends BaseActivity {

    private ListView listView;
    private boolean loading;
    private PccnApp app;
    /**
     * Taken from the app preferences when the object is constructed; these, not the lat and lng
     * strings read from the map extras, are the coordinates the request sends.
     */
    private double latitude;
    private double longitude;
    private Context context;

    private final String logTag = StoreListsActivity.class.getName();

    private ProgressBar progressBar;
    /**
     * Keeps the add-store footer from being added to the list more than once.
     */
    private boolean footerAdded = false;

    private final String sortBy = "pageviews";
    private String sortKey = "SORT_STORE_BY_PAGEVIEWS";
    private String catId = "";
    private String lng = "";
    private String lat = "";
    private String demandType = "";
    private String brandName = "";
    private String catName = "";
    private String demandTypeText = "";
    private String userAddress = "";
    private String content = "";
    /**
     * page is only read in this file, so every load takes the page == 1 branch and replaces the
     * list.
     */
    private int page = 1;

    CounselorAdapter2 adapter;
    /**
     * Backing data for the adapter; onPostExecute changes it and then calls notifyDataSetChanged.
     */
    private ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>();
    private int pageSize = 10;
    private String messageText = "";
    private boolean sendBroadcast = false;

    /**
     * Runs before onCreate, so the coordinates are the ones saved in preferences at the moment the
     * activity object is created.
     */
    public StoreListsActivity() {
        PccnApp pccnApp = PccnApp.getInstance();
        app = pccnApp;
        latitude = pccnApp.appPrefs.latitude;
        longitude = this.app.appPrefs.longitude;
    }

    /**
     * 发消息
     *
     * @param user
     * @param content
     */

    public static void sendChatMessage(final UserParcelable user, final String content) {
        // Builds a text message carrying the sender's icon and nick attributes from the
        // preferences, addressed to the user's uid; an EaseMobException is printed and not
        // rethrown, so the caller cannot tell that a send failed.
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setAttribute("icon", PccnApp.getInstance().appPrefs.icon);
        message.setAttribute("nick", PccnApp.getInstance().appPrefs.username);
        // 要发给谁，设置对方的uid（聊天账号）
        message.setReceipt(user.uid);
        final TextMessageBody messageBody = new TextMessageBody(content);
        message.addBody(messageBody);
        try {
            // 发消息
            EMChatManager.getInstance().sendMessage(message);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_list_needed);
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.i(logTag, bundle.toString());
            if (bundle.containsKey("d_type")) {
                demandType = bundle.getString("d_type");
            }
            if (bundle.containsKey("catid")) {
                catId = bundle.getString("catid");
            }
            if (bundle.containsKey("map_lng")) {
                lng = bundle.getString("map_lng");
            }
            if (bundle.containsKey("map_lat")) {
                lat = bundle.getString("map_lat");
            }
            if (bundle.containsKey("catName")) {
                catName = bundle.getString("catName");
            }
            if (bundle.containsKey("brandName")) {
                brandName = bundle.getString("brandName");
                // Only a present but null or empty brand becomes "未知"; a missing key leaves the
                // empty default.
                if (brandName == null || brandName.equals("")) {
                    brandName = "未知";
                }
            }

            if (bundle.containsKey("d_address")) {
                userAddress = bundle.getString("d_address");
            }

            if (bundle.containsKey("d_type_text")) {
                demandTypeText = bundle.getString("d_type_text");
            }
            if (bundle.containsKey("content")) {
                content = bundle.getString("content");
            }
            if (bundle.containsKey("sendBroad")) {
                sendBroadcast = bundle.getBoolean("sendBroad");
            }

        }
        // Built once from the extras: a missing key leaves an empty value after its label, while a
        // key present with a null value appears as "null" through string concatenation.
        messageText = "【需求内容】\n需求类型：" + demandTypeText
                + "\n产品分类：" + catName + "\n产品品牌：" + brandName
                + "\n用户地址：" + userAddress + "\n需求描述：" + content;
        Log.i(logTag, "show the msg to send:" + messageText);
        progressBar = (ProgressBar) this.findViewById(R.id.pb_refresh);
        // Hidden at start; the task's onPreExecute shows it and onPostExecute hides it again.
        progressBar.setVisibility(View.INVISIBLE);

        listView = (ListView) this.findViewById(R.id.lv_store_inneed);
        listView.setBackgroundColor(Color.rgb(0xf3, 0xf3, 0xf3));
        listView.setFadingEdgeLength(0);
        listView.setPadding(5, 0, 5, 0);

        listView.setDivider(getResources().getDrawable(R.drawable.list_divider));
        listView.setDividerHeight(1);
        listView.setScrollbarFadingEnabled(true);
        listView.setSmoothScrollbarEnabled(true);
        listView.setVerticalScrollBarEnabled(true);
        listView.setScrollingCacheEnabled(false);

        adapter = new CounselorAdapter2(this, this.stores);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long itemId) {
                PccnApp appTmpPccnApp = PccnApp.getInstance();
                // Login is checked at tap time, so a user who logs in later can open the store
                // from the same list.
                if (appTmpPccnApp.isLoggedIn()) {
                    Intent historyIntent = new Intent();
                    historyIntent.setClass(StoreListsActivity.this, NewSellersActivity.class);
                    historyIntent.putExtra("data", adapter.getStore(index));
                    startActivity(historyIntent);
                } else {
                    Intent loginIntent = new Intent(StoreListsActivity.this,
                            LoginNewActivity.class);
                    startActivity(loginIntent);
                }
            }
        });
        // Without a network only the toast appears: no task runs, so the list stays empty and the
        // footer is never added.
        if (!PccnApp.getInstance().isNetworkConnected()) {
            Toast.makeText(context, "无网络链接，请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            // catId is passed as the task's url argument; the sort type is only logged.
            new LoadStoreListTask(catId, "pageviews").execute();
        }

    }

    public void onback(View view) {
        finish();
    }

    /**
     * Fetches the store list off the UI thread and applies it to the list and the footer in
     * onPostExecute.
     */
    final class LoadStoreListTask extends AsyncTask<String, Integer, ArrayList<StoreParcelable>> {
        private String url;
        private String sortType;

        public LoadStoreListTask(String url, String sortType) {
            this.url = url;
            this.sortType = sortType;
        }

        protected final ArrayList<StoreParcelable> doInBackground(String... args) {

            Log.i(logTag, "url = " + this.url + "--" + this.sortType + "--" + page);

            // loading is set on the background thread and cleared in onPostExecute.
            loading = true;
            Log.i(logTag, "longitude:" + longitude + "latitude:" + latitude);
            // The doubles become request strings through concatenation, so 31.2 is sent as "31.2".
            return ApiCaller.getShakeStores(this.url, longitude + "", latitude + "",  demandType);
        }

        protected final void onPostExecute(final ArrayList<StoreParcelable> result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            loading = false;


            // A null or empty result leaves the current stores untouched, though the footer check
            // below still runs.
            if (result != null && result.size() > 0) {
                for ( int i = 0 ;i<result.size();i++){
                    UserParcelable user = result.get(i).user;
                    // With sendBroad set, every store whose user has a non-empty username gets two
                    // messages, a short header and then the full demand text, sent in the background.
                    // This runs on every load, before the list is updated.
                    if (sendBroadcast) {
                        // Stores whose user is missing or has no username are skipped, although
                        // the message itself is addressed by uid.
                        if (user == null || user.userName == null || user.userName.equals(""))
                            continue;
                        // AsyncTask.execute(Runnable) runs on the default serial executor, so each
                        // user's header is sent before that user's full text, and users are
                        // handled one after another off the UI thread.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sendChatMessage(user, "【新需求提醒】");
                                    sendChatMessage(user, messageText);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Log.i(logTag, "send msg to users...." + i);
                    }
                }
                if (page == 1) {
                    stores.clear();
                    stores.addAll(result);
                } else {
                    stores.addAll(result);
                }
            } else {
                PccnApp.getInstance().isNetworkConnected();
            }
            // stores is never null here; a count of zero also qualifies. A new footer view is
            // inflated on each qualifying load but added only while footerAdded is false, and a
            // load with more than three stores resets the flag without removing the view already
            // added.
            if (stores!= null && stores.size() <=3){
                View view = LayoutInflater.from(StoreListsActivity.this).inflate(R.layout.add_store_footview, null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(StoreListsActivity.this,AddStoreActivity.class);
                        startActivity(it);
                    }
                });
                if (!footerAdded){
                    listView.addFooterView(view);
                    footerAdded = true;
                }
            }else {
                footerAdded = false;
            }
            loading = false;

            // Refreshes the rows only after the stores list has been replaced.
            adapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected final void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }
}
