/*
 * Maps one row of the comment2 table to a Java object through ORMLite annotations, holding 38 text
 * columns plus a key that the database generates. Every column value is a String that starts as
 * the empty string. Each has a plain getter and setter that stores or returns the reference
 * unchanged. The static copy method moves all 38 text columns from one instance to another and
 * leaves the destination's row key and inherited version alone. The class is also Serializable, so
 * instances can go through Java serialization as well as being stored.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The table name here is a literal, separate from DB_NAME below. If one changes without the other,
 * code that builds queries from DB_NAME will point at a different table from the one ORMLite maps.
 */
@DatabaseTable(tableName="comment2")
public class Comment2 extends BaseModel  implements Serializable{

	/**
	 * Fixes the serialization version so that instances written earlier can still be read back;
	 * changing this value makes previously serialized Comment2 objects fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8393543545712605935L;
	public static final String DB_NAME="comment2";
	/**
	 * Each FIELD_ constant is both the columnName in an annotation below and the name callers can
	 * use in queries. Changing a constant's value renames the column in the mapping, and a table
	 * already created under the old name would then lack that column.
	 */
	public static final String FIELD_RESPONDS="responds";
	public static final String FIELD_UID="uid";
	public static final String FIELD_TAGGROUP="taggroup";
	public static final String FIELD_IDTYPE="idtype";
	public static final String FIELD_SUBJECT="subject";
	public static final String FIELD_POSTTIME="posttime";
	public static final String FIELD_PICTURES="pictures";
	public static final String FIELD_DIGEST="digest";
	public static final String FIELD_HAVEPIC="havepic";
	public static final String FIELD_CITY_ID="city_id";
	public static final String FIELD_ID="id";
	public static final String FIELD_TITLE="title";
	public static final String FIELD_USERNAME="username";
	public static final String FIELD_BEST="best";
	public static final String FIELD_GROUPID="groupid";
	public static final String FIELD_FLOWERS="flowers";
	public static final String FIELD_POINT1="point1";
	public static final String FIELD_ISUPDATE="isupdate";
	public static final String FIELD_ICON="icon";
	public static final String FIELD_STATUS="status";
	public static final String FIELD_IP="ip";
	public static final String FIELD_PICTURE = "picture";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_SORT3 = "sort3";
	public static final String FIELD_POINT = "point";
	public static final String FIELD_SORT2 = "sort2";
	public static final String FIELD_SORT5 = "sort5";
	public static final String FIELD_PRICE = "price";
	public static final String FIELD_SORT4 = "sort4";
	public static final String FIELD_RID = "rid";
	public static final String FIELD_SORT1 = "sort1";
	public static final String FIELD_SORT7 = "sort7";
	public static final String FIELD_THUMB = "thumb";
	public static final String FIELD_SORT6 = "sort6";
	public static final String FIELD_SORT8 = "sort8";
	public static final String FIELD_PCATID = "pcatid";
	public static final String FIELD_SUBJECT_THUMB="subject_thumb";
	public static final String FIELD_NAME ="name";
	
	/**
	 * Key filled in by the database when a row is created through ORMLite. It has no accessor and
	 * is distinct from the id column further down, which is ordinary text set by the caller.
	 */
	@DatabaseField(generatedId = true)
	int row;
	
	/**
	 * Columns are declared non-nullable and each field is initialised to "", so a freshly
	 * constructed object can be stored without setting every value. The setters do not check for
	 * null, so passing null to one puts back a value the non-null constraint is meant to exclude.
	 */
	@DatabaseField(columnName=FIELD_RESPONDS, canBeNull = false)
	private String responds = "";
	
	@DatabaseField(columnName=FIELD_UID, canBeNull = false)
	private String uid = "";
	
	@DatabaseField(columnName=FIELD_TAGGROUP, canBeNull = false)
	private String taggroup = "";
	
	@DatabaseField(columnName=FIELD_IDTYPE, canBeNull = false)
	private String idtype = "";
	
