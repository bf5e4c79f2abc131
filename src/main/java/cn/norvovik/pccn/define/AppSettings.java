/*
 * Holds the app's saved user and device settings as public fields and copies them to and from a
 * SharedPreferences store that the caller passes in. persistLoad fills every field from its key
 * and uses a fixed default for each key that is absent. persistSave writes the fields back under
 * the same keys in one editor and ends with a synchronous commit(). clear removes keys from
 * storage but leaves the in-memory fields as they are, so a persistSave after clear writes the old
 * values back unless the fields are reloaded or reset first.
 */
package cn.norvovik.pccn.define;

import android.content.SharedPreferences;

public class AppSettings
{
    /**
     * Each key string is the storage identity of its setting, so renaming one orphans the value
     * already saved under the old text. Each key must also keep being written and read with the
     * same typed put/get pair, because SharedPreferences throws ClassCastException when a key
     * holds a different type.
     */
    private static final String KEY_ACCESS_TOKEN    = "access_token";
    private static final String KEY_EXPIRES_IN      = "expires_in";
    
    private static final String KEY_LOGIN           = "login";
    private static final String KEY_FORMHASH        = "formhash";
    private static final String KEY_UID             = "uid";
    private static final String KEY_USERNAME        = "username";
    private static final String KEY_ICON            = "icon";
    private static final String KEY_PASSWORD        = "password";
    private static final String KEY_FONTSIZE        = "font_size";
    private static final String KEY_EMAIL           = "email";
    private static final String KEY_APPFIRSTRUN     = "appfirstrun";
    private static final String KEY_ISPEER          = "ispeer";
    private static final String KEY_AREA            = "area";

    private static final String KEY_SELECTED_CITY   = "city";
    private static final String KEY_SELECTED_CITYID = "cityId";
    private static final String KEY_SELECTED_PROVINCE = "province";

    private static final String KEY_IS_PERSONAL_VERSION = "isPersonal";
    private static final String KEY_NEED_GUIDE = "needGuide";
    
    private static final String KEY_APPLIED         = "applied";
    
    private static final String KEY_SINA_UID        = "sina_uid";
    private static final String KEY_SINA_USERNAME   = "sina_username";
    
    private static final String KEY_AID2            = "aid2";
    private static final String KEY_AID             = "aid";
    private static final String KEY_IS_LOCATED      = "islocated";
    
    private static final String KEY_LATITUDE        = "latitude";
    private static final String KEY_LONGITUDE       = "longitude";

    private static final String KEY_SPLASH_PATH    = "splash_path";
    private static final String KEY_SPLASH_VERSION = "splash_version";
    private static final String KEY_SPLASH_EXPIRED = "splash_expired";

    
    private static final String KEY_ENABLE_PUSH     = "enable_push";
    
    private static final String UPDATETIME      = "";
    private static final String PRICEUPDATETIME = "";
    
    public String access_token;
    public String expires_in;

    public String login;
    public String formhash;
    public String uid;
    public String aid2;
    public String aid;
    public String username;
    public String icon;
    public String password;
    public int font_size;
    public String email;
    /**
     * Kept as a String rather than a boolean; when nothing is stored, persistLoad yields the text
     * "true".
     */
    public String appfirstrun;
    public String area;
    
    public boolean enablePush;
    
    public boolean islocated;
    
    /**
     * Held as a double here but stored with putFloat, so a save and reload returns the value
     * rounded to float precision (about seven significant digits).
     */
    public double latitude;
    public double longitude;
    
    public String sina_uid;
    public String sina_username;
    
    public Long updateTime;
    public Long priceUpdateTime;
    
    public int is_peer = 0;
    public boolean isApplied;
    
    public String selectedCity;
    /**
     * persistLoad defaults this to "1", the same text as Define.DEFAULT_CITY_ID, together with the
     * default city and province names.
     */
    public String selectedCityId;
    public String selectedProvince;
    
    public boolean needGuide;

    public String splashPath;
    public int splashVersion;
    public long splashExpired;
    
    /**
     * Overwrites every field from prefer. A key that has never been saved gives an empty string
     * for most text fields, 0 for the font size, peer flag, times and coordinates, -1 for the
     * splash version and expiry, false for the located and applied flags, and true for needGuide
     * and enablePush.
     */
    public void persistLoad(SharedPreferences prefer)
    {
        splashPath = prefer.getString(KEY_SPLASH_PATH, "");
        splashVersion = prefer.getInt(KEY_SPLASH_VERSION, -1);
        splashExpired = prefer.getLong(KEY_SPLASH_EXPIRED, -1);
        
        access_token = prefer.getString(KEY_ACCESS_TOKEN  , "");
        expires_in   = prefer.getString(KEY_EXPIRES_IN    , "");
        login        = prefer.getString(KEY_LOGIN         , "");
        formhash     = prefer.getString(KEY_FORMHASH      , "");
        uid          = prefer.getString(KEY_UID           , "");
        username     = prefer.getString(KEY_USERNAME      , "");
        icon         = prefer.getString(KEY_ICON          , "");
        password     = prefer.getString(KEY_PASSWORD      , "");
        font_size    = prefer.getInt(KEY_FONTSIZE         , 0);
        sina_uid     = prefer.getString(KEY_SINA_UID      , "");
        sina_username= prefer.getString(KEY_SINA_USERNAME , "");
        email        = prefer.getString(KEY_EMAIL         , "");
        aid          = prefer.getString(KEY_AID       , "");
        aid2         = prefer.getString(KEY_AID2      , "");
        islocated     = prefer.getBoolean(KEY_IS_LOCATED, false);
        updateTime   = prefer.getLong(UPDATETIME          , 0  );
        priceUpdateTime = prefer.getLong(PRICEUPDATETIME      , 0 );
        appfirstrun = prefer.getString(KEY_APPFIRSTRUN, "true");
        is_peer = prefer.getInt(KEY_ISPEER   , 0);
        area = prefer.getString(KEY_AREA     , "");
        isApplied = prefer.getBoolean(KEY_APPLIED , false);
        selectedCity = prefer.getString(KEY_SELECTED_CITY, "广州");
        selectedCityId = prefer.getString(KEY_SELECTED_CITYID, "1");
        selectedProvince = prefer.getString(KEY_SELECTED_PROVINCE, "广州省");
        needGuide = prefer.getBoolean(KEY_NEED_GUIDE, true);
        enablePush = prefer.getBoolean(KEY_ENABLE_PUSH, true);
        
        // The stored values are floats; getFloat returns a float, which is widened back to double
        // on assignment.
        latitude  = prefer.getFloat(KEY_LATITUDE    , 0);
        longitude = prefer.getFloat(KEY_LONGITUDE   , 0);
    }
    
