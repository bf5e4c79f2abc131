/*
 * Lets the user pick a deal-type tab and a quick category or brand, then opens a need-posting
 * screen that carries those choices. The four tab buttons in tabButtons are indexed 0–3. switchTab
 * copies the chosen tab's label, and the entry of typeCodes with the same index, into typeText and
 * typeCode, and currentTab records which tab is selected. Both tapping a tab and flinging
 * horizontally change the tab. The quick buttons handled in click call openNeedPage, which packs a
 * fixed id, a name and the current type fields into an Intent for NewNeedActivity. onCreate shows
 * a tips dialog, and a broadcast receiver registered in onResume finishes the screen.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.norvovik.pccn.R;

import java.util.ArrayList;

/**
 * 需求选择页面
 */
public class RequirementStoreChoiceActivity extends BaseActivity implements GestureDetector.OnGestureListener{
	private final String TAG = "RequirementChoiceActivity";
	//分类UI编号：
	private Button releaseButton;//2
	private Button buyButton;//1
	private Button secondLayButton;//3
	private Button distributorButton;//0
	private Drawable selectedIndicator;
	private Drawable normalIndicator;
	
	private View page1;
	private View page2;
	private View page3;
	private View page4;
	
	private ViewFlipper viewFlipper;

	private GestureDetector gestureDetector;//手势检测

	private LinearLayout.LayoutParams pageLayoutParams;
	private Context context;
	// 数据：
	private String typeCode = "5854";
	private String typeText = "批发";
	/**
	 * Indexed by tab number in the order tabButtons is filled in onCreate: distributorButton 0,
	 * buyButton 1, releaseButton 2, secondLayButton 3. switchTab reads typeCodes[newTab], so the
	 * array must cover every index up to maxTab.
	 */
	private String[] typeCodes = {"5854", "5855", "5855", "10276"};
	
	/**
	 * Holds the label of the last quick button pressed. click passes it straight on to
	 * openNeedPage as the name.
	 */
	private String selectedBrand = "";
	
	private ArrayList<Button> tabButtons;
	/**
	 * Must stay within minTab..maxTab because it indexes tabButtons and typeCodes. onFling checks
	 * these bounds before stepping.
	 */
	private int currentTab = 0;
	private final int minTab = 0;
	private final int maxTab = 3;
	
	

	/**
	 * Takes the label of the new tab's button as typeText and typeCodes[newTab] as typeCode, then
	 * restyles both buttons. The old tab gets the normal bottom indicator and grey text, and the
	 * new tab gets the selected indicator. When oldTab equals newTab, as in onCreate, the tab ends
	 * up selected because that styling is applied last. Callers must update currentTab themselves
	 * after this call.
	 */
	private void switchTab(int oldTab, int newTab) {
		typeText = tabButtons.get(newTab).getText().toString();
		typeCode = typeCodes[newTab];
		
		tabButtons.get(oldTab).setCompoundDrawablesWithIntrinsicBounds(null, null, null, normalIndicator);
		tabButtons.get(oldTab).setTextColor(this.getResources().getColor(R.color.text_grey_shape));
		tabButtons.get(newTab).setCompoundDrawablesWithIntrinsicBounds(null, null, null,selectedIndicator);
		tabButtons.get(newTab).setTextColor(this.getResources().getColor(R.color.text_color));
	}

