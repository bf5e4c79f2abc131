/*
 * Shows the profile block of a user: once the view exists it starts LoadInfoTask, which asks
 * ApiCaller for the user's info by uid, parses the JSON reply into the info map on the main thread
 * and then copies the company, signature and address into three text views. The uid comes from the
 * arguments bundle in onCreate, so it survives recreation, while topMargin must be set before the
 * view is created to take effect. Only a reply whose status is "200" fills the map; any other
 * reply leaves the views as the layout inflated them.
 */
package cn.norvovik.pccn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心中用户信息页面
 */
public final class BaseInfoFragment extends Fragment {
    /**
     * Parsed profile values keyed by names such as "companyName" and "signature"; it is filled
     * only in onPostExecute and read right after to fill the views, and keys from an earlier load
     * stay unless overwritten.
     */
    Map<String, Object> info;
    /**
     * 用户uid
     */
    private String userId;
    /**
     * 数据加载LoadInfoTask
     */
    private LoadInfoTask loadTask;
    /**
     * 是否正在加载
     */
    private boolean loading;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 商店名称
     */
    private String storeName;

    /**
     * 签名信息容器
     */
    private RelativeLayout signatureContainer;
    /**
     * 顶部偏移
     */
    public int topMargin;

    /**
     * Found in onViewCreated and written in onPostExecute; the task is started from onViewCreated
     * after the lookups, so the views exist by the time results arrive.
     */
    TextView addressView, companyView, signatureView;

    /**
     * Leaves context and userId null, so the request is sent with a null uid, unless the system
     * recreates the fragment with the arguments the other constructor set.
     */
    public BaseInfoFragment() {
        this.info = new HashMap<String, Object>();
    }

