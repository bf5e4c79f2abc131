/*
 * Loads one store's address, mobile number, telephone and website for the id passed in the "sid"
 * extra, shows them in four edit fields, and posts edits back to the server. onCreate binds the
 * views and starts LoadStoreTask, whose onPostExecute fills both the four String fields and the
 * edit fields from the parsed Store2. A Save tap copies the edit text into those same String
 * fields, and UpdateStoreTask then reads them on its background thread, so these fields are state
 * shared between the UI thread and the tasks. The saving flag keeps a single save running at a
 * time, and onDestroy cancels whichever tasks are still held.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺-基本信息-修改信息界面
 */
public class StoreInfoActivity extends BaseActivity implements
        View.OnClickListener {



    EditText addressEdit;
    EditText phoneEdit;
    EditText callEdit;
    EditText urlEdit;
    /**
     * Holds the last successfully parsed store; it stays null when the fetch fails or the parser
     * returns null.
     */
    Store2 store;
    /**
     * Stays null when the launching intent has no "sid" extra, and that null is then the sid value
     * both tasks send.
     */
    private String storeId;
    private Button backButton;
    private Button intoStoreButton;
    private Button managerButton;
    private Button imgButton;
    private Button saveButton;

    private ProgressBarCircularIndeterminate progressBar;
    /**
     * These four strings hold the loaded values, or the values copied from the form on Save;
     * UpdateStoreTask reads them in doInBackground, so they must be set before it executes.
     */
    String address;
    String mobile;
    String telephone;
    String website;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the store detail screen for the same id but leaves this screen on the back
            // stack, unlike the manager and image buttons, which finish it.
            case R.id.my_store_into_store: {
                Intent in = new Intent(this, StoreDetailActivity5.class);
                in.putExtra("sid", this.storeId);
                startActivity(in);
            }
            break;
            case R.id.my_store_store_manager: {
                Intent in = new Intent(this, StoreManagerActivity.class);
                in.putExtra("sid", this.storeId);
                startActivity(in);
                this.finish();
            }
            break;
            case R.id.my_store_store_img: {
                Intent in = new Intent(this, StoreImgActivity2.class);
                in.putExtra("sid", this.storeId);
                startActivity(in);
                this.finish();
            }
            break;
            case R.id.save:
                // The form is copied before the saving check, so a tap while a save is running
                // only changes the strings and starts no second task.
                address = addressEdit.getText().toString();
                mobile = phoneEdit.getText().toString();
                telephone = callEdit.getText().toString();
                website = urlEdit.getText().toString();
                if (!saving) {
                    // The flag is set here on the UI thread before execute, so a quick second tap
                    // already sees it and cannot start another task.
                    saving = true;
                    saveTask = new UpdateStoreTask();
                    saveTask.execute();
                }
                break;
            case R.id.back_bt:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Goes false when the fetch starts in the background and true once its result reaches
     * onPostExecute.
     */
    private boolean loaded;
    private UpdateStoreTask saveTask;
    private boolean saving;
    /**
     * Both tasks are kept in fields so onDestroy can cancel them.
     */
    private LoadStoreTask loadTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.store_info2);
        new StatusBarHelper(this).applyStatusBarTint();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("sid")) {
                this.storeId = bundle.getString("sid");
            }
        }
        this.backButton = (Button) this.findViewById(R.id.back_bt);
        this.intoStoreButton = (Button) this.findViewById(R.id.my_store_into_store);
        this.managerButton = (Button) this.findViewById(R.id.my_store_store_manager);
        this.imgButton = (Button) this.findViewById(R.id.my_store_store_img);
        this.saveButton = (Button) this.findViewById(R.id.save);


        this.addressEdit = (EditText) this.findViewById(R.id.et_address);
        this.phoneEdit = (EditText) this.findViewById(R.id.et_phone);
        this.callEdit = (EditText) this.findViewById(R.id.et_call);
        this.urlEdit = (EditText) this.findViewById(R.id.et_url);

        this.progressBar = (ProgressBarCircularIndeterminate) this.findViewById(R.id.store_info_pb);
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.intoStoreButton.setOnClickListener(this);
        this.managerButton.setOnClickListener(this);
        this.imgButton.setOnClickListener(this);

        // Each onCreate starts a fresh fetch whose result overwrites whatever the edit fields
        // contain.
        this.loadTask = new LoadStoreTask();
        this.loadTask.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != this.saveTask) {
            // cancel(true) may interrupt the background request, and a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so no form update or toast follows
            // destruction.
            this.saveTask.cancel(true);
            this.saveTask = null;
        }
        if (null != this.loadTask) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Fetches the store detail for storeId off the UI thread; onPreExecute shows the spinner and
     * onPostExecute hides it, then either fills the form or shows a toast.
     */
    private final class LoadStoreTask extends AsyncTask<String, Object, String> {


        protected final String doInBackground(String... params) {
            StoreInfoActivity.this.loaded = false;

            List<NameValuePair> postparams = new ArrayList<>();
            // The store id is the only request parameter.
            postparams.add(new BasicNameValuePair("sid", StoreInfoActivity.this.storeId));

            return ApiCaller.getStoreDetail(postparams);
        }

        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            StoreInfoActivity.this.loaded = true;
            if (null != StoreInfoActivity.this.progressBar) {
                StoreInfoActivity.this.progressBar.setVisibility(View.GONE);
            }
            // A null result means the request gave no response body; it and a malformed body both
            // show the generic failure toast.
            if (null != result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optString returns "" for a missing key, so a reply without a status goes to
                    // the else branch and may show an empty toast; "stores" comes back as JSON
                    // text even when it holds an object.
                    String status = json.optString("status");
                    String errorMsg = json.optString("error_msg");
                    String storesList = json.optString("stores");

                    if (status.equals("200")) {
                        // When the parser returns null the form is left as it was and no toast is
                        // shown.
                        StoreInfoActivity.this.store = JsonParser.parseStoreJson(storesList);
                        if (StoreInfoActivity.this.store != null) {
                            StoreInfoActivity.this.address = StoreInfoActivity.this.store.address;
                            StoreInfoActivity.this.mobile = StoreInfoActivity.this.store.mobile;
                            StoreInfoActivity.this.telephone = StoreInfoActivity.this.store.phone;
                            StoreInfoActivity.this.website = StoreInfoActivity.this.store.website;

                            // onPostExecute runs on the UI thread, so the views can be written
                            // directly.
                            StoreInfoActivity.this.addressEdit.setText(StoreInfoActivity.this.address);
                            StoreInfoActivity.this.phoneEdit.setText(StoreInfoActivity.this.mobile);
                            StoreInfoActivity.this.callEdit.setText(StoreInfoActivity.this.telephone);
                            StoreInfoActivity.this.urlEdit.setText(StoreInfoActivity.this.website);
                        }
                    } else {
                        ToastUtil.showToast(StoreInfoActivity.this,errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(StoreInfoActivity.this,"获取店铺数据失败");
                }
            } else {
                ToastUtil.showToast(StoreInfoActivity.this,"获取店铺数据失败");
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            if (null != StoreInfoActivity.this.progressBar) {
                StoreInfoActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the four edited fields for storeId; the saving flag is true from the Save tap that
     * starts the task until onPostExecute.
     */
    private final class UpdateStoreTask extends AsyncTask<String, Object, String> {
        /**
         * Posts sid plus c_address, c_mobile, c_telephone and c_website, taking the values the
         * Save tap copied from the form.
         */
        protected final String doInBackground(String... params) {
            StoreInfoActivity.this.saving = true;
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("sid", StoreInfoActivity.this.storeId));
            param.add(new BasicNameValuePair("c_address", StoreInfoActivity.this.address));
            param.add(new BasicNameValuePair("c_mobile", StoreInfoActivity.this.mobile));
            param.add(new BasicNameValuePair("c_telephone", StoreInfoActivity.this.telephone));
            param.add(new BasicNameValuePair("c_website", StoreInfoActivity.this.website));

            return ApiCaller.modifyStoreInfo(param);
        }

        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            // saving is cleared before parsing, so a malformed reply or a null result still allows
            // another save. A null result or a malformed reply shows a failure toast.
            StoreInfoActivity.this.saving = false;
            if (null != StoreInfoActivity.this.progressBar) {
                StoreInfoActivity.this.progressBar.setVisibility(View.GONE);
            }
            if (null != result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.optString("status");
                    String errorMsg = json.optString("error_msg");
                    // The server's error_msg is shown for every parsed reply, a success included;
                    // on status "200" the keyboard is then hidden and a success toast follows.
                    ToastUtil.showToast(StoreInfoActivity.this,errorMsg);
                    if (status.equals("200")) {
                        BaseActivity.hideSoftKeyboard(StoreInfoActivity.this);
                        ToastUtil.makeText(StoreInfoActivity.this, "修改成功!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(StoreInfoActivity.this,"修改失败");
                }
            } else {
                ToastUtil.showToast(StoreInfoActivity.this,"修改失败");
            }
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until onPostExecute hides it.
            StoreInfoActivity.this.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