    /**
     * Stages every field in a single editor, so storage changes only when commit() runs and the
     * whole batch is applied together. commit() is synchronous and blocks the calling thread while
     * it writes.
     */
    public void persistSave(SharedPreferences prefer)
    {
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SPLASH_PATH, splashPath);
        editor.putInt(KEY_SPLASH_VERSION, splashVersion);
        editor.putLong(KEY_SPLASH_EXPIRED, splashExpired);
        
        editor.putString(KEY_ACCESS_TOKEN   , access_token);
        editor.putString(KEY_EXPIRES_IN     , expires_in);
        editor.putString(KEY_LOGIN          , login);
        editor.putString(KEY_FORMHASH       , formhash);
        editor.putString(KEY_UID            , uid);
        editor.putString(KEY_USERNAME       , username);
        editor.putString(KEY_ICON           , icon);
        editor.putString(KEY_PASSWORD       , password);
        editor.putInt(KEY_FONTSIZE          , font_size);
        editor.putString(KEY_SINA_UID       , sina_uid);
        editor.putString(KEY_SINA_USERNAME  , sina_username);
        editor.putString(KEY_EMAIL          , email);
        editor.putString(KEY_AID        , aid);
        editor.putString(KEY_AID2       , aid2);
        editor.putBoolean(KEY_IS_LOCATED, islocated);
        editor.putLong(UPDATETIME   , updateTime);
        editor.putLong(PRICEUPDATETIME, priceUpdateTime);
        editor.putString(KEY_APPFIRSTRUN, appfirstrun);
        editor.putInt(KEY_ISPEER, is_peer);
        editor.putString(KEY_AREA, area);
        editor.putBoolean(KEY_APPLIED, isApplied);
        editor.putString(KEY_SELECTED_CITY, selectedCity);
        editor.putString(KEY_SELECTED_CITYID, selectedCityId);
        editor.putString(KEY_SELECTED_PROVINCE, selectedProvince);
        editor.putBoolean(KEY_NEED_GUIDE, needGuide);
        editor.putBoolean(KEY_ENABLE_PUSH, enablePush);
        // The cast narrows the coordinates to float, the only floating type SharedPreferences
        // stores.
        editor.putFloat(KEY_LATITUDE, (float)latitude);
        editor.putFloat(KEY_LONGITUDE, (float)longitude);
        editor.commit();
    }
    
    /**
     * Removes the keys from storage only; this object's fields keep their values. Call persistLoad
     * afterwards so that the removed keys come back as their defaults in memory.
     */
    public void clear(SharedPreferences prefer)
    {
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_SPLASH_PATH);
        editor.remove(KEY_SPLASH_VERSION);
        editor.remove(KEY_SPLASH_EXPIRED);
        
        editor.remove(KEY_ACCESS_TOKEN);
        editor.remove(KEY_EXPIRES_IN);
        editor.remove(KEY_LOGIN);
        editor.remove(KEY_FORMHASH);
        editor.remove(KEY_UID);
        editor.remove(KEY_USERNAME);
        editor.remove(KEY_ICON);
        editor.remove(KEY_PASSWORD);
        editor.remove(KEY_FONTSIZE);
        editor.remove(KEY_SINA_UID);
        editor.remove(KEY_SINA_USERNAME);
        editor.remove(KEY_EMAIL);
        editor.remove(KEY_AID);
        editor.remove(KEY_AID2);
        editor.remove(KEY_IS_LOCATED);
        editor.remove(UPDATETIME);
        editor.remove(PRICEUPDATETIME);
        editor.remove(KEY_APPFIRSTRUN);
        editor.remove(KEY_AREA);
        editor.remove(KEY_APPLIED);
        editor.remove(KEY_SELECTED_CITY);
        editor.remove(KEY_SELECTED_CITYID);
        editor.remove(KEY_SELECTED_PROVINCE);
        editor.remove(KEY_NEED_GUIDE);
        editor.remove(KEY_IS_PERSONAL_VERSION);
        editor.remove(KEY_ENABLE_PUSH);
        editor.remove(KEY_LATITUDE);
        editor.remove(KEY_LONGITUDE);
        editor.commit();
    }
}
