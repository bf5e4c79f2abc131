/*
 * Maps a row of the authbrand table through ORMLite and carries its eight string fields across
 * Parcels. Its strings start as null, though their columns are declared non-null. A stored brand
 * points to its owning User2 through a foreign field set with setUser. Neither that owner nor the
 * products list is written to a Parcel, so both are null in a brand rebuilt by CREATOR.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "authbrand")
public class AuthBrand extends VersionedModel implements Parcelable {

    @DatabaseField(columnName = "catid", canBeNull = false)
    public String categoryId;

    @DatabaseField(columnName = "pid", canBeNull = false)
    public String parentId;

    @DatabaseField(columnName = "name", canBeNull = false)
    public String name;

    @DatabaseField(columnName = "pname", canBeNull = false)
    public String parentName;

    @DatabaseField(columnName = "str_c_type", canBeNull = false)
    public String type;

    @DatabaseField(columnName = "picid", canBeNull = false)
    public String pictureId;

    @DatabaseField(columnName = "thumb", canBeNull = false)
    public String thumb;

    @DatabaseField(columnName = "filename", canBeNull = false)
    public String fileName;

    /**
     * Has no DatabaseField and is not parcelled, so it lives only in this object.
     */
    public List<Product> products;

    /**
     * The owner User2 of a stored brand; User2.brands is the foreign collection over it.
     */
    @DatabaseField(foreign = true)
    public User2 user;

    /**
     * Sets the foreign owner; ORMLite stores that owner's id in the brand's row, so the owner
     * should already have one when the brand is saved.
     */
    public void setUser(User2 user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        // 0 says the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These eight strings are read back in createFromParcel in this same order, one for one.
        dest.writeString(categoryId);
        dest.writeString(parentId);
        dest.writeString(name);
        dest.writeString(parentName);
        dest.writeString(type);
        dest.writeString(pictureId);
        dest.writeString(thumb);
        dest.writeString(fileName);
    }

    public static final Creator<AuthBrand> CREATOR = new Creator<AuthBrand>() {
        public AuthBrand createFromParcel(Parcel src) {
            // Starts from the no-arg constructor, so user and products stay null; only the eight
            // strings are read back.
            AuthBrand data = new AuthBrand();
            data.categoryId = src.readString();
            data.parentId = src.readString();
            data.name = src.readString();
            data.parentName = src.readString();
            data.type = src.readString();
            data.pictureId = src.readString();
            data.thumb = src.readString();
            data.fileName = src.readString();
            return data;
        }

        // Supplies typed arrays when Parcel rebuilds many brands at once.
        public AuthBrand[] newArray(int size) {
            return new AuthBrand[size];
        }
    };
}
