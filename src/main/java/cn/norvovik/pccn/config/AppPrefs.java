/*
 * Plain holder of stored preference values with no logic of its own; unset fields keep Java
 * defaults: null for strings, 0 for numbers and false for flags.
 */
package cn.norvovik.pccn.config;

/**
 * 应用的偏好设置, PccnApp.loadAppPrefs/saveAppPrefs 读写 "pccn_preference"
 */
public class AppPrefs {

	public String splashPath;
	public int splashVersion;
	public long splashExpired;
	public String accessToken;
	public String expiresIn;
	public String login;
	public String formhash;
	public String userId;
	public String username;
	public String icon;
	public String password;
	public int fontSize;
	public String sinaUid;
	public String sinaUsername;
	public String email;
	public String aid;
	public String aid2;
	public boolean isLocated;
	public long reservedLong;
	public long reservedLong2;
	public String appFirstRun;
	public int isPeer;
	public String area;
	public boolean applied;
	public String cityName;
	public String cityId;
	public String provinceName;
	public boolean needGuide;
	public boolean enablePush;
	/**
	 * 0.0 is both the default and a real coordinate, so these two fields alone do not tell whether
	 * a location was ever stored.
	 */
	public double latitude;
	public double longitude;
	public String mobile;
	public int loginState;
	// 上传头像时一起提交的文本参数 (key, value)
	public java.util.List<String[]> params;
	// 店铺资料修改成功后置为 true (ModifyStoreActivity)
	public boolean isModifyStore;
}
