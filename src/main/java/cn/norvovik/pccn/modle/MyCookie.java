/*
 * Maps one stored cookie in the myCookie2 table to a Java object through ORMLite. Every attribute,
 * including expiry and the secure flag, is kept as a String that starts empty. The constructor
 * sets the version inherited from BaseModel to 0, and the accessors store and return values
 * unchanged.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="myCookie2")
public class MyCookie extends BaseModel{

	public static final String DB_NAME="myCookie2";
	public static final String FIELD_NAME="name";
	public static final String FIELD_VALUE="value";
	/**
	 * The domain, path and expires columns carry a 2 suffix that the Java fields lack, so queries
	 * must use these constants rather than the field names.
	 */
	public static final String FIELD_DOMAIN="domain2";
	public static final String FIELD_PATH="path2";
	public static final String FIELD_EXPIRES="expires2";
	public static final String FIELD_SECURE="secure";
	
	@DatabaseField(columnName=FIELD_NAME, canBeNull = false)
	private String name = "";
	
	@DatabaseField(columnName=FIELD_VALUE, canBeNull = false)
	private String value = "";
	
	@DatabaseField(columnName=FIELD_DOMAIN, canBeNull = false)
	private String domain = "";
	
	@DatabaseField(columnName=FIELD_PATH, canBeNull = false)
	private String path = "";
	
	/**
	 * expires is the only column here allowed to be null, so a cookie can be stored with a null
	 * expiry.
	 */
	@DatabaseField(columnName=FIELD_EXPIRES, canBeNull = true)
	private String expires = "";
	
	@DatabaseField(columnName=FIELD_SECURE, canBeNull = false)
	private String secure = "";
	
	public MyCookie(){
		this.version = 0;
	}
	
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	public void setValue(String value){
		this.value = value;
	}
	public String getValue(){
		return this.value;
	}
	public void setDomain(String domain){
		this.domain = domain;
	}
	public String getDomain(){
		return this.domain;
	}
	public void setPath(String path){
		this.path = path;
	}
	public String getPath(){
		return this.path;
	}
	public void setExpires(String expires){
		this.expires = expires;
	}
	public String getExpires(){
		return this.expires;
	}
	public void setSecure(String secure){
		this.secure = secure;
	}
	public String getSecure(){
		return this.secure;
	}
}
