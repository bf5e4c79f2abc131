/*
 * Maps one row of the "brand" table for ORMLite and extends SortItem. All five columns are
 * non-null strings that default to empty, and copy moves those columns from one instance to
 * another.
 */
package cn.norvovik.pccn.modle;

import cn.norvovik.pccn.sortlistview.SortItem;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "brand")
public class Brand extends SortItem implements Serializable {

    @DatabaseField(canBeNull = false, columnName = "brand_id")
    public String brandId = "";
    @DatabaseField(canBeNull = false, columnName = "listorder")
    private String listOrder = "";
    @DatabaseField(canBeNull = false, columnName = "pinyin")
    private String pinyin = "";
    @DatabaseField(canBeNull = false, columnName = "brand_name")
    public String brandName = "";
    @DatabaseField(canBeNull = false, columnName = "is_hot")
    private String isHot = "";

    public void setListorder(String listOrder) {
        this.listOrder = listOrder;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Copies from b into a, so the argument order matters: copy(x, y) overwrites x. Only the five
     * column fields are assigned.
     */
    public  static  void copy(Brand a, Brand b){
        a.brandId = b.brandId;
        a.listOrder = b.listOrder;
        a.pinyin = b.pinyin;
        a.brandName = b.brandName;
        a.isHot = b.isHot;
    }
}
