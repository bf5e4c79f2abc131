/*
 * Plain data of one peer application, with setters that fill the fields, some under other names,
 * and Parcelable support for passing it in Intents or Bundles. writeToParcel writes 19 strings and
 * then applyTime as a long, and CREATOR reads them back in the same order. A field added to one
 * must be added at the same position in the other, or every later value lands in the wrong field.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A peer application (同行申请). work is p_introduce, product is "cat_name brand c_type",
 * licenceUrl and certificateUrl are c_pic1 and c_pic2, applyTime is add_time.
 */
public class ApprovePeer implements Parcelable {
    public String id;
    public String uid;
    public String userName;
    public String realName;
    public String companyName;
    public String work;
    public String area;
    public String companyAddress;
    public String companyCharger;
    public String licenceNumber;
    public String licenceUrl;
    public String certificateUrl;
    public String product;
    public String mobile;
    public String telephone;
    public String typeStr;
    public String business;
    public String qq;
    public String iconUrl;
    /**
     * A long, so it is parcelled with writeLong and readLong, unlike the string fields.
     */
    public long applyTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Setter names do not always match the fields: setUsername fills userName, setType_name fills
     * typeStr and setUrl fills iconUrl.
     */
    public void setUsername(String username) {
        this.userName = username;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * The underscore setters fill the matching camel-case fields.
     */
    public void setCompany_address(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setCompany_charger(String companyCharger) {
        this.companyCharger = companyCharger;
    }

    public void setLicence_number(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public void setLicence_url(String licenceUrl) {
        this.licenceUrl = licenceUrl;
    }

    public void setCertificate_url(String certificateUrl) {
        this.certificateUrl = certificateUrl;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setType_name(String typeName) {
        this.typeStr = typeName;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setUrl(String url) {
        this.iconUrl = url;
    }

    public void setTime(long time) {
        this.applyTime = time;
    }

    @Override
    public int describeContents() {
        // 0, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format and must match createFromParcel field by field.
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(realName);
        dest.writeString(companyName);
        dest.writeString(work);
        dest.writeString(area);
        dest.writeString(companyAddress);
        dest.writeString(companyCharger);
        dest.writeString(licenceNumber);
        dest.writeString(licenceUrl);
        dest.writeString(certificateUrl);
        dest.writeString(product);
        dest.writeString(mobile);
        dest.writeString(telephone);
        dest.writeString(typeStr);
        dest.writeString(business);
        dest.writeString(qq);
        dest.writeString(iconUrl);
        // Written last, and createFromParcel likewise reads it last with readLong.
        dest.writeLong(applyTime);
    }

    /**
     * Android's Parcelable lookup needs a public static field named CREATOR to rebuild the object.
     */
    public static final Creator<ApprovePeer> CREATOR = new Creator<ApprovePeer>() {
        public ApprovePeer createFromParcel(Parcel src) {
            // Starts from a blank object and assigns the fields directly, without the setters.
            ApprovePeer data = new ApprovePeer();
            data.id = src.readString();
            data.uid = src.readString();
            data.userName = src.readString();
            data.realName = src.readString();
            data.companyName = src.readString();
            data.work = src.readString();
            data.area = src.readString();
            data.companyAddress = src.readString();
            data.companyCharger = src.readString();
            data.licenceNumber = src.readString();
            data.licenceUrl = src.readString();
            data.certificateUrl = src.readString();
            data.product = src.readString();
            data.mobile = src.readString();
            data.telephone = src.readString();
            data.typeStr = src.readString();
            data.business = src.readString();
            data.qq = src.readString();
            data.iconUrl = src.readString();
            data.applyTime = src.readLong();
            return data;
        }

        // Used for typed arrays of ApprovePeer read from a parcel; the slots start null.
        public ApprovePeer[] newArray(int size) {
            return new ApprovePeer[size];
        }
    };
}
