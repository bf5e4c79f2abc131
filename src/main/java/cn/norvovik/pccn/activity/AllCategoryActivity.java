/*
 * Shows a grid of product categories split into sections and lets the user pick one. Each clickXxx
 * handler maps a tapped button's view id to a fixed numeric category id and display name, then
 * calls openBrandChoice. openBrandChoice writes both values into the shared app.storeInfo, passes
 * the id as an intent extra, and starts BrandChoiceActivity for a result. If that screen returns
 * RESULT_OK, this activity also reports RESULT_OK and closes, so a completed choice passes back to
 * whatever opened this screen.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;

/**
 * The class implements View.OnClickListener only for the back button. The category buttons go
 * through the public clickXxx(View) methods, which have the signature Android needs for handlers
 * named in a layout's onClick attribute; nothing in this class registers them itself.
 */
public class AllCategoryActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	/**
	 * The reference is taken once, when the activity object is built. openBrandChoice stores the
	 * chosen category in app.storeInfo, not only in the intent, so the selection lives on in that
	 * object after this screen closes.
	 */
	private PccnApp app = PccnApp.getInstance();
	/**
	 * The value 2 tags the launch of BrandChoiceActivity so that onActivityResult can recognise
	 * its reply. A parameter in onActivityResult has the same name, so the field must be read
	 * there as this.requestCode.
	 */
	private final int requestCode = 2;

	// 记录所选分类并进入品牌选择页
	private void openBrandChoice(int catId, String categoryName) {
		Intent intent = new Intent(AllCategoryActivity.this,
				BrandChoiceActivity.class);
		// Both storeInfo fields are written before the launch, so they already hold the new choice
		// when the next screen starts. If the user then backs out, they keep that choice; nothing
		// here clears them.
		app.storeInfo.product = categoryName;
		app.storeInfo.categoryId = String.valueOf(catId);
		// The id travels as a String extra, not an int, so the receiver has to read "catId" as a
		// string. It carries the same text as app.storeInfo.categoryId.
		intent.putExtra("catId", String.valueOf(catId));
		// startActivityForResult is used, rather than startActivity, so that a successful pick on
		// the brand screen can close this screen too.
		startActivityForResult(intent, requestCode);
	}

	// 耗材
	public void clickConsumer(View v) {
		// Each handler matches only its own section's ids; any other id falls through the switch,
		// and storeInfo is left untouched. Worked example: tapping category_consumer_1 calls
		// openBrandChoice(140, "墨盒"). That sets app.storeInfo.product to "墨盒" and categoryId to
		// "140", and sends the extra "catId" = "140".
		switch (v.getId()) {

		case R.id.category_consumer_1:
			openBrandChoice(140, "墨盒");
			break;
		case R.id.category_consumer_2:
			openBrandChoice(142, "硒鼓粉盒");
			break;
		case R.id.category_consumer_3:
			openBrandChoice(143, "碳粉墨盒");
			break;
		case R.id.category_consumer_4:
			openBrandChoice(144, "色带碳带");
			break;
		case R.id.category_consumer_5:
			openBrandChoice(1163, "光盘");
			break;
		case R.id.category_consumer_6:
			openBrandChoice(3443, "复印纸");
			break;
		case R.id.category_consumer_7:
			openBrandChoice(167, "条码纸");
			break;
		case R.id.category_consumer_8:
			openBrandChoice(4000, "相片纸");
			break;
		}

	}

	// 电脑
	public void clickComputer(View v) {
		// Same pattern as the other sections: one case per button, each passing a fixed id and
		// name. Adding a category means adding a case here and a matching view in the layout.
		switch (v.getId()) {
		case R.id.category_computer_1:
			openBrandChoice(4792, "笔记本");
			break;
		case R.id.category_computer_2:
			openBrandChoice(4796, "平板电脑");
			break;
		case R.id.category_computer_3:
			openBrandChoice(25, "台式机");
			break;
		case R.id.category_computer_4:
			openBrandChoice(38, "笔记本电池");
			break;
		case R.id.category_computer_5:
			openBrandChoice(37, "电源适配器");
			break;
		case R.id.category_computer_6:
			openBrandChoice(36, "笔记本包");
			break;
		case R.id.category_computer_7:
			openBrandChoice(62, "电脑音箱");
			break;
		case R.id.category_computer_8:
			openBrandChoice(5285, "组装机");
			break;
		}
	}

	// 办公设备
	public void clickOfficial(View v) {
		switch (v.getId()) {
		case R.id.category_official_1:
			openBrandChoice(9706, "3D打印机");
			break;
		case R.id.category_official_2:
			openBrandChoice(122, "打印机");
			break;
		case R.id.category_official_3:
			openBrandChoice(127, "扫描仪");
			break;
		case R.id.category_official_4:
			openBrandChoice(129, "一体机");
			break;
		case R.id.category_official_5:
			openBrandChoice(3297, "集团电话");
			break;
		case R.id.category_official_6:
			openBrandChoice(5280, "投影机");
			break;
		case R.id.category_official_7:
			openBrandChoice(3023, "考勤机");
			break;
		case R.id.category_official_8:
			openBrandChoice(3298, "电话机");
			break;
		}
	}

	// 电脑配件
	public void clickDiy(View v) {
		switch (v.getId()) {
		case R.id.category_diy_1:
			openBrandChoice(55, "显示器");
			break;
		case R.id.category_diy_2:
			openBrandChoice(59, "鼠标");
			break;
		case R.id.category_diy_3:
			openBrandChoice(56, "机箱");
			break;
		case R.id.category_diy_4:
			openBrandChoice(51, "硬盘");
			break;
		case R.id.category_diy_5:
			openBrandChoice(52, "主板");
			break;
		case R.id.category_diy_6:
			openBrandChoice(53, "显卡");
			break;
		case R.id.category_diy_7:
			openBrandChoice(50, "内存");
			break;
		case R.id.category_diy_8:
			openBrandChoice(57, "电源");
			break;
		}
	}

	// 网络设备
	public void clickNet(View v) {
		switch (v.getId()) {
		case R.id.category_net_1:
			openBrandChoice(2921, "服务器");
			break;
		case R.id.category_net_2:
			openBrandChoice(3266, "无线路由器");
			break;
		case R.id.category_net_3:
			openBrandChoice(202, "ADSL");
			break;
		case R.id.category_net_4:
			openBrandChoice(203, "交换机");
			break;
		case R.id.category_net_5:
			openBrandChoice(200, "路由器");
			break;
		case R.id.category_net_6:
			openBrandChoice(3264, "无线上网卡");
			break;
		case R.id.category_net_7:
			openBrandChoice(951, "网卡");
			break;
		case R.id.category_net_8:
			openBrandChoice(204, "机柜");
			break;
		}

	}

	// 点击摄影摄像
	public void clickCamera(View v) {
		switch (v.getId()) {
		case R.id.category_camera_1:
			openBrandChoice(790, "数码相机");
			break;
		case R.id.category_camera_2:
			openBrandChoice(905, "摄像机");
			break;
		case R.id.category_camera_3:
			openBrandChoice(908, "镜头");
			break;
		case R.id.category_camera_4:
			openBrandChoice(910, "三脚架");
			break;
		case R.id.category_camera_5:
			openBrandChoice(912, "闪存卡");
			break;
		case R.id.category_camera_6:
			openBrandChoice(911, "数码相框");
			break;
		case R.id.category_camera_7:
			openBrandChoice(915, "闪光灯");
			break;
		case R.id.category_camera_8:
			openBrandChoice(7982, "运动相机");
			break;
		}
	}

	// 移动设备
	public void clickPhone(View v) {
		// The ids in this section use the btn_category_phone_ prefix, unlike the category_ prefix
		// used elsewhere. A layout change must keep these exact names, or the taps will match no
		// case and do nothing.
		switch (v.getId()) {
		case R.id.btn_category_phone_1:
			openBrandChoice(222, "手机");
			break;
		case R.id.btn_category_phone_2:
			openBrandChoice(226, "移动电源");
			break;
		case R.id.btn_category_phone_3:
			openBrandChoice(8943, "蓝牙耳机");
			break;
		case R.id.btn_category_phone_4:
			openBrandChoice(920, "手机耳机");
			break;
		case R.id.btn_category_phone_5:
			openBrandChoice(7913, "智能手表");
			break;
		case R.id.btn_category_phone_6:
			openBrandChoice(228, "手机外壳");
			break;
		case R.id.btn_category_phone_7:
			openBrandChoice(4947, "数据线");
			break;
		case R.id.btn_category_phone_8:
			openBrandChoice(8945, "充电器");
			break;
		}
	}

	// 数码周边
	public void clickExtra(View v) {
		switch (v.getId()) {
		case R.id.category_extra_1:
			openBrandChoice(933, "移动硬盘");
			break;
		case R.id.category_extra_2:
			openBrandChoice(932, "优盘");
			break;
		case R.id.category_extra_3:
			openBrandChoice(923, "录音笔");
			break;
		case R.id.category_extra_4:
			openBrandChoice(931, "学习机");
			break;
		case R.id.category_extra_5:
			openBrandChoice(919, "MP3/MP4");
			break;
		case R.id.category_extra_6:
			openBrandChoice(928, "电子词典");
			break;
		case R.id.category_extra_7:
			openBrandChoice(2466, "手写板");
			break;
		case R.id.category_extra_8:
			openBrandChoice(5021, "插座");
			break;
		}
	}

	// 音视频设备
	public void clickMedia(View v) {
		switch (v.getId()) {
		case R.id.category_media_1:
			openBrandChoice(943, "网络盒子");
			break;
		case R.id.category_media_2:
			openBrandChoice(942, "高清播放器");
			break;
		case R.id.category_media_3:
			openBrandChoice(791, "液晶电视");
			break;
		case R.id.category_media_4:
			openBrandChoice(5248, "麦克风");
			break;
		case R.id.category_media_5:
			openBrandChoice(2155, "影院音箱");
			break;
		case R.id.category_media_6:
			openBrandChoice(945, "机顶盒");
			break;
		case R.id.category_media_7:
			openBrandChoice(2592, "功放机");
			break;
		case R.id.category_media_8:
			openBrandChoice(5231, "VOD系统");
			break;
		}
	}

	// 安防设备
	public void clickSecurity(View v) {
		switch (v.getId()) {
		case R.id.category_security_1:
			openBrandChoice(3004, "监控摄像机");
			break;
		case R.id.category_security_2:
			openBrandChoice(5161, "硬盘录像机");
			break;
		case R.id.category_security_3:
			openBrandChoice(3007, "视频采集卡");
			break;
		case R.id.category_security_4:
			openBrandChoice(3016, "门禁控制器");
			break;
		case R.id.category_security_5:
			openBrandChoice(2963, "防盗报警器");
			break;
		case R.id.category_security_6:
			openBrandChoice(10099, "监控电视墙");
			break;
		case R.id.category_security_7:
			openBrandChoice(5091, "光端机");
			break;
		case R.id.category_security_8:
			openBrandChoice(5140, "对讲系统");
			break;
		}

	}

	// 车载设备
	public void clickCar(View v) {
		switch (v.getId()) {
		case R.id.category_car_1:
			openBrandChoice(237, "行车记录仪");
			break;
		case R.id.category_car_2:
			openBrandChoice(7325, "倒车雷达");
			break;
		case R.id.category_car_3:
			openBrandChoice(235, "导航仪");
			break;
		case R.id.category_car_4:
			openBrandChoice(1761, "电子狗");
			break;
		case R.id.category_car_5:
			openBrandChoice(236, "GPS定位器");
			break;
		case R.id.category_car_6:
			openBrandChoice(8804, "车载支架");
			break;
		case R.id.category_car_7:
			openBrandChoice(3291, "车载电脑");
			break;
		case R.id.category_car_8:
			openBrandChoice(239, "汽车音响");
			break;
		}
	}

	// 收银设备
	public void clickPay(View v) {
		switch (v.getId()) {
		case R.id.category_pay_1:
			openBrandChoice(159, "刷卡机");
			break;
		case R.id.category_pay_2:
			openBrandChoice(153, "POS收款机");
			break;
		case R.id.category_pay_3:
			openBrandChoice(156, "扫描枪");
			break;
		case R.id.category_pay_4:
			openBrandChoice(158, "数据采集器");
			break;
		case R.id.category_pay_5:
			openBrandChoice(154, "条码机");
			break;
		case R.id.category_pay_6:
			openBrandChoice(2967, "保险柜");
			break;
		case R.id.category_pay_7:
			openBrandChoice(150, "票据打印机");
			break;
		case R.id.category_pay_8:
			openBrandChoice(155, "点钞机");
			break;
		}
	}

	// 软件
	public void clickSoftware(View v) {
		// The software section follows the same mapping, except that one of its entries passes -1
		// as the id.
		switch (v.getId()) {
		case R.id.category_software_1:
			openBrandChoice(7966, "应用开发");
			break;
		case R.id.category_software_2:
			openBrandChoice(9843, "POS软件");
			break;
		case R.id.category_software_3:
			openBrandChoice(2872, "网站开发");
			break;
		case R.id.category_software_4:
			// The value -1 is passed through unchanged and ends up as the string "-1" in both
			// app.storeInfo.categoryId and the extra. Nothing here treats it specially.
			openBrandChoice(-1, "办公软件");
			break;
		case R.id.category_software_5:
			openBrandChoice(9831, "财务软件");
			break;
		case R.id.category_software_6:
			openBrandChoice(9854, "管理软件");
			break;
		case R.id.category_software_7:
			openBrandChoice(9860, "行业软件");
			break;
		case R.id.category_software_8:
			openBrandChoice(2820, "操作系统");
			break;
		}
	}

	// 综合布线及机房设备
	public void clickEquipment(View v) {
		// This is the last section handler; it behaves the same way as the others, with eight
		// cases, one per button.
		switch (v.getId()) {
		case R.id.category_equipment_1:
			openBrandChoice(1960, "综合布线");
			break;
		case R.id.category_equipment_2:
			openBrandChoice(5106, "网线电缆");
			break;
		case R.id.category_equipment_3:
			openBrandChoice(5102, "光纤设备");
			break;
		case R.id.category_equipment_4:
			openBrandChoice(8879, "KVM");
			break;
		case R.id.category_equipment_5:
			openBrandChoice(9366, "UPS电源");
			break;
		case R.id.category_equipment_6:
			openBrandChoice(955, "防火墙");
			break;
		case R.id.category_equipment_7:
			openBrandChoice(3271, "网络存储");
			break;
		case R.id.category_equipment_8:
			openBrandChoice(3405, "会议系统");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks must pass before this screen closes. Worked example: if the brand screen
		// ends with RESULT_CANCELED (such as on the system back key), resultCode does not match,
		// and this activity stays open so the user can pick another category.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			// This forwards only RESULT_OK, with no data intent. Callers must read the selection
			// from app.storeInfo, not from the result.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The all_category layout must contain btn_back and homeproduct_choice_title_tv. If either
		// is missing, findViewById returns null and the calls below throw a NullPointerException.
		setContentView(R.layout.all_category);
		backButton = (Button) findViewById(R.id.btn_back);
		TextView title = (TextView) findViewById(R.id.homeproduct_choice_title_tv);

		title.setText("选择分类");

		// Only the back button uses this activity's onClick; registering it here is what sends its
		// taps to that method.
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back simply finishes without calling setResult, so the caller receives RESULT_CANCELED.
		// Any other view that reaches this method is ignored by the default branch.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
