/*
 * Base for stored records, adding an integer version column and a shared query filter that keeps
 * rows whose version is zero or more.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class BaseModel {
	public static final String FIELD_VERSION = "version";
	
	@DatabaseField(canBeNull = true, columnName = FIELD_VERSION)
	public int version = 0;
	
	public int getVersion() {
		return version;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	/**
	 * getStatement probes for an earlier clause; if it throws, and() is skipped as well, so the
	 * version test then stands alone.
	 */
	public static void queryFilter(Where where) {
		if (where != null) {
			try {
				where.getStatement();
				where.and();
			} catch (Exception e) {
			}
			try {
				where.ge(BaseModel.FIELD_VERSION,0);
			} catch (SQLException e) {
			}
		}
	}
	
	public void update(UpdateBuilder ub) {
	}
}
