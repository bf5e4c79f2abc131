/*
 * Presents a fixed menu of product categories grouped into sections and turns a tap into a brand
 * query for that category. Each section's click handler maps the tapped view id to a category id
 * and a display name and passes them to queryCategory, which runs a CategoryQueryTask. The task
 * shows a progress dialog, makes the network call off the main thread, copies the results into the
 * app-wide contactItems list and starts NeedBrandItemActivity with the type code, type text,
 * category name and id. The type code and text come from this screen's launching intent and are
 * passed on unchanged, and the screen finishes when the BR2 broadcast arrives.
 */
package cn.norvovik.pccn.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.ArrayList;

public class NeedProductItemActivity extends BaseActivity implements View.OnClickListener {

	private final String className = NeedProductItemActivity.class.getName();
	/**
	 * Fetches the brands for one category and hands them to the brand screen; the id and name are
	 * fixed in the constructor because execute() is called with no arguments, so the Integer
	 * varargs stay empty.
	 */
	private final class CategoryQueryTask extends AsyncTask<Integer, Object, ArrayList<Brand>> {

		private int categoryId;
		private String categoryName;

		public CategoryQueryTask(int categoryId, String categoryName) {
			this.categoryId = categoryId;
			this.categoryName = categoryName;
			// Records the name on the enclosing activity as soon as the task is built, before any
			// request is made.
			selectedCatName = categoryName;
		}

		@Override
		protected final ArrayList<Brand> doInBackground(Integer... params) {
			// Runs on a background thread and turns the int id into its decimal string, so 790 is
			// sent as "790" along with an empty string as the second argument.
			return ApiCaller.getBrandList(new StringBuilder()
					.append(this.categoryId).toString(), "");
		}

