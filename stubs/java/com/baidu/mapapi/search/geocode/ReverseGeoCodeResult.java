// Stand-in for the Baidu map SDK: result of a location-to-address search.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
    }

    private final AddressComponent addressDetail = new AddressComponent();

    /**
     * Joins only province, city and district; there is no street part here.
     */
    public String getAddress() {
        return addressDetail.province + addressDetail.city + addressDetail.district;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
