/*
 * Holds one store awaiting audit, as read from a server list entry, and carries it between Android
 * components through a Parcel. The KEY_ constants name a list entry's keys. The FIELD_ constants
 * reuse most of those names under other labels and add four keys of their own. Setters fill the
 * public fields one at a time. writeToParcel and CREATOR turn the object into nineteen strings
 * followed by one long and back again, so the two must keep the same order.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store waiting for audit (audit_subject&op=list). KEY_* and FIELD_* are the JSON keys of a
 * list entry; add_time comes in seconds and is kept in milliseconds.
 */
public class ReviewStore implements Parcelable {
    public static final String KEY_SID = "sid";
    public static final String KEY_NAME = "name";
    public static final String KEY_UID = "uid";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_CAT_NAME = "cat_name";
    public static final String KEY_ADDRESS = "c_address";
    public static final String KEY_TELEPHONE = "c_telephone";
    public static final String KEY_MOBILE = "c_mobile";
    public static final String KEY_CONTACT = "c_lianxiren";
    public static final String KEY_LICENSE = "c_license";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_ADD_TIME = "add_time";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DESCRIPTION = "audit_discription";
    public static final String KEY_CITY = "city";
    public static final String KEY_AREA = "area";

    /**
     * Each FIELD_ constant assigned from a KEY_ constant is that same string, so either name reads
     * the same key. Only FIELD_BRAND, FIELD_STORE_TYPE, FIELD_USER_ICON and FIELD_CERTIFICATE hold
     * values that no KEY_ constant has.
     */
    public static final String FIELD_SID = KEY_SID;
    public static final String FIELD_COMPANY_NAME = KEY_NAME;
    public static final String FIELD_COMPANY_ADDRESS = KEY_ADDRESS;
    public static final String FIELD_LICENCE_NUMBER = KEY_LICENSE;
    public static final String FIELD_LICENCE_IMAGEPATH = KEY_PICTURE;
    public static final String FIELD_PRODUCT = KEY_CAT_NAME;
    public static final String FIELD_BRAND = "brand";
    public static final String FIELD_STORE_TYPE = "c_type";
    public static final String FIELD_CHARGER = KEY_CONTACT;
    public static final String FIELD_MOBILE = KEY_MOBILE;
    public static final String FIELD_TELTPHONE = KEY_TELEPHONE;
    public static final String FIELD_ADD_TIME = KEY_ADD_TIME;
    public static final String FIELD_USER_ICON = "icon";
    public static final String FIELD_USER_NAME = KEY_USERNAME;
    public static final String FIELD_CERTIFICATE = "certificate";
    public static final String FIELD_UID = KEY_UID;

    /**
     * id holds the store's sid and is filled by setSid.
     */
    public String id;
    public String uid;
    public String userName;
    public String companyName;
    public String companyAddress;
    public String licenceNumber;
    /**
     * The path-named setters fill the Url-named fields: setLicenceImagePath fills licenceImageUrl,
     * setCertificatePath fills certificateImageUrl and setUserIconPath fills iconUrl, so each pair
     * holds one value.
     */
    public String licenceImageUrl;
    public String certificateImageUrl;
    public String product;
    public String brand;
    public String storeType;
    public String charger;
    public String mobile;
    public String telephone;
    public String iconUrl;
    /**
     * status, description, city and area have no setters and are assigned directly, yet they still
     * travel through the Parcel like the rest.
     */
    public String status;
    public String description;
    public String city;
    public String area;
    /**
     * getAddTime and setAddTime pass the value through unchanged; this class does no unit
     * conversion itself.
     */
    public long addTime;

    public void setSid(String sid) {
        this.id = sid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public void setLicenceImagePath(String licenceImagePath) {
        this.licenceImageUrl = licenceImagePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificateImageUrl = certificatePath;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public void setCharger(String charger) {
        this.charger = charger;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getUserIconPath() {
        return iconUrl;
    }

    public void setUserIconPath(String userIconPath) {
        this.iconUrl = userIconPath;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    @Override
    public int describeContents() {
        // Zero, because the object carries only strings and a long and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with createFromParcel: nineteen strings from id to area, then
        // addTime. Adding, removing or reordering a field here without the same change there
        // shifts every later value into the wrong field. Null strings are fine, since writeString
        // and readString both accept null.
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(companyName);
        dest.writeString(companyAddress);
        dest.writeString(licenceNumber);
        dest.writeString(licenceImageUrl);
        dest.writeString(certificateImageUrl);
        dest.writeString(product);
        dest.writeString(brand);
        dest.writeString(storeType);
        dest.writeString(charger);
        dest.writeString(mobile);
        dest.writeString(telephone);
        dest.writeString(iconUrl);
        dest.writeString(status);
        dest.writeString(description);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeLong(addTime);
    }

    public static final Creator<ReviewStore> CREATOR = new Creator<ReviewStore>() {
        public ReviewStore createFromParcel(Parcel src) {
            // Builds the object with the implicit no-argument constructor and reads the values
            // back in exactly the order they were written.
            ReviewStore data = new ReviewStore();
            data.id = src.readString();
            data.uid = src.readString();
            data.userName = src.readString();
            data.companyName = src.readString();
            data.companyAddress = src.readString();
            data.licenceNumber = src.readString();
            data.licenceImageUrl = src.readString();
            data.certificateImageUrl = src.readString();
            data.product = src.readString();
            data.brand = src.readString();
            data.storeType = src.readString();
            data.charger = src.readString();
            data.mobile = src.readString();
            data.telephone = src.readString();
            data.iconUrl = src.readString();
            data.status = src.readString();
            data.description = src.readString();
            data.city = src.readString();
            data.area = src.readString();
            data.addTime = src.readLong();
            return data;
        }

        // Lets the platform allocate a typed array when a list of stores is unparcelled.
        public ReviewStore[] newArray(int size) {
            return new ReviewStore[size];
        }
    };
}
