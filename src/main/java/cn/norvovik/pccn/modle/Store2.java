package cn.norvovik.pccn.modle;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:商铺
 */
public class Store2 extends BaseModel {

	/**
	 * This is a plain in-memory model with no database annotations. Every reference field starts
	 * out null and the getters return it as is, except getProduct.
	 */
	private  String sid;
	private String name;


	private String  addr;
	private String phone;
	private String mobile;
	private String product;
	private String webSite;
	private String categoryName;

	//商家展示的轮播图片
	private List<ProductPicture> storePictures;//图片列表

	//是否加V
	private String isVerified;

	//经营品牌
	private ArrayList<AuthBrand> authBrands;
	//类型
	private String sellerTypeId;
	private String avatarPath;

	//面积
	private String area;

	//类别  catid name 品类
	private String catid;
	private String  sellerType;
	//是否管理员

	private boolean isManager;

	//授权人员
	private List<User2> authUsers;

	//---------------------------------------------常规属性-----------------------------
	private String liulanNum,phoneNum,caiNum,zanNum;//浏览次数，打电话次数/赞踩次数

	//---------------------------------------------关注-----------------------------
	private String sortNum;
	private String commentNum;

	/**
	 * Kept separately from name and never derived from it.
	 */
	private String simplyName;



	public String getIsVerified() {
		return isVerified;
	}

	public void setIsVerified(String isVerified) {
		this.isVerified = isVerified;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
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
	 * Rebuilds product on every call from categoryName, then each non-null brand name, then
	 * sellerType, all separated by spaces. "A", ["B","C"] and "D" give "A B C D". With sellerType
	 * null the result keeps a trailing space, "A B C ". With everything null it gives "". There is
	 * no setter, so product only ever holds the value from the last call.
	 */
	public String getProduct() {

		StringBuilder sb=new StringBuilder();
		if(this.categoryName!=null){
			sb.append(this.categoryName).append(" ");
		}

		if(authBrands!=null&&authBrands.size()>0){

			for (int i=0;i<authBrands.size();i++){

				AuthBrand ab=authBrands.get(i);
				if(ab!=null&&ab.getName()!=null){
					sb.append(ab.getName()).append(" ");

				}
			}

		}
		if(this.sellerType!=null){
			sb.append(this.sellerType);
		}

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

	/**
	 * Returns the stored list itself, so edits through it change what the next getProduct call
	 * builds.
	 */
	public ArrayList<AuthBrand> getAuthBrands() {
		return authBrands;
	}
	public void setAuthBrands(ArrayList<AuthBrand>authBrands) {
		this.authBrands = authBrands;
	}
	public boolean isManager() {
		return isManager;
	}

	/**
	 * Named in the JavaBean boolean style to match isManager(). It defaults to false until set.
	 */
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


	public List<ProductPicture> getStorePictures() {
		return storePictures;
	}

	public void setStorePictures(List<ProductPicture> storePictures) {
		this.storePictures = storePictures;
	}

	public List<User2> getAuthUsers() {
		return authUsers;
	}

	public void setAuthUsers(List<User2> authUsers) {
		this.authUsers = authUsers;
	}

	public String getLiulanNum() {
		return liulanNum;
	}

	public void setLiulanNum(String liulanNum) {
		this.liulanNum = liulanNum;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getZanNum() {
		return zanNum;
	}
	public void setZanNum(String zanNum) {
		this.zanNum = zanNum;
	}

	public String getCaiNum() {
		return caiNum;
	}

	public void setCaiNum(String caiNum) {
		this.caiNum = caiNum;
	}

	public String getSortNum() {
		return sortNum;
	}
	public void setSortNum(String sortNum) {
		this.sortNum = sortNum;
	}
	public String getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}


	public String getAddr() {
		return addr;
	}

	/**
	 * The parameter name differs from the field, but the value lands in addr.
	 */
	public void setAddr(String address) {
		this.addr = address;
	}

}