    /**
     * The system recreates fragments through the no-argument constructor, so userId is kept in the
     * arguments and read back in onCreate; context set here is lost after such a recreation.
     */
    @SuppressLint("ValidFragment")
    public BaseInfoFragment(final Context context, final String userId) {
        this.context = context;
        this.userId = userId;
        this.info = new HashMap<String, Object>();
        Bundle args = new Bundle();
        args.putString("uid", userId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as after the no-argument constructor, userId keeps its current value,
        // which is null there.
        if (getArguments() != null) {
            this.userId = getArguments().getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.base_info_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container gets new LinearLayout params, so its width becomes match_parent and its
        // height wrap_content whatever the layout file set.
        this.signatureContainer = (RelativeLayout) view.findViewById(R.id.rl_sign);
        // topMargin is read only here, so a value set after the view is created does not move the
        // signature block until the view is rebuilt.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = this.topMargin;
        this.signatureContainer.setLayoutParams(lp);

        this.signatureView = (TextView) view.findViewById(R.id.tv_qm);
        this.companyView = (TextView) view.findViewById(R.id.tv_gs);
        this.addressView = (TextView) view.findViewById(R.id.tv_addr);

        // A new task is created and run each time the view is created, since an AsyncTask instance
        // can be executed only once.
        this.loadTask = new LoadInfoTask();
        this.loadTask.execute();
    }

    /**
     * 加载信息
     */
    private final class LoadInfoTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(final String... params) {
            loading = true;
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("uid", userId));
            //请求加载个人信息
            return ApiCaller.getUserInfoByParams(parameters);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading = false;
            // With a null result neither the map nor the views change.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    // optString gives "" for a missing status, so such a reply fails this test
                    // like any other non-"200" one.
                    if (status.equals("200")) {
                        JSONObject moving = jsonObject.optJSONObject("moving");
                        if (moving != null) {
                            String dynamicNum = moving.optString("demand_count");
                            info.put("dynamicNum", dynamicNum);
                        }

                        JSONArray linksubject = jsonObject.optJSONArray("linksubject");
                        // hasStore is put only when the array has entries and is never set back to
                        // false, so a map that once held true keeps it.
                        if (linksubject != null && linksubject.length() > 0) {
                            info.put("hasStore", true);
                            // Each entry overwrites storeName, so the last non-null entry wins:
                            // for entries named A then B, storeName ends as B.
                            for (int i = 0; i < linksubject.length(); i++) {
                                JSONObject ls = linksubject.getJSONObject(i);
                                if (ls != null) {
                                    storeName = ls.optString("name");
                                }
                            }
                        }

                        JSONObject userinfo = jsonObject.optJSONObject("userinfo");
                        // Each optString below gives "" for an absent field, so a present userinfo
                        // always puts every key, possibly with an empty value.
                        if (userinfo != null) {
                            //用户名
                            String personalName = userinfo.optString("username");
                            info.put("personalName", personalName);


                            String personalRealName = userinfo.optString("realname");
                            info.put("personalRealName", personalRealName);

                            //用户头像
                            String personalAvatarPath = userinfo.optString("icon");
                            info.put("personalAvatarPath", personalAvatarPath);

                            //个人关注数
                            String personalWatchNum = userinfo.optString("follow");
                            info.put("personalWatchNum", personalWatchNum);

                            //个人签名
                            String signature = userinfo.optString("signature");
                            info.put("signature", signature);

                            //个人粉丝数
                            String personalFansNum = userinfo.optString("fans");
                            info.put("personalFansNum", personalFansNum);

                            //个人赞数
                            String personalZanNum = userinfo.optString("likes_num");
                            info.put("personalZanNum", personalZanNum);

                            //赞标识
                            String personalZanFlag = userinfo.optString("likes_flag");
                            info.put("personalZanFlag", personalZanFlag);

                            //个人所在地
                            String personalAddress = userinfo.optString("address");
                            info.put("personalAddress", personalAddress);

                            //个人所属产品
                            String personalProductName = userinfo.optString("cat_name");
                            info.put("personalProductName", personalProductName);

                            //个人卖家类型
                            String personalSellerType = userinfo.optString("str_c_type");
                            info.put("personalSellerType", personalSellerType);

                            String sellerTypeId = userinfo.optString("c_type");
                            info.put("sellerTypeId", sellerTypeId);

                            //个人等级
                            String grade = userinfo.optString("grade");
                            info.put("grade", grade);

                            //公司名称
                            String personalCompany = userinfo.optString("company_name");
                            info.put("companyName", personalCompany);

                            //品牌
                            JSONArray personalBrandsStrArr = userinfo.optJSONArray("brands");
                            // Brand names are joined with a trailing space each:
                            // [{name:X},{name:Y}] gives "X Y ", and a missing or empty array gives
                            // "".
                            StringBuilder personalBrandsStrBuilder = new StringBuilder();
                            if (personalBrandsStrArr != null && personalBrandsStrArr.length() > 0) {
                                for (int i = 0; i < personalBrandsStrArr.length(); i++) {
                                    JSONObject b = personalBrandsStrArr.optJSONObject(i);
                                    if (b != null) {
                                        String brandName = b.optString("name");
                                        personalBrandsStrBuilder.append(brandName).append(" ");
                                    }
                                }
                            }
                            info.put("personalBrandsName", personalBrandsStrBuilder.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Empty values never blank a view: each view keeps its previous text unless the
                // map holds a non-empty string for its key.
                if (info.containsKey("companyName")) {
                    String val = (String) info.get("companyName");
                    if (val != null && !"".equals(val)) {
                        companyView.setText(val);
                    }
                }
                if (info.containsKey("signature")) {
                    String val = (String) info.get("signature");
                    if (val != null && !"".equals(val)) {
                        // Signature and address are trimmed before display, while the company name
                        // is shown as received.
                        signatureView.setText(val.trim());
                    }
                }
                if (info.containsKey("personalAddress")) {
                    String val = (String) info.get("personalAddress");
                    if (val != null && !"".equals(val)) {
                        addressView.setText(val.trim());
                    }
                }
            }
        }
    }


}
