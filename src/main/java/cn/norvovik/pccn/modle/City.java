/*
 * Holds one row of the "city" table for ORMLite, plus a raw list of child entries kept only in
 * memory. Getters exist only for aid and name, and setters only for aid, pid, province and name.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable(tableName = "city")
public class City extends VersionedModel {
    @DatabaseField(canBeNull = false, columnName = "aid")
    private String aid = "";
    @DatabaseField(canBeNull = false, columnName = "pid")
    private String pid = "";
    @DatabaseField(canBeNull = false, columnName = "name")
    private String name = ""; // 名称
    @DatabaseField(canBeNull = false, columnName = "domain")
    private String domain = ""; // 域名
    @DatabaseField(canBeNull = false, columnName = "is_hot")
    private String isHot = "";
    @DatabaseField(canBeNull = false, columnName = "province")
    private String province = "";
    /**
     * Has no DatabaseField annotation, so it is never stored and is not restored when a row is
     * loaded.
     */
    private List cityList;// 子集
    /**
     * Resets version to 0 and cityList to null, which are the values they already hold by default.
     */
    public City() {
        super.version = 0;
        cityList = null;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
