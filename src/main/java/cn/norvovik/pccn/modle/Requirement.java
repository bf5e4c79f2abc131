/*
 * Maps one request record of the "requirement" table for ORMLite and adds two view helpers.
 * getPicUrlList parses the stored picture text as a JSON array of strings, and getTimeAgo turns
 * the stored date into Chinese relative-time text. Counts and state are kept as strings, with
 * reqState defaulting to "0". Fields without DatabaseField, such as replies, address, phone and
 * attachments, live only in memory. Unlike most models here, it does not extend VersionedModel, so
 * it has no version column.
 */
package cn.norvovik.pccn.modle;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@DatabaseTable(tableName = "requirement")
public class Requirement implements Serializable{

    @DatabaseField(canBeNull = false, columnName = "req_id")
    public String reqId = "";

    /**
     * Milliseconds since the epoch, because getTimeAgo subtracts it from
     * System.currentTimeMillis(). At the default 0, getTimeAgo reports the whole epoch span in
     * years.
     */
    @DatabaseField(canBeNull = false, columnName = "date")
    public long date = 0;

    @DatabaseField(canBeNull = false, columnName = "req_type")
    public String reqType = "";

    @DatabaseField(canBeNull = false, columnName = "cat_id")
    public String catId = "";

    @DatabaseField(canBeNull = true, columnName = "brand_id")
    public String brandId = "";

    @DatabaseField(canBeNull = false, columnName = "sponsor_id")
    public String sponsorId = "";

    /**
     * No initial value, yet the column is non-null, so userName must be set before saving.
     */
    @DatabaseField(canBeNull = false, columnName = "user_name")
    public String userName;

    @DatabaseField(canBeNull = true, columnName = "user_icon")
    public String userIcon;

    @DatabaseField(canBeNull = true, columnName = "cat_name")
    public String catName;

    @DatabaseField(canBeNull = true, columnName = "brand_name")
    public String brandName;

    @DatabaseField(canBeNull = true, columnName = "joiner_list")
    private String joinerList = "";

    @DatabaseField(canBeNull = false, columnName = "description")
    public String description = "";

    /**
     * Holds a JSON array of URL strings as text, which getPicUrlList reads; null is allowed and is
     * the default.
     */
    @DatabaseField(canBeNull = true, columnName = "pic_url")
    public String picUrl = null;

    @DatabaseField(canBeNull = false, columnName = "req_state")
    public String reqState = "0";

    @DatabaseField(canBeNull = true, columnName = "location")
    public String location = "";

    @DatabaseField(canBeNull = true, columnName = "comment_num")
    public String commentNum = "0";

    @DatabaseField(canBeNull = true, columnName = "praise_num")
    public String praiseNum = "0";

    @DatabaseField(canBeNull = true, columnName = "pageview_num")
    public String pageViewNum = "0";

    @DatabaseField(canBeNull = true, columnName = "praised_flag")
    public String praisedFlag = "0";

    /**
     * Builds a fresh list on each call. A null picUrl gives an empty list, and text that is not a
     * JSON array is logged and also gives an empty list instead of throwing. For example,
     * ["a.jpg","b.jpg"] yields two entries.
     */
    public final ArrayList<String> getPicUrlList() {
        ArrayList<String> list = new ArrayList<>();
        if (picUrl != null) {
            try {
                JSONArray jArr = new JSONArray(picUrl);
                for (int i = 0; i < jArr.length(); i++) {
                    list.add(jArr.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public final String getTimeAgo() {
        // Integer division drops the leftover milliseconds, so any age under one second reads as 0
        // seconds.
        long deltaSeconds = (System.currentTimeMillis() - date) / 1000L;
        Log.i("R", "current:" + System.currentTimeMillis());
        Log.i("", "record:" + date);
        Log.i("Requirement:" , "this time is "  + deltaSeconds);
        // The first tier whose limit the age stays under wins: under 60 s shows seconds, under
        // 3600 s minutes, under 86400 s hours, under 2592000 s (30 days) days, under 31536000 s
        // (365 days) months, otherwise years. For 7200 s, 7200/60 and 7200/3600 are nonzero but
        // 7200/86400 is 0, giving "2小时前".
        return
                (deltaSeconds / 60L == 0L) ? (deltaSeconds + "秒前") :
                        (deltaSeconds / 3600L == 0L) ? (deltaSeconds / 60L + "分钟前") :
                                (deltaSeconds / 86400L == 0L) ? (deltaSeconds / 3600L + "小时前") :
                                        (deltaSeconds / 2592000L == 0L) ? (deltaSeconds / 86400L + "天前") :
                                                (deltaSeconds / 31536000L == 0L) ? (deltaSeconds / 2592000L + "月前") : (deltaSeconds / 31536000L + "年前");
    }

    @Override
    public String toString() {
        return "Requirement{" +
                "reqId=" + reqId +
                ", date='" + date + '\'' +
                ", reqType='" + reqType + '\'' +
                ", catId='" + catId + '\'' +
                ", brandId='" + brandId + '\'' +
                ", sponsorId='" + sponsorId + '\'' +
                ", userName='" + userName + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", catName='" + catName + '\'' +
                ", brandName'" + brandName + '\'' +
                ", joinerList='" + joinerList + '\'' +
                ", description='" + description + '\'' +
                ", picURL='" + picUrl + '\'' +
                ", reqState='" + reqState + '\'' +
                ", commentNum='" + commentNum + '\'' +
                ", praiseNum='" + praiseNum + '\'' +
                ", pageViewNum='" + pageViewNum + '\'' +
                ", praisedFlag='" + praisedFlag + '\'' +
                '}';
    }
    public List<UserDetail> replies;
    public String address;
    public String email;
    public String phone;
    public String categoryPath;
    public String region;
    /**
     * Unlike the plain fields just above it, realname is a stored column.
     */
    @DatabaseField(canBeNull = true, columnName = "realname")
    public String realname;
    public List<Map<String, String>> attachments;
}
