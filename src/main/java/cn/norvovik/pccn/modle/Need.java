/*
 * Maps a row of the need table, holding a text body and an integer category, and can render both
 * as a JSON string through org.json.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName="need")
public class Need extends BaseModel{

	public static final String DB_NAME="need";
	public static final String FIELD_NEED_CONTENT="need_content";
	public static final String FIELD_CATID="catid";
	
	@DatabaseField(generatedId = true)
	int row;
	
	@DatabaseField(columnName=FIELD_NEED_CONTENT, canBeNull = false)
	private String need_content = "";
	
	@DatabaseField(columnName=FIELD_CATID, canBeNull = false)
	private int catid = 0;
	
	public void setNeed_content(String need_content){
		this.need_content = need_content;
	}
	public String getNeed_content(){
		return this.need_content;
	}

	/**
	 * The accessor name says cat_id while the field and column are catid, so queries must use
	 * FIELD_CATID.
	 */
	public void setCat_id(int catid){
		this.catid = catid;
	}
	public int getCat_id(){
		return this.catid;
	}

	/**
	 * Builds a JSON object with keys need_content and catid; for content "abc" and catid 3 the
	 * result is {"need_content":"abc","catid":3}, though org.json decides the key order. A
	 * JSONException is printed and turned into "" rather than thrown, so callers must treat an
	 * empty result as failure.
	 */
	public String toJson(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("need_content", need_content);
			jsonObj.put("catid", catid);
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return jsonObj.toString();
	}
}
