/*
 * Builds a fully set-up store on the stub server through ApiCaller and HttpUtil calls rather than
 * through screens. The owner registers and logs in, then posts the add-store form. The owner next
 * uploads two album photos, a brand certificate, a priced product and a demand, after which the
 * admin logs in and approves the store. The static constants are the values sent, so tests can
 * compare what they see against them. The admin session is left logged in when open returns.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.HttpUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * A store on the server made as the app makes one: its owner registers, fills the add-store form,
 * uploads album photos, a brand certificate, a price and a need; the admin approves it.
 */
final class StoreOnServer {

    static final String OWNER = "13800005555";
    static final String PASSWORD = "secret1";
    static final String NAME = "华强手机城";
    static final String ADDRESS = "天河路1号";
    static final String MOBILE = "13900001111";
    static final String PHONE = "020-88886666";
    static final String BRAND = "20001"; // 华为 under 手机
    static final String PRODUCT = "Mate 60";
    static final String INTRO = "华为授权体验店";

    /**
     * Store id taken from the add-store answer.
     */
    final String sid;
    /**
     * Owner's uid as the stub server recorded it at registration.
     */
    final String ownerUid;

    private StoreOnServer(String sid, String ownerUid) {
        this.sid = sid;
        this.ownerUid = ownerUid;
    }

    /** Makes the store and leaves the admin logged in (the user who visits it). */
    static StoreOnServer open(StubServer server) throws Exception {
        server.captcha(OWNER);
        // Asks for the register code with a captcha read from the server, then registers with the
        // SMS code the server recorded.
        ApiCaller.getRegisterCode(OWNER, server.captcha(OWNER));
        assertEquals("注册成功", ApiCaller.register(OWNER, PASSWORD, server.smsCode(OWNER)));
        // Logged in as the owner, so the uploads that follow are the owner's.
        login(OWNER, PASSWORD);
        String ownerUid = server.uidOf(OWNER);

        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("uid", ownerUid));
        form.add(new BasicNameValuePair("catid", "222"));
        form.add(new BasicNameValuePair("name", NAME));
        form.add(new BasicNameValuePair("aid", "3001"));
        form.add(new BasicNameValuePair("c_address", ADDRESS));
        form.add(new BasicNameValuePair("c_lianxiren", "王经理"));
        form.add(new BasicNameValuePair("c_mobile", MOBILE));
        form.add(new BasicNameValuePair("c_telephone", PHONE));
        form.add(new BasicNameValuePair("c_type", "5854"));
        form.add(new BasicNameValuePair("sub_catids", BRAND));
        form.add(new BasicNameValuePair("content", INTRO));
        String added = ApiCaller.uploadStore(form, "http://www.store-api.example/app.php?act=add_subject&op=add");
        assertTrue(added, added.startsWith("true,"));
        // The answer has the form "true,<sid>", so the second comma field is the new store's id;
        // for example "true,17" gives "17".
        String sid = added.split(",")[1];

        // Two album photos under the fields pic1 and pic2, with no other form fields.
        HttpUtil.uploadFilesNamed("http://www.store-app.example/app.php?act=album&op=upload&do=item_pictures&multi=yes&sid=" + sid,
                new ArrayList<String[]>(), Arrays.asList("pic1", "pic2"), Arrays.asList(png("a1"), png("a2")));
        List<String[]> brand = new ArrayList<String[]>();
        brand.add(new String[] { "sid", sid });
        brand.add(new String[] { "sub_catids", BRAND });
        brand.add(new String[] { "op", "add_brand" });
        // The brand certificate goes up in c_pic2 with op add_brand; success is read from a "200"
        // in the answer.
        assertTrue(ApiCaller.addStoreBrand(brand, Arrays.asList("c_pic2"), new ArrayList<File>(Arrays.asList(png("cert")))).contains("200"));

        Product product = new Product();
        product.productId = "0";
        product.storeId = sid;
        product.brandId = BRAND;
        product.goodsName = PRODUCT;
        product.retailPrice = "5999";
        product.isShow = "1";
        assertEquals("true", ApiCaller.editProduct(product, new ArrayList<File>(Arrays.asList(png("p1")))));

        assertTrue(ApiCaller.addDemand(ownerUid, "1", "1", "222", BRAND, "", "", "", "收二手华为手机",
                Arrays.asList("pic1"), new ArrayList<File>(Arrays.asList(png("need"))), "1").length() > 0);

        // Switches to the admin session, which approves the store and stays logged in afterwards.
        login("admin", "admin123");
        assertEquals("true", ApiCaller.auditStoreSubject(sid, "YA", ""));
        return new StoreOnServer(sid, ownerUid);
    }

    static void login(String user, String password) {
        // login returns a map whose error_msg holds the success text when the login worked.
        assertEquals("登录成功", ApiCaller.login(user, password).get("error_msg"));
    }

    /** A small real picture in the app's cache folder. */
    static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // An 8 by 8 black RGB picture written as PNG; the same name always writes to the same file
        // in the cache folder.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }
}