	@DatabaseField(columnName=FIELD_SUBJECT, canBeNull = false)
	private String subject = "";
	
	@DatabaseField(columnName=FIELD_POSTTIME, canBeNull = false)
	private String posttime = "";
	
	@DatabaseField(columnName=FIELD_PICTURES, canBeNull = false)
	private String pictures = "";
	
	@DatabaseField(columnName=FIELD_DIGEST, canBeNull = false)
	private String digest = "";
	
	@DatabaseField(columnName=FIELD_HAVEPIC, canBeNull = false)
	private String havepic = "";
	
	@DatabaseField(columnName=FIELD_CITY_ID, canBeNull = false)
	private String city_id = "";
	
	/**
	 * Ordinary text column named id, not the key (row is). Nothing in this mapping stops two rows
	 * from carrying the same id value.
	 */
	@DatabaseField(columnName=FIELD_ID, canBeNull = false)
	private String id = "";
	
	@DatabaseField(columnName=FIELD_TITLE, canBeNull = false)
	private String title = "";
	
	@DatabaseField(columnName=FIELD_USERNAME, canBeNull = false)
	private String username = "";
	
	@DatabaseField(columnName=FIELD_BEST, canBeNull = false)
	private String best = "";
	
	@DatabaseField(columnName=FIELD_GROUPID, canBeNull = false)
	private String groupid = "";
	
	@DatabaseField(columnName=FIELD_FLOWERS, canBeNull = false)
	private String flowers = "";
	
	@DatabaseField(columnName=FIELD_POINT1, canBeNull = false)
	private String point1 = "";
	
	@DatabaseField(columnName=FIELD_ISUPDATE, canBeNull = false)
	private String isupdate = "";
	
	@DatabaseField(columnName=FIELD_ICON, canBeNull = false)
	private String icon = "";
	
	@DatabaseField(columnName=FIELD_STATUS, canBeNull = false)
	private String status = "";
	
	@DatabaseField(columnName=FIELD_IP, canBeNull = false)
	private String ip = "";
	
	@DatabaseField(columnName=FIELD_PICTURE, canBeNull = false)
	private String picture = "";
	
	@DatabaseField(columnName=FIELD_CONTENT, canBeNull = false)
	private String content = "";
	
	@DatabaseField(columnName=FIELD_SORT3, canBeNull = false)
	private String sort3 = "";
	
	@DatabaseField(columnName=FIELD_POINT, canBeNull = false)
	private String point = "";
	
	@DatabaseField(columnName=FIELD_SORT2, canBeNull = false)
	private String sort2 = "";
	
	@DatabaseField(columnName=FIELD_SORT5, canBeNull = false)
	private String sort5 = "";
	
	/**
	 * Stored as text like every other column, so ordering or comparing by price in SQL is lexical:
	 * "10" sorts before "9" because '1' is less than '9'.
	 */
	@DatabaseField(columnName=FIELD_PRICE, canBeNull = false)
	private String price = "";
	
	@DatabaseField(columnName=FIELD_SORT4, canBeNull = false)
	private String sort4 = "";
	
	@DatabaseField(columnName=FIELD_RID, canBeNull = false)
	private String rid = "";
	
	@DatabaseField(columnName=FIELD_SORT1, canBeNull = false)
	private String sort1 = "";
	
	@DatabaseField(columnName=FIELD_SORT7, canBeNull = false)
	private String sort7 = "";
	
	@DatabaseField(columnName=FIELD_THUMB, canBeNull = false)
	private String thumb = "";
	
	@DatabaseField(columnName=FIELD_SORT6, canBeNull = false)
	private String sort6 = "";
	
	@DatabaseField(columnName=FIELD_SORT8, canBeNull = false)
	private String sort8 = "";
	
	@DatabaseField(columnName=FIELD_PCATID, canBeNull = false)
	private String pcatid = "";
	
	@DatabaseField(columnName=FIELD_NAME, canBeNull = false)
	private String name = "";
	
