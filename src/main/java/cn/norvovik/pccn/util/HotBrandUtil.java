/*
 * Maps a numeric category id to brand entries that carry logo drawables. getBrandIdList builds new
 * HotBrand objects from hard-coded parallel name and id arrays for eight categories, while
 * getHotBrandIdList only chooses a drawable name prefix for a wider set of categories and stamps
 * logos onto a list the caller supplies, by position. Both form the drawable name as a prefix plus
 * a 1-based index and resolve it through getResIdByName, which needs the Context given to the
 * constructor.
 */
package cn.norvovik.pccn.util;

import android.content.Context;
import android.content.res.Resources;

import cn.norvovik.pccn.modle.HotBrand;

import java.util.ArrayList;
import java.util.List;

public class HotBrandUtil {
	
	/**
	 * Each Name array pairs with the BrandId array after it by index: entry i of both describes
	 * one brand, and i+1 picks that brand's logo drawable suffix in getBrandIdList.
	 */
	private String[] DYJName = { "惠普", "佳能", "兄弟", "三星", "爱普生", "联想",
			"富士施乐", "奔图", "OKI", "京瓷", "松下", "映美", "理光","柯尼卡美能达",
			"富士通", "利盟", "夏普" };
	private String[] DYJBrandId = { "795", "796", "806", "800", "794", "797",
			"813", "3928", "802", "3927", "799", "8158", "3926","3930", "7944",
			"801", "8617" };

	private String[] SJName = { "苹果","三星","华为", "小米","索尼","HTC",
			"魅族","OPPO","VIVO","诺基亚","努比亚","中兴","联想",
			"LG","金立","酷派","锤子"};
	private String[] SJBrandId = { "793", "1558", "1561", "4944", "1555", "2030",
			"4943", "4994", "1559", "1554","1562","10391",
			"1563", "4945", "4993", "1560","10238"};
	
	private String[] BJBName = { "联想", "华硕", "惠普", "戴尔", "宏基", "ThinkPad", "苹果", "三星","神州", "东芝","其他"};
	private String[] BJBBrandId = { "4855", "4856", "4860", "4857", "4861", "4858", "4859", "4865","4864", "4863","10443"};
	
	private String[] TYYName = { "索尼", "爱普生", "宏基", "明基", "理光", "松下","BEC", "LG", "爱其", "夏普",
			"奥图码", "佳能", "日立","三菱", "丽讯", "三洋", "ASK", "富可视", "优派"};
	private String[] TYYBrandId = { "5505", "5506", "5504", "7421", "5926", "5924","5922", "5921", "9901", "5923",
			"7428", "5507", "5925", "5927","5929", "5928", "5930", "7426", "5931", };
	
	private String[] YDHYNmae = { "E途", "远锋E路航", "PapaGo","征服者","征途","任我游","铁将军","Garmin/佳明","新科","JADO捷渡","凌度","任E行"};
	private String[] YDHYBrandId = { "5337", "10690", "5313","5312","5315","5305","5304","5299","5302", "5309","5332","5310"};
	
	private String[] ZNSBNmae = {"三星","索尼","苹果","智器","佳明","米卓"};
	private String[] ZNSBBrandId = {"9010","9017","9011","7914","9013","10683"};
	
	private String[] WXLYName = {"TP-LINK","D-LINK","H3C","华为","思科","NETGEAR","腾达","华硕","磊科","飞鱼星","水星","讯捷","中兴","IP-COM","艾泰","TOTOLINK","网月"};
	private String[] WXLYBrandId = {"3284","3285","3286","5489","5487","5486","3290","5488","3585","5490","3480","3481","5496","5494","5491","6602","10605"};

	private String[] TMDYNmae = {};
	private String[] TMDYBrandId = {};
	
	private String[] FDXTName = {};
	private String[] FDXTBrandId = {};
	
