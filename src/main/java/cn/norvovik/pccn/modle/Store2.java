/*
 * Holds one store's data as mostly public String fields plus lists of pictures, brands and users,
 * with getters and setters that read and write the same fields, so direct field access and
 * accessor calls share state. Several accessors are named differently from the field they touch
 * (for example the count accessors and getAddr). getProduct is the only method with logic: it
 * rebuilds product from categoryName, authBrands and sellerType on every call.
 */
package cn.norvovik.pccn.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:商铺
 */
public class Store2 extends BaseModel {

	public  String sid;
	public String name;


	public String  address;
	public String phone;
	public String mobile;
	public String product;
	public String website;
	public String categoryName;

	//商家展示的轮播图片
	public List<ProductPicture> pictures;//图片列表

	//是否加V
	public String isVerified;

	//经营品牌
	public ArrayList<AuthBrand> authBrands;
	//类型
	public String sellerTypeId;
	public String avatarPath;

	//面积
	public String area;

	//类别  catid name 品类
	public String catid;
	public String  sellerType;
	//是否管理员

	public boolean isManager;

	//授权人员
	private List<User2> authUsers;

	//---------------------------------------------常规属性-----------------------------
	public String viewCount,callCount,stepCount,likeCount;//浏览次数，打电话次数/赞踩次数

	//---------------------------------------------关注-----------------------------
	public String sortNum;
	public String commentCount;

	public String simplyName;

	// is_guanzhu: whether the user follows the store
	public String followStatus;
	// link_user: people linked to the store
	public List<UserDetail> staffUsers;



	public String getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}

	/**
	 * The accessor pair is spelled WebSite, but it reads and writes the website field.
	 */
	public String getWebSite() {
		return website;
	}

	public void setWebSite(String webSite) {
		this.website = webSite;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public String getSellerTypeId() {
		return sellerTypeId;
	}

	public void setSellerTypeId(String sellerTypeId) {
		this.sellerTypeId = sellerTypeId;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getSellerType() {
		return sellerType;
	}

	public void setSellerType(String sellerType) {
		this.sellerType = sellerType;
	}

	/**
	 * The result is built from categoryName, then each brand name, then sellerType, with a space
	 * after each of the first two kinds; any value already in product is discarded. For example,
	 * categoryName "Tiles", brands [A, null, B] and sellerType "Retail" give "Tiles A B Retail".
	 * If all three sources are null, the result is "".
	 */
	public String getProduct() {

		StringBuilder sb=new StringBuilder();
		if(this.categoryName!=null){
			sb.append(this.categoryName).append(" ");
		}

		// Null list entries and brands with a null name are skipped, so they add no extra spaces.
		if(authBrands!=null&&authBrands.size()>0){

			for (int i=0;i<authBrands.size();i++){

				AuthBrand ab=authBrands.get(i);
				if(ab!=null&&ab.name!=null){
					sb.append(ab.name).append(" ");

				}
			}

		}
		// No space is appended after sellerType, so when sellerType is null the text ends with a
		// trailing space, e.g. "Tiles A B ".
		if(this.sellerType!=null){
			sb.append(this.sellerType);
		}

		// The product field is overwritten here, so direct reads of the field after this call see
		// the rebuilt text.
		this.product = sb.toString();
		return product;
	}
	public String getSimplyName() {
		return simplyName;
	}
	public void setSimplyName(String simplyName) {
		this.simplyName = simplyName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}

	public ArrayList<AuthBrand> getAuthBrands() {
		return authBrands;
	}
	public void setAuthBrands(ArrayList<AuthBrand>authBrands) {
		this.authBrands = authBrands;
	}
	/**
	 * The boolean field isManager is exposed through isManager() and setManager(boolean).
	 */
	public boolean isManager() {
		return isManager;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	/**
	 * The accessor pair is named StorePictures, but it reads and writes the pictures field.
	 */
	public List<ProductPicture> getStorePictures() {
		return pictures;
	}

	public void setStorePictures(List<ProductPicture> storePictures) {
		this.pictures = storePictures;
	}

	public List<User2> getAuthUsers() {
		return authUsers;
	}

	public void setAuthUsers(List<User2> authUsers) {
		this.authUsers = authUsers;
	}

	public String getLiulanNum() {
		return viewCount;
	}

	public void setLiulanNum(String liulanNum) {
		this.viewCount = liulanNum;
	}

	public String getPhoneNum() {
		return callCount;
	}

	public void setPhoneNum(String phoneNum) {
		this.callCount = phoneNum;
	}

	public String getZanNum() {
		return likeCount;
	}
	public void setZanNum(String zanNum) {
		this.likeCount = zanNum;
	}

	public String getCaiNum() {
		return stepCount;
	}

	public void setCaiNum(String caiNum) {
		this.stepCount = caiNum;
	}

	public String getSortNum() {
		return sortNum;
	}
	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}
	/**
	 * The accessor pair is named CommentNum, but it reads and writes the commentCount field.
	 */
	public String getCommentNum() {
		return commentCount;
	}
	public void setCommentNum(String commentNum) {
		this.commentCount = commentNum;
	}


	/**
	 * The accessor pair is named Addr, but it reads and writes the address field.
	 */
	public String getAddr() {
		return address;
	}

	/**
	 * Named after the old addr field; the value lands in address.
	 */
	public void setAddr(String address) {
		this.address = address;
	}

}
