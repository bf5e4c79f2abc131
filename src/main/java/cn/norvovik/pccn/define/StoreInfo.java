/*
 * Holds a store's registration details as public String fields and moves them to and from a
 * SharedPreferences store. loadStore, saveStore and clear all cover the same nineteen keys.
 * loadStore turns any missing key into an empty string, and saveStore writes everything in one
 * editor that ends with a synchronous commit(). clear edits storage only, so the fields keep their
 * values until loadStore is called again.
 */
package cn.norvovik.pccn.define;

import android.content.SharedPreferences;

public class StoreInfo {

	public String province;
	public String city;
	public String area;
	public String company_addr;
	public String company_licence;
	public String product;
	public String brand;
	public String type;
	public String charger;
	public String mobile;
	public String telephone;
	public String type_image_path;
	public String licence_image_path;
	public String company_name;
	public String category_id;
	public String sellerType_id;
	public String areaId;
	public String store_licence_path;
	public String brand_id;

	/**
	 * The key constants are per-instance finals rather than static, but their text is fixed, so
	 * every instance reads the same entries. Three of them, province, city and area, are the same
	 * strings AppSettings uses, so the two classes would overwrite each other's values if given
	 * the same SharedPreferences.
	 */
	private final String KEY_PROVINCE = "province";
	private final String KEY_CITY = "city";
	private final String KEY_AREA = "area";
	private final String KEY_COMPANY_ADDR = "company_addr";
	private final String KEY_COMPANY_LICENCE = "company_licence";
	private final String KEY_LICENCE_IMA_PATH = "licence_image_path";
	private final String KEY_PRODUCT = "product";
	private final String KEY_BRAND = "brand";
	private final String KEY_TYPE = "type";
	private final String KEY_CHARGER = "charger";
	private final String KEY_MOBILE = "mobile";
	private final String KEY_TELEPHONE = "telephone";
	private final String KEY_TYPE_IMAGE_PATH = "type_image_path";
	private final String KEY_COMPANY_NAME = "company_name";
	private final String KEY_CATEGORY_ID = "category_id";
	/**
	 * Here and at KEY_STORE_LICENCE the key text differs from the field name (sellerTypeId against
	 * sellerType_id, store_licence against store_licence_path). Renaming either key orphans data
	 * saved under the old text.
	 */
	private final String KEY_SELLER_TYPE_ID = "sellerTypeId";
	private final String KEY_AREAD_ID = "areaId";
	private final String KEY_STORE_LICENCE = "store_licence";
	private final String KEY_BRAND_ID = "brand_id";

	/**
	 * On first use or after clear, every field loads as an empty string.
	 */
	public void loadStore(SharedPreferences prefer) {
		province = prefer.getString(KEY_PROVINCE, "");
		city = prefer.getString(KEY_CITY, "");
		area = prefer.getString(KEY_AREA, "");
		company_addr = prefer.getString(KEY_COMPANY_ADDR, "");
		company_licence = prefer.getString(KEY_COMPANY_LICENCE, "");
		licence_image_path = prefer.getString(KEY_LICENCE_IMA_PATH, "");
		product = prefer.getString(KEY_PRODUCT, "");
		brand = prefer.getString(KEY_BRAND, "");
		charger = prefer.getString(KEY_CHARGER, "");
		mobile = prefer.getString(KEY_MOBILE, "");
		telephone = prefer.getString(KEY_TELEPHONE, "");
		type_image_path = prefer.getString(KEY_TYPE_IMAGE_PATH, "");
		type = prefer.getString(KEY_TYPE, "");
		company_name = prefer.getString(KEY_COMPANY_NAME, "");
		category_id = prefer.getString(KEY_CATEGORY_ID, "");
		sellerType_id = prefer.getString(KEY_SELLER_TYPE_ID, "");
		areaId = prefer.getString(KEY_AREAD_ID, "");
		store_licence_path = prefer.getString(KEY_STORE_LICENCE, "");
		brand_id = prefer.getString(KEY_BRAND_ID, "");

	}

	/**
	 * Writes all nineteen fields as one batch; commit() runs synchronously and blocks the caller
	 * while it writes.
	 */
	public void saveStore(SharedPreferences prefer) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.putString(KEY_PROVINCE, province);
		editor.putString(KEY_CITY, city);
		editor.putString(KEY_AREA, area);
		editor.putString(KEY_COMPANY_ADDR, company_addr);
		editor.putString(KEY_COMPANY_LICENCE, company_licence);
		editor.putString(KEY_PRODUCT, product);
		editor.putString(KEY_BRAND, brand);
		editor.putString(KEY_CHARGER, charger);
		editor.putString(KEY_MOBILE, mobile);
		editor.putString(KEY_TELEPHONE, telephone);
		editor.putString(KEY_TYPE, type);
		editor.putString(KEY_TYPE_IMAGE_PATH, type_image_path);
		editor.putString(KEY_LICENCE_IMA_PATH, licence_image_path);
		editor.putString(KEY_COMPANY_NAME, company_name);
		editor.putString(KEY_CATEGORY_ID, category_id);
		editor.putString(KEY_SELLER_TYPE_ID, sellerType_id);
		editor.putString(KEY_AREAD_ID, areaId);
		editor.putString(KEY_STORE_LICENCE, store_licence_path);
		editor.putString(KEY_BRAND_ID, brand_id);
		editor.commit();
	}

	/**
	 * After this, loadStore gives all-empty fields, but a saveStore made before any reload writes
	 * this object's old values back.
	 */
	public void clear(SharedPreferences prefer) {
		SharedPreferences.Editor editor = prefer.edit();
		editor.remove(KEY_PROVINCE);
		editor.remove(KEY_CITY);
		editor.remove(KEY_AREA);
		editor.remove(KEY_COMPANY_ADDR);
		editor.remove(KEY_COMPANY_LICENCE);
		editor.remove(KEY_PRODUCT);
		editor.remove(KEY_BRAND);
		editor.remove(KEY_CHARGER);
		editor.remove(KEY_MOBILE);
		editor.remove(KEY_TELEPHONE);
		editor.remove(KEY_TYPE);
		editor.remove(KEY_TYPE_IMAGE_PATH);
		editor.remove(KEY_LICENCE_IMA_PATH);
		editor.remove(KEY_COMPANY_NAME);
		editor.remove(KEY_CATEGORY_ID);
		editor.remove(KEY_SELLER_TYPE_ID);
		editor.remove(KEY_AREAD_ID);
		editor.remove(KEY_STORE_LICENCE);
		editor.remove(KEY_BRAND_ID);
		editor.commit();
	}
}