	@DatabaseField(columnName=FIELD_SUBJECT_THUMB, canBeNull = false)
	private String subject_thumb = "";
	
	
	/**
	 * ORMLite builds objects from query results with a no-argument constructor, so this one must
	 * remain; it also sets the version field inherited from BaseModel to 0.
	 */
	public Comment2(){
		this.version = 0;
	}
	
	/**
	 * The accessors below are plain reference assignments and reads, with no validation or
	 * conversion; each pair matches the column field of the same name.
	 */
	public void setResponds(String responds){
		this.responds = responds;
	}
	public String getResponds(){
		return this.responds;
	}
	public void setUid(String uid){
		this.uid = uid;
	}
	public String getUid(){
		return this.uid;
	}
	public void setTaggroup(String taggroup){
		this.taggroup = taggroup;
	}
	public String getTaggroup(){
		return this.taggroup;
	}
	public void setIdtype(String idtype){
		this.idtype = idtype;
	}
	public String getIdtype(){
		return this.idtype;
	}
	public void setSubject(String subject){
		this.subject = subject;
	}
	public String getSubject(){
		return this.subject;
	}
	public void setPosttime(String posttime){
		this.posttime = posttime;
	}
	public String getPosttime(){
		return this.posttime;
	}
	public void setPictures(String pictures){
		this.pictures = pictures;
	}
	public String getPictures(){
		return this.pictures;
	}
	public void setDigest(String digest){
		this.digest = digest;
	}
	public String getDigest(){
		return this.digest;
	}
	public void setHavepic(String havepic){
		this.havepic = havepic;
	}
	public String getHavepic(){
		return this.havepic;
	}
	public void setCity_id(String city_id){
		this.city_id = city_id;
	}
	public String getCity_id(){
		return this.city_id;
	}
	public void setId(String id){
		this.id = id;
	}
	public String getId(){
		return this.id;
	}
	public void setTitle(String title){
		this.title = title;
	}
	public String getTitle(){
		return this.title;
	}
	public void setUsername(String username){
		this.username = username;
	}
	public String getUsername(){
		return this.username;
	}
	public void setBest(String best){
		this.best = best;
	}
	public String getBest(){
		return this.best;
	}
	public void setGroupid(String groupid){
		this.groupid = groupid;
	}
	public String getGroupid(){
		return this.groupid;
	}
	public void setFlowers(String flowers){
		this.flowers = flowers;
	}
	public String getFlowers(){
		return this.flowers;
	}
	public void setPoint1(String point1){
		this.point1 = point1;
	}
	public String getPoint1(){
		return this.point1;
	}
	public void setIsupdate(String isupdate){
		this.isupdate = isupdate;
	}
	public String getIsupdate(){
		return this.isupdate;
	}
	public void setIcon(String icon){
		this.icon = icon;
	}
	public String getIcon(){
		return this.icon;
	}
	public void setStatus(String status){
		this.status = status;
	}
	public String getStatus(){
		return this.status;
	}
	public void setIp(String ip){
		this.ip = ip;
	}
	public String getIp(){
		return this.ip;
	}
	public void setPicture(String picture){
		this.picture = picture;
	}
	public String getPicture(){
		return this.picture;
	}
	public void setContent(String content){
		this.content = content;
	}
	public String getContent(){
		return this.content;
	}
	public void setSort3(String sort3){
		this.sort3 = sort3;
	}
	public String getSort3(){
		return this.sort3;
	}
	public void setPoint(String point){
		this.point = point;
	}
	public String getPoint(){
		return this.point;
	}
	public void setSort2(String sort2){
		this.sort2 = sort2;
	}
	public String getSort2(){
		return this.sort2;
	}
	public void setSort5(String sort5){
		this.sort5 = sort5;
	}
	public String getSort5(){
		return this.sort5;
	}
	public void setPrice(String price){
		this.price = price;
	}
	public String getPrice(){
		return this.price;
	}
	public void setSort4(String sort4){
		this.sort4 = sort4;
	}
	public String getSort4(){
		return this.sort4;
	}
	public void setRid(String rid){
		this.rid = rid;
	}
	public String getRid(){
		return this.rid;
	}
	public void setSort1(String sort1){
		this.sort1 = sort1;
	}
	public String getSort1(){
		return this.sort1;
	}
	public void setSort7(String sort7){
		this.sort7 = sort7;
	}
	public String getSort7(){
		return this.sort7;
	}
	public void setThumb(String thumb){
		this.thumb = thumb;
	}
	public String getThumb(){
		return this.thumb;
	}
	public void setSort6(String sort6){
		this.sort6 = sort6;
	}
	public String getSort6(){
		return this.sort6;
	}
	public void setSort8(String sort8){
		this.sort8 = sort8;
	}
	public String getSort8(){
		return this.sort8;
	}
	public void setPcatid(String pcatid){
		this.pcatid = pcatid;
	}
	public String getPcatid(){
		return this.pcatid;
	}
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return this.name;
	}
	public void setSubject_thumb(String subject_thumb){
		this.subject_thumb = subject_thumb;
	}
	public String getSubject_thumb(){
		return this.subject_thumb;
	}
	/**
	 * Copies each of the 38 column values from tmpComment (the source, second argument) into
	 * comment2 (the destination, first argument), one field at a time through the accessors. row
	 * and version are not touched, so the destination keeps its own database identity. For
	 * example, copying a freshly built object into one loaded with row 7 leaves row at 7, so an
	 * ORMLite update then overwrites row 7. A null argument throws NullPointerException on the
	 * first call. Strings end up shared by reference, which does no harm because String is
	 * immutable.
	 */
	public static void copy(Comment2 comment2, Comment2 tmpComment){
		comment2.setResponds(tmpComment.getResponds());
		comment2.setUid(tmpComment.getUid());
		comment2.setTaggroup(tmpComment.getTaggroup());
		comment2.setIdtype(tmpComment.getIdtype());
		comment2.setSubject(tmpComment.getSubject());
		comment2.setPosttime(tmpComment.getPosttime());
		comment2.setPictures(tmpComment.getPictures());
		comment2.setDigest(tmpComment.getDigest());
		comment2.setHavepic(tmpComment.getHavepic());
		comment2.setCity_id(tmpComment.getCity_id());
		comment2.setId(tmpComment.getId());
		comment2.setTitle(tmpComment.getTitle());
		comment2.setUsername(tmpComment.getUsername());
		comment2.setBest(tmpComment.getBest());
		comment2.setGroupid(tmpComment.getGroupid());
		comment2.setFlowers(tmpComment.getFlowers());
		comment2.setPoint1(tmpComment.getPoint1());
		comment2.setIsupdate(tmpComment.getIsupdate());
		comment2.setIcon(tmpComment.getIcon());
		comment2.setStatus(tmpComment.getStatus());
		comment2.setIp(tmpComment.getIp());
		comment2.setPicture(tmpComment.getPicture());
		comment2.setContent(tmpComment.getContent());
		comment2.setSort3(tmpComment.getSort3());
		comment2.setPoint(tmpComment.getPoint());
		comment2.setSort2(tmpComment.getSort2());
		comment2.setSort5(tmpComment.getSort5());
		comment2.setPrice(tmpComment.getPrice());
		comment2.setSort4(tmpComment.getSort4());
		comment2.setRid(tmpComment.getRid());
		comment2.setSort1(tmpComment.getSort1());
		comment2.setSort7(tmpComment.getSort7());
		comment2.setThumb(tmpComment.getThumb());
		comment2.setSort6(tmpComment.getSort6());
		comment2.setSort8(tmpComment.getSort8());
		comment2.setPcatid(tmpComment.getPcatid());
		comment2.setName(tmpComment.getName());
		// A new column added to this class also needs a line in copy; otherwise copy leaves that
		// column at the destination's old value without any error.
		comment2.setSubject_thumb(tmpComment.getSubject_thumb());
	}
}
