/*
 * Holds one user's profile, counters, job, company and certification details as an ORMLite-mapped
 * row of table user2, plus a few values kept only in memory. Each stored field pairs with a public
 * FIELD_ constant that names its column. Every value, counts included, is a String passed through
 * plain getters and setters with no checks or conversion. The brand list is not a column here:
 * ORMLite supplies it as a foreign collection. Grade, linkStores, pinpai and dynamicNum carry no
 * mapping annotation, so they are never written to the table.
 */
package cn.norvovik.pccn.modle;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * The annotation binds the class to table user2. ORMLite builds instances through the implicit
 * no-argument constructor, so adding a constructor with parameters also needs an explicit empty
 * one.
 */
@DatabaseTable(tableName = "user2")
public class User2 extends BaseModel implements Serializable {
	/**
	 * Holds the same text as the annotation's table name, so keep the two in step if the table is
	 * renamed.
	 */
	protected static final String DB_NAME = "user2";
	/**
	 * Keeps serialized instances readable across builds; changing it makes data serialized under
	 * the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1348250997897537330L;
	private String grade; // 用户等级
	private List<Store2> linkStores; // 关联的门店信息
	private String pinpai; // 品牌

	public String getGrade() {
		return grade;
	}

	public void setGrade(String lv) {
		this.grade = lv;
	}

	/**
	 * Returns the list reference as set, not a copy, so changes made through it affect this
	 * object.
	 */
	public List<Store2> getLinkStores() {
		return linkStores;
	}

	public void setLinkStores(List<Store2> linkStores) {
		this.linkStores = linkStores;
	}

	public String getPinpai() {
		return pinpai;
	}

	public void setPinpai(String pinpai) {
		this.pinpai = pinpai;
	}

	/**
	 * ORMLite assigns this id on insert. It has no accessor and is package-private, so only code
	 * in this package can read it.
	 */
	@DatabaseField(generatedId = true)
	int row;
	/**
	 * Public column-name constants let query code name columns without repeating literal strings.
	 */
	public final static String FIELD_UID = "uid";
	/**
	 * With canBeNull = false, ORMLite creates the column as NOT NULL, so uid and every column
	 * declared this way must be set before the row is stored, or the insert fails.
	 */
	@DatabaseField(columnName = FIELD_UID, canBeNull = false)
	private String uid;

	/**
	 * Like grade, the dynamic count has no column and is not persisted.
	 */
	private String dynamicNum;

	public final static String FIELD_USER_NAME = "username";
	@DatabaseField(columnName = FIELD_USER_NAME, canBeNull = false)
	private String userName;

	public final static String FIELD_REAL_NAME = "realname";
	@DatabaseField(columnName = FIELD_REAL_NAME, canBeNull = false)
	private String realName;

	public final static String FIELD_AVATAR_PATH = "icon";
	@DatabaseField(columnName = FIELD_AVATAR_PATH, canBeNull = false)
	private String avatarPath;

	public final static String FIELD_MOBILE = "mobile";
	@DatabaseField(columnName = FIELD_MOBILE, canBeNull = false)
	private String mobile;

	public final static String FIELD_COMMENT_NUM = "reviews";
	/**
	 * This count and the ones after it are Strings, so a value such as "12" stays text and callers
	 * must parse it before doing arithmetic.
	 */
	@DatabaseField(columnName = FIELD_COMMENT_NUM, canBeNull = false)
	private String commentNum;

	public final static String FIELD_WATCH_NUM = "follow";
	@DatabaseField(columnName = FIELD_WATCH_NUM, canBeNull = false)
	private String watchNum;

	public final static String FIELD_FANS_NUM = "fans";
	@DatabaseField(columnName = FIELD_FANS_NUM, canBeNull = false)
	private String fansNum;

	public final static String FIELD_SIGN = "signature";
	@DatabaseField(columnName = FIELD_SIGN, canBeNull = false)
	private String sign;

	public final static String FIELD_LIULAN_NUM = "pageviews";
	@DatabaseField(columnName = FIELD_LIULAN_NUM, canBeNull = false)
	private String liuLanNum;

	public final static String FIELD_GENDER = "gender";
	@DatabaseField(columnName = FIELD_GENDER, canBeNull = false)
	private String gender;

	public final static String FIELD_ADDR = "member_address";
	@DatabaseField(columnName = FIELD_ADDR, canBeNull = false)
	private String addr;

	public final static String FIELD_CAI_NUM = "step_num";
	@DatabaseField(columnName = FIELD_CAI_NUM, canBeNull = false)
	private String caiNum;

	public final static String FIELD_ZAN_NUM = "likes_num";
	@DatabaseField(columnName = FIELD_ZAN_NUM, canBeNull = false)
	private String zanNum;

	/**
	 * The job id and job name are separate columns and nothing here keeps them in agreement;
	 * setting one leaves the other unchanged.
	 */
	public final static String FIELD_DUTY_ID = "job_id";
	@DatabaseField(columnName = FIELD_DUTY_ID, canBeNull = false)
	private String dutyId;

	public final static String FIELD_DUTY = "job_name";
	@DatabaseField(columnName = FIELD_DUTY, canBeNull = false)
	private String duty;

	// 用户认证信息
	/**
	 * 巡修分类ID
	 */
	public final static String FIELD_CATID = "catid";
	@DatabaseField(columnName = FIELD_CATID, canBeNull = false)
	private String catId;

