/*
 * Holds one store contact user and carries it through a Parcel. Every value, counts included, is a
 * String, so nothing here parses or checks numbers. Several setters have names that differ from
 * the fields they fill. writeToParcel and CREATOR must write and read the fifteen strings in the
 * same order.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The contact user of a store ("mysubject"). realName is the name shown, avatarUrl is "face".
 */
public class UserParcelable implements Parcelable {
    public String uid;
    public String userName;
    public String realName;
    public String avatarUrl;
    public String email;
    public String mobile;
    /**
     * loginCount, likesNum, commentNums, callCount and dialogue are kept as the strings that were
     * set. A caller that wants arithmetic must parse them and must handle null or non-numeric text
     * itself.
     */
    public String loginCount;
    public String loginTime;
    public String reviews;
    public String likesNum;
    public String level;
    public String service;
    public String commentNums;
    public String callCount;
    public String dialogue;

    public String getUid() {
        return uid;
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

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * getFace and setFace read and write avatarUrl.
     */
    public String getFace() {
        return avatarUrl;
    }

    public void setFace(String face) {
        this.avatarUrl = face;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLoginCount(String loginCount) {
        this.loginCount = loginCount;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * From here the setter names do not match the fields: setReview fills reviews, setLaud fills
     * likesNum, setComment fills commentNums, setCallcount fills callCount and setChatcount fills
     * dialogue.
     */
    public void setReview(String review) {
        this.reviews = review;
    }

    public void setLaud(String laud) {
        this.likesNum = laud;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setComment(String comment) {
        this.commentNums = comment;
    }

    public void setCallcount(String callcount) {
        this.callCount = callcount;
    }

    public void setChatcount(String chatcount) {
        this.dialogue = chatcount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fifteen strings are written, uid first and dialogue last. createFromParcel reads them in
        // this same order, so any change must be made in both places or values land in the wrong
        // fields.
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(realName);
        dest.writeString(avatarUrl);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(loginCount);
        dest.writeString(loginTime);
        dest.writeString(reviews);
        dest.writeString(likesNum);
        dest.writeString(level);
        dest.writeString(service);
        dest.writeString(commentNums);
        dest.writeString(callCount);
        dest.writeString(dialogue);
    }

    public static final Creator<UserParcelable> CREATOR = new Creator<UserParcelable>() {
        public UserParcelable createFromParcel(Parcel src) {
            // Built with the implicit no-argument constructor, then filled one field at a time in
            // write order.
            UserParcelable data = new UserParcelable();
            data.uid = src.readString();
            data.userName = src.readString();
            data.realName = src.readString();
            data.avatarUrl = src.readString();
            data.email = src.readString();
            data.mobile = src.readString();
            data.loginCount = src.readString();
            data.loginTime = src.readString();
            data.reviews = src.readString();
            data.likesNum = src.readString();
            data.level = src.readString();
            data.service = src.readString();
            data.commentNums = src.readString();
            data.callCount = src.readString();
            data.dialogue = src.readString();
            return data;
        }

        public UserParcelable[] newArray(int size) {
            return new UserParcelable[size];
        }
    };
}
