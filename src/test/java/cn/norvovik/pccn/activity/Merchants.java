package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;

import cn.norvovik.pccn.network.ApiCaller;

import com.easemob.chatuidemo.HuanXinLogin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Accounts and stores made through the app's own calls, as its screens make them. */
final class Merchants {

    private Merchants() {
    }

    /** Registers an account (RegisterActivity's calls) and leaves it signed in. */
    static void register(StubServer server, String mobile) {
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
        login(mobile);
    }

    /** Signs in as LoginNewActivity does: the backend, then chat under the uid. */
    static void login(String account) {
        String password = account.equals("admin") ? "admin123" : "secret1";
        assertEquals("登录成功", ApiCaller.login(account, password).get("error_msg"));
        new HuanXinLogin(RuntimeEnvironment.getApplication()).chatLogin(PccnApp.getInstance().appPrefs.userId, password);
    }

    /** A partner application as ApplyActivity sends it; returns its id. */
    static String apply(String company, NameValuePair... more) {
        List<NameValuePair> p = new ArrayList<NameValuePair>(Arrays.asList(more));
        p.add(new BasicNameValuePair("name", company));
        p.add(new BasicNameValuePair("p_truename", "张三"));
        p.add(new BasicNameValuePair("aid", "3001"));
        p.add(new BasicNameValuePair("catid", "222"));
        p.add(new BasicNameValuePair("sub_catids", "20001"));
        p.add(new BasicNameValuePair("c_type", "5855"));
        String r = ApiCaller.applyPeer(p);
        assertTrue(r, r.startsWith("true,"));
        return r.substring(5);
    }

    /** A new account whose partner application the admin approved, signed in again. */
    static void merchant(StubServer server, String mobile, String company) {
        register(server, mobile);
        String pid = apply(company);
        login("admin");
        assertEquals("true", ApiCaller.auditPeer(pid, "Y", ""));
        login(mobile);
    }

    /** A store for a brand, sent as AddStoreActivity2 sends it. */
    static void addStore(String brandId, String type) throws IOException {
        List<String[]> parts = new ArrayList<String[]>();
        parts.add(new String[] {"sub_catids", brandId});
        parts.add(new String[] {"op", "add_brand"});
        parts.add(new String[] {"c_type", type});
        String r = ApiCaller.addStoreBrand(parts, Arrays.asList("c_pic2"), new ArrayList<File>(Arrays.asList(photo("cert.png"))));
        assertTrue(r, r.contains("\"200\""));
    }

    /** Company data of the signed-in account, saved as RegisterInfoActivity2 saves it. */
    static void profile(String company) {
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("company_name", company));
        p.add(new BasicNameValuePair("catid", "222"));
        p.add(new BasicNameValuePair("sub_catids", "20001"));
        p.add(new BasicNameValuePair("c_type", "5855"));
        p.add(new BasicNameValuePair("aid", "3001"));
        p.add(new BasicNameValuePair("address", "天河路1号"));
        assertTrue(ApiCaller.submitAction("http://www.shop.example/app.php?act=userinfo&op=save", p).startsWith("true"));
    }

    /** The admin's review of a store (ReviewStoreActivity's call): "Y", "YA" (authorised) or "N"; signs back in as account. */
    static void review(String sid, String enable, String account) {
        login("admin");
        assertEquals("true", ApiCaller.auditStoreSubject(sid, enable, ""));
        login(account);
    }

    /** A picture file on the device, as the album or camera leaves it. */
    static File photo(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.write(name.getBytes("UTF-8")); // so an upload can be told by its content
        out.close();
        return f;
    }

    /** Brand screen opened for a result by caller: tick one row and go on. */
    static void pickBrand(Activity caller, int row) {
        Intent brandIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        BrandChoiceActivity1 brands = (BrandChoiceActivity1) AppDriver.follow(brandIntent);
        final ListView brandList = (ListView) brands.findViewById(R.id.homeproduct_choice_lv);
        AppDriver.waitUntil(() -> brandList.getAdapter().getCount() > row);
        brandList.getAdapter().getView(row, null, brandList).findViewById(R.id.layout_item_main).performClick();
        brands.findViewById(R.id.brand_choice_new_next_btn).performClick();
        shadowOf(caller).receiveResult(brandIntent, shadowOf(brands).getResultCode(), null);
    }

    /** Seller-type screen opened for a result by caller: pick one row and confirm. */
    static void pickSellerType(Activity caller, int row) {
        Intent typeIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        SellerTypeChoiceActivity types = (SellerTypeChoiceActivity) AppDriver.follow(typeIntent);
        ListView typeList = (ListView) types.findViewById(R.id.homeproduct_choice_lv);
        typeList.performItemClick(typeList.getAdapter().getView(row, null, typeList), row, row);
        types.findViewById(R.id.bt_ok).performClick();
        shadowOf(caller).receiveResult(typeIntent, shadowOf(types).getResultCode(), null);
    }
}
