/*
 * Maps one row of the "comment2" table for ORMLite to a serializable post with thirty-eight string
 * columns, all non-null and empty by default. Several Java names differ from their columns:
 * responses maps to responds, postId to id, parentCatId to pcatid, and sortKey1 to sortKey8 to
 * sort1 to sort8, so queries must use the column names. copy moves every column value from one
 * post to another and is the only shown code that reads or writes the private name and
 * subjectThumb fields.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "comment2")
public class Post extends VersionedModel implements Serializable{

    /**
     * The column name is responds, not responses, so raw SQL or where-clauses must use responds.
     */
    @DatabaseField(canBeNull = false, columnName = "responds")
    public String responses = "";
    @DatabaseField(canBeNull = false, columnName = "uid")
    public String uid = "";
    @DatabaseField(canBeNull = false, columnName = "taggroup")
    public String taggroup = "";
    @DatabaseField(canBeNull = false, columnName = "idtype")
    public String idType = "";
    @DatabaseField(canBeNull = false, columnName = "subject")
    public String subject = "";
    @DatabaseField(canBeNull = false, columnName = "posttime")
    public String postTime = "";
    @DatabaseField(canBeNull = false, columnName = "pictures")
    public String pictures = "";
    @DatabaseField(canBeNull = false, columnName = "digest")
    public String digest = "";
    @DatabaseField(canBeNull = false, columnName = "havepic")
    public String havePic = "";
    @DatabaseField(canBeNull = false, columnName = "city_id")
    public String cityId = "";
    /**
     * The post's own identifier is kept in the column named id, separate from the uid and rid
     * columns.
     */
    @DatabaseField(canBeNull = false, columnName = "id")
    public String postId = "";
    @DatabaseField(canBeNull = false, columnName = "title")
    public String title = "";
    @DatabaseField(canBeNull = false, columnName = "username")
    public String username = "";
    @DatabaseField(canBeNull = false, columnName = "best")
    public String best = "";
    @DatabaseField(canBeNull = false, columnName = "groupid")
    public String groupId = "";
    @DatabaseField(canBeNull = false, columnName = "flowers")
    public String flowers = "";
    /**
     * point1 and point below are two separate columns, and this class never parses either one as a
     * number.
     */
    @DatabaseField(canBeNull = false, columnName = "point1")
    public String point1 = "";
    @DatabaseField(canBeNull = false, columnName = "isupdate")
    public String isUpdate = "";
    @DatabaseField(canBeNull = false, columnName = "icon")
    public String icon = "";
    @DatabaseField(canBeNull = false, columnName = "status")
    public String status = "";
    @DatabaseField(canBeNull = false, columnName = "ip")
    public String ip = "";
    @DatabaseField(canBeNull = false, columnName = "picture")
    public String picture = "";
    @DatabaseField(canBeNull = false, columnName = "content")
    public String content = "";
    /**
     * The sort columns are declared out of order (3, 2, 5, 4, 1, 7, 6, 8). Mapping is unaffected
     * because each field names its own column.
     */
    @DatabaseField(canBeNull = false, columnName = "sort3")
    public String sortKey3 = "";
    @DatabaseField(canBeNull = false, columnName = "point")
    public String point = "";
    @DatabaseField(canBeNull = false, columnName = "sort2")
    public String sortKey2 = "";
    @DatabaseField(canBeNull = false, columnName = "sort5")
    public String sortKey5 = "";
    @DatabaseField(canBeNull = false, columnName = "price")
    public String price = "";
    @DatabaseField(canBeNull = false, columnName = "sort4")
    public String sortKey4 = "";
    @DatabaseField(canBeNull = false, columnName = "rid")
    public String rid = "";
    @DatabaseField(canBeNull = false, columnName = "sort1")
    public String sortKey1 = "";
    @DatabaseField(canBeNull = false, columnName = "sort7")
    public String sortKey7 = "";
    @DatabaseField(canBeNull = false, columnName = "thumb")
    public String thumb = "";
    @DatabaseField(canBeNull = false, columnName = "sort6")
    public String sortKey6 = "";
    @DatabaseField(canBeNull = false, columnName = "sort8")
    public String sortKey8 = "";
    @DatabaseField(canBeNull = false, columnName = "pcatid")
    public String parentCatId = "";
    /**
     * Private with no accessor, so apart from copy it is only filled when ORMLite loads a row by
     * reflection.
     */
    @DatabaseField(canBeNull = false, columnName = "name")
    private String name = "";
    @DatabaseField(canBeNull = false, columnName = "subject_thumb")
    private String subjectThumb = "";
    /**
     * Sets version to 0, the same value the field already defaults to.
     */
    public Post() {
        super.version = 0;
    }
    /**
     * Assigns all thirty-eight columns from b into a, so the first argument is the destination.
     * The inherited version field is not copied, so a keeps its own version.
     */
    public static void copy(Post a, Post b) {
        a.responses = b.responses;
        a.uid = b.uid;
        a.taggroup = b.taggroup;
        a.idType = b.idType;
        a.subject = b.subject;
        a.postTime = b.postTime;
        a.pictures = b.pictures;
        a.digest = b.digest;
        a.havePic = b.havePic;
        a.cityId = b.cityId;
        a.postId = b.postId;
        a.title = b.title;
        a.username = b.username;
        a.best = b.best;
        a.groupId = b.groupId;
        a.flowers = b.flowers;
        a.point1 = b.point1;
        a.isUpdate = b.isUpdate;
        a.icon = b.icon;
        a.status = b.status;
        a.ip = b.ip;
        a.picture = b.picture;
        a.content = b.content;
        a.sortKey3 = b.sortKey3;
        a.point = b.point;
        a.sortKey2 = b.sortKey2;
        a.sortKey5 = b.sortKey5;
        a.price = b.price;
        a.sortKey4 = b.sortKey4;
        a.rid = b.rid;
        a.sortKey1 = b.sortKey1;
        a.sortKey7 = b.sortKey7;
        a.thumb = b.thumb;
        a.sortKey6 = b.sortKey6;
        a.sortKey8 = b.sortKey8;
        a.parentCatId = b.parentCatId;
        a.name = b.name;
        a.subjectThumb = b.subjectThumb;
    }

}
