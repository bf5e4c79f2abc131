/*
 * Lets the user post a requirement quickly. They first pick a trade type, buy, sell or
 * second-hand, with three tab buttons or with horizontal flings across a ViewFlipper. A preset
 * brand or category shortcut, or "more", then opens the next screen carrying the current type's
 * code and label. switchType keeps the tab styling, typeCode and typeText in step, and callers
 * update typeIndex after it. A tip dialog is shown each time the screen is created. A broadcast
 * receiver registered in onResume lets other screens close this one.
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
import android.support.v4.widget.DrawerLayout;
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
import android.widget.ViewFlipper;

import cn.norvovik.pccn.R;

import java.util.ArrayList;

/**
 * 快速发布需求主界面
 */
public class RequirementChoiceActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    private final String tag = "RequirementChoiceActivity";

    /**
     * These defaults hold only until onCreate calls switchType, which replaces typeText with the
     * selected button's label.
     */
    private String typeCode = "5855";
    private String typeText = "产品";

    private Context context;

    private Button releaseTypeButton;
    private Button buyTypeButton;
    private Button secondTypeButton;

    /**
     * The list position is the type index: 0 buy, 1 release, 2 second-hand. It matches typeCodes
     * and typeIndex, so the add order in onCreate matters.
     */
    private ArrayList<Button> typeButtons;

    private GestureDetector gestureDetector;

    private int typeIndex = 0; // 0:买；1:卖；2:二手交易
    /**
     * Indexed by typeIndex. Entries 0 and 1 hold the same code, so buy and sell differ only in
     * typeText.
     */
    private String[] typeCodes = new String[] { "5855", "5855", "10276"};

    private String productName = "";

    /**
     * Bounds for fling navigation, so flings past either end change nothing.
     */
    private final int minTypeIndex = 0;
    private final int maxTypeIndex = 2;

    private View pageView1;
    private View pageView2;
    private View pageView3;
    private ViewFlipper viewFlipper;

    private Drawable selectedIcon;
    private Drawable normalIcon;

    /**
     * 切换类型 买/卖/二手
     */
    private void switchType(int from, int to) {
        // The old tab is reset before the new one is highlighted. When from equals to, as in
        // onCreate's switchType(0, 0), the selected styling is applied last and the tab ends up
        // highlighted.
        typeButtons.get(from).setCompoundDrawablesWithIntrinsicBounds(null,
                null, null, normalIcon);

        // The label sent to the next screen is the button's own text, not a fixed string.
        typeText = typeButtons.get(to).getText().toString();
        typeCode = typeCodes[to];

        typeButtons.get(from).setTextColor(
                this.getResources().getColor(R.color.text_grey_shape));
        typeButtons.get(to).setCompoundDrawablesWithIntrinsicBounds(null, null,
                null, selectedIcon);
        typeButtons.get(to).setTextColor(
                this.getResources().getColor(R.color.text_color));
    }

    /**
     * 访问发布需求详情页面
     */
    private void openNeedActivity(int brandId, boolean isBrand, String name) {
        // The id always goes in "catid". isBrand only decides whether name fills "brandName" or
        // "catName", and the other one is sent empty.
        if (isBrand) {
            Intent intent = new Intent(context, NewNeedActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("catid", String.valueOf(brandId));
            bundle.putString("catName", "");
            bundle.putString("d_type_code", typeCode);
            bundle.putString("d_type_text", typeText);
            bundle.putString("brandName", name);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, NewNeedActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("catid", String.valueOf(brandId));
            bundle.putString("catName", name);
            bundle.putString("d_type_code", typeCode);
            bundle.putString("d_type_text", typeText);
            bundle.putString("brandName", "");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @SuppressLint("ResourceAsColor")
    public void click(View v) {
        // Tab taps restyle the tabs and update the type. Only flings move the flipper page.
        switch (v.getId()) {
            case R.id.need_type_release:
                Log.i(tag, "click btn here...");
                switchType(typeIndex, 1);
                typeIndex = 1;
                break;
            case R.id.need_type_buy:
                Log.i(tag, "click btn here...");
                switchType(typeIndex, 0);
                typeIndex = 0;
                break;
            case R.id.need_type_secondlay:
                Log.i(tag, "click btn here...");
                switchType(typeIndex, 2);
                typeIndex = 2;
                break;

            // Shortcut buttons pass a fixed id and display name. The first group is sent as brands
            // and the rest as categories.
            case R.id.client_page_quick1_1_btn:
                productName = "IPHONE";
                openNeedActivity(793, true, productName);
                break;
            case R.id.client_page_quick1_2_btn:
                productName = "IPAD";
                openNeedActivity(7882, true, productName);
                break;
            case R.id.client_page_quick1_3_btn:
                productName = "三星手机";
                openNeedActivity(1558, true, productName);
                break;

            case R.id.client_page_quick2_1_btn:
                productName = "手机";
                openNeedActivity(222, false, productName);
                break;
            case R.id.client_page_quick2_2_btn:
                productName = "平板电脑";
                openNeedActivity(4796, false, productName);
                break;
            case R.id.client_page_quick2_3_btn:
                productName = "笔记本";
                openNeedActivity(4792, false, productName);
                break;
            case R.id.client_page_quick2_4_btn:
                productName = "打印机";
                openNeedActivity(122, false, productName);
                break;

            case R.id.client_page_quick3_1_btn:
                productName = "投影机";
                openNeedActivity(5280, false, productName);
                break;
            case R.id.client_page_quick3_2_btn:
                productName = "数码相机";
                openNeedActivity(790, false, productName);
                break;
            case R.id.client_page_quick3_3_btn:
                productName = "数据恢复";
                openNeedActivity(10196, false, productName);
                break;

            case R.id.ll_needChoice_back:
                finish();
                break;

            case R.id.ll_need_more:
                // "More" carries only the current type code and label, with no product.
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
        setContentView(R.layout.requirement_choice_layout);
        // Kept for building intents, the gesture detector and the dialog.
        context = this;
        typeIndex = 0;

        Log.i(tag, "init data...");
        typeButtons = new ArrayList<Button>();
        selectedIcon = getResources().getDrawable(
                R.drawable.indicator_need_type_selected);
        normalIcon = getResources().getDrawable(
                R.drawable.indicator_need_type_normal);

        Log.i(tag, "init view...");
        releaseTypeButton = (Button) findViewById(R.id.need_type_release);
        buyTypeButton = (Button) findViewById(R.id.need_type_buy);
        secondTypeButton = (Button) findViewById(R.id.need_type_secondlay);

        // Buy is added first so that index 0, the default type, is the buy tab.
        typeButtons.add(buyTypeButton);
        typeButtons.add(releaseTypeButton);
        typeButtons.add(secondTypeButton);

        // All three pages are inflated from the same layout and only the current type tells them
        // apart.
        pageView1 = LayoutInflater.from(this).inflate(R.layout.requirement_choice_repair, null);
        pageView2 = LayoutInflater.from(this).inflate(R.layout.requirement_choice_repair, null);
        pageView3 = LayoutInflater.from(this).inflate(R.layout.requirement_choice_repair, null);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        viewFlipper.addView(pageView2, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
        viewFlipper.addView(pageView1, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
        viewFlipper.addView(pageView3, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT, DrawerLayout.LayoutParams.WRAP_CONTENT));

        // This activity is its own gesture listener; onTouchEvent feeds events in so that onFling
        // gets called.
        gestureDetector = new GestureDetector(context, this);

        // 默认选中买的类型
        switchType(typeIndex, 0);

        // 提示框
        Log.i(tag, "1");
        // The tip dialog is shown on every onCreate, including re-creation, and its OK button only
        // dismisses it.
        final Dialog dialog = new Dialog(context, R.style.SendNeedDialog);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.requirement_tips_dialog, null);
        dialog.setContentView(dialogLayout);
        Button okBtn = (Button)dialogLayout.findViewById(R.id.bt_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        //可以设置内置好的进、出场动画
        dialogWindow.setWindowAnimations(R.style.pop_diaolog_style);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //适应比列手机
        lp.width = (int) (display.getWidth() * 0.8); //设置宽度
        // The dialog is sized after show, once its window exists; on a 1080 px wide display the
        // width becomes 864 px.
        dialogWindow.setAttributes(lp);

        Log.i(tag, "onCreate");
    }

    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Log.i("Fling", "Fling Happened!");

        // The start x minus the end x picks the direction. Starting at 500 and ending at 300 gives
        // 200 > 120, a left swipe to the next type. Differences from -120 to 120 are ignored.
        if ((e1.getX() - e2.getX()) > 120) {// 左滑
            Log.i(tag, "right...");
            // 通过左滑，切换到右边内容
            if (typeIndex < maxTypeIndex) {
                switchType(typeIndex, (typeIndex + 1));
                typeIndex++;
                // The animations are set before each showNext or showPrevious so the page slides
                // the same way as the finger.
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
                viewFlipper.showNext();
            } else {
                Log.i(tag, "right...");
            }
        } else if ((e1.getX() - e2.getX()) < -120) {// 右滑
            Log.i(tag, "left...");
            // 通过右滑，切换到左边内容
            if (typeIndex > minTypeIndex) {
                switchType(typeIndex, (typeIndex - 1));
                typeIndex--;
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
                viewFlipper.showPrevious();
            }
        }
        // Every fling is reported as consumed, whether or not the type changed.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is unregistered here only when finishing, then nulled so that onDestroy
        // does not unregister it a second time.
        if (isFinishing() && null != closeReceiver) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        Log.i(tag, "onPause");
    }

    @Override
    protected void onResume() {
        // 注册关闭界面的广播
        IntentFilter intentFilter = new IntentFilter();
        // Broadcasts with this exact action close the screen; a sender must use the same string.
        intentFilter
                .addAction("com.infothinker.pccn.activity.needChoice.BR1");
        this.registerReceiver(closeReceiver, intentFilter);

        super.onResume();
        Log.i(tag, "onResume");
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

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(tag, "onStop");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("Fling", "Activity onTouchEvent!");
        // Activity touch events go only to the gesture detector; its result says whether the event
        // was consumed.
        return gestureDetector.onTouchEvent(event);
    }

    // 收到广播后关闭界面
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any broadcast that matches the filter registered in onResume finishes the activity.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onPause already unregistered and cleared the
        // receiver.
        if (null != closeReceiver) {
            unregisterReceiver(closeReceiver);
        }
    }
}
