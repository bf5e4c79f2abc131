/*
 * Collects app-wide constants, screen metrics and server and storage paths, and lazily loads a
 * province table from a bundled plist to map a city name to its province. The screen-derived
 * values are fixed once, when the class initialises, by reading the resources of
 * PccnApp.getInstance(), so that instance must already be usable before any member of Define is
 * touched. readProvinces caches the parsed list in a static field, which getCityProvince then
 * searches.
 */
package cn.norvovik.pccn.define;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import xmlwise.Plist;
import xmlwise.XmlParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Define
{
    public static final String VERSION                 = PccnApp.getInstance().getResources().getString(R.string.versionName);	
    public static final int    ZERO                    = 0;
    public static final int    UNDEFINE                = -1;

    public static final float  DENSITY                 = PccnApp.getInstance().getResources().getDisplayMetrics().density;
    public static final float  SCALESITY               = PccnApp.getInstance().getResources().getDisplayMetrics().scaledDensity;

    public static final int    widthPx                 = PccnApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    public static final int    heightPx                = PccnApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    
    public static final String    LOG_TAG              = "pccn";

    public static final String SERVER_URL_PREFIX  = "http://www.shop-service.example/";
    
    public static final String SERVER_URL          = SERVER_URL_PREFIX + "app.php";
    public static final String TEST_URL            = "http://test.shop-service.example/app.php";
    
    public static final String PREFERENCE_NAME     = "pccn_preference";
    
    public static final String PREFERENCE_NAME_SEARCH_KEY = "search_key";
    
    public static final String CACHE_PATH          = "norvovik/cache/";
    public static final String PIC_PATH            = "norvovik/pic/";
    public static final String LOG_PATH            = "norvovik/log/";
    public static final String TMP_PATH            = "norvovik/tmp/";
    public static final String DOWNLOAD_PATH       = "norvovik/download/";

    public static final String CLIENT_TYPE         = "android";
    
    public static final String ROOT_CATEGORY_PID   = "-999999";
    
    public static final int    SEARCH_KEY_MAX_SIZE = 20;
    
    public static final String STORE_PREF_NAME     = "store_pref";
    public static final String PREFERENCE_NAME_REGIST = "pccn_regist";

    /**
     * Sizes in px for a 320x121 dp image; IMAGE_SCALE stretches it to the screen width. For
     * example, density 2.0 and widthPx 720 give IMAGE_WIDTH 640, IMAGE_HEIGHT 242, IMAGE_SCALE
     * 1.125, ACTUAL_IMAGE_WIDTH 720 and ACTUAL_IMAGE_HEIGHT (int) 272.25 = 272.
     */
    public static final int IMAGE_WIDTH = (int) (320.0f * DENSITY);
	public static final int IMAGE_HEIGHT = (int) (121.0f * DENSITY);
	
	public static final float IMAGE_SCALE = widthPx / (320.0f * DENSITY);
	
	public static final int ACTUAL_IMAGE_WIDTH = (int) (IMAGE_WIDTH * IMAGE_SCALE);
	public static final int ACTUAL_IMAGE_HEIGHT = (int) (IMAGE_HEIGHT * IMAGE_SCALE);
	
	/**
	 * Has the same length, eleven, as ROOT_CATEGORY_IDS.
	 */
	public static final int[] ROOT_CATEGORY_CHILDS ={6, 7, 6, 5, 5, 5, 5, 1, 5, 5, 3};
	public static final String[] ROOT_CATEGORY_IDS = {"-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "-10", "-11"};
	public static final int[] ROOT_CATEGORY_CHILDS_ARR = {8, 3};
	
	public final static String[] INTERNAL_STORAGE_PATHS = new String[] { "/mnt/", "/emmc/" };
	
	public static ArrayList<Object> provinceArrayList = null;
	
	public static final String    DEFAULT_CITY_ID = "1";
	
	/**
	 * Parses only while the cache is null. A parse or I/O error is printed and swallowed, which
	 * leaves the cache null, so a later call tries again.
	 */
	public static void readProvinces()
	{
		if (provinceArrayList == null) {
            try {
                provinceArrayList = (ArrayList)Plist.loadObject(PccnApp.copyAssetToFile("provineces.plist" , "provineces.plist"));
            } catch (XmlParseException e) {
            	e.printStackTrace();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
	}
	
	/**
	 * Returns the name of the first group whose city list contains cityName, or an empty string
	 * when no group matches or the plist could not be loaded. The test is a substring search on
	 * the list's printed form, so [Alpha, Beta] matches "Bet" and a partial name can match.
	 */
	public static String getCityProvince(String cityName) {
		readProvinces();
		String proviceName = "";
		if (provinceArrayList != null) {
			
			for (int i = 0; i < provinceArrayList.size(); i++) {
				HashMap<String, Object> map = (HashMap<String, Object>) provinceArrayList.get(i);
				String name = (String) map.get("ProvinceName");
				
				ArrayList<String> citys = (ArrayList<String>) map.get("cities");
				
				// skip the hot-cities group
				if (citys == null || !citys.toString().contains(cityName) || name.contains("热门城市")) {
					continue;
				} 
				
				proviceName = name;
				
				break;
			}
		}
		
		return proviceName;
	}
}
