/*
 * Wraps the app's requests to the mall server's app.php endpoint as static methods, choosing the
 * server action with the act and op parameters. Each method sends a GET through
 * HttpUtil.openStream, which readBody turns into text, a form POST through HttpUtil.postForm, or a
 * multipart upload through HttpUtil's upload helpers, and the call waits for the reply. Most
 * replies are JSON objects in which status "200" marks success and error_msg carries the server's
 * message. Replies are parsed into model objects with JsonParser or SafeJson, reduced to marker
 * strings such as "true", or returned raw. Failures are caught and become null, empty or partial
 * collections, or preset message texts, and this differs per method. A few methods also write
 * shared state: login and logout change PccnApp's prefs, getUserType and refreshAllCategories
 * write through LocalDao, and addFriend calls the chat SDK.
 */
package cn.norvovik.pccn.network;

import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.SafeJson;
import cn.norvovik.pccn.config.ImageConfig;
import cn.norvovik.pccn.config.AppPrefs;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.util.ErrorLogger;
import cn.norvovik.pccn.util.HttpUtil;
import cn.norvovik.pccn.util.HttpUtil.HttpStreamResult;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.util.StackTraceUtils;
import cn.norvovik.pccn.modle.Adv;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.ApprovePeer;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.ItemInfo;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.Post;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.modle.Requirement;
import cn.norvovik.pccn.modle.RequirementReply;
import cn.norvovik.pccn.modle.ReviewStore;
import cn.norvovik.pccn.modle.Store;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.StringTriple;
import cn.norvovik.pccn.modle.UserBrief;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.modle.UserProfile;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.person.modle.ItArchives;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.HuanXinUser;
import com.easemob.exceptions.EaseMobException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
 * Has only static methods and the TAG constant as state. Methods that read network status, prefs
 * or userConfig need the PccnApp singleton to exist before they are called.
 */
public class ApiCaller {

    /**
     * Log tag built from the fully qualified class name. Many methods log under literal tags such
     * as "shopapp" instead, so a filter on TAG alone misses part of the request traffic.
     */
    private static final String TAG = ApiCaller.class.getName();

