package cn.norvovik.pccn.web;

import android.util.Log;
import cn.norvovik.pccn.component.MyJSONObject;
import cn.norvovik.pccn.modle.Comment2;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Visitor;
import cn.norvovik.pccn.util.NetUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Builds request URLs and parses the JSON responses
 *  for product, visitor and comment queries.
 */
public class ApiCaller {

    // 查询商家商品列表
    public static HashMap<String, Object> getProductListForSeller(String sid, String category_id,
            String brandId, String page, String page_count, boolean isForSeller) {
        String url = "http://www.shop-api.example/app.php" + "?act=get_product_list";
        if (null != sid && !sid.equals("")) {
            url += String.format("&sid=%1$s", sid);
        }

        if (null != category_id && !category_id.equals("")) {
            url += String.format("&catid=%1$s", category_id);
        }
        if (null != page && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (null != page_count && !page_count.equals("")) {
            url += String.format("&page_count=%1$s", page_count);
        }
        if (null != brandId && !brandId.equals("")) {
            url += String.format("&brand_id=%1$s", brandId);
        }
        if (isForSeller) {
            url += "&op=list";
        }
        Log.d("pccn", "url" + url);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        ArrayList<Product> list = new ArrayList<Product>();

        try {
            NetUtil.Response response = NetUtil.get(url);
            if (response != null) {
                String resultStr = getResult(response);
                Log.i("price", "resultStr=" + resultStr);
                MyJSONObject jsonResult = new MyJSONObject(new JSONObject(resultStr));
                JSONArray productList;
                String status = jsonResult.getString("status");
                if (!status.equals("200")) {
                    return hashMap;
                } else {
                    productList = jsonResult.getJSONArray("product_array");
                }
                for (int i = 0; i < productList.length(); i++) {
                    MyJSONObject jsonObject = new MyJSONObject(productList.getJSONObject(i));
                    Product product = new Product();
                    product.setId(jsonObject.getString("id"));
                    product.setSid(jsonObject.getString("sid"));
                    product.setIs_show(jsonObject.getString("is_show"));
                    product.setDetail(jsonObject.getString("detail"));
                    product.setUpdate_time(jsonObject.getString("update_time"));
                    product.setStatus(jsonObject.getString("status"));
                    product.setLink(jsonObject.getString("link"));
                    product.setCore_price(jsonObject.getString("core_price"));
                    product.setPeer_price(jsonObject.getString("peer_price"));
                    product.setBrand_id(jsonObject.getString("brand_id"));
                    product.setGoods_name(jsonObject.getString("goods_name"));
                    product.setAdd_time(jsonObject.getString("add_time"));
                    product.setRetail_price(jsonObject.getString("retail_price"));
                    product.setShow_price(jsonObject.getString("show_price"));
                    product.setPrice_level(jsonObject.getString("price_level"));
                    JSONArray picArr = jsonObject.getJSONArray("pictures");
                    List<ProductPicture> proPics = new ArrayList<ProductPicture>();
                    for (int j = 0; j < picArr.length(); j++) {
                        JSONObject picObj = picArr.getJSONObject(j);
                        ProductPicture pp = new ProductPicture();
                        pp.setPicId(picObj.getString("picid"));
                        pp.setImgPath(picObj.getString("path"));
                        proPics.add(pp);
                    }
                    product.setProPics(proPics);

                    JSONArray colorArr = jsonObject.getJSONArray("color");
                    StringBuilder sb = new StringBuilder();
                    for (int k = 0; k < colorArr.length(); k++) {
                        sb.append(colorArr.getString(k)).append(',');
                    }
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }

                    product.setColor(sb.toString());
                    product.setRemark(jsonObject.getString("remark"));
                    product.setCity(jsonObject.getString("city"));

                    product.setShowRetailPrice(jsonObject.getString("is_retail_show"));
                    product.setShowPeerPrice(jsonObject.getString("is_peer_show"));
                    product.setFriendUids(jsonObject.getString("str_uid"));
                    list.add(product);

                }

                hashMap.put("product_array", list);

                String Last_update = jsonResult.getString("last_update");
                String view_count = jsonResult.getString("view_count");
                ArrayList<String> cat_list = new ArrayList<String>();
                JSONArray cat_array = jsonResult.getJSONArray("cat_list");
                for (int i = 0; i < cat_array.length(); i++) {
                    String catItem = cat_array.getString(i);
                    cat_list.add(catItem);
                }
                hashMap.put("last_update", Last_update);
                hashMap.put("view_count", view_count);
                hashMap.put("cat_list", cat_list);
                return hashMap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }

    // 上传商家商品给服务器
    public static String postAddProducts(List<Product> products) {
        String result = null;
        if (null == products || products.size() == 0) {
            result = "products is null or no data!!!";
            return result;
        }
        String url = "http://www.shop-api.example/app.php" + "?act=edit_product";
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject;
            for (Product p : products) {
                jsonObject = new JSONObject();
                jsonObject.put("id", p.getId());
                jsonObject.put("sid", p.getSid());
                jsonObject.put("brand_id", p.getBrand_id());
                jsonObject.put("goods_name", p.getGoods_name());
                jsonObject.put("detail", p.getDetail());
                jsonObject.put("retail_price", p.getRetail_price());
                jsonObject.put("peer_price", p.getPeer_price());
                jsonObject.put("core_price", p.getCore_price());
                jsonObject.put("status", "1");
                jsonObject.put("is_show", p.getIs_show());
                array.put(jsonObject);
            }
            Log.i("devtag", "add products json = " + array.toString());

            postData.add(new BasicNameValuePair("arr_baojia", array.toString()));
            Log.d("pccn", "url" + url);
            String resultStr = NetUtil.post(url, postData);
            Log.d("pccn", "resultresultresult = " + resultStr);
            JSONObject jsonResult = new JSONObject(resultStr);
            String status = jsonResult.getString("status");
            if (status.equals("200")) {
                result = "true";
            } else {
                result = "false";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 编辑商品
     */
    public static String getEditProduct(Product product, ArrayList<File> files) {

        String result = null;
        String url = "http://www.shop-api.example/app.php" + "?act=edit_product";

        List<String[]> params = new ArrayList<String[]>();
        String[] p = new String[] {
                "id", product.getId()
        };
        params.add(p);

        p = new String[] {
                "sid", product.getSid() == null ? "" : product.getSid()
        };
        params.add(p);

        p = new String[] {
                "brand_id", product.getBrand_id() == null ? "" : product.getBrand_id()
        };
        params.add(p);
        
        p = new String[] {
                "goods_name", product.getGoods_name() == null ? "" : product.getGoods_name()
        };
        params.add(p);
        
        p = new String[] {
                "detail", product.getDetail() == null ? "" : product.getDetail()
        };
        params.add(p);
        
        p = new String[] {
                "retail_price", product.getRetail_price() == null ? "" : product.getRetail_price()
        };
        params.add(p);
        
        p = new String[] {
                "peer_price", product.getPeer_price() == null ? "" : product.getPeer_price()
        };
        params.add(p);
        
        p = new String[] {
                "core_price", product.getCore_price() == null ? "" : product.getCore_price()
        };
        params.add(p);
        
        p = new String[] {
                "status", product.getStatus() == null ? "" : product.getStatus()
        };
        params.add(p);
        
        p = new String[] {
                "is_show", product.getIs_show() == null ? "" : product.getIs_show()
        };
        params.add(p);
        
        p = new String[] {
                "color", product.getColor() == null ? "" : product.getColor()
        };
        params.add(p);
        
        p = new String[] {
                "remark", product.getRemark() == null ? "" : product.getRemark()
        };
        params.add(p);
        
        p = new String[] {
                "is_retail_show", product.getShowRetailPrice() == null ? "" : product.getShowRetailPrice()
        };
        params.add(p);
        
        p = new String[] {
                "is_peer_show", product.getShowPeerPrice() == null ? "" : product.getShowPeerPrice()
        };
        params.add(p);
        
        p = new String[] {
                "str_uid", product.getFriendUids() == null ? "" : product.getFriendUids()
        };
        params.add(p);

        Log.d("pccn", "url" + url);

        try {

            String resultStr = NetUtil.postFiles(url, params, files);
            JSONObject jsonResult = new JSONObject(resultStr);
            Log.d("pccn", "resultresultresult" + resultStr);
            String status = jsonResult.getString("status");
            if (status.equals("200")) {
                result = "true";
            } else {
                result = "false";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查看标签是visitor的人员列表
     */
    public static ArrayList<Visitor> getVisitorList(String sid, String page, String pageSize) {
        String url = "http://www.shop-api.example/app.php" + "?act=get_visitor";
        if (null != sid && !sid.equals("")) {
            url += String.format("&sid=%1$s", sid);
        }
        if (null != page && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (null != pageSize && !pageSize.equals("")) {
            url += String.format("&page_count=%1$s", pageSize);
        }
        System.out.println("url:" + url);
        JSONObject jsonResult = null;
        ArrayList<Visitor> list = new ArrayList<Visitor>();
        try {
            NetUtil.Response response;
            String resultStr;
            response = NetUtil.get(url);
            if (response != null) {
                resultStr = getResult(response);
                jsonResult = new JSONObject(resultStr);
                String status = jsonResult.getString("status");
                if (status.equals("200")) {
                    if (!"".equals(jsonResult.getString("list"))) {
                        JSONArray visitorArray = jsonResult.getJSONArray("list");
                        for (int i = 0; i < visitorArray.length(); i++) {
                            MyJSONObject jsonObject = new MyJSONObject(visitorArray.getJSONObject(i));
                            Visitor visitor = new Visitor();
                            visitor.setUid(jsonObject.getString("uid"));
                            visitor.setUsername(jsonObject.getString("username"));
                            visitor.setFace(jsonObject.getString("face"));
                            visitor.setSid(jsonObject.getString("sid"));
                            visitor.setDate(Long.valueOf(jsonObject.getString("visit_date")));
                            list.add(visitor);

                        }
                        System.out.println("list size is :" + list.size());
                    }
                }
            } else {
                list = null;
            }
        } catch (IOException e) {
            list = null;
        } catch (JSONException e) {
            list = null;
        }
        return list;
    }

    /**
     * 与此用户(联系人)相关的用户评论列表
     * 
     * @param uid 此联系人的uid(非sid)
     */
    public static Map<String, Object> getContactsCommentList(String uid, String page,
            String page_count, int best) {
        String url = "http://www.shop-api.example/app.php" + "?act=get_comment_list&idtype=member";
        if (null != uid && !uid.equals("")) {
            url += String.format("&sid=%1$s", uid);
        }
        if (null != page && !page.equals("")) {
            url += String.format("&page=%1$s", page);
        }
        if (null != page_count && !page_count.equals("")) {
            url += String.format("&page_count=%1$s", page_count);
        }
        url += String.format("&best=%1$s", best);

        Log.d("pccn", "url" + url);
        ArrayList<Comment2> list = new ArrayList<Comment2>();
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            NetUtil.Response response = NetUtil.get(url);
            if (response != null) {
                InputStream is = response.getInputStream();
                byte[] buffer = new byte[1024];
                StringBuilder resultStrTmp = new StringBuilder();
                int len;
                while ((len = is.read(buffer, 0, 1024)) != -1) {
                    String resultStrPart = new String(buffer, 0, len);
                    resultStrTmp.append(resultStrPart);
                }
                is.close();
                Log.d("pccn", "resultStrresultStr" + resultStrTmp);

                ClientConnectionManager cm = response.getClientConnectionManager();
                cm.shutdown();
                JSONObject jsonResult = new JSONObject(resultStrTmp.toString());

                String status = jsonResult.getString("status");
                if (!status.equals("200")) {
                    return map;
                }

                map.put("positive_num", jsonResult.optString("positive_num"));
                map.put("moderate_num", jsonResult.optString("moderate_num"));
                map.put("negative_num", jsonResult.optString("negative_num"));
                JSONArray comment_List = jsonResult.getJSONArray("comment_list");
                for (int i = 0; i < comment_List.length(); i++) {
                    MyJSONObject jsonObject = new MyJSONObject(comment_List.getJSONObject(i));
                    Comment2 comment2 = new Comment2();
                    comment2.setResponds(jsonObject.getString("responds"));
                    comment2.setUid(jsonObject.getString("uid"));
                    comment2.setTaggroup(jsonObject.getString("taggroup"));
                    comment2.setIdtype(jsonObject.getString("idtype"));
                    comment2.setSubject(jsonObject.getString("subject"));
                    comment2.setPosttime(jsonObject.getString("posttime"));
                    comment2.setPictures(jsonObject.getString("pictures"));
                    comment2.setDigest(jsonObject.getString("digest"));
                    comment2.setHavepic(jsonObject.getString("havepic"));
                    comment2.setCity_id(jsonObject.getString("city_id"));
                    comment2.setId(jsonObject.getString("id"));
                    comment2.setTitle(jsonObject.getString("title"));
                    comment2.setUsername(jsonObject.getString("username"));
                    comment2.setBest(jsonObject.getString("best"));
                    comment2.setGroupid(jsonObject.getString("groupid"));
                    comment2.setFlowers(jsonObject.getString("flowers"));
                    comment2.setPoint1(jsonObject.getString("point1"));
                    comment2.setIsupdate(jsonObject.getString("isupdate"));
                    comment2.setIcon(jsonObject.getString("icon"));
                    comment2.setStatus(jsonObject.getString("status"));
                    comment2.setIp(jsonObject.getString("ip"));
                    comment2.setPicture(jsonObject.getString("picture"));
                    comment2.setContent(jsonObject.getString("content"));
                    comment2.setSort3(jsonObject.getString("sort3"));
                    comment2.setPoint(jsonObject.getString("point"));
                    comment2.setSort2(jsonObject.getString("sort2"));
                    comment2.setSort5(jsonObject.getString("sort5"));
                    comment2.setPrice(jsonObject.getString("price"));
                    comment2.setSort4(jsonObject.getString("sort4"));
                    comment2.setRid(jsonObject.getString("rid"));
                    comment2.setSort1(jsonObject.getString("sort1"));
                    comment2.setSort7(jsonObject.getString("sort7"));
                    comment2.setThumb(jsonObject.getString("thumb"));
                    comment2.setSort6(jsonObject.getString("sort6"));
                    comment2.setSort8(jsonObject.getString("sort8"));
                    comment2.setPcatid(jsonObject.getString("pcatid"));
                    list.add(comment2);

                }
                map.put("list", list);
                return map;
            }
        } catch (IOException e) {
        } catch (JSONException e) {
        }

        return map;
    }

    /**
     * 商家商品评论列表
     * 
     * @param sid 商家的sid
     */
    public static Map<String, Object> getCommentList(String sid, String page, String page_count,
            int best) {
        StringBuilder url = new StringBuilder("http://www.shop-api.example/app.php");
        url.append("?act=get_comment_list");
        if (null != sid && !sid.equals("")) {
            url.append(String.format("&sid=%1$s", sid));
        }
        if (null != page && !page.equals("")) {
            url.append(String.format("&page=%1$s", page));
        }
        if (null != page_count && !page_count.equals("")) {
            url.append(String.format("&page_count=%1$s", page_count));
        }
        url.append(String.format("&best=%1$s", best));
        Log.d("pccn", "url" + url);
        ArrayList<Comment2> list = new ArrayList<Comment2>();
        Map<String, Object> map = new HashMap<String, Object>();

        try {
            NetUtil.Response response = NetUtil.get(url.toString());
            if (response == null) {// 请求异常, 直接返回
                return null;
            }

            InputStream is = response.getInputStream();
            byte[] buffer = new byte[1024];
            StringBuilder resultStrTmp = new StringBuilder();
            int len;
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                String resultStrPart = new String(buffer, 0, len);
                resultStrTmp.append(resultStrPart);
            }
            is.close();
            Log.d("pccn", "resultStrresultStr" + resultStrTmp);

            ClientConnectionManager cm = response.getClientConnectionManager();
            cm.shutdown();
            JSONObject jsonResult = new JSONObject(resultStrTmp.toString());

            // 1,请求失败的情况
            String status = jsonResult.getString("status");
            if (!status.equals("200")) {
                return map;
            }

            // 2,得到(好评|中评|差评)数
            JSONArray comment_List = jsonResult.getJSONArray("comment_list");

            map.put("positive_num", jsonResult.optString("positive_num", "0")); // 好评
            map.put("moderate_num", jsonResult.optString("moderate_num", "0")); // 中评
            map.put("negative_num", jsonResult.optString("negative_num", "0")); // 差评

            // 3，评论列表
            for (int i = 0; i < comment_List.length(); i++) {
                MyJSONObject jsonObject = new MyJSONObject(comment_List.getJSONObject(i));
                Comment2 comment2 = new Comment2();
                comment2.setResponds(jsonObject.getString("responds"));
                comment2.setUid(jsonObject.getString("uid"));
                comment2.setTaggroup(jsonObject.getString("taggroup"));
                comment2.setIdtype(jsonObject.getString("idtype"));
                comment2.setSubject(jsonObject.getString("subject"));
                comment2.setPosttime(jsonObject.getString("posttime"));
                JSONArray pictsArray = jsonObject.getJSONArray("pictures");
                if (null != pictsArray) {
                    StringBuilder pictures = new StringBuilder();

                    for (int j = 0; j < pictsArray.length(); j++) {
                        JSONObject picObj = pictsArray.getJSONObject(j);
                        picObj.optString("thumb");
                        pictures.append(picObj.optString("picture")).append(',');
                    }

                    // remove last ','
                    if (pictures.length() > 0) {
                        pictures.delete(pictures.length() - 1, pictures.length());
                    }

                    comment2.setPictures(pictures.toString());
                }

                comment2.setDigest(jsonObject.getString("digest"));
                comment2.setHavepic(jsonObject.getString("havepic"));
                comment2.setCity_id(jsonObject.getString("city_id"));
                comment2.setId(jsonObject.getString("id"));
                comment2.setTitle(jsonObject.getString("title"));
                comment2.setUsername(jsonObject.getString("username"));
                comment2.setBest(jsonObject.getString("best"));
                comment2.setGroupid(jsonObject.getString("groupid"));
                comment2.setFlowers(jsonObject.getString("flowers"));
                comment2.setPoint1(jsonObject.getString("point1"));
                comment2.setIsupdate(jsonObject.getString("isupdate"));
                comment2.setIcon(jsonObject.getString("icon"));
                comment2.setStatus(jsonObject.getString("status"));
                comment2.setIp(jsonObject.getString("ip"));
                comment2.setPicture(jsonObject.getString("picture"));
                comment2.setContent(jsonObject.getString("content"));
                comment2.setSort3(jsonObject.getString("sort3"));
                comment2.setPoint(jsonObject.getString("point"));
                comment2.setSort2(jsonObject.getString("sort2"));
                comment2.setSort5(jsonObject.getString("sort5"));
                comment2.setPrice(jsonObject.getString("price"));
                comment2.setSort4(jsonObject.getString("sort4"));
                comment2.setRid(jsonObject.getString("rid"));
                comment2.setSort1(jsonObject.getString("sort1"));
                comment2.setSort7(jsonObject.getString("sort7"));
                comment2.setThumb(jsonObject.getString("thumb"));
                comment2.setSort6(jsonObject.getString("sort6"));
                comment2.setSort8(jsonObject.getString("sort8"));
                comment2.setPcatid(jsonObject.getString("pcatid"));
                list.add(comment2);

            }
            map.put("list", list);
        } catch (JSONException e) {// 拚装json异常
        } catch (IOException e) {// 请求异常
        }

        return map;
    }

}
