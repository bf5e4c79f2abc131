/*
 * Runs a registration wizard that swaps up to three fragments in one container: avatar upload,
 * user type with company details, and product category. The intent extras "from", "isApply" and
 * "isAddCompany" pick the first step and what the last step does: return the choices to the
 * caller, post only the category, or go through brand choice (request 1) and city choice (request
 * 2) and then post every collected field. The next button reads data from whichever fragment
 * currentFragment points at. The toolbar back button and the hardware back key both step backward
 * through handleBack, and showFragment and handleBack both reassign currentFragment.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.fragment.AvatarFragment;
import cn.norvovik.pccn.fragment.UserTypeFragment;
import cn.norvovik.pccn.fragment.WatchProductFragment;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善注册信息界面
 *
 */
public class RegisterInfoActivity2 extends PccnBaseActivity implements View.OnClickListener,
        AvatarFragment.AvatarListener, UserTypeFragment.UserTypeListener, WatchProductFragment.WatchProductListener {

    /**
     * Set when the intent carries "from". The user type fragment is then read-only, and the
     * product step hands its choices back to the caller instead of submitting them.
     */
    boolean fromFlag;
    boolean isApply;// 申请加盟商传递的参数
    /**
     * When set, the product step posts only the category through SaveCategoryTask, and backing out
     * of the avatar step clears the stored login.
     */
    boolean isAddCompany;// 由申请变更为添加公司的标志

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    private Button backButton;
    private Button nextButton;

    /**
     * The fields from here to cityId are filled by onClick and onActivityResult. SaveUserInfoTask
     * sends each one only if it is non-null.
     */
    private String userTypeId; // 身份ID
    private String companyName;
    private String companyAddress;
    private String companyDuty;// 公司职务
    private List<UserType> userTypes;
    private UserType selectedUserType;// 选择的用户类型、
    private Category selectedCategory;// 选择的感兴趣的分类

    private String categoryId; // 要提交的分类ID
    private String subCategoryIds; // 品牌ID列表
    private City2 selectedCity; // 要提交的城市对象
    private String cityId; // 要提交的城市ID

    /**
     * onClick and handleBack decide what to do from this fragment's runtime type, so it must
     * always name the step on screen.
     */
    Fragment currentFragment;//当前fragment
    AvatarFragment avatarFragment;
    UserTypeFragment companyFragment;
    WatchProductFragment categoryFragment;

    private boolean saving;
    private SaveUserInfoTask saveUserInfoTask;
    private SaveCategoryTask saveCategoryTask;

    /**
     * Posts the collected registration fields while the inherited load dialog is shown. It
     * succeeds only when the response string is exactly "true".
     */
    private final class SaveUserInfoTask extends AsyncTask<String, Object, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is created lazily the first time either task runs, then reused.
            if (loadDialog == null) {
                createLoadDialog();
            }

            loadDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            saving = true;
            // A key is added only when its field is non-null, so a step the user never reached
            // leaves its key out of the request instead of sending an empty value.
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            if (userTypeId != null) {
                requestParams.add(new BasicNameValuePair ("c_type", userTypeId));
                Log.e("RegisterInfoActivity", "selectUserTypeId = " + userTypeId);
            }
            if (categoryId != null) {
                requestParams.add(new BasicNameValuePair ("catid", categoryId));
                Log.e("RegisterInfoActivity", "selectCategoryId = " + categoryId);
            }
            if (subCategoryIds != null){
                requestParams.add(new BasicNameValuePair ("sub_catids", subCategoryIds));
            }
            if (cityId != null) {
                requestParams.add(new BasicNameValuePair ("aid", cityId));
                Log.e("RegisterInfoActivity", "selectCityId = " + cityId);
            }
            if(companyAddress != null){
                Log.e("RegisterInfoActivity", "companyAddr = " + companyAddress);
                requestParams.add(new BasicNameValuePair("address", companyAddress));
            }
            if(companyName != null){
                Log.e("RegisterInfoActivity", "companyName = " + companyName);
                requestParams.add(new BasicNameValuePair("company_name", companyName));
            }
            if(companyDuty != null){
                Log.e("RegisterInfoActivity", "companyDuty = " + companyDuty);
                requestParams.add(new BasicNameValuePair("job_id", companyDuty));
            }

            return ApiCaller.submitAction("http://www.shop.example/app.php?act=userinfo&op=save", requestParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            saving = false;

            if (loadDialog != null) {
                loadDialog.hide();
            }
            Log.i("login11", "result" +  result);
            // On success, the apply flow returns RESULT_OK to the caller and the other flows open
            // the main tab screen; both then finish this wizard.
            if (result != null && result.equals("true")) {
                if(isApply){
                    setResult(Activity.RESULT_OK);
                }else{
                    Intent intent = new Intent(RegisterInfoActivity2.this, ClientMainTabActivity.class);
                    startActivity(intent);
                }
                finish();
            } else {
                // Any response other than "true" is shown to the user as the error text.
                Toast.makeText(RegisterInfoActivity2.this, result, Toast.LENGTH_SHORT).show();
                Log.i("login11", result);
            }
        }
    }

    /**
     * Posts the single chosen category for the add-company flow, with fixed "op" and "is_push"
     * parameters.
     */
    private final class SaveCategoryTask extends AsyncTask<String, Object, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadDialog == null) {
                createLoadDialog();
            }
            loadDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
            requestParams.add(new BasicNameValuePair ("op", "save"));
            requestParams.add(new BasicNameValuePair ("is_push", "0"));
            // The category goes out as a one-element JSON array. With categoryId "42", the
            // "batch_product" value becomes [{"catid":"42"}].
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                object.put("catid", categoryId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
            Log.i("RegisterInfoActivity", array.toString());
            requestParams.add(new BasicNameValuePair ("batch_product", array.toString()));
            return ApiCaller.submitAction("http://www.shop.example/app.php?act=custom_made", requestParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadDialog != null) {
                loadDialog.hide();
            }
            // A response of exactly "true" opens the main tab screen and finishes; any other text
            // is shown in a toast.
            if(result.equals("true")){
                Intent intent = new Intent(RegisterInfoActivity2.this, ClientMainTabActivity.class);
                startActivity(intent);
                finish();
            }else{
                ToastUtil.show(RegisterInfoActivity2.this, result);
            }
        }
    }

    /**
     * 添加头像保存完成后
     */
    @Override
    public final void onAvatarModified(String result) {
        //上传头像成功 跳转主页面
        Log.i("isdone", "avatar modify is done " + result);
        // The avatar fragment reports its upload response here. A null response is ignored, and
        // unparsable JSON is only printed.
        if (result != null) {
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                // optString returns "" for a missing key, so a response without "status" falls
                // into the error branch.
                String status = obj.optString("status");
                String msg = obj.optString("error_msg");
                if (status.equals("200")) {
                    // Finishing the running main screen first, then starting a new one, leaves a
                    // single main tab screen on the stack.
                    if (ClientMainTabActivity.instance != null) {
                        ClientMainTabActivity.instance.finish();
                    }
                    startActivity(new Intent(this, ClientMainTabActivity.class));
                    finish();
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    Log.i("regist", msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 品牌、城市选择完成 结果回传
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the brand chooser and request 2 is the city chooser. Together they form the
        // tail of the ordinary registration flow.
        super.onActivityResult(requestCode, resultCode, data);

        //品牌选择完成 跳转城市选择界面
        if(requestCode == 1 && resultCode == RESULT_OK){
            // The brand chooser leaves its selection on the app singleton, not in the result
            // intent, so it is read from there before the city chooser starts.
            subCategoryIds = PccnApp.getInstance().selectedBrandIds;
            Intent i = new Intent(this, ChoiceCityActivity.class);
            i.putExtra("from", true);
            startActivityForResult(i, 2);
        }

        //城市选择完成 提交用户信息
        if(requestCode == 2 && resultCode == RESULT_OK && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null && bundle.containsKey("city")){
                selectedCity = bundle.getParcelable("city");
                if(selectedCity != null){
                    cityId = selectedCity.id;
                }
                saveUserInfoTask = new SaveUserInfoTask();
                saveUserInfoTask.execute();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base activity gets the click first; the wizard handles only its two buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toolbar_back_btn: // 返回
                // While a wizard step is visible, back moves one step backward instead of closing
                // the screen.
                if(currentFragment != null && currentFragment.isVisible()){
                    handleBack();
                    return;
                }
                finish();
                break;
            case R.id.register_info_next_btn: // 下一步
                // Next acts only while the current step is visible. Each branch pulls its data
                // from that step's fragment.
                if(currentFragment != null && currentFragment.isVisible()){
                    Log.i("RegisterInfoActivity", currentFragment + " IS VISIABLE...");
                    if(currentFragment instanceof AvatarFragment){
                        //头像界面提交头像
                        avatarFragment.uploadAvatar();
                    }else if(currentFragment instanceof UserTypeFragment){
                        //获取选择的身份
                        selectedUserType = companyFragment.getSelectedUserType();
                        // If no user type was chosen, the company fields are not read and the
                        // wizard still moves to the product step.
                        if(selectedUserType != null){
                            userTypeId = selectedUserType.id;
                            companyAddress = companyFragment.getCompanyAddr();
                            companyName = companyFragment.getCompanyName();
                            companyDuty = companyFragment.getCompanyDuty();
                            // In the apply flow, any type id other than "6000" needs a non-blank
                            // address, name and duty. The first blank one, for example an address
                            // of "  ", triggers its toast and keeps the user on this step.
                            if(isApply && !userTypeId.equals("6000")){
                                //申请加盟
                                if(companyAddress.trim().equals("")){
                                    ToastUtil.show(this, "请填写公司地址");
                                    return;
                                }
                                if(companyName.trim().equals("")){
                                    ToastUtil.show(this, "请填写公司名称");
                                    return;
                                }
                                if(companyDuty.trim().equals("")){
                                    ToastUtil.show(this, "请填写您的职务");
                                    return;
                                }
                            }
                        }
                        //切换选择产品界面
                        showFragment("watchproduct");
                        currentFragment = categoryFragment;
                        // The back button's text doubles as the toolbar title, so it is changed to
                        // name the new step.
                        backButton.setText("选择您的产品");
                        return;
                    }else if(currentFragment instanceof WatchProductFragment){
                        //获取选择的产品品类
                        selectedCategory = categoryFragment.getSelectedProduct();
                        // The caller receives "userType" as the object and "category" as the catId
                        // and name joined by a space, for example "12 Phones". The result is set
                        // only when both are non-null, but the singleton is updated and the screen
                        // finishes either way.
                        if(fromFlag){
                            if (selectedUserType != null && selectedCategory != null) {
                                setResult(Activity.RESULT_OK,
                                        new Intent().putExtra("userType", selectedUserType)
                                        .putExtra("category", selectedCategory.catId + " " + selectedCategory.name));
                            }
                            PccnApp.getInstance().userType = selectedUserType;
                            PccnApp.getInstance().chatItem = selectedCategory;
                            finish();
                            return;
                        }
                        if(isAddCompany && selectedCategory != null){
                            //添加企业信息
                            categoryId = selectedCategory.catId;
                            saveCategoryTask = new SaveCategoryTask();
                            saveCategoryTask.execute();
                            return;
                        }
                        // Ordinary registration continues in onActivityResult through request 1.
                        // When no category is selected, next does nothing.
                        if(selectedCategory != null){
                            categoryId = selectedCategory.catId;
                            //启动品牌选择列表
                            Intent i = new Intent(this, BrandChoiceActivity1.class);
                            i.putExtra("catId", categoryId);
                            i.putExtra("register", true);
                            startActivityForResult(i, 1);
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 响应后退事件
     */
    private void handleBack(){
        // One transaction is opened here and committed at the end for every branch, even when
        // nothing was added to it.
        fragmentTransaction = fragmentManager.beginTransaction();
        Log.i("RegisterInfoActivity", currentFragment + " IS VISIABLE...");
        // The avatar step comes first, so back leaves the wizard.
        if(currentFragment instanceof AvatarFragment){
            /**
             *由申请变更为添加公司操作
             *点击返回 清除登录信息
             */
            if(isAddCompany){
                // Prefs are loaded before they are edited so that the save writes back the other
                // stored settings together with the cleared login fields.
                PccnApp.getInstance().clearCookies();
                PccnApp.getInstance().loadAppPrefs();
                PccnApp.getInstance().appPrefs.userId = "";
                PccnApp.getInstance().appPrefs.username = "";
                PccnApp.getInstance().appPrefs.loginState = 0;
                PccnApp.getInstance().appPrefs.login = "false";
                PccnApp.getInstance().saveAppPrefs();
            }
            finish();
        }else if(currentFragment instanceof UserTypeFragment){
            // The avatar step is shown again if it exists, but the activity then finishes in
            // either case, so backing out of the user type step closes the wizard.
            if(avatarFragment != null){
                fragmentTransaction.hide(currentFragment);
                fragmentTransaction.show(avatarFragment);
                currentFragment = avatarFragment;
                backButton.setText("完善个人信息");
            }
            finish();
        }else if(currentFragment instanceof WatchProductFragment){
            // From the product step, back returns to the user type step, which stays in the
            // fragment manager while hidden.
            fragmentTransaction.hide(currentFragment);
            fragmentTransaction.show(companyFragment);
            currentFragment = companyFragment;
            backButton.setText("选择您的身份");
        }
        fragmentTransaction.commit();
    }

    /**
     * 根据标签显示对应的fragment
     */
    private void showFragment(String tag){
        // Handles "addavatar", "usertype" and "watchproduct"; an existing step is shown again.
        fragmentTransaction = fragmentManager.beginTransaction();
        // 查找是否存在此fragment
        currentFragment = fragmentManager.findFragmentByTag(tag);
        // The fragment found by tag is reused only for "usertype" and "watchproduct". For
        // "addavatar", a new fragment is created and added every time.
        if (tag.equals("addavatar")) {
            //添加头像
            currentFragment = new AvatarFragment();
            avatarFragment = (AvatarFragment)currentFragment;
            // Setting the listener routes the upload response back to onAvatarModified.
            avatarFragment.avatarListener = this;
            fragmentTransaction.add(R.id.register_info_container, currentFragment, tag);
        }else if(tag.equals("usertype")){
            //选择公司或个人
            if (currentFragment != null) {
                fragmentTransaction.show(currentFragment);
            } else {
                if (fromFlag) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setText("选择您的身份");
                }
                currentFragment = new UserTypeFragment();
                companyFragment = (UserTypeFragment)currentFragment;
                companyFragment.listener = this;
                companyFragment.userTypes = userTypes;
                // The user type fragment gets the local user type list, and it becomes read-only
                // when the wizard was opened to return a choice.
                companyFragment.readOnly = fromFlag;
                fragmentTransaction.add(R.id.register_info_container, currentFragment,
                        tag);
            }
            // Only the plain registration flow starts at the avatar step, so it is the only flow
            // in which avatarFragment exists to be hidden.
            if(!fromFlag && !isApply){
                fragmentTransaction.hide(avatarFragment);
            }
        }else if(tag.equals("watchproduct")){
            //选择产品
            if (currentFragment == null) {
                currentFragment = new WatchProductFragment();
                categoryFragment = (WatchProductFragment)currentFragment;
                categoryFragment.listener = this;
                fragmentTransaction.add(R.id.register_info_container, currentFragment, tag);
            } else {
                fragmentTransaction.show(currentFragment);
            }
            // The product step is reached only from the user type step, so that fragment is hidden
            // behind it.
            fragmentTransaction.hide(companyFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_info);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.applyStatusBarTint();

        Bundle bundle = getIntent().getExtras();
        // Only the presence of each key matters, not its value. An "isApply" extra holding false
        // still sets isApply.
        if (bundle != null && bundle.containsKey("from")) {
            fromFlag = true;
        }

        if (bundle != null && bundle.containsKey("isApply")) {
            isApply = true;
        }

        if (bundle != null && bundle.containsKey("isAddCompany")){
            isAddCompany = true;
        }

        // The list may be null; it is passed as is to the user type fragment.
        userTypes = LocalDao.getAllUserTypes();

        if (userTypes != null) {
            Log.i("RegisterInfoActivity", "count = " + userTypes.size());
        }

        // The fragment manager and both buttons must be set before showFragment runs, because it
        // uses them.
        fragmentManager = this.getSupportFragmentManager();

        backButton = (Button) findViewById(R.id.toolbar_back_btn);
        nextButton = (Button) findViewById(R.id.register_info_next_btn);

        if(isApply){
            backButton.setText("选择您的身份");
        }else{
            backButton.setText("完善个人信息");
        }

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The first step depends on the flow: "from" and "isApply" start at the user type step,
        // and everything else starts at the avatar step.
        if (fromFlag || isApply) {
            showFragment("usertype");
        } else {
            showFragment("addavatar");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // The hardware back key always goes through handleBack and is consumed, so the system
        // never closes the screen directly. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
