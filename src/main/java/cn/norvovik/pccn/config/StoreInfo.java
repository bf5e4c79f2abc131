/*
 * Plain holder of store form values with no logic: every field is a String that starts null, so
 * any checking happens in the code that fills or saves it.
 */
package cn.norvovik.pccn.config;

/**
 * 开店时填写的店铺信息, PccnApp.loadStoreInfo/saveStoreInfo 读写 "store_pref"
 */
public class StoreInfo {

	public String province;
	public String city;
	public String area;
	public String companyAddr;
	public String companyLicence;
	public String licenceImagePath;
	public String product;
	public String brand;
	public String charger;
	public String mobile;
	public String telephone;
	public String typeImagePath;
	public String type;
	public String companyName;
	public String categoryId;
	public String sellerTypeId;
	public String areaId;
	public String storeLicence;
	public String brandId;
	public String brandIds;
	public String brandNames;
}
