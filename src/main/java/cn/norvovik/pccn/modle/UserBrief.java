/*
 * Holds a user's face, username, uid and store id as ORMLite-mapped columns, while the timestamp
 * has no annotation and is not persisted.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;

public class UserBrief {
    @DatabaseField(canBeNull = false, columnName = "face")
    public String face;
    @DatabaseField(canBeNull = false, columnName = "username")
    public String username;
    @DatabaseField(canBeNull = false, columnName = "uid")
    public String uid;
    @DatabaseField(canBeNull = false, columnName = "sid")
    public String storeId;

    public long timestamp;
}