    /**
     * Posts username and password as a form. The returned map holds error_msg on every path. After
     * a full parse it also holds oldUserFlag, copied from user_product, and is_user_icon. The uid
     * field decides the outcome: a non-empty uid is stored as a login, an empty one clears it. On
     * an IOException or JSONException the map keeps only error_msg, set to the preset failure text
     * or to whatever error_msg was read before the failure.
     */
    public static Map<String, String> login(String username, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Map<String, String> map = new HashMap<String, String>();
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        String post = "http://www.mall.example/app.php?act=login";
        Log.d("shopapp", "url" + post);
        // Default message that is returned when the post throws or the reply cannot be parsed
        // before error_msg is read.
        String msg = "登陆失败";
        String result;
        try {
            result = HttpUtil.postForm(post, params);
            Log.i(TAG, "login ...result = " + result);
            JSONObject resultJson = new JSONObject(result);
            // msg is assigned before the other keys are read. If uid or user_product is missing,
            // the JSONException path still returns the server's message. Example: the reply
            // {"error_msg":"x"} with no uid returns a map holding only error_msg "x", and the
            // prefs are left unchanged.
            msg = resultJson.getString("error_msg");
            Log.d(TAG, "登陆结果：" + msg);

            AppPrefs appPrefs = PccnApp.getInstance().appPrefs;

            String uid = resultJson.getString("uid");
            // getString makes user_product and is_user_icon required. A reply without them fails
            // after uid is read but before any pref is written, so nothing is persisted.
            map.put("oldUserFlag", resultJson.getString("user_product"));
            map.put("is_user_icon", resultJson.getString("is_user_icon"));

            // Any non-empty uid counts as success. The else branch clears login, userId, username
            // and icon but leaves password and isPeer as they were.
            if (!uid.equals("")) {
                PccnApp.getInstance().loadAppPrefs();

                appPrefs.login = "true";
                appPrefs.userId = uid;
                // optInt stores 0 when is_peer is absent or not numeric, and optString stores ""
                // when user_icon is absent, so these two keys never abort the login.
                appPrefs.isPeer = resultJson.optInt("is_peer");
                appPrefs.icon = resultJson.optString("user_icon");
                appPrefs.password = password;
                appPrefs.username = username;
                PccnApp.getInstance().saveAppPrefs();

                map.put("error_msg", msg);
                return map;
            } else {
                PccnApp.getInstance().loadAppPrefs();

                appPrefs.login = "";
                appPrefs.userId = "";
                appPrefs.username = "";
                appPrefs.icon = "";

                PccnApp.getInstance().saveAppPrefs();

                map.put("error_msg", msg);
                return map;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("error_msg", msg);
        return map;
    }

    /**
     * 功能：修改个人信息（可附带头像文件）
     */
    public static String editPersonalInfo(String uid, String userName, File fileFace) {

        // Uploads the profile edit as multipart to edit_user_info, with uid, an optional realname
        // field and the file under the part name "face". The reply is returned unparsed, or null
        // if the upload throws IOException, so callers check status themselves.
        String result = null;
        String url = "http://www.mall.example/app.php?act=edit_user_info";
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[]{"uid", uid});
        // A null userName leaves the profile[realname] field out of the request rather than
        // sending it empty.
        if (userName != null) {
            params.add(new String[]{"profile[realname]", userName});
        }
        try {
            result = HttpUtil.uploadFile(url, params, "face", fileFace);
            Log.i(TAG, "edit personal info = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs a keyword store search over GET and parses the stores array into StoreParcelable
     * objects. Returns null only when openStream gives null, an empty list for a non-200 status,
     * and the items parsed so far when any exception is caught, since each store is added as soon
     * as it is parsed.
     */
    public static ArrayList<StoreParcelable> getStoresByKey(String keyword,
                                                            int page, String pageSize, String orderBy, double mapLat,
                                                            double mapLng, String poiAddress) {
        ArrayList<StoreParcelable> myArray = new ArrayList<StoreParcelable>();

        try {
            StringBuilder url = new StringBuilder("http://www.mall.example/app.php");
            url.append("?act=search");

            // Example: keyword "a b", page 2 and pageSize "20" append
            // "&keyword=a+b&page=2&page_count=20"; URLEncoder writes a space as "+". A page of 0
            // or less and a null or empty pageSize are left out.
            if (!(keyword == null || keyword.equals("")))
                url.append(String.format("&keyword=%1$s",
                        URLEncoder.encode(keyword, "UTF-8")));
            if (page > 0)
                url.append(String.format("&page=%1$s", page));
            if (!(pageSize == null || pageSize.equals("")))
                url.append(String.format("&page_count=%1$s", pageSize));

            // These four parameters are always appended. String.format writes a null orderBy or
            // poiAddress as the text "null", and prints the doubles in Java's form, so 30.5
            // becomes "&amap_lat=30.5".
            url.append(String.format("&orderby=%1$s", orderBy));
            url.append(String.format("&amap_lat=%1$s", mapLat));
            url.append(String.format("&amap_lng=%1$s", mapLng));
            url.append(String.format("&aid=%1$s", poiAddress));

            Log.d("shopapp", "url" + url.toString());

            HttpStreamResult streamResult = HttpUtil.openStream(url.toString());
            if (streamResult != null) {
                String result = readBody(streamResult);
                JSONObject resultJson = new JSONObject(result);
                String status = resultJson.getString("status");
                // Status is compared as a string. A numeric 200 in the reply also matches, because
                // getString converts the number to the text "200".
                if (status.equals("200")) {
                    JSONArray stores = resultJson.getJSONArray("stores");
                    Log.d("stores", "stores :" + result);
                    for (int i = 0; i < stores.length(); i++) {
                        StoreParcelable store = JsonParser
                                .parseStore(stores.getJSONObject(i));
                        myArray.add(store);
                    }
                }
            } else {
                myArray = null;
            }

        } catch (IOException e) {
        } catch (JSONException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myArray;
    }

    /**
     * Searches connectable stores by keyword and returns them parsed. Uri.encode writes a space as
     * "%20", unlike the URLEncoder in getStoresByKey. Only null is skipped, so an empty keyword
     * still appends "&keyword=". Returns null for a null stream, an IOException or a
     * JSONException, and an empty list for a non-200 status.
     */
    public static ArrayList<Store> searchConnect(String keyword) {
        String paramsData = "";
        String resultStr = "";
        ArrayList<Store> myArray = new ArrayList<Store>();
        try {
            String url = "http://www.mall.example/app.php?act=connect_search";
            if (keyword != null) {
                paramsData = String.format("&keyword=%1$s", android.net.Uri.encode(keyword));
                url += paramsData;
            }
            Log.d("shopapp", "url" + url);
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                Log.i(TAG, "getSearchList result = " + resultStr);
                JSONObject jsonObject = new JSONObject(resultStr);
                String statuString = jsonObject.getString("status");
                if (statuString.equals("200")) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    Store store = null;
                    for (int i = 0; i < data.length(); i++) {
                        store = JsonParser.parseStore(data.getJSONObject(i));
                        myArray.add(store);
                    }
                }
            } else {
                myArray = null;
            }
        } catch (IOException e) {
            myArray = null;
        } catch (JSONException e) {
            myArray = null;
        }
        return myArray;
    }

    /**
     * Looks up users by username, uid and page, each added only when non-empty, and maps each
     * entry of list into a UserProfile. Returns null for a non-200 status or a caught exception. A
     * null stream returns the empty list created at the start, so empty and null mean different
     * things here.
     */
    public static ArrayList<UserProfile> searchUser(String userName,
                                                    String uid, String page) {
        String paramsData = "";
        String resultStr = "";
        ArrayList<UserProfile> myArray = new ArrayList<UserProfile>();
        try {
            String url = "http://www.mall.example/app.php?act=search_user";
            if (userName != null && !userName.equals("")) {
                paramsData = String.format("&username=%1$s", android.net.Uri.encode(userName));
                url += paramsData;
            }
            if (uid != null && !uid.equals("")) {
                paramsData = String.format("&uid=%1$s", uid);
                url += paramsData;
            }
            if (page != null && !page.equals("")) {
                paramsData = String.format("&page=%1$s", page);
                url += paramsData;
            }
            Log.d("shopapp", "url" + url);
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                Log.e(TAG, "getSearch_user1 = " + resultStr);

                JSONObject jsonObject = new JSONObject(resultStr);
                String statuString = jsonObject.getString("status");
                if (statuString.equals("200")) {
                    JSONArray data = jsonObject.getJSONArray("list");
                    UserProfile user = null;
                    for (int i = 0; i < data.length(); i++) {
                        SafeJson item = new SafeJson(data.getJSONObject(i));
                        user = new UserProfile();
                        // Wire names differ from field names: is_friends goes into friendId,
                        // is_core into coreFlag and pinpai into brand.
                        user.userId = item.getString("uid");
                        user.icon = item.getString("icon");
                        user.username = item.getString("username");
                        user.coreFlag = item.getString("is_core");
                        user.friendId = item.getString("is_friends");
                        user.brand = item.getString("pinpai");
                        myArray.add(user);
                    }
                } else {
                    myArray = null;
                }
            }
        } catch (IOException e) {
            myArray = null;
        } catch (JSONException e) {
            myArray = null;
        }
        return myArray;

    }

    /**
     * 功能：获取所有收货地址
     */
    public static List<OrderAddress> getAllAddresses() {
        // GETs the address list and passes the address_list field, as text, to
        // JsonParser.parseOrderAddresses. The status field is not read. optString gives "" when
        // the field is absent, and the parser decides what that becomes. Null is returned only on
        // IOException or JSONException.
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=checkout&op=address_list");

        try {
            String result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "getAllAddress result = " + result);
            JSONObject jsonObject = new JSONObject(result);

            result = jsonObject.optString("address_list");

            return JsonParser.parseOrderAddresses(result);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 功能：获取收货地址
     */
    public static OrderAddress getShippingAddress() {
        // Single-address counterpart of getAllAddresses: the address field text goes to
        // JsonParser.parseOrderAddress, with the same null-on-exception rule and no status check.
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=checkout&op=shipping");
        try {
            String result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "result = " + result);

            JSONObject jsonObject = new JSONObject(result);

            result = jsonObject.optString("address");

            return JsonParser.parseOrderAddress(result);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：提交订单
     */
    public static String createOrder(List<NameValuePair> params) {

        // Posts the caller's checkout params and returns the raw reply for the caller to parse, or
        // null on IOException. The URL is fixed, so the builder only supplies the literal.
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=checkout");

        try {
            String result = HttpUtil.postForm(url.toString(), params);
            Log.i(TAG, "createOrder result = " + result);

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：创建一个新的收货地址
     * params: uid = 用户id ,name = 收货人，address = 地址,mobile = 手机号
     */
    public static String createNewAddress(OrderAddress address) {
        // Only non-null fields of address are posted, so a null mobile is left out rather than
        // sent empty. address itself must be non-null, because its fields are read without a
        // check. Returns the raw reply, or null on IOException.
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=checkout&op=address_add");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (address.uid != null) {
            params.add(new BasicNameValuePair("uid", address.uid));
        }
        if (address.name != null) {
            params.add(new BasicNameValuePair("name", address.name));
        }
        if (address.address != null) {
            params.add(new BasicNameValuePair("address", address.address));
        }
        if (address.mobile != null) {
            params.add(new BasicNameValuePair("mobile", address.mobile));
        }

        Log.i(TAG, "createNewAddress url = " + url.toString());

        String result = null;

        try {
            result = HttpUtil.postForm(url.toString(), params);
            Log.i(TAG, "createNewAddress result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 功能：商品的添加或更新
     */
    public static String editProduct(Product product, ArrayList<File> photoFiles) {
        // Uploads one product and its photos as multipart, then reduces the reply to "true" for
        // status "200", "false" for any other status, and null when the upload or the JSON parse
        // throws. Every field except id has null replaced by "", so the server always receives the
        // full set of field names.
        List<String[]> params = new ArrayList<String[]>(0);

        params.add(new String[]{"id", product.productId});
        params.add(new String[]{"sid", product.storeId == null ? "" : product.storeId});
        params.add(new String[]{"brand_id", product.brandId == null ? ""
                : product.brandId});
        params.add(new String[]{"goods_name", product.goodsName == null ? ""
                : product.goodsName});
        params.add(new String[]{"detail", product.detail == null ? ""
                : product.detail});
        params.add(new String[]{"retail_price", product.retailPrice == null ? ""
                : product.retailPrice});
        params.add(new String[]{"peer_price", product.peerPrice == null ? ""
                : product.peerPrice});
        params.add(new String[]{"core_price", product.corePrice == null ? ""
                : product.corePrice});
        params.add(new String[]{"status", product.status == null ? ""
                : product.status});
        params.add(new String[]{"is_show", product.isShow == null ? ""
                : product.isShow});
        params.add(new String[]{"color", product.color == null ? ""
                : product.color});
        params.add(new String[]{"remark", product.remark == null ? ""
                : product.remark});
        // unit is sent as is_retail_show, weight as is_peer_show and brandName as str_uid.
        // getProductList reads the same three keys back into the same fields, so a change to this
        // mapping has to be made in both places.
        params.add(new String[]{"is_retail_show", product.unit == null ? ""
                : product.unit});
        params.add(new String[]{"is_peer_show", product.weight == null ? ""
                : product.weight});
        params.add(new String[]{"str_uid", product.brandName == null ? ""
                : product.brandName});

        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=edit_product");
        Log.d("shopapp", "url" + url.toString());
        String result = null;
        String resultBool = null;

        try {
            result = HttpUtil.uploadFiles(url.toString(), params, photoFiles);

            JSONObject resultJson = new JSONObject(result);
            Log.d("shopapp", "resultresultresult" + result);
            String status = resultJson.getString("status");
            if (status.equals("200")) {
                resultBool = "true";
            } else {
                resultBool = "false";
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultBool;
    }

    /**
     * 功能：上传店铺资料，成功时返回 "true,店铺id"
     */
    public static String uploadStore(List<NameValuePair> params, String url) {

        // Returns "true,<sid>" for status 200, for example "true,15", and the server's error_msg
        // for other statuses. The preset server-error text is returned when the device is offline
        // or when the post or parse throws. Callers split on the first comma to get the store id;
        // an absent sid gives "true,".
        String result = "服务器错误";

        if (PccnApp.getInstance().isNetworkConnected()) {
            String rid = "";

            try {
                String response = HttpUtil.postForm(url, params);
                Log.e(TAG, "上传店铺结果:" + response);
                JSONObject json = new JSONObject(response);
                // optInt gives 0 for a missing or non-numeric status, which lands in the error
                // branch. The Integer is unboxed for the == comparison, so the check compares
                // values rather than references.
                Integer status = json.optInt("status");
                if (status == 200) {
                    rid = json.optString("sid", "");
                    Log.i(TAG, "资料上传成功:" + json.optString("error_msg"));
                    result = "true," + rid;
                } else {
                    result = json.optString("error_msg");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 功能：批量上传商品
     */
    public static String addProducts(List<Product> products) {

        // Sends several products in one form post: each becomes a JSON object, and the array
        // travels as the single arr_baojia field to the edit_product action that editProduct also
        // uses. Returns "true" or "false" by the reply status, and null when building the JSON,
        // the post or the parse throws.
        String resultBool = null;
        String result = null;

        // Null or empty input returns a diagnostic text instead of "true", "false" or null. A
        // caller that compares against "true" treats it as failure.
        if ((products == null || products.size() == 0)) {
            result = "products is null or no data!!!";
            return result;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        try {
            JSONArray productsJson = new JSONArray();
            for (Product product : products) {
                JSONObject productJson = new JSONObject();

                // JSONObject.put with a null value removes the key, so null product fields are
                // absent from that item instead of being sent as empty strings, unlike
                // editProduct.
                productJson.put("id", product.productId);
                productJson.put("sid", product.storeId);
                productJson.put("brand_id", product.brandId);
                productJson.put("goods_name", product.goodsName);
                productJson.put("detail", product.detail);
                productJson.put("retail_price", product.retailPrice);
                productJson.put("peer_price", product.peerPrice);
                productJson.put("core_price", product.corePrice);
                // Every batch item is sent with status "1", whatever product.status holds.
                productJson.put("status", "1");
                productJson.put("is_show", product.isShow);

                productsJson.put(productJson);
            }
            Log.i("devlog", "add products json = " + productsJson.toString());
            params.add(new BasicNameValuePair("arr_baojia", productsJson
                    .toString()));
            StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=edit_product");
            Log.d("shopapp", "url" + url.toString());

            result = HttpUtil.postForm(url.toString(), params);
            Log.d("shopapp", "resultresultresult = " + result);
            JSONObject resultJson = new JSONObject(result);
            String status = resultJson.getString("status");
            if (status.equals("200")) {
                resultBool = "true";
            } else {
                resultBool = "false";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return resultBool;
    }

    /**
     * 功能：上传用户头像
     */
    public static String editUserFace(List<String[]> params, File fileFace) {

        // Uploads a face image with caller-built form fields to the same edit_user_info action as
        // editPersonalInfo, using the part name "face". Returns the raw reply, or null on
        // IOException.
        String result = null;
        String url = "http://www.mall.example/app.php?act=edit_user_info";

        try {
            result = HttpUtil.uploadFile(url, params, "face", fileFace);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 功能：上传权威品牌图片
     */
    public static String editAuthPic(List<String[]> params, String brandId, File fileFace) {

        // Uploads to subject_brand. The multipart part name is the brandId itself, so each brand's
        // image arrives under its own field name. The reply is returned raw, or null on
        // IOException.
        String result = null;
        String url = "http://www.mall.example/app.php?act=subject_brand";

        try {
            result = HttpUtil.uploadFile(url, params, brandId, fileFace);
            Log.i(TAG, "editAuthPic...result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Posts mobile, verification serial and new password and returns error_msg whatever the
     * status, so success and failure are both reported through that text. An IOException returns
     * the network-failure text. A JSONException returns the initial "".
     */
    public static String updatePassword(String mobile, String serial,
                                        String password) {
        String errorMsg = "";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("serial", serial));
        params.add(new BasicNameValuePair("password", password));
        String url = "http://www.mall.example/app.php?act=get_password&op=update_password";
        try {
            String result = HttpUtil.postForm(url, params);

            JSONObject jsonObject = new JSONObject(result);
            errorMsg = jsonObject.getString("error_msg");
            System.out.println("error_msg:" + errorMsg);
        } catch (IOException e) {
            errorMsg = "网络连接失败";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorMsg;
    }

    /**
     * 功能：修改公司资料
     */
    public static String editCompanyInfo(String uid, String name,
                                         String introduce, String address, String phone,
                                         String business,  String aid, String mobile,
                                         String truename, String qq,File fileFace) {

        // Posts company profile fields to peernew, with op=update_company sent as a form field
        // rather than in the URL, plus an optional image under the part name p_c_pic1. aid is left
        // out when null, and mobile, qq and truename become "" when null. The remaining fields are
        // sent exactly as given. Returns the raw reply, or null on IOException.
        String result = null;
        String url = "http://www.mall.example/app.php?act=peernew";
        String updateKey = "update_company";

        List<String[]> params = new ArrayList<String[]>(0);
        params.add(new String[]{"uid", uid});
        params.add(new String[]{"name", name});
        params.add(new String[]{"p_introduce", introduce});
        params.add(new String[]{"c_address", address});
        if (aid != null)
            params.add(new String[]{"aid", aid});
        params.add(new String[]{"c_telephone", phone});
        params.add(new String[]{"business", business});
        params.add(new String[]{"op", updateKey});
        params.add(new String[]{"c_mobile", mobile == null ? "" : mobile});
        params.add(new String[]{"p_qq", qq == null ? "" : qq});
        params.add(new String[]{"p_truename",
                truename == null ? "" : truename});
        try {
            result = HttpUtil.uploadFile(url, params, "p_c_pic1", fileFace);
            Log.i(TAG, "edit company info = " + result);
        } catch (IOException e) {
            Log.i(TAG,
                    "if the request is out of the time  or  the request is abort ?");
            e.printStackTrace();
            System.out.println("返回时间: " + System.currentTimeMillis());
        }

        return result;
    }

    /**
     * 功能：发布需求，有图片时以表单文件上传，否则普通提交
     */
    public static String addDemand(String uid, String type, String need_type,
                                   String detailtype, String brand, String amap_lat,
                                   String amap_lng, String d_address, String content,
                                   List<String> keys, ArrayList<File> images, String city_id) {
        // Publishes a demand with the same ten fields, either as a plain form post when images is
        // empty or as a multipart upload with the files named by keys. images must be non-null.
        // Returns the reply's error_msg whenever both status and error_msg parse, including for
        // status "200", and the preset failure text when the request or parse throws.
        String url = "http://www.mall.example/app.php?act=demand&op=add";
        Log.i(TAG, "url" + url);

        List<String[]> params = new ArrayList<String[]>();
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();

        Log.i("xxxx", "need_type_number = " + need_type);
        Log.i("xxxx", "categoryId = " + detailtype);
        Log.i("xxxx", "brand_Id = " + brand);
        // Two parallel lists are built because postForm takes NameValuePair entries and
        // uploadFilesNamed takes String[] pairs. A field added to one branch must also be added to
        // the other, or it will only be sent in one of the two modes.
        if (images.size() == 0) {
            formParams.add(new BasicNameValuePair("uid", uid));
            formParams.add(new BasicNameValuePair("s_type", type));
            formParams.add(new BasicNameValuePair("map_lng", amap_lng));
            formParams.add(new BasicNameValuePair("map_lat", amap_lat));
            formParams.add(new BasicNameValuePair("d_address", d_address));
            formParams.add(new BasicNameValuePair("d_type", need_type));
            formParams.add(new BasicNameValuePair("catid", detailtype));
            formParams.add(new BasicNameValuePair("brand_id", brand));
            formParams.add(new BasicNameValuePair("city_id", city_id));
            formParams.add(new BasicNameValuePair("content", content));
        } else {
            params.add(new String[]{"uid", uid});
            params.add(new String[]{"s_type", type});
            params.add(new String[]{"map_lng", amap_lng});
            params.add(new String[]{"map_lat", amap_lat});
            params.add(new String[]{"d_address", d_address});
            params.add(new String[]{"d_type", need_type});
            params.add(new String[]{"catid", detailtype});
            params.add(new String[]{"brand_id", brand});
            params.add(new String[]{"city_id", city_id});
            params.add(new String[]{"content", content});

        }

        String result = "提交需求失败！";

        try {
            String resultStr;
            // The same size test as above, inverted, so the list filled earlier is the one that is
            // sent.
            if (images.size() != 0) {
                resultStr = HttpUtil.uploadFilesNamed(url, params, keys, images);
            } else {
                resultStr = HttpUtil.postForm(url, formParams);
            }
            Log.d("shopapp", "发布需求" + resultStr);
            JSONObject resultStrJson = new JSONObject(resultStr);
            String status = resultStrJson.getString("status");
            // error_msg is read with getString, so a reply without it falls to the JSONException
            // branch and returns the preset text even when status is "200".
            result = resultStrJson.getString("error_msg");
            status.equals("200");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 功能：添加店铺
     */
    public static String addStore(List<String[]> params, List<String> keys,
                                  ArrayList<File> fileObjs) {
        // Multipart post of store fields and named files to add_subject. Returns the raw reply, or
        // null on IOException.
        String result = null;
        String url = "http://www.mall.example/app.php?act=add_subject";

        try {
            result = HttpUtil.uploadFilesNamed(url, params, keys, fileObjs);
            Log.i(TAG, "addStore ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Posts to the same add_subject action as addStore, with identical handling and only a
     * different log text. Anything that marks this as a brand submission has to come from the
     * caller's params.
     */
    public static String addStoreBrand(List<String[]> params,
                                       List<String> keys, ArrayList<File> photos) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=add_subject";

        try {
            result = HttpUtil.uploadFilesNamed(url, params, keys, photos);
            Log.i(TAG, "addStoreBrand ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：提交同行申请，成功时返回 "true,申请id"
     */
    public static String applyPeer(List<NameValuePair> params) {
        // Returns "true,<pid>" for status "200", for example "true,42", and the server's error_msg
        // otherwise. An IOException keeps the preset network-error text. A JSONException writes
        // its stack trace through ErrorLogger and returns the server-error text instead.
        String url = "http://www.mall.example/app.php?act=peernew&op=add_new";
        Log.d("shopapp", "url" + url);
        String resultBool = "网络错误";
        try {
            String resultStr = HttpUtil.postForm(url, params);
            Log.d("shopapp", "提交申请同行结果:" + resultStr);
            JSONObject resultJSON = new JSONObject(resultStr);

            // getString makes status required. A reply without it takes the JSONException branch
            // and is logged, rather than returning an empty error_msg.
            if (resultJSON.getString("status").equals("200")) {
                String rid = resultJSON.optString("pid");
                resultBool = "true," + rid;
            } else {
                resultBool = resultJSON.optString("error_msg");
            }
        } catch (IOException e) {

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorLogger.writeErrorLog(StackTraceUtils.getStackTraceString(e));
            resultBool = "服务器错误";
        }
        return resultBool;
    }

    /**
     * Uploads an archive edit with op=edit to myproduct, attaching the image files under names
     * such as pic1 and pic2. Numeric ids become strings by concatenation with "", and a null
     * customBrand or model is sent as "". Returns the raw reply, or null on IOException.
     */
    public static String editItArchives(ItArchives archives, List<File> images) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=myproduct";
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[]{"mid", "" + archives.id});
        params.add(new String[]{"catid", "" + archives.categoryId});
        params.add(new String[]{"brand_id", "" + archives.brandId});
        params.add(new String[]{"c_other_brand",
                (archives.customBrand == null ? "" : archives.customBrand)});
        params.add(new String[]{"goods_name",
                (archives.model == null ? "" : archives.model)});
        params.add(new String[]{"op", "edit"});

        List<String> keys = new ArrayList<>();
        // Key numbers follow each image's position in the list, not a running count, so null slots
        // leave gaps. Example: images [a, null, b] yields keys pic1 and pic3, and the full
        // three-element list is passed on unchanged.
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) == null) {
                continue;
            }
            keys.add("pic" + (i + 1));
        }

        try {
            result = HttpUtil.uploadFilesNamed(url, params, keys, images);
            Log.i(TAG, "ADD STORE = " + result);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * GETs the store-submission step data, adding &id= only when upload is non-blank after
     * trimming. Returns the body text, or null on IOException.
     */
    public static String getStepForStore(String upload) {
        String url = "http://www.mall.example/app.php?act=step&op=subject";

        if (upload != null && !upload.trim().equals("")) {
            url = url + String.format("&id=%1$s", upload);
        }
        String result = null;

        HttpStreamResult streamResult = null;

        try {
            streamResult = HttpUtil.openStream(url);

            result = readBody(streamResult);

            Log.i(TAG, "stepForStore result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // readBody already shuts the connection manager down after reading. This finally calls
            // shutdown on that manager once more whenever a stream was opened.
            if (streamResult != null)
                streamResult.connectionManager.shutdown();
        }

        return result;
    }

    /**
     * 功能：关注
     */
    public static String addWatch(List<NameValuePair> params) {
        // Posts the caller's favorite params and returns the raw reply, or null on IOException.
        // getFollowList uses the same favorite action with op=list_follow.
        String result = null;
        String url = "http://www.mall.example/app.php?act=favorite";

        try {
            result = HttpUtil.postForm(url, params);
            Log.i(TAG, "watch ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Posts the caller's params to person_list and returns the unparsed reply, or null on
     * IOException.
     */
    public static String getHomePageData(List<NameValuePair> params) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=person_list";

        try {
            result = HttpUtil.postForm(url, params);
            Log.i(TAG, "getHomePageData ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * GETs the attention action with no query parameters and returns the body text, or null on
     * IOException.
     */
    public static String getWatchProducts() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("http://www.mall.example/app.php?act=attention");
        String urlPath = urlBuilder.toString();

        Log.i(TAG, "getWatchProduct url = " + urlPath);

        String result = null;
        try {
            result = readBody(HttpUtil.openStream(urlPath));
            Log.i(TAG, "getWatchProduct result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：删除好友，成功时返回 "1"
     */
    public static String deleteFriend(String fid) {
        // Returns "1" when the reply status is "200" and the server's error_msg for other
        // statuses. Null is returned for a null stream or when the request or parse throws. An
        // empty fid leaves the parameter out, and the request is still sent.
        String url = "http://www.mall.example/app.php?act=friends&op=del";
        if (fid != null && !fid.equals("")) {
            url += String.format("&fid=%1$s", fid);
        }
        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                String resultStr = readBody(result);
                JSONObject jsonObject = new JSONObject(resultStr);
                String statuString = jsonObject.getString("status");
                if (statuString.equals("200")) {
                    return "1";
                } else {
                    return jsonObject.getString("error_msg");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts params to the subject action and returns the raw reply, or null on IOException. The
     * URL literal appears both in the log and in the call, so change both together.
     */
    public static String getStoreDetail(List<NameValuePair> params) {
        String re = null;
        Log.i("getStoreDetailUrl", "getStoreDetailUrl="
                + "http://www.mall.example/app.php?act=subject");

        try {
            re = HttpUtil.postForm("http://www.mall.example/app.php?act=subject",
                    params);
            Log.i(TAG, "getStoreDetail ..result = " + re);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return re;

    }

    /**
     * Same pattern as getStoreDetail, against subject_list. Returns the raw reply, or null on
     * IOException.
     */
    public static String getCompanyData(List<NameValuePair> params) {
        String re = null;

        try {
            re = HttpUtil.postForm("http://www.mall.example/app.php?act=subject_list",
                    params);
            Log.i(TAG, "getCompanyData ..result = " + re);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return re;

    }

    /**
     * Posts to the demands action. What comes back depends entirely on the caller's params, since
     * getDynamicZanUsers sends to the same action and differs only in its log text.
     */
    public static String getDynamicData(List<NameValuePair> params) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=demands";

        try {
            result = HttpUtil.postForm(url, params);

            Log.i(TAG, "heartDynamic result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Same demands action and handling as getDynamicData. The caller's params decide that
     * like-users are returned rather than the feed.
     */
    public static String getDynamicZanUsers(List<NameValuePair> params) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=demands";

        try {
            result = HttpUtil.postForm(url, params);

            Log.i(TAG, "getDynamicZanUsers  result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Generic form post reduced to "true" for status 200, the server's error_msg otherwise, and
     * the preset failure text when the post or parse throws. A missing status reads as 0 and
     * returns error_msg, which is "" if it is also absent.
     */
    public static String submitAction(String url, List<NameValuePair> params) {
        String resultStr = "提交失败";
        try {
            String result = HttpUtil.postForm(url, params);
            JSONObject resultJSONObject = new JSONObject(result);
            Integer status = resultJSONObject.optInt("status");
            if (status == 200) {
                resultStr = "true";
            } else {
                resultStr = resultJSONObject.optString("error_msg");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Posts to a caller-supplied URL and collects the stores array into StoreParcelable objects.
     * An empty reply, a non-200 status or a caught exception leaves the list empty or partly
     * filled. The list created here is the one returned, and it is never replaced by null.
     */
    public static List<StoreParcelable> getStoreListByPost(String url,
                                                           List<NameValuePair> params) {

        List<StoreParcelable> stores = new ArrayList<>();
        String resultStr = "";
        try {
            resultStr = HttpUtil.postForm(url, params);

            if (!TextUtils.isEmpty(resultStr)) {
                JSONObject object = new JSONObject(resultStr);
                Integer status = object.optInt("status");

                if (status == 200) {
                    JSONArray jsonArray = object.optJSONArray("stores");
                    JSONObject jsonObject = null;
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        jsonObject = (JSONObject) jsonArray.get(i);
                        stores.add(JsonParser.parseStore(jsonObject));
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stores;
    }

    /**
     * GETs comments for a demand. did is checked for null, but uid and rid are dereferenced
     * directly, so both must be non-null; pass "" to leave them out. Returns the raw body, or null
     * on IOException.
     */
    public static String getDemandComments(String did, String uid, String rid) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=demand_comment";

        if (did != null && !did.equals("")) {
            url += String.format("&did=%1$s", did);
        }
        if (!uid.equals(""))
            url += String.format("&uid=%1$s", uid);
        if (!rid.equals(""))
            url += String.format("&rid=%1$s", rid);
        Log.i(TAG, "Comment == url" + url);

        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "getRequirementComment the result is...." + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Posts the caller's params to get_userinfo and returns the raw reply, or null on IOException.
     * getUserDetail parses this reply.
     */
    public static String getUserInfoByParams(List<NameValuePair> params) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=get_userinfo";

        try {
            result = HttpUtil.postForm(url, params);
            Log.i(TAG, "getUserInfo ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Parses the getUserInfoByParams reply. A status of "200" with a userinfo object yields a
     * UserDetail from JsonParser.parseUser. A null reply, another status, a missing userinfo or a
     * JSONException all return null.
     */
    public static UserDetail getUserDetail(List<NameValuePair> params) {
        String result = null;
        result = getUserInfoByParams(params);

        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String statuString = jsonObject.optString("status");
                if (statuString.equals("200")) {
                    JSONObject userObj = jsonObject.optJSONObject("userinfo");

                    JSONArray subjectsArray = jsonObject
                            .optJSONArray("linksubject");

                    List<Store2> subjectList = null;
                    if (subjectsArray != null) {
                        subjectList = JsonParser.parseStoreArray(subjectsArray);
                    }

                    if (userObj != null) {
                        UserDetail user = JsonParser.parseUser(userObj);

                        // When linksubject is absent, items keeps whatever parseUser set. Only a
                        // present array replaces it with the parsed stores.
                        if (subjectList != null) {
                            user.items = subjectList;
                        }

                        return user;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * 功能：赞/取消赞联系人
     */
    public static String likeContact(String uid, String userId) {
        // GETs the like toggle for a contact, with uid and userid each skipped when empty and
        // neither URL-encoded. Returns the raw body, or null on IOException.
        String result = null;
        String urlPath = "http://www.mall.example/app.php?act=lianxiren_pl&op=like";

        if (uid != null && !uid.equals("")) {
            urlPath += String.format("&uid=%1$s", uid);
        }

        if (userId != null && !userId.equals("")) {
            urlPath += String.format("&userid=%1$s", userId);
        }

        try {
            result = readBody(HttpUtil.openStream(urlPath));
            Log.i(TAG, "suggest result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：意见反馈
     */
    public static String submitFeedback(String content) {
        // Sends the feedback text in the query string, URL-encoded as UTF-8 so spaces become "+".
        // An empty or null content sends the request without a content parameter. Returns the raw
        // body, or null on IOException, including UnsupportedEncodingException, which is an
        // IOException subtype.
        String result = null;
        String urlPath = "http://www.mall.example/app.php?act=feed";

        try {
            if (content != null && !content.equals("")) {
                urlPath += String.format("&content=%1$s", URLEncoder.encode(content, "UTF-8"));
            }
            result = readBody(HttpUtil.openStream(urlPath));
            Log.i(TAG, "suggest result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：获取评论
     */
    public static Map<String, Object> getComments(String sId, String page,
                                                  String pageSize, int bestGoods) {

        // Fetches a page of store comments into a map with positive_num, moderate_num and
        // negative_num, each "0" when absent, plus list, a List of Post. Null is returned only
        // when openStream gives null. A non-200 status returns an empty map. On a caught exception
        // the map is returned as filled so far: the counts go in before the loop and list only
        // after it, so a failure inside the loop returns counts without a list.
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php");
        url.append("?act=get_comment_list");
        if (!(sId == null || sId.equals("")))
            url.append(String.format("&sid=%1$s", sId));
        if (!(page == null || page.equals("")))
            url.append(String.format("&page=%1$s", page));
        if (!(pageSize == null || pageSize.equals("")))
            url.append(String.format("&page_count=%1$s", pageSize));
        // -1 means no best filter. Any other value, including 0, is sent, so bestGoods 0 appends
        // "&best=0".
        if (bestGoods != -1)
            url.append(String.format("&best=%1$s", bestGoods));
        Log.d("shopapp", "url" + url.toString());

        List<Post> commentList = new ArrayList<Post>();
        Map<String, Object> resultMap = new HashMap<String, Object>();

        try {
            HttpStreamResult result = HttpUtil.openStream(url.toString());
            if (result != null) {
                InputStream is = result.content;

                byte[] buffer = new byte[1024];
                int count;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                // Reads the body in 1024-byte chunks into a byte buffer and decodes it as UTF-8
                // only at the end, the same steps readBody takes.
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
                is.close();
                Log.d("shopapp", "resultStrresultStr" + sb);
                result.connectionManager.shutdown();
                JSONObject resultStrJson = new JSONObject(sb.toString("UTF-8"));
                String status = resultStrJson.getString("status");

                if (status.equals("200")) {

                    JSONArray commentListArray = resultStrJson
                            .getJSONArray("comment_list");

                    Post post;

                    resultMap.put("positive_num", resultStrJson.optString(
                            "positive_num", "0"));
                    resultMap.put("moderate_num", resultStrJson.optString(
                            "moderate_num", "0"));
                    resultMap.put("negative_num", resultStrJson.optString(
                            "negative_num", "0"));

                    for (int i = 0; i < commentListArray.length(); i++) {
                        post = new Post();
                        SafeJson comment = new SafeJson(commentListArray
                                .getJSONObject(i));
                        post.responses = comment.getString("responds");
                        post.uid = comment.getString("uid");
                        post.taggroup = comment.getString("taggroup");
                        post.idType = comment.getString("idtype");
                        post.subject = comment.getString("subject");
                        post.postTime = comment.getString("posttime");

                        // pictures is flattened into one comma-joined string of each entry's
                        // picture field. Example: [{"picture":"a.jpg"},{"picture":"b.jpg"}]
                        // becomes "a.jpg,b.jpg", and an empty array gives "". When getArray
                        // returns null, post.pictures keeps its default.
                        JSONArray picArray = comment.getArray("pictures");
                        if (picArray != null) {
                            StringBuilder sbPic = new StringBuilder();
                            JSONObject picJson;
                            for (int j = 0; j < picArray.length(); j++) {
                                picJson = picArray.getJSONObject(j);
                                picJson.optString("thumb");
                                sbPic.append(picJson.optString("picture"));
                                sbPic.append(',');
                            }
                            // A comma follows every entry, so the final one is removed once at
                            // least one entry was written.
                            if (sbPic.length() > 0)
                                sbPic.delete(sbPic.length() - 1, sbPic.length());
                            post.pictures = sbPic.toString();
                        }

                        post.digest = comment.getString("digest");
                        post.havePic = comment.getString("havepic");
                        post.cityId = comment.getString("city_id");
                        post.postId = comment.getString("id");
                        post.title = comment.getString("title");
                        post.username = comment.getString("username");
                        post.best = comment.getString("best");
                        post.groupId = comment.getString("groupid");
                        post.flowers = comment.getString("flowers");
                        post.point1 = comment.getString("point1");
                        post.isUpdate = comment.getString("isupdate");
                        post.icon = comment.getString("icon");
                        post.status = comment.getString("status");
                        post.ip = comment.getString("ip");
                        post.picture = comment.getString("picture");
                        post.content = comment.getString("content");
                        post.sortKey3 = comment.getString("sort3");
                        post.point = comment.getString("point");
                        post.sortKey2 = comment.getString("sort2");
                        post.sortKey5 = comment.getString("sort5");
                        post.price = comment.getString("price");
                        post.sortKey4 = comment.getString("sort4");
                        post.rid = comment.getString("rid");
                        post.sortKey1 = comment.getString("sort1");
                        post.sortKey7 = comment.getString("sort7");
                        post.thumb = comment.getString("thumb");
                        post.sortKey6 = comment.getString("sort6");
                        post.sortKey8 = comment.getString("sort8");
                        post.parentCatId = comment.getString("pcatid");
                        commentList.add(post);
                    }
                    resultMap.put("list", commentList);
                }
                return resultMap;
            } else {
                return null;
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        return resultMap;
    }

    /**
     * 功能：放入购物车
     */
    public static String add2Cart(String prodcutId, String number) {
        // Posts product_id and num, each left out when blank, with op=add, and returns only the
        // reply's status text, such as "200", or "" when status is absent. Null means the post or
        // parse threw.
        String result = null;

        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=shopping_cart");

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        if (prodcutId != null && !prodcutId.trim().equals("")) {
            params.add(new BasicNameValuePair("product_id", prodcutId));
        }

        if (number != null && !number.trim().equals("")) {
            params.add(new BasicNameValuePair("num", number));
        }
        params.add(new BasicNameValuePair("op", "add"));

        try {
            result = HttpUtil.postForm(url.toString(), params);
            Log.i(TAG, "add2Cart  result = " + result);

            JSONObject jsonObject = new JSONObject(result);
            result = jsonObject.optString("status");

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches a store's album list and maps each entry into an Album, keeping every value as a
     * string. Returns null for a null stream or a caught exception, and an empty list for a
     * non-200 status.
     */
    public static ArrayList<Album> getAlbums(String sId) {
        String paramsData = "";
        String resultStr = "";
        ArrayList<Album> myArray = new ArrayList<Album>();
        try {
            String url = "http://www.mall.example/app.php?act=album";
            if (sId != null && !sId.equals("")) {
                paramsData = String.format("&sid=%1$s", sId);
                url += paramsData;
            }

            Log.d("shopapp", "获取店铺图册url:" + url);
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                JSONObject jsonObject = new JSONObject(resultStr);
                String statuString = jsonObject.getString("status");
                if (statuString.equals("200")) {
                    JSONArray albumObjs = jsonObject.getJSONArray("album_list");
                    Album album = null;

                    for (int i = 0; i < albumObjs.length(); i++) {
                        SafeJson item = new SafeJson(albumObjs.getJSONObject(i));
                        album = new Album();

                        album.userId = item.getString("uid");
                        album.storeId = item.getString("sid");
                        album.sort = item.getString("sort");
                        album.pictureId = item.getString("picid");
                        album.status = item.getString("status");
                        album.width = item.getString("width");
                        album.url = item.getString("url");
                        album.size = item.getString("size");
                        album.cityId = item.getString("city_id");
                        album.addTime = item.getString("addtime");
                        album.title = item.getString("title");
                        album.username = item.getString("username");
                        album.height = item.getString("height");
                        album.browseCount = item.getString("browse");
                        album.fileName = item.getString("filename");
                        album.thumb = item.getString("thumb");
                        album.comments = item.getString("comments");
                        album.albumId = item.getString("albumid");

                        myArray.add(album);
                    }
                }
            } else {
                myArray = null;
            }

        } catch (IOException e) {
            myArray = null;
        } catch (JSONException e) {
            myArray = null;
        }
        return myArray;
    }

    /**
     * 功能：获取产品列表
     */
    public static HashMap<String, Object> getProductList(String sId,
                                                         String catId, String brandId, String page, String pageSize) {
        // Shorthand for the full overload with isList false, so op=list is not sent.
        return getProductList(sId, catId, brandId, page, pageSize, false);
    }

    /**
     * isList:是否获取店铺产品列表
     */
    public static HashMap<String, Object> getProductList(String sId,
                                                         String catId, String brandId, String page, String pageSize,
                                                         boolean isList) {
        // On status "200", returns a map of product_array (ArrayList of Product), last_update,
        // view_count and cat_list (ArrayList of String). Another status gives an empty map. A null
        // stream, IOException or JSONException gives null. Parameters are appended only when
        // non-empty, in the order sid, catid, page, page_count, brand_id.
        String paramsData = "";
        String resultStr = "";
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        ArrayList<Product> myArray = new ArrayList<Product>();
        try {
            String url = "http://www.mall.example/app.php?act=get_product_list";
            if (sId != null && !sId.equals("")) {
                paramsData = String.format("&sid=%1$s", sId);
                url += paramsData;
            }
            if (catId != null && !catId.equals("")) {
                paramsData = String.format("&catid=%1$s", catId);
                url += paramsData;
            }
            if (page != null && !page.equals("")) {
                paramsData = String.format("&page=%1$s", page);
                url += paramsData;
            }
            if (pageSize != null && !pageSize.equals("")) {
                paramsData = String.format("&page_count=%1$s", pageSize);
                url += paramsData;
            }
            if (brandId != null && !brandId.equals("")) {
                paramsData = String.format("&brand_id=%1$s", brandId);
                url += paramsData;
            }
            if (isList) {
                url += "&op=list";
            }

            Log.d("shopapp", "url" + url);
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                Log.i("price", "resultStr=" + resultStr);
                SafeJson jsonObject = new SafeJson(new JSONObject(resultStr));
                String statuString = jsonObject.getString("status");
                if (statuString.equals("200")) {

                    JSONArray data = jsonObject.getArray("product_array");
                    Product product = null;
                    for (int i = 0; i < data.length(); i++) {

                        SafeJson item = new SafeJson(data.getJSONObject(i));
                        product = new Product();

                        product.productId = item.getString("id");
                        product.storeId = item.getString("sid");
                        product.isShow = item.getString("is_show");
                        product.detail = item.getString("detail");
                        product.updateTime = item.getString("update_time");
                        product.status = item.getString("status");
                        product.link = item.getString("link");
                        product.corePrice = item.getString("core_price");
                        product.peerPrice = item.getString("peer_price");
                        product.brandId = item.getString("brand_id");
                        product.goodsName = item.getString("goods_name");
                        product.addTime = item.getString("add_time");
                        product.retailPrice = item.getString("retail_price");
                        product.showPrice = item.getString("show_price");
                        product.priceLevel = item.getString("price_level");

                        JSONArray pic_array = item.getArray("pictures");
                        List<ProductPicture> picture_array = new ArrayList<ProductPicture>();
                        ProductPicture productpic = null;
                        // Each picture entry becomes a ProductPicture from picid and path.
                        // JSONObject.getString throws when either key is missing, and that makes
                        // the whole call return null.
                        for (int j = 0; j < pic_array.length(); j++) {
                            JSONObject json_pic = pic_array.getJSONObject(j);
                            productpic = new ProductPicture();

                            productpic.pictureId = json_pic.getString("picid");
                            productpic.url = json_pic.getString("path");

                            picture_array.add(productpic);
                        }
                        product.pictures = picture_array;

                        JSONArray colorArray = item.getArray("color");
                        StringBuilder sb = new StringBuilder();
                        // Colors are joined the same way as comment pictures: ["red","blue"]
                        // becomes "red,blue", and an empty array gives "".
                        for (int j = 0; j < colorArray.length(); j++) {
                            sb.append(colorArray.getString(j)).append(',');
                        }
                        if (sb.length() > 0)
                            sb.delete(sb.length() - 1, sb.length());

                        product.color = sb.toString();
                        product.remark = item.getString("remark");
                        // city is stored in material, and is_retail_show, is_peer_show and str_uid
                        // go back into unit, weight and brandName, mirroring what editProduct
                        // sends.
                        product.material = item.getString("city");
                        product.unit = item.getString("is_retail_show");
                        product.weight = item.getString("is_peer_show");
                        product.brandName = item.getString("str_uid");

                        myArray.add(product);
                    }

                    // The extra fields are read after product_array is stored. A failure on
                    // cat_list therefore still turns the whole result into null through the catch
                    // blocks.
                    returnMap.put("product_array", myArray);
                    String last_update = jsonObject.getString("last_update");
                    String view_count = jsonObject.getString("view_count");

                    ArrayList<String> catIdArray = new ArrayList<String>();
                    JSONArray catIdObj = jsonObject.getArray("cat_list");
                    for (int t = 0; t < catIdObj.length(); t++) {
                        catIdArray.add(catIdObj.getString(t));
                    }
                    returnMap.put("last_update", last_update);
                    returnMap.put("view_count", view_count);
                    returnMap.put("cat_list", catIdArray);
                }
            } else {
                returnMap = null;
            }

        } catch (IOException e) {
            returnMap = null;
            e.printStackTrace();
        } catch (JSONException e) {
            returnMap = null;
            e.printStackTrace();
        }
        return returnMap;
    }

    /**
     * Reads the category action as a brand list: each category's name fills name and brandName,
     * and its catid fills brandId. catId is sent as att=1.<catId>, so "5" gives "&att=1.5".
     * Failures and non-200 statuses return the list built so far; the method never returns null.
     */
    public static ArrayList<Brand> getBrandList(String type, String catId) {
        String url = "http://www.mall.example/app.php?act=category";
        ArrayList<Brand> brandList = new ArrayList<Brand>(0);

        if (type != null && !type.equals(""))
            url += String.format("&catid=%1$s", type);
        if (catId != null && !catId.equals(""))
            url += String.format("&att=1.%1$s", catId);
        Log.i(TAG, "品牌路径:" + url);

        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                InputStream is = result.content;
                byte[] buffer = new byte[1024];
                int count = 0;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
                is.close();

                result.connectionManager.shutdown();
                JSONObject jsonObject = new JSONObject(sb.toString("UTF-8"));

                if (jsonObject.getString("status").equals("200")) {
                    JSONArray brandsStr = jsonObject.getJSONArray("categories");

                    for (int i = 0; i < brandsStr.length(); i++) {
                        JSONObject brandObj = brandsStr.getJSONObject(i);
                        Brand brand = new Brand();
                        brand.name = brandObj.optString("name");
                        // the pickers show and return brandName
                        brand.brandName = brand.name;
                        brand.brandId = brandObj.optString("catid");
                        brandList.add(brand);
                    }
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return brandList;
    }

    /**
     * 功能：获取推荐店家信息
     */
    public static String getRecommendData() {
        // GETs fans_top with no parameters and returns the body text, or null on IOException.
        String url = "http://www.mall.example/app.php?act=fans_top";

        String result = null;
        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "getRecommendData result = " + result);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 功能：赞
     */
    public static String likeStore(String rid, String uid) {
        // GETs the like action for rid and uid. Only null is skipped, so an empty rid still
        // appends "&rid=". Returns the raw body, or null on IOException.
        String result = null;
        String url = "http://www.mall.example/app.php?act=like";
        if (rid != null) {
            url += String.format("&rid=%1$s", rid);
        }
        if (uid != null) {
            url += String.format("&uid=%1$s", uid);
        }

        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "laudForStore result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：店铺审核提交（适用于管理员）
     */
    public static String auditStoreSubject(String id, String enabled,
                                           String discription) {

        // Posts the store audit decision as sid, enable and audit_discription. Returns "true" for
        // status 200, the server's error_msg otherwise, and the preset audit-error text when the
        // post or parse throws.
        StringBuilder urlBuilder = new StringBuilder("http://www.mall.example/app.php");
        urlBuilder.append("?act=audit_subject&op=audit");

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>(0);
            params.add(new BasicNameValuePair("sid", id));
            params.add(new BasicNameValuePair("enable", enabled));
            params.add(new BasicNameValuePair("audit_discription", discription));

            String result = HttpUtil.postForm(urlBuilder.toString(), params);

            JSONObject resultJson = new JSONObject(result);
            Integer status = resultJson.optInt("status");
            if (status == 200) {
                return "true";
            } else {
                return resultJson.optString("error_msg");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "审核出现错误";

    }

    /**
     * 功能：获取待审核店铺列表
     */
    public static List<ReviewStore> getUnReviewStores(int page) {

        // Fetches one page of stores awaiting review. page is always sent, including 0 or negative
        // values. Fields are read with ReviewStore's key constants through optString, so a missing
        // field becomes "" instead of failing. On error the list built so far is returned; it is
        // never null.
        List<ReviewStore> pendingStores = new ArrayList<ReviewStore>(0);
        String result = null;
        StringBuilder urlBuilder = new StringBuilder("http://www.mall.example/app.php");
        urlBuilder.append("?act=audit_subject&op=list");
        urlBuilder.append(String.format("&page=%1$s", page));
        try {
            result = readBody(HttpUtil.openStream(urlBuilder.toString()));
            Log.d(TAG + "-->getUnReviewStore", "未审核的结果" + result + "\t==end");

            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.optInt("status") == 200) {
                JSONArray array = jsonObject.getJSONArray("list");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    ReviewStore store = new ReviewStore();

                    store.id = object.optString(ReviewStore.KEY_SID);
                    store.companyName = object.optString(ReviewStore.KEY_NAME);
                    store.uid = object.optString(ReviewStore.KEY_UID);
                    store.userName = object.optString(ReviewStore.KEY_USERNAME);
                    store.product = object.optString(ReviewStore.KEY_CAT_NAME);
                    store.brand = object.optString(ReviewStore.FIELD_BRAND);
                    store.storeType = object.optString(ReviewStore.FIELD_STORE_TYPE);
                    store.companyAddress = object.optString(ReviewStore.KEY_ADDRESS);
                    store.telephone = object.optString(ReviewStore.KEY_TELEPHONE);
                    store.mobile = object.optString(ReviewStore.KEY_MOBILE);
                    store.charger = object.optString(ReviewStore.KEY_CONTACT);
                    store.licenceNumber = object.optString(ReviewStore.KEY_LICENSE);
                    store.licenceImageUrl = object.optString(ReviewStore.KEY_PICTURE);
                    // 服务端返回秒，转换为毫秒
                    store.addTime = object.optLong(ReviewStore.KEY_ADD_TIME) * 1000;
                    store.status = object.optString(ReviewStore.KEY_STATUS);
                    store.description = object.optString(ReviewStore.KEY_DESCRIPTION);
                    store.city = object.optString(ReviewStore.KEY_CITY);
                    store.area = object.optString(ReviewStore.KEY_AREA);

                    pendingStores.add(store);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pendingStores;

    }

    /**
     * 功能：需求评论，成功时返回 "ok"
     */
    public static String addDemandComment(String rid, String did, String uid,
                                          String content, String commentType) {
        // Posts a comment on a demand. Returns "ok" for status "200", the server's error_msg for
        // other statuses, and "error" when the post or parse throws. The rid argument travels as
        // demand_id, and did is sent separately.
        String result;
        String url = "http://www.mall.example/app.php?act=demand_comment&op=add";
        Log.i(TAG, "url" + url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("demand_id", rid));
        params.add(new BasicNameValuePair("did", did));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("comment_type", commentType));
        params.add(new BasicNameValuePair("content", content));
        Log.i(TAG, "rid:" + rid + " did:" + did + "uid:" + uid + "content:"
                + content + "comm_type:" + commentType);
        try {
            String resultStr = HttpUtil.postForm(url, params);
            Log.i(TAG, "the post result is :" + resultStr);
            Log.d("shopapp", "resultresultresult" + resultStr);
            JSONObject resultStrJson = new JSONObject(resultStr);
            String status = resultStrJson.getString("status");
            // error_msg is required together with status. A reply without it takes the
            // JSONException path and returns "error", even if its status was "200".
            result = resultStrJson.getString("error_msg");
            if (status.equals("200")) {
                Log.i(TAG, result);
                result = "ok";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        } catch (JSONException e) {
            e.printStackTrace();
            result = "error";
        }

        return result;

    }

    /**
     * 功能：需求点赞/取消赞，返回服务端原始结果
     */
    public static String likeDemand(String did, String uid) {
        // Posts the like toggle and returns the full raw reply once status, likes_num and
        // error_msg have all parsed, leaving the caller to read the new state. If any of the three
        // is missing, or the post throws, the preset like-failure text is returned.
        String url = "http://www.mall.example/app.php?act=like&op=like_demand";
        Log.i(TAG, "url" + url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("id", did));
        String result = "点赞失败！";
        try {
            String resultStr = HttpUtil.postForm(url, params);
            Log.i(TAG, "the post result is :" + resultStr);
            Log.d("shopapp", "resultresultresult" + resultStr);
            JSONObject resultStrJson = new JSONObject(resultStr);
            String status = resultStrJson.getString("status");
            // The likes_num value is discarded. The call still matters, because a missing or
            // non-numeric likes_num diverts to the failure text.
            resultStrJson.getInt("likes_num");
            result = resultStrJson.getString("error_msg");
            if (status.equals("200")) {
                Log.i(TAG, result);
            }
            return resultStr;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Requests a password-reset verification code, sending the type argument in the code field.
     * Returns error_msg for any parsed reply, the network-error text on IOException, and "" on
     * JSONException.
     */
    public static String getPasswordCode(String mobile, String type) {
        String codeUrl = "http://www.mall.example/app.php?act=get_password&op=send_verify";
        String codeResult = "";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("code", type));
        try {
            Log.d(TAG, "找回密码: 请求验证码url:\t" + codeUrl);
            String result = HttpUtil.postForm(codeUrl, params);
            JSONObject jsonObject = new JSONObject(result);
            codeResult = jsonObject.getString("error_msg");
        } catch (IOException e) {
            codeResult = "网络错误";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return codeResult;
    }

    /**
     * The four modify_mobile methods differ only in the op field and payload: send_verify with the
     * current mobile, check_mobile with a serial, send_new_verify with the new mobile, and
     * update_mobile with mobile and serial. Each returns the raw reply, or null on IOException.
     */
    public static String getBindMobileCode(String mobile) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("op", "send_verify"));
        params.add(new BasicNameValuePair("mobile", mobile));
        String result = null;
        try {
            String url = "http://www.mall.example/app.php?act=modify_mobile";
            result = HttpUtil.postForm(url, params);

            Log.i(TAG, "getBindMobileCode result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts op=check_mobile with the verification serial. The reply is returned raw for the caller
     * to check.
     */
    public static String checkBindMobile(String serial) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("op", "check_mobile"));
        params.add(new BasicNameValuePair("serial", serial));
        String result = null;
        try {
            String url = "http://www.mall.example/app.php?act=modify_mobile";
            result = HttpUtil.postForm(url, params);

            Log.i(TAG, "checkBindMobile result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts op=send_new_verify with the mobile to receive a code. Returns the raw reply, or null
     * on IOException.
     */
    public static String getNewMobileCode(String mobile) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("op", "send_new_verify"));
        params.add(new BasicNameValuePair("mobile", mobile));
        String result = null;
        try {
            String url = "http://www.mall.example/app.php?act=modify_mobile";
            result = HttpUtil.postForm(url, params);

            Log.i(TAG, "getNewMobileCode result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts op=update_mobile with both mobile and serial. Returns the raw reply, or null on
     * IOException.
     */
    public static String updateMobile(String mobile, String serial) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("op", "update_mobile"));
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("serial", serial));
        String result = null;
        try {
            String url = "http://www.mall.example/app.php?act=modify_mobile";
            result = HttpUtil.postForm(url, params);

            Log.i(TAG, "updateMobile result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 功能：获取注册验证码，成功时返回 "true"
     */
    public static String getRegisterCode(String mobile, String str) {
        // Returns "true" for status "200" and the server's error_msg otherwise. If the post or
        // parse throws before error_msg is read, the preset send-failure text remains.
        String url = "http://www.mall.example/app.php?act=register&op=send_verify";
        String resultStr = "发送失败";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("code", str));

        Log.d("shopapp", "url" + url);
        try {
            String result = HttpUtil.postForm(url, params);
            JSONObject resultJSON = new JSONObject(result);
            String status = resultJSON.getString("status");
            resultStr = resultJSON.getString("error_msg");
            if (status.equals("200")) {
                resultStr = "true";
            }
        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return resultStr;
    }

    /**
     * 功能：注册 params mobile：手机号，password：密码，serial:验证码
     */
    public static String register(String mobile, String password, String serial) {
        // Posts mobile, password and serial and returns error_msg from any parsed reply regardless
        // of status, so callers have to compare the message text to tell success from failure.
        // When the post or parse throws, the preset registration-failure text remains.
        String resultStr = "注册失败";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mobile", mobile));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("serial", serial));
        String url = "http://www.mall.example/app.php?act=register";

        Log.d("shopapp", "url" + url);
        try {
            String result = HttpUtil.postForm(url, params);

            Log.d(TAG, "注册结果：" + result);
            JSONObject resultJSON = new JSONObject(result);
            resultStr = resultJSON.getString("error_msg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 功能：退出登录
     */
    public static String logout() {
        // Returns "true" only after a 200 reply has been parsed and the prefs saved with login,
        // userId and isPeer reset. Any other status, a null stream or a caught exception returns
        // "false" and leaves the prefs untouched. username, icon and password are not cleared
        // here.
        String urlString = "http://www.mall.example/app.php?act=login&op=logout";
        String result = "false";

        try {
            HttpStreamResult streamResult = HttpUtil.openStream(urlString);
            if (streamResult != null) {
                String resultStr = readBody(streamResult);
                JSONObject jsonObject = new JSONObject(resultStr);
                String status = jsonObject.getString("status");

                if (!status.equals("200")) {
                    return "false";
                }

                PccnApp.getInstance().loadAppPrefs();

                PccnApp.getInstance().appPrefs.login = "";
                PccnApp.getInstance().appPrefs.userId = "";
                PccnApp.getInstance().appPrefs.isPeer = 0;
                PccnApp.getInstance().saveAppPrefs();
                result = "true";
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return result;
    }

    public static String searchPerson(List<NameValuePair> params) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=searchperson";

        try {
            result = HttpUtil.postForm(url, params);
            Log.i(TAG, "search ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    public static String getFollowList(String pageNum, String pageSize,
                                       String id, String idtype) {
        String result = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("op", "list_follow"));
        params.add(new BasicNameValuePair("page", pageNum));
        params.add(new BasicNameValuePair("page_count", pageSize));
        params.add(new BasicNameValuePair("idtype", idtype));
        params.add(new BasicNameValuePair("id", id));

        Log.i(TAG, "URL=" + "http://www.mall.example/app.php?act=favorite");

        try {
            result = HttpUtil.postForm("http://www.mall.example/app.php?act=favorite", params);
            Log.i(TAG, "getWatchList result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 功能：获取粉丝列表
     */
    public static String getFansList(String pageNum, String pageSize,
                                     String id, String idtype) {
        String result = null;
        String url = "http://www.mall.example/app.php?act=favorite&op=list_fans";
        if (pageNum != null && !pageNum.equals("")) {
            url += String.format("&page=%1$s", pageNum);
        }
        if (pageSize != null && !pageSize.equals("")) {
            url += String.format("&page_count=%1$s", pageSize);
        }
        if (id != null && !id.equals("")) {
            url += String.format("&id=%1$s", id);
        }
        if (!idtype.equals("")) {
            url += String.format("&idtype=%1$s", idtype);
        }
        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "getFansList result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getPersonalComments(List<NameValuePair> params) {

        String result = null;
        String url = "http://www.mall.example/app.php?act=reviews";

        try {
            result = HttpUtil.postForm(url, params);

            Log.i(TAG, "getPersonalComment ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：添加好友请求
     */
    public static Map<String, String> addFriend(String uid, String fid) {
        // Sends a friend request by GET. When status is "200" it also accepts the chat-side
        // invitation from fid through EMChatManager. The map gets status and error_msg only after
        // that call returns, so it stays empty for a null stream, a missing field, or any
        // exception, including one from acceptInvitation.
        Map<String, String> result = new HashMap<String, String>();
        String url = "http://www.mall.example/app.php?act=friends&op=to_friends";

        if (uid != null && !uid.equals("")) {
            url += String.format("&uid=%1$s", uid);
        }
        if (fid != null && !fid.equals("")) {
            url += String.format("&fid=%1$s", fid);
        }
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                String response = readBody(streamResult);
                JSONObject jsonObject = new JSONObject(response);
                Log.i("xxxx", "ApiCaller:---->resultStr:" + response);
                String status = jsonObject.getString("status");
                String error_msg = jsonObject.getString("error_msg");
                if ("200".equals(status)) {
                    //通过后  建立环信好友关系
                    EMChatManager.getInstance().acceptInvitation(fid);
                }
                result.put("status", status);
                result.put("error_msg", error_msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (EaseMobException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * GETs the user_connect getlist action and returns the raw body, or null on IOException.
     */
    public static String getApplyUsers() {
        String result = null;
        String url = "http://www.mall.example/app.php?act=user_connect&action=getlist";

        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "getApplyUsers result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：心动需求列表
     */
    public static ArrayList<Requirement> getDemandList(String uid,
                                                       int page_num, int pageSize) {
        // Delegates with an empty catId, which the full overload leaves out.
        return getDemandList(uid, page_num, pageSize, "");
    }

    /**
     * Delegates with an empty keyword and d_type, both of which the full overload's blank checks
     * leave out.
     */
    public static ArrayList<Requirement> getDemandList(String uid,
                                                       int page_num, int pageSize, String catId) {
        return getDemandList(uid, page_num, pageSize, catId, "", "");
    }

    /**
     * Fetches a page of demands and maps each row into a Requirement. Returns an empty list for a
     * null stream or a non-200 status, and the rows parsed so far on IOException or JSONException.
     * Of the parameters, only keyword is URL-encoded.
     */
    public static ArrayList<Requirement> getDemandList(String uid,
                                                       int page_num, int pageSize, String catId, String keyword, String d_type) {
        String url = "http://www.mall.example/app.php?act=get_demand_list";

        if (uid != null && !uid.equals("")) {
            url += String.format("&uid=%1$s", uid);
        }
        // String.valueOf(int) always yields digits, so the page checks below always pass. Example:
        // page_num 2 and pageSize 10 append "&page=2&page_count=10".
        String page = String.valueOf(page_num);
        String page_count = String.valueOf(pageSize);
        if (page != null && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (page_count != null && !page_count.equals("")) {
            url += String.format("&page_count=%1$s", page_count);
        }
        if (catId != null && !catId.trim().equals("")) {
            url += String.format("&catid=%1$s", catId);
        }
        if (d_type != null && !d_type.trim().equals("")) {
            url += String.format("&d_type=%1$s", d_type);
        }
        Log.i(TAG, url);
        String resultStr = "";
        Requirement requirement = null;
        ArrayList<Requirement> requirementList = new ArrayList<Requirement>();
        try {
            // The encoding sits inside the try because URLEncoder.encode declares
            // UnsupportedEncodingException, which is an IOException subtype.
            if (keyword != null && !keyword.trim().equals("")) {
                url += String.format("&keyword=%1$s", URLEncoder.encode(keyword, "UTF-8"));
            }
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                JSONObject resultStrJson = new JSONObject(resultStr);
                String status = resultStrJson.getString("status");
                if (!status.equals("200")) {
                    Log.i(TAG, " error");
                } else {
                    Log.d("shopapp", "resultStrresultStr" + resultStr);
                    String num = resultStrJson.getString("row_num");
                    Log.i(TAG, "num = " + num);
                    JSONArray rows = resultStrJson.getJSONArray("rows");
                    Log.i(TAG, "url" + url);
                    Log.i(TAG, "page:" + page + "pagesize:" + page_count);
                    // Example: page 3 with size 10 logs start 20 and end 30. These values only
                    // appear in the log; the rows are used as returned.
                    Log.i(TAG, "start:" + (page_num - 1) * pageSize);
                    Log.i(TAG, "end:" + page_num * pageSize);
                    Log.i(TAG, "arrayLength:" + rows.length());
                    // d_time, parsed inside this loop, must be a decimal number: Long.parseLong's
                    // NumberFormatException is not one of the caught types and would leave this
                    // method.
                    for (int i = 0; i < rows.length(); i++) {
                        SafeJson row = new SafeJson(rows.getJSONObject(i));
                        requirement = new Requirement();

                        // demands_like fills three fields: like goes into address, nums into
                        // email, and the all array of likers into replies as UserDetail entries
                        // carrying uid and avatarUrl. replies stays unset when that array is
                        // missing or empty.
                        JSONObject like_obj = row.getObject("demands_like");
                        requirement.address = like_obj.optString("like");

                        requirement.email = like_obj.optString("nums");

                        JSONArray alllist = like_obj.optJSONArray("all");
                        if (alllist != null && alllist.length() > 0) {
                            List<UserDetail> users = new ArrayList<UserDetail>();
                            for (int j = 0; j < alllist.length(); j++) {
                                JSONObject obj = alllist.getJSONObject(j);

                                UserDetail ud = new UserDetail();
                                ud.uid = obj.optString("uid");
                                // 获取头像
                                ud.avatarUrl = obj.optString("icon");
                                users.add(ud);

                            }
                            requirement.replies = users;
                        }

                        // 心动id
                        requirement.reqId = row.getString("did");
                        // 获取用户id
                        requirement.sponsorId = row.getString("uid");
                        // 获取用户名
                        requirement.userName = row.getString("d_name");
                        // 获取用户头像
                        requirement.userIcon = row.getString("icon");
                        // 获取类型
                        requirement.reqType = row.getString("d_type");
                        // 获取真实姓名
                        requirement.realname = row.getString("realname");
                        // 获取时间
                        requirement.date = Long.parseLong(row.getString("d_time"));
                        Log.i("time", row.getString("d_time"));
                        // 获取品牌
                        requirement.brandId = row.getString("brand_id");
                        // 获取二级目录
                        requirement.catId = row.getString("catid");
                        // 获取内容
                        requirement.description = row.getString("content");
                        // 获取地址
                        requirement.location = row.getString("d_address");
                        // 获取品牌名字
                        requirement.brandName = row.getString("brand_name");
                        // 获取一级目录
                        requirement.phone = row.getString("s_type_name");
                        // 获取二级目录
                        requirement.catName = row.getString("cat_name");
                        // 获取店铺信息
                        String subjectStr = row.getString("subject");
                        // subject can be an empty string instead of an object. Only a non-blank
                        // value is read as an object, whose name goes into region and whose sid
                        // goes into categoryPath.
                        if (!(subjectStr == null || subjectStr.trim().equals(""))) {
                            Log.i("xxx", "companyStr =" + subjectStr);
                            JSONObject subjectObj = row.getObject("subject");
                            if (subjectObj != null) {
                                // 获取商铺名字
                                requirement.region = subjectObj.optString("name");
                                // 获取商铺id
                                requirement.categoryPath = subjectObj.optString("sid");
                            }
                        }
                        // 获取状态
                        requirement.reqState = row.getString("d_status");
                        // 获取回复数量
                        requirement.commentNum = row.getString("comment_num");

                        String comm = row.getString("comment_result");

                        // comment_result is a JSON array held as text, so it is parsed a second
                        // time. Each element becomes a map of eight string entries, and the maps
                        // are collected into attachments.
                        if (!(comm == null || comm.trim().equals(""))) {
                            JSONArray jsonArray = new JSONArray(comm);
                            Map<String, String> hashMap = null;
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            for (int t = 0; t < jsonArray.length(); t++) {
                                hashMap = new HashMap<String, String>();

                                JSONObject jsonObj = jsonArray.getJSONObject(t);
                                if (jsonObj != null) {
                                    hashMap.put("rid", jsonObj.optString("rid"));
                                    hashMap.put("id", jsonObj.optString("id"));
                                    hashMap.put("uid", jsonObj.optString("uid"));
                                    hashMap.put("content",
                                            jsonObj.optString("content"));
                                    hashMap.put("u_realname",
                                            jsonObj.optString("u_realname"));
                                    hashMap.put("s_realname",
                                            jsonObj.optString("s_realname"));
                                    hashMap.put("u_username",
                                            jsonObj.optString("u_username"));
                                    hashMap.put("s_username",
                                            jsonObj.optString("s_username"));

                                    list.add(hashMap);
                                }
                            }
                            requirement.attachments = list;
                        }
                        // 获取喜欢数量
                        requirement.praiseNum = row.getString("like_num");
                        // 是否点赞 0不喜欢，1喜欢
                        requirement.praisedFlag = row.getString("flag_like");

                        requirement.pageViewNum = row.getString("pageviews");

                        // pictures is kept as its raw text. picUrl stays unset when that text is
                        // empty.
                        if (!TextUtils.isEmpty(row.getString("pictures"))) {
                            requirement.picUrl = row.getString("pictures").toString();
                        }

                        requirementList.add(requirement);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requirementList;
    }

    /**
     * 功能：心动需求详细，从列表中找出指定需求
     */
    public static Requirement getDemandDetail(String demandId, String uid,
                                              String cuid, String sType, String dType, String brandId,
                                              String orderBy) {
        // Finds one demand by requesting the demand list filtered by did and the other criteria,
        // then scanning the rows for a matching did. Returns null only for a non-200 status.
        // Otherwise the Requirement is returned and stays empty when nothing matches, the stream
        // is null or parsing fails. uid, sType, dType, brandId and orderBy must be non-null.
        String paramsData = "";
        String url = "http://www.mall.example/app.php?act=get_demand_list";
        if (demandId != null && !demandId.equals("")) {
            paramsData = String.format("&did=%1$s", demandId);
            url += paramsData;
        }
        if (!uid.equals("")) {
            paramsData = String.format("&uid=%1$s", uid);
            url += paramsData;
        }
        if (cuid != null && !cuid.equals("")) {
            paramsData = String.format("&cuid=%1$s", cuid);
            url += paramsData;
        }
        if (!sType.equals("")) {
            paramsData = String.format("&s_type=%1$s", sType);
            url += paramsData;
        }
        if (!dType.equals("")) {
            paramsData = String.format("&d_type=%1$s", dType);
            url += paramsData;
        }
        if (!brandId.equals("")) {
            paramsData = String.format("&brand_id=%1$s", brandId);
            url += paramsData;
        }
        if (!orderBy.equals("")) {
            paramsData = String.format("&order_by=%1$s", orderBy);
            url += paramsData;
        }
        Log.i(TAG, url);
        String resultStr = "";
        Requirement requirement = new Requirement();
        Log.i(TAG, "1");
        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                Log.i(TAG, "2");
                JSONObject resultStrJson = new JSONObject(resultStr);
                Log.i(TAG, "3");
                String status = resultStrJson.getString("status");
                if (!status.equals("200")) {
                    Log.i(TAG, " error");
                    return null;
                } else {
                    Log.d("shopapp", "resultStrresultStr" + resultStr);
                    String num = resultStrJson.getString("row_num");
                    Log.i(TAG, "num = " + num);
                    JSONArray rows = resultStrJson.getJSONArray("rows");
                    // The loop bound is row_num parsed as an int, not rows.length(). An index past
                    // the end of the array throws JSONException, and the catch below returns the
                    // Requirement as it stands.
                    for (int i = 0; i < Integer.parseInt(num); i++) {

                        SafeJson row = new SafeJson(rows.getJSONObject(i));
                        // The first row whose did equals demandId fills the result, and the loop
                        // stops there. This branch reads cat_id and pre_cat_name where
                        // getDemandList reads catid and brand_name.
                        String did = row.getString("did");
                        if (did != null
                                && !did.equals("")
                                && did.equals(demandId)) {
                            Log.i(TAG, "发现了");
                            // 心动id
                            requirement.reqId = row.getString("did");
                            // 获取用户id
                            requirement.sponsorId = row.getString("uid");
                            // 获取用户名
                            requirement.userName = row.getString("d_name");
                            // 获取用户头像
                            requirement.userIcon = row.getString("icon");
                            // 获取类型
                            requirement.reqType = row.getString("d_type");
                            // 获取时间
                            requirement.date = Long.parseLong(row
                                    .getString("d_time"));
                            // 获取品牌
                            requirement.brandId = row.getString("brand_id");
                            // 获取二级目录
                            requirement.catId = row.getString("cat_id");
                            // 获取内容
                            requirement.description = row.getString("content");
                            // 获取地址
                            requirement.location = row.getString("d_address");
                            // 获取一级目录
                            requirement.brandName = row.getString("pre_cat_name");
                            // 获取二级目录
                            requirement.catName = row.getString("cat_name");
                            // 获取状态
                            requirement.reqState = row.getString("d_status");
                            // 获取回复数量
                            requirement.commentNum = row.getString("comment_num");
                            // 获取喜欢数量
                            requirement.praiseNum = row.getString("like_num");
                            // 是否点赞 0不喜欢，1喜欢
                            requirement.praisedFlag = row.getString("flag_like");

                            Log.i(TAG, requirement.toString());
                            break;
                        }
                    }

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "the result of req:" + requirement.toString());
        return requirement;
    }

    /**
     * Fetches the child categories of catId. An empty value, "0" and "-1" all mean no parent, so
     * catId "0" sends plain act=category. Returns null for a null stream or a caught exception,
     * and an empty list for a non-200 status.
     */
    public static ArrayList<Category> getCategories(String catId) {
        String paramsData = "";
        String resultStr = "";
        ArrayList<Category> categories = new ArrayList<Category>();
        try {
            String urlPath = "http://www.mall.example/app.php?act=category";
            if (catId != null && !catId.equals("") && !catId.equals("0")
                    && !catId.equals("-1")) {
                paramsData = String.format("&catid=%1$s", catId);
                urlPath += paramsData;
            }
            Log.d("shopapp", "url" + urlPath);
            HttpStreamResult result = HttpUtil.openStream(urlPath);
            if (result != null) {
                resultStr = readBody(result);
                JSONObject jsonObject = new JSONObject(resultStr);
                String status = jsonObject.getString("status");
                if (status.equals("200")) {

                    JSONArray data = jsonObject.getJSONArray("categories");
                    Category category = null;
                    for (int i = 0; i < data.length(); i++) {

                        SafeJson item = new SafeJson(data.getJSONObject(i));
                        category = new Category();

                        category.catId = item.getString("catid");
                        category.name = item.getString("name");
                        category.listOrder = item.getString("listorder");

                        categories.add(category);
                    }
                }
            } else {
                categories = null;
            }

        } catch (IOException e) {
            categories = null;
        } catch (JSONException e) {
            categories = null;
        }
        return categories;
    }

    /**
     * Fetches the whole category tree from category_new with catid=all and passes the categories
     * field, as text, to JsonParser.parseCategoryTree. Returns null when the status is not "200"
     * or when the request or parse fails.
     */
    public static List<Category> getAllCategories() {
        String requestURL = "http://www.mall.example/app.php?act=category_new&catid=all";
        List<Category> categories = null;
        try {
            String body = readBody(HttpUtil.openStream(requestURL));
            Log.i(TAG, "getAllCategory2 ,...result = " + body);

            JSONObject jsonObject = new JSONObject(body);

            if (jsonObject.optString("status").equals("200")) {
                categories = JsonParser.parseCategoryTree(jsonObject.optString("categories"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categories;

    }

    /**
     * 功能:产品类型
     */
    public static ArrayList<ItemInfo> getCategoryList(String catId,
                                                      String parentId) {

        // Same request shape as getBrandList, with catid and att=1.<parentId>, but produces
        // ItemInfo pairs of name as title and catid as value, and reads the body through readBody.
        // Failures return the list built so far.
        String url = "http://www.mall.example/app.php?act=category";
        ArrayList<ItemInfo> brandList = new ArrayList<ItemInfo>(0);
        if (catId != null && !catId.equals("")) {
            url += String.format("&catid=%1$s", catId);
        }
        if (parentId != null && !parentId.equals("")) {
            url += String.format("&att=1.%1$s", parentId);
        }

        Log.i(TAG, "品牌路径:" + url);

        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {

                JSONObject jsonObject = new JSONObject(readBody(result));

                if (jsonObject.getString("status").equals("200")) {
                    JSONArray brandsStr = jsonObject
                            .getJSONArray("categories");

                    for (int i = 0; i < brandsStr.length(); i++) {
                        JSONObject brandObj = brandsStr.getJSONObject(i);
                        ItemInfo brand = new ItemInfo();
                        brand.title = brandObj.optString("name");
                        brand.value = brandObj.optString("catid");
                        brandList.add(brand);
                    }
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return brandList;

    }

    /**
     * 读取响应内容并关闭连接
     */
    private static String readBody(HttpStreamResult result) throws IOException {
        // Turns an opened stream into a UTF-8 string and always calls shutdown on its connection
        // manager: the nested finally closes the stream first and runs shutdown even if close
        // throws. A null argument returns null, so callers that wrap openStream directly get null
        // when it does.
        if (result != null) {
            InputStream is = result.content;
            ByteArrayOutputStream sb = null;
            byte[] buffer = new byte[1024];
            int count;
            sb = new ByteArrayOutputStream();
            try {
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
            } finally {
                try {
                    is.close();
                } finally {
                    result.connectionManager.shutdown();
                }
            }
            // Decoding runs on the fully buffered bytes, so a multi-byte character split across
            // two 1024-byte reads is still decoded correctly.
            return sb.toString("UTF-8");
        }
        return null;
    }

    /**
     * 功能：获取用户类型并保存到本地
     */
    public static String getUserType() {
        // Fetches the user types and, on status "200", replaces the local table: the types are
        // parsed first, every stored type is deleted, and each parsed type is added. Returns the
        // raw body whenever it parses as JSON, whatever the status, and null on IOException or
        // JSONException.
        String result = null;

        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=c_type");

        try {
            result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "getUserType = " + result);

            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.optString("status");
            if (status.equals("200")) {

                String typeJson = jsonObject.optString("c_type");
                List<UserType> types = JsonParser.parseUserTypes(typeJson);

                LocalDao.deleteAllUserTypes();

                for (UserType type : types) {
                    LocalDao.addUserType(type);
                }
            } else {
                jsonObject.optString("error_msg");
            }

            return result;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * 功能：自动创建店铺
     */
    public static String createStoreAuto() {
        // GETs auto_subject to create a store server-side and returns the raw body, or null on
        // IOException.
        String result = null;
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=auto_subject");
        try {
            result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "createStoreByAuto ...result =  " + result);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * message_type： 1、瞄向 2、评论 3、点赞 4:回复
     */
    public static ArrayList<RequirementReply> getUserDemands(String uid) {

        // Fetches the demand messages for uid from the row array into RequirementReply objects.
        // Returns null for a null stream, IOException or JSONException, and an empty list for a
        // non-200 status. error_msg is read with getString before the status check, so it is
        // required even on success.
        String url = "http://www.mall.example/app.php?act=demand&op=list";
        if (uid != null && !uid.equals("")) {
            url += String.format("&uid=%1$s", uid);
        }
        ArrayList<RequirementReply> mine = new ArrayList<RequirementReply>();
        String result = null;

        Log.i(TAG, url);
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                result = readBody(streamResult);

                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String error_msg = jsonObject.getString("error_msg");
                if (!status.equals("200")) {
                    Log.i(TAG, "error_msg:" + error_msg);
                } else {

                    JSONArray rows = jsonObject.getJSONArray("row");
                    for (int i = 0; i < rows.length(); i++) {
                        SafeJson row = new SafeJson(rows.getJSONObject(i));
                        RequirementReply myRequirement = new RequirementReply();
                        myRequirement.reqId = row.getString("did");
                        myRequirement.reqUid = row.getString("d_uid");
                        myRequirement.reqUserIcon = row.getString("d_user_icon");
                        myRequirement.reqUserName = row.getString("d_username");
                        myRequirement.reqContent = row.getString("d_content");

                        myRequirement.commId = row.getString("comment_id");
                        myRequirement.commUid = row.getString("comment_uid");
                        myRequirement.commUser = row.getString("comment_user");
                        myRequirement.commUserIcon = row.getString("c_user_icon");
                        myRequirement.commToUid = row.getString("comment_touid");
                        myRequirement.commToUser = row.getString("comment_touser");
                        myRequirement.commContent = row.getString("comment_content");

                        myRequirement.replyUid = row.getString("reply_uid");

                        // Times are parsed only when non-empty, and a missing reply_time falls
                        // back to comment_time. Example: reply_time "" and comment_time "1200" set
                        // both createTime and replyTime to 1200.
                        if (row.getString("comment_time") != null
                                && !row.getString("comment_time").equals("")) {

                            myRequirement.createTime = Long.parseLong(row
                                    .getString("comment_time"));
                        }
                        if (row.getString("reply_time") != null
                                && !row.getString("reply_time").equals("")) {
                            myRequirement.replyTime = Long.parseLong(row
                                    .getString("reply_time"));
                        } else if (!TextUtils.isEmpty(row.getString("comment_time"))) {// 为空时为点赞时间
                            myRequirement.replyTime = Long.parseLong(row
                                    .getString("comment_time"));
                        }
                        myRequirement.replyContent = row.getString("reply_content");
                        myRequirement.replyUserIcon = row.getString("reply_icon");
                        myRequirement.replyUserName = row.getString("reply_user");
                        // A non-numeric message_type is caught here and leaves replyType at its
                        // default, so one bad row does not abort the whole list.
                        try {
                            myRequirement.replyType = Integer.parseInt(row
                                    .getString("message_type"));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, myRequirement.toString());

                        mine.add(myRequirement);
                    }
                    Log.i(TAG, "apicalller the result is...." + mine.toString());
                }
            } else {
                mine = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            mine = null;
        } catch (JSONException e) {
            e.printStackTrace();
            mine = null;
        }

        return mine;

    }

    /**
     * 功能：删除需求，成功时返回 null，失败时返回错误信息
     */
    public static String deleteDemand(String rid, String uid) {
        // Posts uid and did. Returns null for status "200" and the server's error_msg otherwise.
        // When the post or parse throws before error_msg is read, the preset text is returned, so
        // any non-null result means the delete did not succeed.
        String url = "http://www.mall.example/app.php?act=demand&op=del";
        Log.i(TAG, "url" + url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("did", rid));
        Log.i(TAG, uid + "\t" + rid);
        String result = "点赞失败！";
        try {
            String resultStr = HttpUtil.postForm(url, params);

            JSONObject resultStrJson = new JSONObject(resultStr);
            String status = resultStrJson.getString("status");
            result = resultStrJson.getString("error_msg");
            if (status.equals("200")) {
                Log.i(TAG, result);
                result = null;
            } else {
                Log.i(TAG, result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 功能：关联店铺
     */
    public static String associateStore(List<NameValuePair> params) {

        // Posts the caller's params to user_connect and returns the raw reply, or null on
        // IOException. getMyStoreId posts to the same action.
        String result = null;
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=user_connect");

        try {
            result = HttpUtil.postForm(url.toString(), params);
            Log.i(TAG, "associatedStore ..result = " + result);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 功能：获取群组成员信息，以uid为键
     */
    public static HashMap<String, UserProfile> getUserGroups(String uid) {

        // Expects a top-level JSON array, not an object, in which each element carries its own
        // status. Only elements with status 200 are kept, keyed by uid, so a repeated uid keeps
        // the last entry. Any failure returns the map built so far; the method never returns null.
        String url = "http://www.mall.example/app.php?act=get_user_info&op=group";
        if (uid != null && !uid.equals("")) {
            url += String.format("&uid=%1$s", uid);
        }
        HashMap<String, UserProfile> usersByUid = new HashMap<String, UserProfile>();
        try {

            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                InputStream is = result.content;
                byte[] buffer = new byte[1024];
                int count;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
                is.close();
                result.connectionManager.shutdown();
                JSONArray jsonArray = new JSONArray(sb.toString("UTF-8"));
                UserProfile user = null;

                for (int i = 0; i < jsonArray.length(); i++) {
                    user = new UserProfile();

                    // The cast requires each element to be an object, and getInt makes a numeric
                    // status mandatory for every element.
                    JSONObject item = (JSONObject) jsonArray.get(i);

                    int status = item.getInt("status");
                    if (status == 200) {

                        user.userId = item.getString("uid");
                        user.icon = item.getString("icon");
                        user.username = item.getString("username");
                        usersByUid.put(user.userId, user);
                    }

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return usersByUid;
    }

    /**
     * 功能：获取用户详细资料
     */
    public static UserProfile getUserInfoDetail(String uid) {
        // Fills a UserProfile whose userId is the uid argument, not a field of the reply. Returns
        // null for a null stream, a non-200 status or a caught exception. Most fields use
        // optString and default to "", but error_msg is read with getString and is required.
        String paramsData = "";
        String url = "http://www.mall.example/app.php?act=get_user_info";
        if (uid != null && !uid.equals("")) {
            paramsData = String.format("&uid=%1$s", uid);
            url += paramsData;
        }
        UserProfile user = new UserProfile();
        String resultStr = "";
        Log.d("shopapp", "userinfo  url = " + url);
        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                Log.d("shopapp", " user info" + resultStr);
                JSONObject jsonObject = new JSONObject(resultStr);
                String statuString = jsonObject.getString("status");
                if (!statuString.equals("200")) {
                    user = null;
                } else {
                    user.userId = uid;
                    user.commentCount = jsonObject.optString("comment_count");
                    user.icon = jsonObject.optString("icon");
                    user.username = jsonObject.optString("username");
                    user.email = jsonObject.optString("email");
                    user.priceCount = jsonObject.optString("price_count");
                    user.gender = jsonObject.optString("gender");
                    user.signature = jsonObject.optString("signature");
                    user.memberAddress = jsonObject.optString("member_address");

                    // peer is either "" or an object. A non-empty value is read as an object into
                    // approvePeer, and there p_introduce is required because it uses getString.
                    // product joins cat_name, brand and c_type with single spaces, so "A", "" and
                    // "C" give "A  C". The raw peer value is also stored in user.peer below.
                    if (jsonObject.has("peer") && !"".equals(jsonObject.getString("peer"))){

                        ApprovePeer peer = new ApprovePeer();
                        JSONObject peerJson = jsonObject.getJSONObject("peer");
                        peer.uid = peerJson.optString("uid");
                        peer.companyName = peerJson.optString("p_company");
                        peer.realName = peerJson.optString("p_truename");
                        peer.work = peerJson.getString("p_introduce");
                        peer.area = peerJson.optString("area");
                        peer.companyAddress = peerJson.optString("c_address");
                        peer.companyCharger = peerJson.optString("c_lianxiren");
                        peer.licenceNumber = peerJson.optString("c_license");
                        peer.licenceUrl = peerJson.optString("c_pic1");
                        peer.certificateUrl = peerJson.optString("c_pic2");
                        // 得到同行资料主营类目/品牌/行业
                        peer.product = peerJson.optString("cat_name")
                                + " "
                                + peerJson.optString("brand")
                                + " "
                                + peerJson.optString("c_type");
                        peer.mobile = peerJson.optString("c_mobile");
                        peer.telephone = peerJson.optString("c_telephone");

                        peer.typeStr = peerJson.optString("c_type_str");
                        peer.business = peerJson.optString("business");
                        peer.qq = peerJson.optString("p_qq");

                        user.approvePeer = peer;
                    }
                    user.peer = jsonObject.optString("peer");
                    user.realName = jsonObject.optString("real_name");
                    user.errorMessage = jsonObject.getString("error_msg");
                    user.stores = jsonObject.optString("stores");
                    user.mobile = jsonObject.optString("mobile", "");
                    user.newPrice = jsonObject.optString("price_new");
                    user.viewCount = jsonObject.optString("view_count");
                    user.qq = jsonObject.optString("qq");
                }
            } else {
                user = null;
            }
        } catch (IOException e) {
            user = null;
        } catch (JSONException e) {
            user = null;
        }
        return user;
    }

    /**
     * Fetches one page of peer applications. rows is read as text and parsed again as an array,
     * which accepts either a real array or array text. Failures are only logged, and the list
     * built so far is returned; it is never null.
     */
    public static List<ApprovePeer> getPeerList(int page_num) {
        String url_s = "http://www.mall.example/app.php?act=peernew&op=list";

        String paramsData = String.format("&page=%1$s", page_num);

        url_s += (paramsData);

        List<ApprovePeer> peers = new ArrayList<ApprovePeer>();

        ApprovePeer peer = null;

        Log.d("shopapp", "url" + url_s);

        try {
            HttpStreamResult result = HttpUtil.openStream(url_s);
            if (result != null) {

                InputStream is = result.content;

                byte[] buffer = new byte[1024];
                int count;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
                is.close();
                Log.d("shopapp", "resultStrresultStr" + sb);
                result.connectionManager.shutdown();

                JSONObject jsonObject = new JSONObject(sb.toString("UTF-8"));

                String status = jsonObject.getString("status");

                String error_msg = jsonObject.getString("error_msg");

                if (!status.equals("200")) {

                    Log.i("ApprovePeer", error_msg);
                } else {

                    JSONArray rows = new JSONArray(jsonObject.getString("rows"));
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject peerJson = rows.getJSONObject(i);

                        peer = new ApprovePeer();

                        peer.id = peerJson.optString("id");

                        peer.uid = peerJson.optString("uid");

                        peer.companyName = peerJson.optString("name");

                        peer.realName = peerJson.optString("p_truename");

                        // add_time falls back to the current time in milliseconds when absent. A
                        // value that is present is stored as sent, without the
                        // seconds-to-milliseconds conversion that getUnReviewStores applies.
                        peer.applyTime = peerJson.optLong("add_time",
                                System.currentTimeMillis());

                        peer.iconUrl = peerJson.optString("icon");

                        peer.userName = peerJson.optString("username");

                        peer.work = peerJson.getString("p_introduce");

                        peer.area = peerJson.optString("area");

                        peer.companyAddress = peerJson.optString("c_address");

                        peer.companyCharger = peerJson.optString("c_lianxiren");

                        peer.licenceNumber = peerJson.optString("c_license");

                        peer.licenceUrl = peerJson.optString("c_pic1");

                        peer.certificateUrl = peerJson.optString("c_pic2");
                        // 得到同行资料主营类目/品牌/行业
                        peer.product = peerJson.optString("cat_name")
                                + " "
                                + peerJson.optString("brand")
                                + " "
                                + peerJson.optString("c_type");

                        peer.mobile = peerJson.optString("c_mobile");
                        peer.telephone = peerJson.optString("c_telephone");
                        peers.add(peer);
                    }
                }

            }

        } catch (IOException e) {
            Log.i("ApprovePeer", "" + e.getMessage());
        } catch (JSONException e) {
            Log.i("ApprovePeer", "" + e.getMessage());
        }

        return peers;
    }

    /**
     * Builds the advert URL from screen density, type and category, then maps adv_list into Adv
     * objects tagged with the requested image type. Returns an empty list for a non-200 status,
     * and null for a null stream or a caught exception.
     */
    public static ArrayList<Adv> getAdverts(String width,
                                            String type, String catid, boolean isCategory) {
        String paramsData = "";
        String resultStr = "";
        ArrayList<Adv> advList = new ArrayList<Adv>();
        Adv adv = null;
        String url = "http://www.mall.example/app.php?act=get_adv";
        // At a density of 1.1 or more the requested width is replaced by 640; below that the
        // caller's width is sent. An empty width sends nothing, and width must be non-null.
        // Example: density 2.0 and width "480" append "&width=640".
        if (ImageConfig.density >= 1.1) {
            if (!width.equals("")) {
                paramsData = String.format("&width=%1$s", "640");
                url += paramsData;
            }
        } else {
            if (!width.equals("")) {
                paramsData = String.format("&width=%1$s", width);
                url += paramsData;
            }
        }
        // Category mode forces type=cat and adds cat_id when one is given. Otherwise type is sent
        // only when non-empty and must be non-null.
        if (isCategory) {
            paramsData = String.format("&type=%1$s", "cat");
            url += paramsData;
            if (catid != null && !catid.equals("")) {
                Log.i(TAG, "catid=" + catid);
                paramsData = String.format("&cat_id=%1$s", catid);
                url += paramsData;
            }
        } else {
            if (!type.equals("")) {
                paramsData = String.format("&type=%1$s", type);
                url += paramsData;
            }
        }
        Log.d("advurl", "Adv == url" + url);
        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                Log.i("advresponse", resultStr);
                JSONObject jsonObject = new JSONObject(resultStr);
                String status = jsonObject.getString("status");
                if (!status.equals("200")) {
                    return advList;
                } else {

                    JSONArray adv_list = jsonObject.getJSONArray("adv_list");
                    for (int i = 0; i < adv_list.length(); i++) {
                        SafeJson s_adv = new SafeJson(adv_list.getJSONObject(i));
                        adv = new Adv();
                        adv.src = s_adv.getString("img_src");
                        adv.height = s_adv.getString("img_height");
                        adv.width = s_adv.getString("img_width");
                        adv.href = s_adv.getString("img_href");
                        adv.title = s_adv.getString("img_title");
                        // img_sid is stored in note, and imageType and categoryId come from the
                        // request arguments, not from the reply.
                        adv.note = s_adv.getString("img_sid");
                        if (isCategory) {
                            adv.imageType = "cat";
                            adv.categoryId = catid;
                        } else {
                            adv.imageType = type;
                            adv.categoryId = "";
                        }
                        advList.add(adv);
                    }
                    return advList;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Lighter profile fetch that reads only icon and username. Returns null for a non-200 status.
     * A null stream returns the empty profile created at the start, and a caught exception returns
     * the profile as filled so far.
     */
    public static UserProfile getUserInfo(String uid) {
        UserProfile userProfile = new UserProfile();
        String paramsData = "";
        String resultStr = "";
        String url = "http://www.mall.example/app.php?act=get_user_info";
        if (uid != null && !uid.equals("")) {
            paramsData = String.format("&uid=%1$s", uid);
            url += paramsData;
        }
        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                resultStr = readBody(result);
                JSONObject jsonObject = new JSONObject(resultStr);
                String status = jsonObject.getString("status");
                if (!status.equals("200")) {
                    userProfile = null;
                } else {
                    userProfile.userId = uid;
                    // 获取头像
                    userProfile.icon = jsonObject.getString("icon");
                    // 获取昵称
                    userProfile.username = jsonObject.getString("username");
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        return userProfile;
    }

    /**
     * 系统版本检测
     */
    public static StringTriple checkUpdate(int version_code) {

        // Queries check_update with type=2 and the given version code through a plain
        // HttpURLConnection with 5-second connect and read timeouts, bypassing HttpUtil. Returns
        // update_message, version and link as a StringTriple for status 200. A 404, any other
        // status, or an IOException or JSONException returns null, and JSON errors are also
        // written through ErrorLogger.
        StringTriple data = null;
        final String urlpath = "http://www.mall.example/app.php"
                + "?act=check_update&type=2&code="
                + version_code;

        HttpURLConnection conn = null;
        InputStream is = null;
        try {

            URL url = new URL(urlpath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5 * 1000);
            // Returning from inside the try still runs the finally, so the connection is
            // disconnected on the 404 path as well.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
                return null;

            is = conn.getInputStream();

            byte[] buf = new byte[1024];
            int len;
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                sb.write(buf, 0, len);
            }

            is.close();

            JSONObject obj = new JSONObject(sb.toString("UTF-8"));
            int status = obj.optInt("status");

            if (status == 200) {
                data = new StringTriple();
                data.thirdValue = obj.optString("link");
                data.secondValue = obj.optString("version");
                data.firstValue = obj.optString("update_message");
                data.thirdValue = obj.optString("link");
            }
        } catch (IOException e) {
            e.printStackTrace();
            data = null;
        } catch (JSONException e) {
            ErrorLogger.writeErrorLog(StackTraceUtils
                    .getStackTraceString(e));
            e.printStackTrace();
            data = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Closing an already-closed stream has no effect under the Closeable contract, so this
            // second close after the one above does not fail.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    /**
     * Calls core_baojia with op=add for sid, uid and catid, and sends catid under the name
     * brand_id. Returns "true" for status "200" and null for any other outcome, including every
     * failure.
     */
    public static String checkBaojia(String sid, String uid, String catid) {

        String paramsData = "";
        String url = "http://www.mall.example/app.php?act=core_baojia&op=add";
        if (sid != null && !sid.equals("")) {
            paramsData = String.format("&sid=%1$s", sid);
            url += paramsData;
        }
        if (uid != null && !uid.equals("")) {
            paramsData = String.format("&uid=%1$s", uid);
            url += paramsData;
        }
        if (catid != null && !catid.equals("")) {
            paramsData = String.format("&brand_id=%1$s", catid);
            url += paramsData;
        }

        String checkResult = null;

        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                String response = readBody(result);
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");
                if (status.equals("200")) {
                    checkResult = "true";
                }
            }

        } catch (IOException e) {

        } catch (JSONException e) {

        }
        return checkResult;
    }

    /**
     * 功能：语音搜索关键字
     */
    public static String getVoiceKeyword(String keyword) {
        // Runs a keyword search with listkey=1 and returns the raw body. A null or blank keyword
        // returns null without sending a request. The keyword is URL-encoded as UTF-8.
        String result;
        if (keyword != null && !keyword.trim().equals("")) {
            try {
                String url = "http://www.mall.example/app.php?act=search&listkey=1&keyword="
                        + URLEncoder.encode(keyword, "UTF-8");
                LogUtil.log("getVoiceKeyword url = " + url);
                result = readBody(HttpUtil.openStream(url));
                LogUtil.log("getVoiceKeyword result = " + result);
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 功能：获取未读需求消息数
     */
    public static int getUnreadCount() {
        // Returns the rows integer for status "200" and 0 otherwise, so 0 does not tell "no unread
        // messages" apart from a failed request. error_msg is required even on success.
        int count = 0;
        String url = "http://www.mall.example/app.php?act=demand&op=unread";
        Log.i(TAG, "url" + url);
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                String result = readBody(streamResult);
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String errorMsg = jsonObject.getString("error_msg");
                if (!status.equals("200")) {
                    Log.i(TAG, "error_msg:" + errorMsg);
                } else {
                    count = jsonObject.getInt("rows");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Fetches one store; here stores is a single object, not an array. Returns the parsed store
     * for status "200", an empty StoreParcelable for another status or a null stream, and null on
     * a caught exception.
     */
    public static StoreParcelable getStore(String sid) {
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=store");
        if (sid != null && !sid.equals("")) {
            url.append(String.format("&sid=%1$s", sid));
        }
        System.out.println("url:" + url);
        StoreParcelable store = new StoreParcelable();
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url.toString());
            if (streamResult != null) {
                String result = readBody(streamResult);
                Log.i("OtherAndSetting", result.toString());
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("200")) {
                    store = JsonParser.parseStore(jsonObject.getJSONObject("stores"));
                }
            }
        } catch (IOException e) {
            store = null;
        } catch (JSONException e) {
            store = null;
        }
        return store;
    }

    /**
     * GETs the archive list with page and page_count always appended; page 1 with count 20 appends
     * "&page=1&page_count=20". Returns the raw body, or null on IOException.
     */
    public static String getItArchivesList(int page, int pageCount) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.mall.example/app.php?act=myproduct&op=list");
        url.append("&page=").append(page);
        url.append("&page_count=").append(pageCount);
        Log.i(TAG, "getItarchives url = " + url.toString());
        String result;
        try {
            result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "getItarchives result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * 功能：发表点评，成功时返回 "true"
     */
    public static String addComment(String title, String content, float sort2, float sort3,
                                    String id, String subject, String best, List<String> keys,
                                    ArrayList<File> files) {
        // Shorthand that fixes idtype to item_subject, so id is taken as a store id.
        return addComment(title, content, sort2, sort3, id, "item_subject", subject, best, keys, files);
    }

    /**
     * idtype: item_subject = 店铺点评 (id = sid), member = 对人的点评 (id = uid)
     */
    public static String addComment(String title, String content, float sort2, float sort3,
                                    String id, String idtype, String subject, String best,
                                    List<String> keys, ArrayList<File> files) {
        // Uploads a review as multipart, with fields named review[...] and files named by keys.
        // sort2 and sort3 go through String.valueOf, so 4f becomes "4.0". Returns "true" only when
        // status is "200" and rid is non-empty, the server's error_msg otherwise, and null when
        // the upload or parse throws.
        Log.i(TAG, "构建参数开始 time = " + System.currentTimeMillis());
        String url = "http://www.mall.example/app.php?act=add_comment";
        Log.d("shopapp", "url" + url);
        List<String[]> params = new ArrayList<String[]>();
        params.add(new String[]{"review[title]", title});
        params.add(new String[]{"review[content]", content});
        params.add(new String[]{"review[sort2]", String.valueOf(sort2)});
        params.add(new String[]{"review[sort3]", String.valueOf(sort3)});
        params.add(new String[]{"review[id]", id});
        params.add(new String[]{"review[idtype]", idtype});
        params.add(new String[]{"review[subject]", subject});
        params.add(new String[]{"review[best]", best});
        try {
            String result = HttpUtil.uploadFilesNamed(url, params, keys, files);
            // The GB2312 re-decoding only affects this log line; the JSON below is parsed from the
            // original string.
            Log.d("shopapp", "resultresultresult" + new String(result.getBytes(), "GB2312"));
            JSONObject resultJson = new JSONObject(result);
            String status = resultJson.getString("status");
            String errorMsg = resultJson.getString("error_msg");
            // status and error_msg are both required. rid is read only when status is "200"
            // because || short-circuits, so a failure reply does not need to carry rid.
            if (!status.equals("200") || resultJson.getString("rid").equals("")) {
                return errorMsg;
            }
            return "true";
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：提交表单并返回服务端的提示信息
     */
    public static String postForErrorMessage(String url, ArrayList<NameValuePair> params) {
        // Checks connectivity first and returns the offline text without sending anything.
        // Otherwise returns the reply's error_msg, or "" when it is absent or when the post or
        // parse throws.
        String result;
        if (!PccnApp.getInstance().isNetworkConnected()) {
            result = "网络连接不可用";
        } else {
            result = "";
            try {
                String response = HttpUtil.postForm(url, params);
                result = new JSONObject(response).optString("error_msg");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 功能：修改店铺，成功时返回 "true,提示信息"
     */
    public static String modifyStore(String url, List<NameValuePair> params) {
        // Returns "true,<error_msg>" for status 200, so the server's success message travels with
        // the flag, for example "true,saved". Otherwise error_msg alone is returned. IOException
        // and JSONException each return their own preset text.
        String result;
        try {
            String response = HttpUtil.postForm(url, params);
            Log.i(TAG, "修改店铺结果:" + response);
            JSONObject json = new JSONObject(response);
            result = json.optInt("status") == 200 ? "true," + json.optString("error_msg")
                    : json.optString("error_msg");
        } catch (IOException e) {
            e.printStackTrace();
            result = "网络异常";
        } catch (JSONException e) {
            e.printStackTrace();
            result = "数据异常";
        }
        return result;
    }

    /**
     * Lists stores with optional category, ordering, attribute filter, location, paging and area.
     * Failures and non-200 statuses return the stores parsed so far; the method never returns
     * null.
     */
    public static ArrayList<StoreParcelable> getStoreList(String catId, String orderBy, String att,
                                                          double mapLat, double mapLng, String page,
                                                          String pageCount, String aid) {
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=list");
        if (catId != null && !catId.equals("")) {
            url.append(String.format("&catid=%1$s", catId));
        }
        if (orderBy != null && !orderBy.equals("")) {
            url.append(String.format("&orderby=%1$s", orderBy));
        }
        if (att != null && !att.equals("")) {
            // att gets the "1." prefix used in getBrandList, so "3" appends "&att=1.3".
            url.append(String.format("&att=1.%1$s", att));
        }
        // Both coordinate conditions test mapLat, so lat and lng are added together or not at all,
        // and a mapLat of exactly 0.0 sends neither.
        if (mapLat != 0.0) {
            url.append(String.format("&amap_lat=%1$s", mapLat));
        }
        if (mapLat != 0.0) {
            url.append(String.format("&amap_lng=%1$s", mapLng));
        }
        if (page != null && !page.equals("")) {
            url.append(String.format("&page=%1$s", page));
        }
        if (pageCount != null && !pageCount.equals("")) {
            url.append(String.format("&page_count=%1$s", pageCount));
        }
        if (aid != null && !aid.equals("")) {
            url.append(String.format("&aid=%1$s", aid));
        }
        Log.i(TAG, "商家路径:\t" + url.toString());
        ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>(0);
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url.toString());
            if (streamResult != null) {
                String result = readBody(streamResult);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("200")) {
                    JSONArray array = jsonObject.getJSONArray("stores");
                    for (int i = 0; i < array.length(); i++) {
                        stores.add(JsonParser.parseStore(array.getJSONObject(i)));
                    }
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        return stores;
    }

    /**
     * 功能：获取会员评论
     */
    public static Map<String, Object> getMemberComments(String sId, String page,
                                                        String pageSize, int best) {
        // Member-review counterpart of getComments: idtype=member is fixed in the URL and best is
        // always sent, with no -1 sentinel. pictures is stored as the raw getString value rather
        // than joined, and the count fields default to "" rather than "0". A null stream, a
        // non-200 status and a caught exception all return the map as it stands, never null.
        String url = "http://www.mall.example/app.php?act=get_comment_list&idtype=member";
        if (sId != null && !sId.equals("")) {
            url += String.format("&sid=%1$s", sId);
        }
        if (page != null && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (pageSize != null && !pageSize.equals("")) {
            url += String.format("&page_count=%1$s", pageSize);
        }
        url += String.format("&best=%1$s", best);
        Log.d("shopapp", "url" + url);
        List<Post> commentList = new ArrayList<Post>();
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            HttpStreamResult result = HttpUtil.openStream(url);
            if (result != null) {
                InputStream is = result.content;
                byte[] buffer = new byte[1024];
                int count;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
                is.close();
                Log.d("shopapp", "resultStrresultStr" + sb);
                result.connectionManager.shutdown();
                JSONObject resultStrJson = new JSONObject(sb.toString("UTF-8"));
                if (resultStrJson.getString("status").equals("200")) {
                    resultMap.put("positive_num", resultStrJson.optString("positive_num"));
                    resultMap.put("moderate_num", resultStrJson.optString("moderate_num"));
                    resultMap.put("negative_num", resultStrJson.optString("negative_num"));
                    JSONArray commentListArray = resultStrJson.getJSONArray("comment_list");
                    for (int i = 0; i < commentListArray.length(); i++) {
                        SafeJson comment = new SafeJson(commentListArray.getJSONObject(i));
                        Post post = new Post();
                        post.responses = comment.getString("responds");
                        post.uid = comment.getString("uid");
                        post.taggroup = comment.getString("taggroup");
                        post.idType = comment.getString("idtype");
                        post.subject = comment.getString("subject");
                        post.postTime = comment.getString("posttime");
                        post.pictures = comment.getString("pictures");
                        post.digest = comment.getString("digest");
                        post.havePic = comment.getString("havepic");
                        post.cityId = comment.getString("city_id");
                        post.postId = comment.getString("id");
                        post.title = comment.getString("title");
                        post.username = comment.getString("username");
                        post.best = comment.getString("best");
                        post.groupId = comment.getString("groupid");
                        post.flowers = comment.getString("flowers");
                        post.point1 = comment.getString("point1");
                        post.isUpdate = comment.getString("isupdate");
                        post.icon = comment.getString("icon");
                        post.status = comment.getString("status");
                        post.ip = comment.getString("ip");
                        post.picture = comment.getString("picture");
                        post.content = comment.getString("content");
                        post.sortKey3 = comment.getString("sort3");
                        post.point = comment.getString("point");
                        post.sortKey2 = comment.getString("sort2");
                        post.sortKey5 = comment.getString("sort5");
                        post.price = comment.getString("price");
                        post.sortKey4 = comment.getString("sort4");
                        post.rid = comment.getString("rid");
                        post.sortKey1 = comment.getString("sort1");
                        post.sortKey7 = comment.getString("sort7");
                        post.thumb = comment.getString("thumb");
                        post.sortKey6 = comment.getString("sort6");
                        post.sortKey8 = comment.getString("sort8");
                        post.parentCatId = comment.getString("pcatid");
                        commentList.add(post);
                    }
                    resultMap.put("list", commentList);
                }
                return resultMap;
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        return resultMap;
    }

    /**
     * 功能：搜索产品
     */
    public static Map<String, Object> searchProducts(String keyword, String orderBy,
                                                     String page, String pageCount) {
        // Returns a map of status, error_msg and product, where product is
        // JsonParser.parseProducts applied to the product field text whatever the status. Null
        // only on IOException or JSONException. Uri.encode writes a space in the keyword as "%20".
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php?act=search_product");
        if (keyword != null && !keyword.trim().equals("")) {
            url.append(String.format("&keyword=%1$s", android.net.Uri.encode(keyword)));
        }
        if (orderBy != null && !orderBy.trim().equals("")) {
            url.append(String.format("&orderby=%1$s", orderBy));
        }
        if (page != null && !page.trim().equals("")) {
            url.append(String.format("&page=%1$s", page));
        }
        if (pageCount != null && !pageCount.trim().equals("")) {
            url.append(String.format("&page_count=%1$s", pageCount));
        }
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            String result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "searchProductList = " + result);
            JSONObject jsonObject = new JSONObject(result);
            List<Product> products = JsonParser.parseProducts(jsonObject.optString("product"));
            String status = jsonObject.optString("status");
            String errorMsg = jsonObject.optString("error_msg");
            map.put("status", status);
            map.put("error_msg", errorMsg);
            map.put("product", products);
            return map;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：摇一摇获取店铺
     */
    public static ArrayList<StoreParcelable> getShakeStores(String catId, String mapLng,
                                                            String mapLat, String att) {
        // Shake request with optional catid, coordinate strings and att. Unlike getStoreList, att
        // is sent without the "1." prefix. Returns the stores parsed so far on failure or a
        // non-200 status.
        String url = "http://www.mall.example/app.php?act=yao_list";
        if (catId != null && !catId.equals("")) {
            url += String.format("&catid=%1$s", catId);
        }
        if (mapLng != null && !mapLng.equals("")) {
            url += String.format("&amap_lng=%1$s", mapLng);
        }
        if (mapLat != null && !mapLat.equals("")) {
            url += String.format("&amap_lat=%1$s", mapLat);
        }
        if (att != null && !att.equals("")) {
            url += String.format("&att=%1$s", att);
        }
        System.out.println("url:" + url);
        ArrayList<StoreParcelable> stores = new ArrayList<StoreParcelable>(0);
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                String result = readBody(streamResult);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("200")) {
                    JSONArray array = jsonObject.getJSONArray("stores");
                    for (int i = 0; i < array.length(); i++) {
                        stores.add(JsonParser.parseStore(array.getJSONObject(i)));
                    }
                }
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }
        return stores;
    }

    /**
     * GETs get_city_list1 and hands the whole body to JsonParser.parseCities. On an IOException or
     * JSONException the empty list created first is returned.
     */
    public static List<Province> getCities() {
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php").append("?act=get_city_list1");
        List<Province> provinces = new ArrayList<Province>(0);
        try {
            String result = readBody(HttpUtil.openStream(url.toString()));
            Log.d(TAG + "getCities:\t", result);
            provinces = JsonParser.parseCities(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return provinces;
    }

    /**
     * Posts to a caller-supplied URL and reads the stores array without checking status, so a
     * reply without stores throws JSONException and yields an empty list. params must be non-null
     * because its text is logged before the post.
     */
    public static List<StoreParcelable> getStoresByKeyPost(String url, List<NameValuePair> params) {
        List<StoreParcelable> stores = new ArrayList<StoreParcelable>();
        try {
            Log.i(TAG, "getStoresByKey : URL " + url + " params: " + params.toString());
            String result = HttpUtil.postForm(url, params);
            JSONArray array = new JSONObject(result).getJSONArray("stores");
            for (int i = 0; i < array.length(); i++) {
                stores.add(JsonParser.parseStore((JSONObject) array.get(i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stores;
    }

    /**
     * 功能：获取IT档案及关联店铺
     */
    public static Map<String, Object> getItArchivesWithStores(String url, List<NameValuePair> params) {
        // Returns a map that may hold itArchives, parsed from the myproduct object, and stores,
        // parsed from the stores array. Each key is present only when its part exists in the
        // reply. Null means an empty reply, a non-200 status or a caught exception.
        Map<String, Object> map = new HashMap<String, Object>();
        List<StoreParcelable> stores = new ArrayList<StoreParcelable>();
        try {
            String result = HttpUtil.postForm(url, params);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") == 200) {
                    JSONObject archivesObj = jsonObject.optJSONObject("myproduct");
                    if (archivesObj != null) {
                        map.put("itArchives", JsonParser.parseItArchive(archivesObj));
                    }
                    JSONArray array = jsonObject.optJSONArray("stores");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            stores.add(JsonParser.parseStore((JSONObject) array.get(i)));
                        }
                        map.put("stores", stores);
                    }
                    return map;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 功能：获取店铺访客
     */
    public static ArrayList<UserBrief> getVisitors(String sid, String page, String pageCount) {
        // Lists the visitors of a store page by page. Returns null for a null stream or a caught
        // exception, and an empty list for a non-200 status or an empty list field.
        String url = "http://www.mall.example/app.php?act=get_visitor";
        if (sid != null && !sid.equals("")) {
            url += String.format("&sid=%1$s", sid);
        }
        if (page != null && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (pageCount != null && !pageCount.equals("")) {
            url += String.format("&page_count=%1$s", pageCount);
        }
        System.out.println("url:" + url);
        ArrayList<UserBrief> visitors = new ArrayList<UserBrief>();
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                String result = readBody(streamResult);
                JSONObject jsonObject = new JSONObject(result);
                // list arrives as "" when there are no visitors, so that is checked before it is
                // read as an array, which would otherwise throw.
                if (jsonObject.getString("status").equals("200") && !"".equals(jsonObject.getString("list"))) {
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        SafeJson item = new SafeJson(array.getJSONObject(i));
                        UserBrief visitor = new UserBrief();
                        visitor.uid = item.getString("uid");
                        visitor.username = item.getString("username");
                        visitor.face = item.getString("face");
                        visitor.storeId = item.getString("sid");
                        // visit_date must be numeric: Long.valueOf's NumberFormatException is not
                        // one of the caught types here.
                        visitor.timestamp = Long.valueOf(item.getString("visit_date"));
                        visitors.add(visitor);
                    }
                    System.out.println("list size is :" + visitors.size());
                }
            } else {
                visitors = null;
            }
        } catch (IOException e) {
            visitors = null;
        } catch (JSONException e) {
            visitors = null;
        }
        return visitors;
    }

    /**
     * 功能：获取全部分类并缓存到内存和本地
     */
    public static boolean refreshAllCategories() {
        // Posts an empty form to category with catid=all. On status 200 it keeps the raw reply
        // text as a NewCategory in PccnApp.userConfig, then deletes all records through
        // LocalDao.deleteAllLogins and stores this one with saveLogin. Returns true only after all
        // of these steps have run.
        boolean success = false;
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php");
        url.append("?act=category&catid=all");
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(0);
            Log.i(TAG, "getAllCategory = " + url.toString());
            String result = HttpUtil.postForm(url.toString(), params);
            Log.i(TAG, "getAllCategory result = " + result);
            // TextUtils.isEmpty keeps an empty or null reply away from the JSONObject constructor.
            // The object is built only to read status; the stored content is the original text.
            if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("status") == 200) {
                NewCategory category = new NewCategory();
                category.content = result;
                PccnApp.getInstance().userConfig = category;
                LocalDao.deleteAllLogins();
                LocalDao.saveLogin(category);
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Same reduction as submitAction, with a different preset failure text: "true" for status 200,
     * error_msg otherwise.
     */
    public static String submitOperation(String url, List<NameValuePair> params) {
        String resultStr = "操作失败";
        try {
            String result = HttpUtil.postForm(url, params);
            JSONObject resultJSONObject = new JSONObject(result);
            resultStr = resultJSONObject.optInt("status") == 200 ? "true"
                    : resultJSONObject.optString("error_msg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * 功能：同行审核（管理员），成功时返回 "true"
     */
    public static String auditPeer(String id, String enabled, String owner) {
        // Sends the peer audit decision as GET, with id, enabled and owner each left out when
        // empty. Returns "true" for status "200" and the server's error_msg otherwise. A null
        // stream or a caught exception returns the preset exception text. error_msg is required
        // even on success.
        String url = "http://www.mall.example/app.php?act=peernew&op=audit";
        if (id != null && !id.equals("")) {
            url += String.format("&id=%1$s", id);
        }
        if (enabled != null && !enabled.equals("")) {
            url += String.format("&enabled=%1$s", enabled);
        }
        if (!TextUtils.isEmpty(owner)) {
            url += String.format("&owner=%1$s", owner);
        }
        Log.d("shopapp", "url" + url);
        String result;
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                InputStream is = streamResult.content;
                byte[] buffer = new byte[1024];
                int count;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
                is.close();
                Log.d("shopapp", "resultStrresultStr" + sb);
                streamResult.connectionManager.shutdown();
                JSONObject jsonObject = new JSONObject(sb.toString("UTF-8"));
                String status = jsonObject.getString("status");
                result = jsonObject.getString("error_msg");
                if (status.equals("200")) {
                    result = "true";
                }
                return result;
            }
            result = "异常";
        } catch (IOException e) {
            result = "异常";
        } catch (JSONException e) {
            result = "异常";
        }
        return result;
    }

    /**
     * 功能：获取好友列表
     */
    public static List<HuanXinUser> getFriends(String uid) {
        // Lists friends as chat users. Each entry's user_info is a JSON object held as text and is
        // parsed separately, and entries without it are skipped. The friend's uid becomes the
        // username, username becomes the nick, and face becomes the icon. Failures return the list
        // built so far, never null.
        List<HuanXinUser> friends = new ArrayList<HuanXinUser>();
        String url = uid != null && !uid.equals("")
                ? "http://www.mall.example/app.php?act=friends" + String.format("&uid=%1$s", uid)
                : "http://www.mall.example/app.php?act=friends";
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                String result = readBody(streamResult);
                JSONObject jsonObject = new JSONObject(result);
                if ("200".equals(jsonObject.getString("status"))) {
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String userInfo = item.optString("user_info");
                        if (userInfo != null && !userInfo.trim().equals("")) {
                            JSONObject infoObj = new JSONObject(userInfo);
                            HuanXinUser user = new HuanXinUser();
                            user.setFid(item.getString("fid"));
                            user.setIcon(infoObj.getString("face"));
                            user.setUsername(infoObj.getString("uid"));
                            user.setNick(infoObj.getString("username"));
                            friends.add(user);
                        }
                    }
                }
                return friends;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return friends;
    }

    /**
     * 功能：提交表单，成功时返回原始结果，否则返回空串
     */
    public static String postIfSuccess(String url, List<NameValuePair> params) {
        // Returns the raw reply only when its status is 200, and "" for any other status or
        // failure, so callers can test the result with isEmpty.
        try {
            String result = HttpUtil.postForm(url, params);
            if (new JSONObject(result).optInt("status") == 200) {
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts to user_connect, the same action associateStore uses, so params decide which operation
     * runs. Returns the raw reply, or null on IOException.
     */
    public static String getMyStoreId(List<NameValuePair> params) {
        String result = null;
        try {
            result = HttpUtil.postForm("http://www.mall.example/app.php?act=user_connect", params);
            Log.i(TAG, "getMyStoreId ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * GETs app_share and returns the raw body, or null on IOException.
     */
    public static String getShareData() {
        String result = null;
        try {
            result = readBody(HttpUtil.openStream("http://www.mall.example/app.php?act=app_share"));
            Log.i(TAG, "getShareData ..result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 功能：记录浏览量
     */
    public static void addPageView(String uid, String sid) {
        // Records a page view with optional uid and sid. The outcome is only logged and nothing is
        // returned, and failures are caught and printed, so callers cannot tell whether the view
        // was counted.
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php");
        url.append("?act=pageview");
        if (!TextUtils.isEmpty(uid)) {
            url.append(String.format("&uid=%1$s", uid));
        }
        if (!TextUtils.isEmpty(sid)) {
            url.append(String.format("&sid=%1$s", sid));
        }
        Log.d(TAG, "浏览量 url \t" + url.toString());
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url.toString());
            if (streamResult != null) {
                String result = readBody(streamResult);
                Log.i("CategStoreNewActivity", "browser()" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") == 200) {
                    Log.i("CategStoreNewActivity", "browser()请求成功");
                } else {
                    Log.i("CategStoreNewActivity", "" + jsonObject.optString("error_msg"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the stores linked to uid. Returns the stores parsed so far on failure or a non-200
     * status; the method never returns null.
     */
    public static List<StoreParcelable> getMyStores(String uid) {
        List<StoreParcelable> stores = new ArrayList<StoreParcelable>(0);
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php");
        url.append("?act=get_user_subject_list");
        if (!TextUtils.isEmpty(uid)) {
            url.append(String.format("&uid=%1$s", uid));
        }
        Log.i(TAG, "我的店铺地址:\t" + url);
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url.toString());
            if (streamResult != null) {
                String result = readBody(streamResult);
                Log.i(TAG, "getMyStore resultStr = " + result);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("status") == 200) {
                    JSONArray array = jsonObject.getJSONArray("stores");
                    for (int i = 0; i < array.length(); i++) {
                        stores.add(JsonParser.parseStore(array.getJSONObject(i)));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stores;
    }

    /**
     * 功能：获取购物车中的商品
     */
    public static List<Product> getCartData(String page, String pageCount) {
        // Fetches cart entries and flattens them: each element of cart_array holds product_array
        // text, which JsonParser.parseProductsAlt parses, and the results are joined in order. Two
        // entries with 2 and 1 products give a 3-element list. status is not checked, and a
        // missing cart_array gives an empty list. Null only on IOException or JSONException.
        StringBuilder url = new StringBuilder();
        url.append("http://www.mall.example/app.php?act=shopping_cart&op=list");
        if (page != null && !page.trim().equals("")) {
            url.append("&page=").append(page);
        }
        if (pageCount != null && !pageCount.trim().equals("")) {
            url.append("&page_count=").append(pageCount);
        }
        Log.i(TAG, "getCartData url = " + url.toString());
        try {
            String result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "getCartData result = " + result);
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.optString("status");
            JSONArray array = jsonObject.optJSONArray("cart_array");
            List<Product> products = new ArrayList<Product>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    List<Product> cartProducts = JsonParser.parseProductsAlt(
                            array.getJSONObject(i).optString("product_array"));
                    if (cartProducts != null && cartProducts.size() > 0) {
                        products.addAll(cartProducts);
                    }
                }
            }
            return products;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only for status 200 and false for any other status or failure. A null picId is
     * appended as the text "null" by String.format.
     */
    public static boolean deleteAlbumPicture(String picId) {
        StringBuilder url = new StringBuilder("http://www.mall.example/app.php");
        url.append("?act=album&op=delete");
        url.append(String.format("&picid=%1$s", picId));
        Log.d(TAG, "删除相册图片:" + url.toString());
        try {
            String result = readBody(HttpUtil.openStream(url.toString()));
            Log.i("CategStoreNewActivity", "browser()" + result.toString());
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optInt("status") == 200) {
                Log.i("CategStoreNewActivity", "browser()请求成功");
                return true;
            }
            Log.i("CategStoreNewActivity", "" + jsonObject.optString("error_msg"));
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 功能：增加通话次数，返回最新通话次数
     */
    public static String addCallCount(String ruid) {
        // Returns the updated callcount text for status "200" and null otherwise. status,
        // error_msg and callcount are all required, so a reply missing callcount also returns null
        // through the JSONException branch.
        String url = "http://www.mall.example/app.php?act=add_call_count";
        if (ruid != null && !ruid.equals("")) {
            url += String.format("&ruid=%1$s", ruid);
        }
        Log.d("shopapp", "url" + url);
        String result;
        try {
            HttpStreamResult streamResult = HttpUtil.openStream(url);
            if (streamResult != null) {
                InputStream is = streamResult.content;
                byte[] buffer = new byte[1024];
                int count;
                ByteArrayOutputStream sb = new ByteArrayOutputStream();
                while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                    sb.write(buffer, 0, count);
                }
                is.close();
                Log.d("shopapp", "resultStr = " + sb);
                streamResult.connectionManager.shutdown();
                JSONObject jsonObject = new JSONObject(sb.toString("UTF-8"));
                String status = jsonObject.getString("status");
                jsonObject.getString("error_msg");
                result = jsonObject.getString("callcount");
                if (!status.equals("200")) {
                    result = null;
                }
                return result;
            }
            result = null;
        } catch (IOException e) {
            result = null;
        } catch (JSONException e) {
            result = null;
        }
        return result;
    }

    /**
     * Posts the caller's params to update_subject and returns the raw reply, or null on
     * IOException.
     */
    public static String modifyStoreInfo(List<NameValuePair> params) {
        String result = null;
        try {
            result = HttpUtil.postForm("http://www.mall.example/app.php?act=update_subject", params);
            Log.i(TAG, "modifyStoreInfo result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns "true" for status "200", the server's error_msg otherwise, and null on failure. An
     * empty id still sends the delete request, only without an id.
     */
    public static String deleteProduct(String id) {
        String url = id != null && !id.equals("")
                ? "http://www.mall.example/app.php?act=edit_product&op=del" + String.format("&id=%1$s", id)
                : "http://www.mall.example/app.php?act=edit_product&op=del";
        try {
            String result = readBody(HttpUtil.openStream(url));
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                return jsonObject.optString("status").equals("200") ? "true" : jsonObject.optString("error_msg");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts nothing: sends uid and sid as query parameters to user_connect with action=check, and
     * returns the raw body. refuseAssociate is the same request with action=del.
     */
    public static String agreeAssociate(String uid, String sid) {
        String url = "http://www.mall.example/app.php?act=user_connect&action=check";
        if (uid != null && !uid.equals("")) {
            url += String.format("&uid=%1$s", uid);
        }
        if (sid != null && !sid.equals("")) {
            url += String.format("&sid=%1$s", sid);
        }
        String result = null;
        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "agreeAssociate result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Counterpart of agreeAssociate with action=del and the same uid and sid handling. Returns the
     * raw body, or null on IOException.
     */
    public static String refuseAssociate(String uid, String sid) {
        String url = "http://www.mall.example/app.php?act=user_connect&action=del";
        if (uid != null && !uid.equals("")) {
            url += String.format("&uid=%1$s", uid);
        }
        if (sid != null && !sid.equals("")) {
            url += String.format("&sid=%1$s", sid);
        }
        String result = null;
        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "refuseAssociate result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 功能：删除店铺，成功时返回 "true,提示信息"
     */
    public static String deleteStore(String id) {
        // id is concatenated without a check, so a null id sends "id=null". Returns
        // "true,<error_msg>" for status 200 and error_msg otherwise. The preset delete-failure
        // text is returned only when the request or parse throws.
        String url = "http://www.mall.example/app.php?act=subjectnew&op=del&id=" + id;
        Log.i(TAG, "deleteStores() urlpath = " + url);
        String resultStr = "删除失败";
        try {
            String result = readBody(HttpUtil.openStream(url));
            JSONObject jsonObject = new JSONObject(result);
            resultStr = jsonObject.optString("error_msg");
            if (jsonObject.optInt("status") == 200) {
                resultStr = "true," + resultStr;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Deletes an authorization picture through subjectnew with op=del_pic. Returns "true" for
     * status 200, error_msg otherwise, and the preset text on failure.
     */
    public static String deleteStoreAuthPic(String picId) {
        String url = "http://www.mall.example/app.php?act=subjectnew&op=del_pic&picid=" + picId;
        String resultStr = "删除失败";
        try {
            String result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "deleteStoreAuthPic:\t" + result);
            JSONObject jsonObject = new JSONObject(result);
            resultStr = jsonObject.optInt("status") == 200 ? "true" : jsonObject.optString("error_msg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Reads authorization pictures from subject_brand with op=get, the action editAuthPic uploads
     * to, filtered by sid and catid when non-blank. Returns the raw body, or null on IOException.
     */
    public static String getAuthPic(String sid, String catId) {
        String url = "http://www.mall.example/app.php?act=subject_brand&op=get";
        if (sid != null && !sid.trim().equals("")) {
            url += String.format("&sid=%1$s", sid);
        }
        if (catId != null && !catId.trim().equals("")) {
            url += String.format("&catid=%1$s", catId);
        }
        String result = null;
        try {
            result = readBody(HttpUtil.openStream(url));
            Log.i(TAG, "getAuthPic...result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns JsonParser.parseProductJson of the product field text when the trimmed status is
     * "200", and null otherwise. The two time logs bracket only the network read.
     */
    public static Product getProductDetail(String id) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.mall.example/app.php?act=product");
        if (id != null && !id.trim().equals("")) {
            url.append("&id=").append(id);
        }
        Log.i(TAG, "getProductDetail url = " + url.toString());
        try {
            Log.i(TAG, "start time" + System.currentTimeMillis());
            String result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "end time" + System.currentTimeMillis());
            Log.i(TAG, "getProductDetail result = " + result);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optString("status").trim().equals("200")) {
                return JsonParser.parseProductJson(jsonObject.optString("product"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GETs shopping_cart with op=del, adding the cart record id when non-blank. Returns the raw
     * body, or null on IOException.
     */
    public static String deleteCartRecord(String id) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.mall.example/app.php?act=shopping_cart&op=del");
        if (id != null && !id.trim().equals("")) {
            url.append("&id=").append(id);
        }
        String result = null;
        try {
            Log.i(TAG, "deleteCartRecord url = " + url.toString());
            result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "deleteCartRecord result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * GETs myproduct with op=del, adding mid when non-blank. Returns the raw body, or null on
     * IOException.
     */
    public static String deleteItArchives(String mid) {
        StringBuilder url = new StringBuilder();
        url.append("http://www.mall.example/app.php?act=myproduct&op=del");
        if (mid != null && !mid.trim().equals("")) {
            url.append("&mid=").append(mid);
        }
        String result = null;
        try {
            Log.i(TAG, "deleteItarchives = url = " + url.toString());
            result = readBody(HttpUtil.openStream(url.toString()));
            Log.i(TAG, "deleteItarchives = result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Marks an archive as the default by posting op=edit with is_default=1 to myproduct, the same
     * action and op that editItArchives sends.
     */
    public static String setDefaultItArchives(String mid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("op", "edit"));
        params.add(new BasicNameValuePair("mid", mid));
        params.add(new BasicNameValuePair("is_default", "1"));
        String result = null;
        try {
            result = HttpUtil.postForm("http://www.mall.example/app.php?act=myproduct", params);
            Log.i(TAG, "modifyDefaultItarchives result = " + result);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts cid to custom_made with op=del. Returns "true" for status 200, the server's error_msg
     * otherwise, and the preset failure text when the post or parse throws.
     */
    public static String deletePushSetting(String cid) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cid", cid));
        String resultStr = "删除失败";
        try {
            String result = HttpUtil.postForm("http://www.mall.example/app.php?act=custom_made&op=del", params);
            Log.i(TAG, "deletePushSetting result = " + result);
            JSONObject jsonObject = new JSONObject(result);
            resultStr = jsonObject.optInt("status") == 200 ? "true" : jsonObject.optString("error_msg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultStr;
    }

}
