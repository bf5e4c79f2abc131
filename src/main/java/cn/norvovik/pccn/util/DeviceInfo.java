/*
 * Holds per-category brand tables as pairs of private string arrays, one of display names and one
 * of numeric code strings, plus a Context supplied at construction. Within each pair the two
 * arrays have the same length, so the name at index i goes with the code at index i. The same name
 * can appear in several categories with different codes, so a lookup needs the category as well as
 * the name. No code in the class changes these arrays after construction.
 */
package cn.norvovik.pccn.util;

import android.content.Context;

public final class DeviceInfo {

	/**
	 * Phone brands: 17 names matched by position with the 17 entries of phoneBrandCodes.
	 */
	private String[] phoneBrands = { "苹果", "三星", "华为", "小米", "索尼",
			"HTC", "魅族", "OPPO", "VIVO", "诺基亚", "努比亚", "中兴", "联想", "LG", "金立",
			"酷派", "锤子" };
	private String[] phoneBrandCodes = { "793", "1558", "1561", "4944", "1555",
			"2030", "4943", "4994", "1559", "1554", "1562", "10391", "1563",
			"4945", "4993", "1560", "10238" };

	/**
	 * Eleven computer brands; the last entry is the catch-all other option and pairs with the last
	 * code.
	 */
	private String[] computerBrands = { "联想", "华硕", "惠普", "戴尔", "宏基",
			"ThinkPad", "苹果", "三星", "神州", "东芝", "其他" };
	private String[] computerBrandCodes = { "4855", "4856", "4860", "4857",
			"4861", "4858", "4859", "4865", "4864", "4863", "10443" };

	/**
	 * Printer brands: 17 entries aligned index for index with printerBrandCodes.
	 */
	private String[] printerBrands = { "惠普", "佳能", "兄弟", "三星", "爱普生",
			"联想", "富士施乐", "奔图", "OKI", "京瓷", "松下", "映美", "理光", "柯尼卡美能达",
			"富士通", "利盟", "夏普" };
	private String[] printerBrandCodes = { "795", "796", "806", "800", "794",
			"797", "813", "3928", "802", "3927", "799", "8158", "3926",
			"3930", "7944", "801", "8617" };

	/**
	 * 19 entries aligned index for index with tvBrandCodes.
	 */
	private String[] tvBrands = { "索尼", "爱普生", "宏基", "明基", "理光", "松下",
			"BEC", "LG", "爱其", "夏普", "奥图码", "佳能", "日立", "三菱", "丽讯", "三洋",
			"ASK", "富可视", "优派" };
	private String[] tvBrandCodes = { "5505", "5506", "5504", "7421", "5926",
			"5924", "5922", "5921", "9901", "5923", "7428", "5507", "5925",
			"5927", "5929", "5928", "5930", "7426", "5931" };

	/**
	 * 12 navigator brands aligned with navigatorBrandCodes.
	 */
	private String[] navigatorBrands = { "E途", "远锋E路航", "PapaGo", "征服者",
			"征途", "任我游", "铁将军", "Garmin/佳明", "新科", "JADO捷渡", "凌度", "任E行" };
	private String[] navigatorBrandCodes = { "5337", "10690", "5313", "5312",
			"5315", "5305", "5304", "5299", "5302", "5309", "5332", "5310" };

	/**
	 * Six entries aligned with smartDeviceBrandCodes.
	 */
	private String[] smartDeviceBrands = { "三星", "索尼", "苹果", "智器", "佳明",
			"米卓" };
	private String[] smartDeviceBrandCodes = { "9010", "9017", "9011", "7914",
			"9013", "10683" };

	/**
	 * 17 router brands aligned with routerBrandCodes.
	 */
	private String[] routerBrands = { "TP-LINK", "D-LINK", "H3C", "华为",
			"思科", "NETGEAR", "腾达", "华硕", "磊科", "飞鱼星", "水星", "讯捷", "中兴",
			"IP-COM", "艾泰", "TOTOLINK", "网月" };
	private String[] routerBrandCodes = { "3284", "3285", "3286", "5489",
			"5487", "5486", "3290", "5488", "3585", "5490", "3480", "3481",
			"5496", "5494", "5491", "6602", "10605" };

	/**
	 * The largest table: 31 names matched one to one with the 31 codes of
	 * securityCameraBrandCodes.
	 */
	private String[] securityCameraBrands = { "海康威视", "三星", "大华", "松下",
			"索尼", "汉邦高科", "富视盾", "米卡", "奥思图", "卡斯顿", "波粒", "威普视", "安联锐视", "天敏",
			"清华同方", "派视安", "安肯", "冠视", "宇视", "安视保", "邦世", "深鹏博", "艾尼视", "杰视",
			"安谐", "友安", "恒安达", "库尔", "lbaby", "兴辉扬", "安宜" };
	private String[] securityCameraBrandCodes = { "3538", "5457", "5462",
			"5464", "5460", "7978", "8464", "8460", "3082", "7553", "7139",
			"8499", "7940", "5468", "8496", "8479", "8473", "8471", "10563",
			"8470", "8476", "8602", "8773", "10013", "10276", "10275", "10459",
			"10467", "10595", "10608", "10612" };

	/**
	 * 15 telecom brands aligned with telecomBrandCodes.
	 */
	private String[] telecomBrands = { "国威", "中联", "松下", "沪光", "利达信",
			"申瓯", "NEC", "国威时代", "TCL", "西门子", "爱立信", "通利", "昌德讯",
			"威谱", "王牌" };
	private String[] telecomBrandCodes = { "3344", "4113", "3347", "4114",
			"3985", "8228", "4108", "3345", "3341", "4109", "4118", "4110",
			"4111", "3348", "3342" };

	/**
	 * Unlike the other name arrays, this one has no matching code array.
	 */
	private String[] specialBrands = { "迅宝", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "" };

	private String[] spareList1 = {};
	private String[] spareList2 = {};
	private String[] spareList3 = {};
	private String[] spareList4 = {};
	private String[] spareList5 = {};
	private String[] spareList6 = {};
	private String[] spareList7 = {};
	private String[] spareList8 = {};
	private String[] spareList9 = {};
	private String[] spareList10 = {};
	private String[] spareList11 = {};

	/**
	 * Public and assigned only by the constructor; the class does not check it for null.
	 */
	public Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}
}
