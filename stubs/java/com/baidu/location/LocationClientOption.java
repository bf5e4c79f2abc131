// Stand-in for the Baidu location SDK: options of a location client, held as set.
package com.baidu.location;

public class LocationClientOption {
    String coorType;
    int scanSpan;
    boolean openGps;
    String serviceName;
    String addrType;
    int priority;
    boolean cacheDisabled;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /**
     * Only stored: the LocationClient stub posts one fix per request and never repeats at this
     * span.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void disableCache(boolean disable) {
        cacheDisabled = disable;
    }
}
