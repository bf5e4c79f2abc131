/*
 * Keeps a seller type both as an ORMLite row in the usertype table and as a Parcelable. Each form
 * holds the same two values, id and name.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "usertype": a seller type, id is the server's typeid.
 */
@DatabaseTable(tableName = "usertype")
public class UserType implements Parcelable {

    /**
     * Primary key column typeid, so no two rows in the table share an id.
     */
    @DatabaseField(id = true, columnName = "typeid")
    public String id;

    /**
     * Starts as an empty string, so a newly built object already meets the column's not-null rule.
     */
    @DatabaseField(canBeNull = false, columnName = "typename")
    public String name = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerId() {
        return id;
    }

    public void setServerId(String serverId) {
        this.id = serverId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id and then name; createFromParcel reads them back in this order.
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<UserType> CREATOR = new Creator<UserType>() {
        public UserType createFromParcel(Parcel src) {
            UserType data = new UserType();
            data.id = src.readString();
            data.name = src.readString();
            return data;
        }

        public UserType[] newArray(int size) {
            return new UserType[size];
        }
    };
}