		@Override
		protected final void onPostExecute(final ArrayList<Brand> resultBrands) {
			final PccnApp app = PccnApp.getInstance();
			// The app's list is cleared and refilled in place rather than replaced, so a screen
			// that already holds the same list object, such as NeedBrandItemActivity's brands
			// field, sees the new contents; when the app has no list, only a toast is shown and no
			// screen opens.
			if(app.contactItems!=null){
				PccnApp.getInstance().contactItems.clear();
				app.contactItems.addAll(resultBrands);
				Intent brandIntent= new Intent(NeedProductItemActivity.this, NeedBrandItemActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("d_type_code", typeCode);
				bundle.putString("d_type_text", typeText);
				bundle.putString("catName", categoryName);
				// The category id is passed as a string under catid, so 905 arrives as "905".
				bundle.putString("catid", String.valueOf(categoryId));
				brandIntent.putExtras(bundle);
				NeedProductItemActivity.this.startActivity(brandIntent);
			}else {
				Toast.makeText(NeedProductItemActivity.this, "未查询到数据", Toast.LENGTH_SHORT).show();
			}
			// Dismissed after either branch, once the navigation or the toast has been started.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected final void onPreExecute() {
			// Runs on the main thread before the request; without a connection only a toast
			// appears and the dialog stays hidden, since this method does not cancel the task.
			if (!app.isNetworkConnected()) {
				Toast.makeText(NeedProductItemActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();

			} else {
				NeedProductItemActivity.this.busy = false;
				progressDialog.show();
			}
		}
	}
	/**
	 * Passed on unchanged to the brand screen; stays null if the launching intent lacks the key.
	 */
	private String typeCode;
	private String typeText;

	private boolean busy = false;

	private TextView goBackView;
	/**
	 * Created once in onCreate and shared by every task, so there is one dialog for all queries.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Builds a new task on every call, because an AsyncTask instance can be executed only once.
	 */
	private void queryCategory(int categoryId, String categoryName) {

			new CategoryQueryTask(categoryId, categoryName).execute();

	}
	/**
	 * Camera section: each case passes a fixed category id and display name, so category_camera_1
	 * queries 790; a view id not listed matches no case and nothing happens.
	 */
	public void clickCamera(View v) {
		switch (v.getId()) {
			case R.id.category_camera_1:
				queryCategory(790,"数码相机");
				break;
			case R.id.category_camera_2:
				queryCategory(905,"摄像机");
				break;
			case R.id.category_camera_3:
				queryCategory(908,"镜头");
				break;
			case R.id.category_camera_4:
				queryCategory(910,"三脚架");
				break;
			case R.id.category_camera_5:
				queryCategory(912,"闪存卡");
				break;
			case R.id.category_camera_6:
				queryCategory(	911,	"数码相框");
				break;
			case R.id.category_camera_7:
				queryCategory(915,"闪光灯");
				break;
			case R.id.category_camera_8:
				queryCategory(	906,"电池充电器");
				break;
		}
	}



	/**
	 * Car section, same pattern; category_car_2 sends 7325.
	 */
	public void clickCar(View v) {
		switch (v.getId()) {
			case R.id.category_car_1:
				queryCategory(237,	"行车记录仪");
				break;
			case R.id.category_car_2:
				queryCategory(	7325,"倒车雷达");
				break;
			case R.id.category_car_3:
				queryCategory(235,	"导航仪");
				break;
			case R.id.category_car_4:
				queryCategory(	1761,	"电子狗");
				break;
			case R.id.category_car_5:
				queryCategory(236,	"GPS定位器");
				break;
			case R.id.category_car_6:
				queryCategory(	8804,	"车载支架");
				break;
			case R.id.category_car_7:
				queryCategory(	3291,"车载电脑");
				break;
			case R.id.category_car_8:
				queryCategory(	239,	"汽车音响");
				break;
		}
	}



	/**
	 * Computer section; category_computer_3 sends 25.
	 */
	public void clickComputer(View v) {
		switch (v.getId()) {
			case R.id.category_computer_1:
				queryCategory(	4792,	"笔记本");
				break;
			case R.id.category_computer_2:
				queryCategory(	4796,	"平板电脑");
				break;
			case R.id.category_computer_3:
				queryCategory(	25,	"台式机");
				break;
			case R.id.category_computer_4:
				queryCategory(	38,	"笔记本电池");
				break;
			case R.id.category_computer_5:
				queryCategory(	37,	"电源适配器");
				break;
			case R.id.category_computer_6:
				queryCategory(	36,	"笔记本包");
				break;
			case R.id.category_computer_7:
				queryCategory(	4954,	"触控笔");
				break;
			case R.id.category_computer_8:
				queryCategory(	5285,	"组装机");
				break;
		}
	}



	/**
	 * Consumables section; category_consumer_6 sends 3443.
	 */
	public void clickConsumer(View v) {
		switch (v.getId()) {
			case R.id.category_consumer_1:
				queryCategory(	140,	"墨盒");
				break;
			case R.id.category_consumer_2:
				queryCategory(	142,	"硒鼓粉盒");
				break;
			case R.id.category_consumer_3:
				queryCategory(	143,	"碳粉墨盒");
				break;
			case R.id.category_consumer_4:
				queryCategory(	144,	"色带碳带");
				break;
			case R.id.category_consumer_5:
				queryCategory(	1163,	"光盘");
				break;
			case R.id.category_consumer_6:
				queryCategory(	3443	,"复印纸");
				break;
			case R.id.category_consumer_7:
				queryCategory(	167,	"条码纸");
				break;
			case R.id.category_consumer_8:
				queryCategory(	4000	,"相片纸");
				break;
		}
	}



	/**
	 * DIY section; category_diy_1 sends 55.
	 */
	public void clickDiy(View v) {
		switch (v.getId()) {
			case R.id.category_diy_1:
				queryCategory(55,	"显示器");
				break;
			case R.id.category_diy_2:
				queryCategory(	59,"鼠标");
				break;
			case R.id.category_diy_3:
				queryCategory(	56	,"机箱");
				break;
			case R.id.category_diy_4:
				queryCategory(	51	,"硬盘");
				break;
			case R.id.category_diy_5:
				queryCategory(	52	,"主板");
				break;
			case R.id.category_diy_6:
				queryCategory(	53	,"显卡");
				break;
			case R.id.category_diy_7:
				queryCategory(54,	"刻录机");
				break;
			case R.id.category_diy_8:
				queryCategory(	57	,"电源");
				break;
		}
	}



	/**
	 * Equipment section; category_equipment_4 sends 8879.
	 */
	public void clickEquipment(View v) {
		switch (v.getId()) {
			case R.id.category_equipment_1:
				queryCategory(	1960	,"综合布线");
				break;
			case R.id.category_equipment_2:
				queryCategory(	5106	,"网线电缆");
				break;
			case R.id.category_equipment_3:
				queryCategory(	5102	,"光纤设备");
				break;
			case R.id.category_equipment_4:
				queryCategory(	8879	,"KVM");
				break;
			case R.id.category_equipment_5:
				queryCategory(	9366	,"UPS电源");
				break;
			case R.id.category_equipment_6:
				queryCategory(	955	,"防火墙");
				break;
			case R.id.category_equipment_7:
				queryCategory(	3271	,"网络存储");
				break;
			case R.id.category_equipment_8:
				queryCategory(	3405	,"会议系统");
				break;
		}
	}



	/**
	 * Extras section; category_extra_5 sends 4974.
	 */
	public void clickExtra(View v) {
		switch (v.getId()) {
			case R.id.category_extra_1:
				queryCategory(	933	,"移动硬盘");
				break;
			case R.id.category_extra_2:
				queryCategory(	932	,"优盘");
				break;
			case R.id.category_extra_3:
				queryCategory(	923	,"录音笔");
				break;
			case R.id.category_extra_4:
				queryCategory(	931	,"学习机");
				break;
			case R.id.category_extra_5:
				queryCategory(	4974	,"蓝牙音箱");
				break;
			case R.id.category_extra_6:
				queryCategory(	928	,"电子词典");
				break;
			case R.id.category_extra_7:
				queryCategory(	2466	,"手写板");
				break;
			case R.id.category_extra_8:
				queryCategory(	5021	,"插座");
				break;
		}
	}



	/**
	 * Media section; category_media_3 sends 791.
	 */
	public void clickMedia(View v) {
		switch (v.getId()) {
			case R.id.category_media_1:
				queryCategory(	943	,"网络盒子");
				break;
			case R.id.category_media_2:
				queryCategory(	2103	,"高清播放器");
				break;
			case R.id.category_media_3:
				queryCategory(	791	,"液晶电视");
				break;
			case R.id.category_media_4:
				queryCategory(	5248	,"麦克风");
				break;
			case R.id.category_media_5:
				queryCategory(	62	,"音箱");
				break;
			case R.id.category_media_6:
				queryCategory(	922	,"头戴耳机");
				break;
			case R.id.category_media_7:
				queryCategory(	2592	,"功放机");
				break;
			case R.id.category_media_8:
				queryCategory(	5231	,"VCD系统");
				break;
		}
	}



	/**
	 * Network section; category_net_2 sends 3266.
	 */
	public void clickNet(View v) {
		switch (v.getId()) {
			case R.id.category_net_1:
				queryCategory(	2921,"服务器");
				break;
			case R.id.category_net_2:
				queryCategory(	3266,"无线路由器");
				break;
			case R.id.category_net_3:
				queryCategory(	202,"ADSL");
				break;
			case R.id.category_net_4:
				queryCategory(	203,"交换机");
				break;
			case R.id.category_net_5:
				queryCategory(	200,"路由器");
				break;
			case R.id.category_net_6:
				queryCategory(	3264,"无线上网卡");
				break;
			case R.id.category_net_7:
				queryCategory(	951,"网卡");
				break;
			case R.id.category_net_8:
				queryCategory(	204,"机柜");
				break;
		}
	}



	/**
	 * Office section; category_official_1 sends 9706.
	 */
	public void clickOfficial(View v) {
		switch (v.getId()) {
			case R.id.category_official_1:
				queryCategory(	9706	,"3D打印机");
				break;
			case R.id.category_official_2:
				queryCategory(	122	,"打印机");
				break;
			case R.id.category_official_3:
				queryCategory(127	,"扫描仪");
				break;
			case R.id.category_official_4:
				queryCategory(	129	,"一体机");
				break;
			case R.id.category_official_5:
				queryCategory(3297	,"集团电话");
				break;
			case R.id.category_official_6:
				queryCategory(	5280	,"投影机");
				break;
			case R.id.category_official_7:
				queryCategory(	3023	,"考勤机");
				break;
			case R.id.category_official_8:
				queryCategory(	3298	,"电话机");
				break;
		}
	}



	/**
	 * Payment section; category_pay_1 sends 159.
	 */
	public void clickPay(View v) {
		switch (v.getId()) {
			case R.id.category_pay_1:
				queryCategory(	159	,"刷卡机");
				break;
			case R.id.category_pay_2:
				queryCategory(	153	,"POS收款机");
				break;
			case R.id.category_pay_3:
				queryCategory(	156	,"扫描枪");
				break;
			case R.id.category_pay_4:
				queryCategory(	158	,"数据采集器");
				break;
			case R.id.category_pay_5:
				queryCategory(	154	,"条码机");
				break;
			case R.id.category_pay_6:
				queryCategory(	2967	,"保险柜");
				break;
			case R.id.category_pay_7:
				// Passes 0 as it stands, so the request carries "0".
				queryCategory(	0	,"收费机");
				break;
			case R.id.category_pay_8:
				queryCategory(	155	,"点钞机");
				break;
		}
	}



	/**
	 * Phone section; its view ids use the btn_category_phone prefix, unlike the other sections.
	 */
	public void clickPhone(View v) {
		switch (v.getId()) {
			case R.id.btn_category_phone_1:
				queryCategory(222	,"手机");
				break;
			case R.id.btn_category_phone_2:
				queryCategory(226	,"移动电源");
				break;
			case R.id.btn_category_phone_3:
				queryCategory(8943	,"蓝牙耳机");
				break;
			case R.id.btn_category_phone_4:
				queryCategory(	920	,"手机耳机");
				break;
			case R.id.btn_category_phone_5:
				queryCategory(	7913,	"智能手表");
				break;
			case R.id.btn_category_phone_6:
				queryCategory(	228,	"手机外壳");
				break;
			case R.id.btn_category_phone_7:
				queryCategory(4947,	"数据线");
				break;
			case R.id.btn_category_phone_8:
				queryCategory(8945	,"充电器");
				break;
		}
	}



	/**
	 * Security section; category_security_6 sends 10099.
	 */
	public void clickSecurity(View v) {
		switch (v.getId()) {
			case R.id.category_security_1:
				queryCategory(3004	,"监控摄像机");
				break;
			case R.id.category_security_2:
				queryCategory(5161	,"硬盘录像机");
				break;
			case R.id.category_security_3:
				queryCategory(3007	,"视频采集卡");
				break;
			case R.id.category_security_4:
				queryCategory(3016	,"门禁控制器");
				break;
			case R.id.category_security_5:
				queryCategory(2963	,"防盗报警器");
				break;
			case R.id.category_security_6:
				queryCategory(10099	,"监控电视墙");
				break;
			case R.id.category_security_7:
				queryCategory(5091	,"光端机");
				break;
			case R.id.category_security_8:
				queryCategory(5140	,"对讲系统");
				break;
		}
	}



	/**
	 * Software section; category_software_1 sends 7966.
	 */
	public void clickSoftware(View v) {
		switch (v.getId())    {
			case R.id.category_software_1:
				queryCategory(	7966	,"应用开发");
				break;
			case R.id.category_software_2:
				queryCategory(	9843	,"电子商务");
				break;
			case R.id.category_software_3:
				queryCategory(	2872	,"网站开发");
				break;
			case R.id.category_software_4:
				// Passes -1 as it stands, so the request carries "-1".
				queryCategory(	-1	,"办公软件");
				break;
			case R.id.category_software_5:
				queryCategory(	9831	,"财务软件");
				break;
			case R.id.category_software_6:
				queryCategory(	9854	,"管理软件");
				break;
			case R.id.category_software_7:
				queryCategory(	9860	,"行业软件");
				break;
			case R.id.category_software_8:
				queryCategory(	2820	,"操作系统");
				break;
		}
	}


	/**
	 * Overwritten by each CategoryQueryTask constructor with the most recently requested category
	 * name.
	 */
	private String selectedCatName;
	private Bundle extras;
	/**
	 * Assigned in onCreate; onPreExecute reads it for the network check, so tasks must start after
	 * onCreate has run.
	 */
	private PccnApp app;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_need_shake_goback:
				finish();
				break;
			case R.id.needproduct_choice_done_tv:
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needproduct_choice);
		// The dialog cannot be cancelled, so the user cannot dismiss it; in this class only
		// onPostExecute closes it.
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在处理...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		app = PccnApp.getInstance();

		extras = getIntent().getExtras();
		// The launching intent must carry extras, because containsKey is called on the bundle with
		// no null check.
		if (extras.containsKey("d_type_code")) {
			typeCode = extras.getString("d_type_code");
		}
		if (extras.containsKey("d_type_text")) {
			typeText = extras.getString("d_type_text");
		}

		goBackView= (TextView) findViewById(R.id.tv_need_shake_goback);
		goBackView.setOnClickListener(this);

	}


	/**
	 * Finishes this screen when the BR2 action arrives, which NeedBrandItemActivity sends after a
	 * brand is picked.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};


	protected void onStop() {
		super.onStop();
	}


	protected void onPause() {
		super.onPause();
		// Unregisters early only while finishing; setting the field to null lets onDestroy skip a
		// second unregister.
		if (isFinishing()) {
			if (finishReceiver != null) {
				unregisterReceiver(finishReceiver);
				finishReceiver = null;
			}
		}
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.infothinker.pccn.activity.needChoice.BR2");
		// Registered on every resume and paired with the unregister in onPause or onDestroy.
		registerReceiver(finishReceiver,intentFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(finishReceiver!=null)
		{unregisterReceiver(finishReceiver); finishReceiver=null;}
	}
}
