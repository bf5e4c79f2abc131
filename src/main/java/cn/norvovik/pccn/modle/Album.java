/*
 * Maps a row of the album table through ORMLite and carries the same eighteen string fields across
 * Android Parcels. copy duplicates an album field by field and turns "&amp;" in the url into "&".
 * writeToParcel and CREATOR must list the fields in the same order, because a Parcel stores the
 * values without their names. Neither copy nor the Parcel carries version, so an album rebuilt
 * from a Parcel has the 0 set in the constructor.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "album")
public class Album extends VersionedModel implements Parcelable {

    @DatabaseField(columnName = "uid", canBeNull = false)
    public String userId = "";

    @DatabaseField(columnName = "sid", canBeNull = false)
    public String storeId = "";


    @DatabaseField(columnName = "sort", canBeNull = false)
    public String sort = "";

    @DatabaseField(columnName = "picid", canBeNull = false)
    public String pictureId = "";

    @DatabaseField(columnName = "status", canBeNull = false)
    public String status = "";

    @DatabaseField(columnName = "width", canBeNull = false)
    public String width = "";

    @DatabaseField(columnName = "url", canBeNull = false)
    public String url = "";

    @DatabaseField(columnName = "size", canBeNull = false)
    public String size = "";

    @DatabaseField(columnName = "city_id", canBeNull = false)
    public String cityId = "";

    @DatabaseField(columnName = "addtime", canBeNull = false)
    public String addTime = "";

    @DatabaseField(columnName = "title", canBeNull = false)
    public String title = "";

    @DatabaseField(columnName = "username", canBeNull = false)
    public String username = "";

    @DatabaseField(columnName = "height", canBeNull = false)
    public String height = "";

    @DatabaseField(columnName = "browse", canBeNull = false)
    public String browseCount = "";

    @DatabaseField(columnName = "filename", canBeNull = false)
    public String fileName = "";

    @DatabaseField(columnName = "thumb", canBeNull = false)
    public String thumb = "";

    @DatabaseField(columnName = "comments", canBeNull = false)
    public String comments = "";

    @DatabaseField(columnName = "albumid", canBeNull = false)
    public String albumId = "";

    /**
     * Each new album starts at version 0. All of its strings start as "" to suit the non-null
     * columns.
     */
    public Album() {
        super();
        this.version = 0;
    }

    /**
     * Copies all eighteen stored fields and leaves dest's version as it was. Every field except
     * url is assigned as the same String reference.
     */
    public static void copy(Album dest, Album src) {
        dest.userId = src.userId;
        dest.storeId = src.storeId;
        dest.sort = src.sort;
        dest.pictureId = src.pictureId;
        dest.status = src.status;
        dest.width = src.width;
        // Turns the HTML entity back into a plain ampersand, e.g. "a.jpg?w=1&amp;h=2" becomes
        // "a.jpg?w=1&h=2". This is a single pass, so "&amp;amp;" becomes "&amp;". src.url must not
        // be null, or this line throws.
        dest.url = src.url.replace("&amp;", "&");
        dest.size = src.size;
        dest.cityId = src.cityId;
        dest.addTime = src.addTime;
        dest.title = src.title;
        dest.username = src.username;
        dest.height = src.height;
        dest.browseCount = src.browseCount;
        dest.fileName = src.fileName;
        dest.thumb = src.thumb;
        dest.comments = src.comments;
        dest.albumId = src.albumId;
    }

    @Override
    public int describeContents() {
        // 0 says the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the whole format: createFromParcel reads the same eighteen strings in the
        // same sequence. A field added, removed or moved here must change there too, or every
        // later value lands in the wrong field.
        dest.writeString(userId);
        dest.writeString(storeId);
        dest.writeString(sort);
        dest.writeString(pictureId);
        dest.writeString(status);
        dest.writeString(width);
        dest.writeString(url);
        dest.writeString(size);
        dest.writeString(cityId);
        dest.writeString(addTime);
        dest.writeString(title);
        dest.writeString(username);
        dest.writeString(height);
        dest.writeString(browseCount);
        dest.writeString(fileName);
        dest.writeString(thumb);
        dest.writeString(comments);
        dest.writeString(albumId);

    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild albums, so its name
     * and modifiers must stay as they are.
     */
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        public Album createFromParcel(Parcel src) {
            // The constructor gives version 0 and empty strings. Each string is then overwritten,
            // so a field written as null comes back null, not "".
            Album data = new Album();
            data.userId = src.readString();
            data.storeId = src.readString();
            data.sort = src.readString();
            data.pictureId = src.readString();
            data.status = src.readString();
            data.width = src.readString();
            data.url = src.readString();
            data.size = src.readString();
            data.cityId = src.readString();
            data.addTime = src.readString();
            data.title = src.readString();
            data.username = src.readString();
            data.height = src.readString();
            data.browseCount = src.readString();
            data.fileName = src.readString();
            data.thumb = src.readString();
            data.comments = src.readString();
            data.albumId = src.readString();
            return data;
        }

        // Supplies typed arrays when Parcel rebuilds many albums at once.
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