	private String[] JKQName = {"海康威视","三星","大华","松下","索尼","汉邦高科","富视盾","米卡","奥思图","卡斯顿","波粒","威普视","安联锐视","天敏","清华同方","派视安","安肯","冠视","宇视","安视保","邦世","深鹏博","艾尼视","杰视","安谐","友安","恒安达","库尔","lbaby","兴辉扬","安宜"};
	private String[] JKQBrandId = {"3538","5457","5462","5464","5460","7978","8464","8460","3082","7553","7139","8499","7940","5468","8496","8479","8473","8471","10563","8470","8476","8602","8773","10013","10276","10275","10459","10467","10595","10608","10612"};

	private String[] SMQName = {"迅宝","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","","",""};
	private String[] SMQBrandId = {};
	
	private String[] FWQName = {};
	private String[] FWQBrandId = {};
	
	private String[] ZHBXName = {};
	private String[] ZHBXBrandId = {};
	
	private String[] MJDSName = {};
	private String[] MJDSBrandId = {};
	
	private String[] JTDHName = {"国威","中联","松下","沪光","利达信","申瑯","NEC","国威时代","TCL","西门子","爱立信","通利","昌德讯","威谱","王牌"};
	private String[] JTDHBrandId = {"3344","4113","3347","4114","3985","8228","4108","3345","3341","4109","4118","4110","4111","3348","3342"};
	
	/**
	 * Used only for resource and package name lookups in getResIdByName, so it must be non-null
	 * before any list is built.
	 */
	private Context context;
	
	public HotBrandUtil(Context context) {
		this.context = context;
	}

