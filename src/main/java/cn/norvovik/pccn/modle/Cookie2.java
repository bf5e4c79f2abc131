/*
 * Stores one cookie in the "myCookie2" table for ORMLite, keeping name, value, domain, path,
 * expiry and secure flag as plain strings.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "myCookie2")
public class Cookie2 extends VersionedModel {
    @DatabaseField(canBeNull = false, columnName = "name")
    public String name = "";
    @DatabaseField(canBeNull = false, columnName = "value")
    public String value = "";
    @DatabaseField(canBeNull = false, columnName = "domain2")
    public String domain = "";
    @DatabaseField(canBeNull = false, columnName = "path2")
    public String path = "";
    /**
     * This is the only nullable column here, so a cookie without an expiry can be saved with null.
     */
    @DatabaseField(canBeNull = true, columnName = "expires2")
    public String expires = "";
    @SuppressWarnings("unused")
    @DatabaseField(canBeNull = false, columnName = "secure")
    private String secure = "";
    public Cookie2() {
        super.version = 0;
    }
}
