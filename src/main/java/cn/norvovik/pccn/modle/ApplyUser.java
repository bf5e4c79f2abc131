package cn.norvovik.pccn.modle;

/**
 * A user who applied to join a store, also a store visitor. name is the username; remark and
 * oldRemark are the store's own note on the user.
 */
public class ApplyUser {
    public String uid;
    public String userId;
    public String name;
    public String realName;
    public String avatarUrl;
    public String lastTime;
    public String email;
    public String mobile;
    public String address;
    public String storeId;
    public String remark;
    public String oldRemark;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.name = userName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setIcon(String icon) {
        this.avatarUrl = icon;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAddr(String addr) {
        this.address = addr;
    }

    public void setApplyStoreId(String applyStoreId) {
        this.storeId = applyStoreId;
    }
}
