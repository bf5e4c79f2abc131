/*
 * Maps one row of the adv table through ORMLite, keeping an image's source, size, link, title,
 * category and type as strings that start empty and are declared non-null. copy moves those stored
 * values from one instance to another and unescapes the link on the way.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "adv")
public class Adv extends VersionedModel {

    @DatabaseField(columnName = "img_src", canBeNull = false)
    public String src = "";

    @DatabaseField(columnName = "img_height", canBeNull = false)
    public String height = "";

    @DatabaseField(columnName = "img_width", canBeNull = false)
    public String width = "";

    @DatabaseField(columnName = "img_href", canBeNull = false)
    public String href = "";

    /**
     * Unescapes on every read, e.g. "x?a=1&amp;b=2" gives "x?a=1&b=2". The href field itself keeps
     * the entity. href must not be null.
     */
    public final String getHref() {
        return href.replace("&amp;", "&");
    }

    @DatabaseField(columnName = "img_title", canBeNull = false)
    public String title = "";

    @DatabaseField(columnName = "img_catid", canBeNull = false)
    public String categoryId = "";

    @DatabaseField(columnName = "img_type", canBeNull = false)
    public String imageType = "";
    /**
     * Has no DatabaseField, so ORMLite neither stores nor loads it, and copy leaves it untouched.
     */
    public String note = "";

    public Adv() {
        super();
        // Each new instance starts at version 0, whatever the superclass constructor set.
        this.version = 0;
    }

    /**
     * Copies the seven stored columns; note and version keep dest's own values. href is taken
     * through getHref, so the copy holds the unescaped link: "a&amp;b" in src becomes "a&b" in
     * dest.
     */
    public static void copy(Adv dest, Adv src) {
        dest.src = src.src;
        dest.height = src.height;
        dest.width = src.width;
        dest.href = src.getHref();
        dest.title = src.title;
        dest.categoryId = src.categoryId;
        dest.imageType = src.imageType;
    }

}
