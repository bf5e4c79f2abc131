/*
 * Maps one row of the "comment" table for ORMLite. Every column is a non-null string that defaults
 * to empty, and copy transfers all twelve columns between two instances.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "comment")
public class Comment extends VersionedModel {

    @DatabaseField(canBeNull = false, columnName = "id")
    private String id = "";
    @DatabaseField(canBeNull = false, columnName = "uid")
    private String uid = "";
    @DatabaseField(canBeNull = false, columnName = "content")
    public String content = "";
    @DatabaseField(canBeNull = false, columnName = "picture")
    private String picture = "";
    @DatabaseField(canBeNull = false, columnName = "icon")
    private String icon = "";
    @DatabaseField(canBeNull = false, columnName = "username")
    public String username = "";
    @DatabaseField(canBeNull = false, columnName = "title")
    private String title = "";
    @DatabaseField(canBeNull = false, columnName = "rid")
    private String rid = "";
    @DatabaseField(canBeNull = false, columnName = "sort1")
    private String sort1 = "";
    @DatabaseField(canBeNull = false, columnName = "posttime")
    public String postTime = "";
    @DatabaseField(canBeNull = false, columnName = "pictures")
    private String pictures = "";
    @DatabaseField(canBeNull = false, columnName = "thumb")
    private String thumb = "";

    /**
     * Sets version to 0, which matches the inherited default.
     */
    public Comment (){
        super.version = 0;
    }
    /**
     * Overwrites a with b's values, so the destination is the first argument. version is left
     * untouched, so a keeps its own. Afterwards the fields of both objects refer to the same
     * immutable String objects.
     */
    public  static  void copy(Comment a, Comment b){
        a.id = b.id;
        a.uid = b.uid;
        a.content = b.content;
        a.picture = b.picture;
        a.icon = b.icon;
        a.username = b.username;
        a.title = b.title;
        a.rid = b.rid;
        a.sort1 = b.sort1;
        a.postTime = b.postTime;
        a.pictures = b.pictures;
        a.thumb = b.thumb;
    }
}