	// 判断是第几个分类
	public List<HotBrand> getBrandIdList(String caId) {
		List<HotBrand> brandIdList = new ArrayList<HotBrand>();
		int id = Integer.parseInt(caId);
		switch (id) {
		case 222: // 手机
			// Index i gets suffix i+1, e.g. the first phone brand 苹果 becomes
			// hot_category_brand_shouji_1 with brand id 793.
			String logoRes = "hot_category_brand_shouji_";
			for (int i = 0; i < SJName.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), SJName[i], SJBrandId[i]);
				brandIdList.add(hb);
			}
			break;
		case 122: // 打印机
			// logoRes was declared in case 222 but its scope covers the whole switch block, so
			// each later case assigns it before use.
			logoRes = "hot_category_brand_dayinji_";
			for (int i = 0; i < DYJName.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), DYJName[i], DYJBrandId[i]);
				brandIdList.add(hb);
			}
			break;

		case 4792: // 笔记本
			logoRes = "hot_category_brand_bijiben_";
			for (int i = 0; i < BJBName.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), BJBName[i], BJBBrandId[i]);
				brandIdList.add(hb);
			}
			break;

		case 5280: // 投影仪
			logoRes = "hot_category_brand_touyingyi_";
			for (int i = 0; i < TYYName.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), TYYName[i], TYYBrandId[i]);
				brandIdList.add(hb);
			}
			break;

		case 237: // 行车记录仪
			logoRes = "hot_category_brand_xingchejiluyi_";
			for (int i = 0; i < YDHYNmae.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), YDHYNmae[i], YDHYBrandId[i]);
				brandIdList.add(hb);
			}
			break;

		case 7913: // 智能手表
			logoRes = "hot_category_brand_zhinengshoubiao_";
			for (int i = 0; i < ZNSBNmae.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), ZNSBNmae[i], ZNSBBrandId[i]);
				brandIdList.add(hb);
			}
			break;

		case 3266: // 无线路由器
			logoRes = "hot_category_brand_wuxianluyou_";
			for (int i = 0; i < WXLYName.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), WXLYName[i], WXLYBrandId[i]);
				brandIdList.add(hb);
			}
			break;

		case 3004: // 摄像枪头
			logoRes = "hot_category_brand_shexiangqiang_";
			for (int i = 0; i < JKQName.length; i++) {
				HotBrand hb=new HotBrand(getResIdByName(logoRes+(i+1)), JKQName[i], JKQBrandId[i]);
				brandIdList.add(hb);
			}
			break;

		}
		return brandIdList;
	}
	
	//判断是第几个分类    此方法用于处理热销品牌数据 图片资源不一
	public List<HotBrand> getHotBrandIdList(String caId,List<HotBrand> list) {
		List<HotBrand> brandIdList = new ArrayList<HotBrand>();
		int id = -1;
		if(caId!=null){
			id = Integer.parseInt(caId);
		}
		// Stays null when no case below matches the id.
		String logoRes = null;
		switch (id) {
		case 222: // 手机
			logoRes = "hot_category_brand_shouji_";
			break;
		// 791 reuses the phone prefix, so its entries get the same shouji drawables as category
		// 222.
		case 791: // 专用联机电话
			logoRes = "hot_category_brand_shouji_";
			break;
		case 122: // 打印机
			logoRes = "hot_category_brand_dayinji_";
			break;
		case 9706: // 3D打印机
			logoRes = "hot_category_brand_3ddayinji_";
			break;
		case 156: // 扫描枪
			logoRes = "hot_category_brand_saomiaoqiang_";
			break;
		case 237: // 行车记录仪
			logoRes = "hot_category_brand_xingchejiluyi_";
			break;
		case 235: // 汽车电子
			logoRes = "hot_category_brand_qichedianzi_";
			break;
		case 7913: // 智能手表
			logoRes = "hot_category_brand_zhinengshoubiao_";
			break;
		case 3266: // 无线路由器
			logoRes = "hot_category_brand_wuxianluyou_";
			break;
		case 154: // 条码打印机
			logoRes = "hot_category_brand_tiaomadayinji_";
			break;
		case 3004: // 摄像枪头
			logoRes = "hot_category_brand_shexiangqiang_";
			break;
		case 5141: // 门禁点锁  
			logoRes = "hot_category_brand_menjindiansuo_";
			break;
		case 2921: // 服务器
			logoRes = "hot_category_brand_fuwuqi_";
			break;
		case 1960: // 综合布线
			logoRes = "hot_category_brand_zonghebuxiani_";
			break;
		case 10696: // 无人机
			logoRes = "hot_category_brand_wurenji_";
			break;
		case 7975: // 报警系统
			logoRes = "hot_category_brand_baojingxitong_";
			break;
		case 10697: // 智能手环
			logoRes = "hot_category_brand_zhinengshouhuan_";
			break;
		case 943: // 网络盒子
			logoRes = "hot_category_brand_wangluohezi_";
			break;
		case 10710: // 智能家居
			logoRes = "hot_category_brand_zhinengjiaju_";
			break;
		case 2155: // 家庭影院
			logoRes = "hot_category_brand_jiatingyingyuan_";
			break;
		case 4792: // 笔记本
			logoRes = "hot_category_brand_bijiben_";
			break;
		case 5280: // 投影仪
			logoRes = "hot_category_brand_touyingyi_";
			break;
		case 3297: // 集团电话
			logoRes = "hot_category_brand_jituandianhua_";
			break;
		}
		// Logos follow list order, not brand identity: the third element gets prefix plus 3
		// whatever brand it holds. The list must be non-null and is changed in place.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setBrandLogoId(getResIdByName(logoRes+(i+1)));
		}
		// Nothing is ever added to brandIdList, so the returned list is always empty; callers read
		// the result from the list they passed in.
		return brandIdList;
	}
	
	/**
	 * Resources.getIdentifier returns 0 when no drawable has that name, so brands without a
	 * matching image get a logo id of 0 instead of an exception.
	 */
	public  int getResIdByName(String name) {
	    Resources resources = context.getResources();
	    //在当前应用包的drawable资源中按名称查找id
	    return resources.getIdentifier(name, "drawable", context.getPackageName());       
	}   
}
