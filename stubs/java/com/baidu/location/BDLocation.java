// Stand-in for the Baidu location SDK: one location fix, taken from the pccn.location.* system properties.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;

    private final double latitude = Double.parseDouble(System.getProperty("pccn.location.lat", "23.13"));
    private final double longitude = Double.parseDouble(System.getProperty("pccn.location.lng", "113.26"));
    private final String province = System.getProperty("pccn.location.province", "广东省");
    private final String city = System.getProperty("pccn.location.city", "广州");
    private final String district = System.getProperty("pccn.location.district", "天河区");
    private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    int locType = TypeNetWorkLocation;

    /** Reads the setting now: system properties pccn.location.lat, .lng, .province, .city, .district. */
    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddrStr() {
        return province + city + district;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * Radius, speed and satellite count are fixed at 0 in this stub, whereas the Baidu SDK reports
     * the values measured for the fix.
     */
    public float getRadius() {
        return 0f;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    /**
     * No POI is ever reported here.
     */
    public boolean hasPoi() {
        return false;
    }

    public String getPoi() {
        return null;
    }
}
