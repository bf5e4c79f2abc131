/*
 * Maps one row of the "category" table for ORMLite, with an in-memory list of child categories
 * that lets categories form a tree. Every column is stored as text, including listorder and
 * is_hot.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "category")
public class Category extends VersionedModel implements Serializable {

    @DatabaseField(canBeNull = false, columnName = "catid")
    public String catId = "";
    @DatabaseField(canBeNull = false, columnName = "name")
    public String name = "";
    @DatabaseField(canBeNull = false, columnName = "pid")
    public String parentId = "";
    @DatabaseField(canBeNull = false, columnName = "to_catid")
    private String toCatId = "";
    @DatabaseField(canBeNull = false, columnName = "is_hot")
    private String isHot = "";
    @DatabaseField(canBeNull = false, columnName = "listorder")
    public String listOrder = "0";
    /**
     * Unlike the other columns, cid has no initial value and stays null until assigned, yet the
     * column is declared non-null, so set it before saving.
     */
    @DatabaseField(canBeNull = false, columnName = "cid")
    public String cid;
    private String tag = "";
    @DatabaseField(canBeNull = false, columnName = "cat_type")
    public String catType = "";
    // 下级分类
    public List<Category> children;

    @DatabaseField(canBeNull = false, columnName = "imgurl")
    public String imgUrl = "";

    public void setTo_catid(String toCatId) {
        this.toCatId = toCatId;
    }
}
