/*
 * Address record with bean-style accessors and Parcelable support; the accessors map id, userName,
 * companyName and select onto addressId, name, company and selected. writeToParcel writes eight
 * strings and then selected as an int, and CREATOR reads them back in that order.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address. name is the receiver; selected marks the default (status "1") or the
 * chosen entry.
 */
public class OrderAddress implements Parcelable {
    public String addressId;
    public String uid;
    public String name;
    public String address;
    public String mobile;
    public String company;
    public String telephone;
    public String status;
    /**
     * Not derived from status in this class; it changes only through setSelect or the parcel.
     */
    public boolean selected;

    public String getId() {
        return addressId;
    }

    public void setId(String id) {
        this.addressId = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return name;
    }

    public void setUserName(String userName) {
        this.name = userName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCompanyName(String companyName) {
        this.company = companyName;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean select) {
        this.selected = select;
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel field by field; a mismatch shifts every later
        // value.
        dest.writeString(addressId);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(mobile);
        dest.writeString(company);
        dest.writeString(telephone);
        dest.writeString(status);
        // Stored as 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Creator<OrderAddress> CREATOR = new Creator<OrderAddress>() {
        public OrderAddress createFromParcel(Parcel src) {
            // The fields are assigned directly rather than through the setters.
            OrderAddress data = new OrderAddress();
            data.addressId = src.readString();
            data.uid = src.readString();
            data.name = src.readString();
            data.address = src.readString();
            data.mobile = src.readString();
            data.company = src.readString();
            data.telephone = src.readString();
            data.status = src.readString();
            data.selected = src.readInt() == 1;
            return data;
        }

        // Used for typed arrays read from a parcel; the slots start null.
        public OrderAddress[] newArray(int size) {
            return new OrderAddress[size];
        }
    };
}
