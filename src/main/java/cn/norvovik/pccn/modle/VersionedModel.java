/*
 * Base class that adds a nullable integer version column, default 0, to models.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;

public class VersionedModel {
    @DatabaseField(canBeNull = true, columnName = "version")
    public int version = 0;
}
