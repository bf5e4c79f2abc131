/*
 * Stored record holding one non-null text value in the categoryNew table, plus the inherited
 * version.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CategoryNew.DB_NAME)
public class CategoryNew extends BaseModel {

	public static final String DB_NAME = "categoryNew";
	public static final String FIELD_CONTENT = "content";
	
	/**
	 * Primary key generated by the database when the row is inserted.
	 */
	@DatabaseField(generatedId = true)
	int row;

	@DatabaseField(canBeNull = false, columnName = FIELD_CONTENT)
	private String content = "";

	public CategoryNew() {
		version = 0;
	}

	/**
	 * Copies into the first argument from the second: copy(a, b) sets a's content to b's, and
	 * version and row are left untouched.
	 */
	public static void copy(CategoryNew s, CategoryNew t) {
		s.setContent(t.getContent());
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
