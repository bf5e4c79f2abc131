/*
 * Stores one text content column in the "categoryNew" table; copy overwrites a's content with b's
 * and leaves version as it was.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "categoryNew")
public class NewCategory extends VersionedModel {

    @DatabaseField(canBeNull = false, columnName = "content")
    public String content = "";

    public NewCategory() {
        super.version = 0;
    }
    public  static  void copy(NewCategory a, NewCategory b){
        a.content = b.content;
    }
}
