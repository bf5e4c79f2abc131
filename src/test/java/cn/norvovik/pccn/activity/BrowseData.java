package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import stubserver.StubServer;

/**
 * Stores and people to browse, made through the app's own calls: an account registers, adds its
 * store as AddStoreActivity sends it, and the admin approves it; the admin stays signed in.
 */
public final class BrowseData {

    private BrowseData() {
    }

    /** An approved store of a new account; returns its sid. */
    public static String approvedStore(StubServer server, String mobile, String name, String catid, String brandIds,
            String sellerType, String aid) {
        server.captcha(mobile);
        ApiCaller.getRegisterCode(mobile, server.captcha(mobile));
        assertEquals("注册成功", ApiCaller.register(mobile, "secret1", server.smsCode(mobile)));
        assertEquals("登录成功", ApiCaller.login(mobile, "secret1").get("error_msg"));
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("catid", catid));
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("aid", aid));
        pairs.add(new BasicNameValuePair("c_address", "天河路1号"));
        pairs.add(new BasicNameValuePair("c_mobile", mobile));
        pairs.add(new BasicNameValuePair("c_type", sellerType));
        pairs.add(new BasicNameValuePair("sub_catids", brandIds));
        pairs.add(new BasicNameValuePair("content", "主营" + name));
        String added = ApiCaller.uploadStore(pairs, "http://www.store-api.example/app.php?act=add_subject&op=add");
        assertTrue(added, added.startsWith("true,"));
        signInAdmin();
        String sid = added.substring("true,".length());
        assertEquals("true", ApiCaller.auditStoreSubject(sid, "Y", ""));
        return sid;
    }

    public static void signInAdmin() {
        assertEquals("登录成功", ApiCaller.login("admin", "admin123").get("error_msg"));
    }

    /** What SplashActivity fetches and keeps at start: categories, seller types, cities. */
    public static void prefetch() {
        assertTrue(ApiCaller.refreshAllCategories());
        assertTrue(ApiCaller.getUserType() != null);
        PccnApp.getInstance().groupList = ApiCaller.getCities();
    }

    /** The edition and the current city, saved as the app keeps them. */
    public static void use(int isPeer, String cityId, String cityName) {
        PccnApp app = PccnApp.getInstance();
        app.loadAppPrefs();
        app.appPrefs.isPeer = isPeer;
        app.appPrefs.cityId = cityId;
        app.appPrefs.cityName = cityName;
        app.saveAppPrefs();
    }
}