	/**
	 * 启动发布需求页面
	 * @param catId - 分类id
	 * @param isBrand - 是否从品牌模块发布
	 * @param name - 分类名或品牌名
	 */
	private void openNeedPage(int catId, boolean isBrand, String name){
		// Both branches send the same five keys. isBrand only decides whether name goes into
		// brandName or into catName, and the other key is left empty. For example, the IPAD button
		// sends catid "7882", catName "" and brandName "IPAD".
		if(isBrand){
			Intent intent = new Intent(context, NewNeedActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("catid", String.valueOf(catId));
			bundle.putString("catName", "");
			bundle.putString("d_type_code", typeCode);
			bundle.putString("d_type_text", typeText);
			bundle.putString("brandName", name);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Intent intent = new Intent(context, NewNeedActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("catid", String.valueOf(catId));
			bundle.putString("catName", name);
			bundle.putString("d_type_code", typeCode);
			bundle.putString("d_type_text", typeText);
			bundle.putString("brandName", "");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * Handles the screen's buttons by view id. quick1 buttons open brand pages, quick2 and quick3
	 * buttons open category pages, and the need_type ids change only the highlighted tab and type
	 * fields; the ViewFlipper page is not moved.
	 */
	@SuppressLint("ResourceAsColor")
	public void click(View v) {
		switch (v.getId()) {
		case R.id.client_page_quick1_1_btn:
			selectedBrand = "IPHONE";
			openNeedPage(793, true, selectedBrand);
			break;
		case R.id.client_page_quick1_2_btn:
			selectedBrand = "IPAD";
			openNeedPage(7882, true, selectedBrand);
			break;
		case R.id.client_page_quick1_3_btn:
			selectedBrand = "三星手机";
			openNeedPage(1558, true, selectedBrand);
			break;
		case R.id.client_page_quick2_1_btn:
			selectedBrand = "手机";
			openNeedPage(222, false, selectedBrand);
			break;
		case R.id.client_page_quick2_2_btn:
			selectedBrand = "平板电脑";
			openNeedPage(4796, false, selectedBrand);
			break;
		case R.id.client_page_quick2_3_btn:
			selectedBrand = "笔记本";
			openNeedPage(4792, false, selectedBrand);
			break;
		case R.id.client_page_quick2_4_btn:
			selectedBrand = "打印机";
			openNeedPage(122, false, selectedBrand);
			break;
		case R.id.client_page_quick3_1_btn:
			selectedBrand = "投影机";
			openNeedPage(5280, false, selectedBrand);
			break;
		case R.id.client_page_quick3_2_btn:
			selectedBrand = "数码相机";
			openNeedPage(790, false, selectedBrand);
			break;
		case R.id.client_page_quick3_3_btn:
			selectedBrand = "数据恢复";
			openNeedPage(10196, false, selectedBrand);
			break;
		case R.id.ll_needChoice_back:
			finish();
			break;
		// switchTab reads currentTab as the old tab, so currentTab is assigned only after the
		// call.
		case R.id.need_type_distributor:
			switchTab(currentTab, 0);//tab0
			currentTab = 0;
			break;
		case R.id.need_type_release:
			Log.i(TAG, "click btn here...");
			switchTab(currentTab, 2);//tab2
			currentTab = 2;
			break;
		case R.id.need_type_buy:
			Log.i(TAG, "click btn here...");
			switchTab(currentTab, 1);//tab1
			currentTab = 1;
			break;
		case R.id.need_type_secondlay:
			Log.i(TAG, "click btn here...");
			switchTab(currentTab, 3);//tab3
			currentTab = 3;
			break;
		// The more page receives only the current type code and text, with no category or brand.
		case R.id.ll_need_more://查看更多页面
			Intent intent = new Intent(context, NeedProductItemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("d_type_code", typeCode);
			bundle.putString("d_type_text", typeText);
			intent.putExtras(bundle);
			startActivity(intent);
			break;	
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.requirement_choice_store_layout);
		context = this;
		
		currentTab = 0;
		
		//初始化图标
		Log.i(TAG, "init data...");
		tabButtons = new ArrayList<Button>();
		selectedIndicator =  this.getResources().getDrawable(R.drawable.indicator_need_type_selected);
		normalIndicator = this.getResources().getDrawable(R.drawable.indicator_need_type_normal);
		
		//初始化导航按钮
		Log.i(TAG, "init view...");
		releaseButton = (Button)this.findViewById(R.id.need_type_release);//求售
		buyButton = (Button)this.findViewById(R.id.need_type_buy);//求购
		secondLayButton = (Button)this.findViewById(R.id.need_type_secondlay);//二手活动
		distributorButton = (Button)this.findViewById(R.id.need_type_distributor);//批发
		
		
		// The order of these adds fixes the tab indices that typeCodes and onFling rely on.
		tabButtons.add(distributorButton);
		tabButtons.add(buyButton);
		tabButtons.add(releaseButton);
		tabButtons.add(secondLayButton);
		
		
		//初始化内部页面
		page1 = LayoutInflater.from(this).inflate(R.layout.requirement_choice_repair, null);
		page2 = LayoutInflater.from(this).inflate(R.layout.requirement_choice_repair, null);
		page3 = LayoutInflater.from(this).inflate(R.layout.requirement_choice_repair, null);
		page4 = LayoutInflater.from(this).inflate(R.layout.requirement_choice_repair, null);
		
		pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper);
		viewFlipper.addView(page4, pageLayoutParams);
		viewFlipper.addView(page2, pageLayoutParams);
		viewFlipper.addView(page1, pageLayoutParams);
		viewFlipper.addView(page3, pageLayoutParams);
		
		// Touch events forwarded from onTouchEvent reach this activity's OnGestureListener
		// callbacks through this detector.
		gestureDetector = new GestureDetector(context, this);
		
		// Applies the selected style to tab 0 at startup, with the old and new tab both 0.
		switchTab(currentTab, 0);
		
		
		//弹出对话框
		Log.i(TAG, "1");
		final Dialog dialog = new Dialog(context, R.style.SendNeedDialog);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.requirement_tips_dialog, null);
		dialog.setContentView(dialogView);

		Button btnOk = (Button)dialogView.findViewById(R.id.bt_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();	
			}
		});
		//设置显示对话框的大小
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// The dialog is shown before its window attributes change. Its width is then set to 80% of
		// the display width, so a 1080px-wide display gives 864.
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.pop_diaolog_style);
		android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (d.getWidth() * 0.8);    // 宽度为屏幕的80%
		dialogWindow.setAttributes(p);	
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("Fling","Fling Happened!");
		// e1 is the down event and e2 the up event. A leftward swipe of more than 120px moves to
		// the next tab, and a rightward swipe of more than 120px moves to the previous one. For
		// example, a swipe from x 500 to x 300 gives 200, so tab 1 becomes tab 2.
		if(e1.getX() - e2.getX() > 120){//右切换
			Log.i(TAG, "right...");
			if(currentTab < maxTab){
				switchTab(currentTab, currentTab+1);
				currentTab = currentTab+1;
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
				viewFlipper.showNext();
			}else{
				Log.i(TAG, "right...");
			}
		}else if(e1.getX() - e2.getX() < -120){//左切换
			Log.i(TAG, "left...");
			if(currentTab > minTab){
				switchTab(currentTab, currentTab-1);
				currentTab = currentTab-1;
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				viewFlipper.showPrevious();
			}
		}
		// The fling is reported as consumed even at a bound or when the swipe is too short to
		// change the tab.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Only touches not consumed by child views reach this method. Passing them to gestureDetector
	 * lets a fling anywhere else switch tabs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("Fling","Activity onTouchEvent!");
		return gestureDetector.onTouchEvent(event);
		
	}

    /**
     * Closes this screen when a broadcast with the action registered in onResume arrives.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context arg0, Intent arg1) {
        	RequirementStoreChoiceActivity.this.finish();
        }
    };
 
    @Override
    protected void onResume(){
        // Registers the receiver for one fixed action string on each onResume.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.infothinker.pccn.activity.needChoice.BR1");
        this.registerReceiver(finishReceiver, filter);
    	super.onResume();
    }
}
