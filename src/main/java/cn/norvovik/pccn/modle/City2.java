/*
 * A city record built on SortItem, using its inherited name and sortLetters; the cid, cname and
 * pname accessors map onto id, name and provinceName. Parcelling writes five strings and reads
 * them back in the same order.
 */
package cn.norvovik.pccn.modle;

import android.os.Parcel;
import android.os.Parcelable;

import cn.norvovik.pccn.sortlistview.SortItem;

import java.util.List;

/**
 * A city of a Province. The city name is SortItem.name; id is the city's aid.
 */
public class City2 extends SortItem implements Parcelable {
    public String id;
    public String provinceName;
    public String domain;
    public List<Area> areas;

    public String getCid() {
        return id;
    }

    public void setCid(String cid) {
        this.id = cid;
    }

    public String getCname() {
        // Returns the inherited SortItem name, the same value setCname sets.
        return name;
    }

    public void setCname(String cname) {
        this.name = cname;
    }

    public String getPname() {
        return provinceName;
    }

    public void setPname(String pname) {
        this.provinceName = pname;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * areas are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: id, name, provinceName, domain, sortLetters.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(provinceName);
        dest.writeString(domain);
        dest.writeString(sortLetters);
    }

    public static final Creator<City2> CREATOR = new Creator<City2>() {
        public City2 createFromParcel(Parcel src) {
            // A copy read from a parcel has areas null, so its districts must be set again with
            // setAreas.
            City2 data = new City2();
            data.id = src.readString();
            data.name = src.readString();
            data.provinceName = src.readString();
            data.domain = src.readString();
            data.sortLetters = src.readString();
            return data;
        }

        public City2[] newArray(int size) {
            return new City2[size];
        }
    };
}