	/**
	 * 巡修分类名称
	 */
	public final static String FIELD_CATNAME = "cat_name";
	@DatabaseField(columnName = FIELD_CATNAME, canBeNull = false)
	private String catName;

	/**
	 * 品牌ID
	 */
	public final static String FIELD_BRANDID = "sub_catids";
	/**
	 * This is the only mapped column declared canBeNull = true, so a user can be saved without a
	 * brand id.
	 */
	@DatabaseField(columnName = FIELD_BRANDID, canBeNull = true)
	private String brandId;

	/**
	 * 品牌集合
	 */
	public final static String FIELD_BRANDS = "brands";
	/**
	 * A foreign collection is not a column of user2. ORMLite supplies it from the related
	 * AuthBrand rows when the object is queried, and FIELD_BRANDS is not passed to this
	 * annotation.
	 */
	@ForeignCollectionField
	private Collection<AuthBrand> brands;

	/**
	 * 公司名称
	 */
	public final static String FIELD_COMPANY_NAME = "company_name";
	@DatabaseField(columnName = FIELD_COMPANY_NAME, canBeNull = false)
	private String companyName;

	/**
	 * 公司品牌名称
	 */
	public final static String FIELD_COMPANY_SUBNAME = "subname";
	@DatabaseField(columnName = FIELD_COMPANY_SUBNAME, canBeNull = false)
	private String companySubName;

	/**
	 * 签约类型ID
	 */
	public final static String FIELD_SELLERTYPE_ID = "c_type";
	@DatabaseField(columnName = FIELD_SELLERTYPE_ID, canBeNull = false)
	private String sellerTypeId;

	/**
	 * 签约类型名称
	 */
	public final static String FIELD_SELLERTYPE_NAME = "str_c_type";
	@DatabaseField(columnName = FIELD_SELLERTYPE_NAME, canBeNull = false)
	private String sellerTypeName;

	/**
	 * 公司地址
	 */
	public final static String FIELD_COMPANY_ADDR = "address";
	@DatabaseField(columnName = FIELD_COMPANY_ADDR, canBeNull = false)
	private String companyAddr;

	/**
	 * 赞标识 不为空标识该用户已赞过此人
	 */
	public final static String FIELD_ZAN_FLAG = "likes_flag";
	/**
	 * zanFlag, caiFlag and watchFlag are all NOT NULL columns, so an unset state has to be stored
	 * as some non-null value rather than null.
	 */
	@DatabaseField(columnName = FIELD_ZAN_FLAG, canBeNull = false)
	private String zanFlag;

	/**
	 * 踩标识 不为空标识该用户已踩过此人
	 */
	public final static String FIELD_CAI_FLAG = "likes_step";
	@DatabaseField(columnName = FIELD_CAI_FLAG, canBeNull = false)
	private String caiFlag;

	/**
	 * 关注标识 不为空标识该用户已被关注此人
	 */
	public static final String FIELD_WATCH_FLAG = "follow_flag";
	@DatabaseField(columnName = FIELD_WATCH_FLAG, canBeNull = false)
	private String watchFlag;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDynamicNum() {
		return dynamicNum;
	}

	public void setDynamicNum(String dynamicNum) {
		this.dynamicNum = dynamicNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getWatchNum() {
		return watchNum;
	}

	public void setWatchNum(String watchNum) {
		this.watchNum = watchNum;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getLiuLanNum() {
		return liuLanNum;
	}

	public void setLiuLanNum(String liuLanNum) {
		this.liuLanNum = liuLanNum;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	/**
	 * Returns whatever collection was set or loaded; it is null for an object built in memory when
	 * setBrands was never called.
	 */
	public Collection<AuthBrand> getBrands() {
		return brands;
	}

	/**
	 * Accepts a List even though the field and getter use the wider Collection type. The list is
	 * stored as given, not copied.
	 */
	public void setBrands(List<AuthBrand> brands) {
		this.brands = brands;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanySubName() {
		return companySubName;
	}

	public void setCompanySubName(String companySubName) {
		this.companySubName = companySubName;
	}

	public String getSellerTypeId() {
		return sellerTypeId;
	}

	public void setSellerTypeId(String sellerTypeId) {
		this.sellerTypeId = sellerTypeId;
	}

	public String getSellerTypeName() {
		return sellerTypeName;
	}

	public void setSellerTypeName(String sellerTypeName) {
		this.sellerTypeName = sellerTypeName;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public void setCompanyAddr(String companyAddr) {
		this.companyAddr = companyAddr;
	}

	public String getZanFlag() {
		return zanFlag;
	}

	public void setZanFlag(String zanFlag) {
		this.zanFlag = zanFlag;
	}

	public String getCaiFlag() {
		return caiFlag;
	}

	public void setCaiFlag(String caiFlag) {
		this.caiFlag = caiFlag;
	}

	public String getWatchFlag() {
		return watchFlag;
	}

	public void setWatchFlag(String watchFlag) {
		this.watchFlag = watchFlag;
	}

	public String getCaiNum() {
		return caiNum;
	}

	public void setCaiNum(String caiNum) {
		this.caiNum = caiNum;
	}

	public String getZanNum() {
		return zanNum;
	}

	public void setZanNum(String zanNum) {
		this.zanNum = zanNum;
	}

	public String getDutyId() {
		return dutyId;
	}

	public void setDutyId(String dutyId) {
		this.dutyId = dutyId;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}
}
