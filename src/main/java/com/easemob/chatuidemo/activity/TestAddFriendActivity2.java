/*
 * Shows the add friend and add group tabs over a ViewPager fed by MyFragmentPagerAdapter, using
 * the testaddfriend2 layout. onCreate runs the same fixed sequence as TestAddFriendActivity:
 * layout, status bar tint, input method service, keyboard hiding on the view tree, icon loading,
 * view lookup, adapter, then listeners. Swipes and tab taps share the green/gray styling built
 * from the drawable fields. Two extra bars, main_message_rl and main_txl_rl, close the screen with
 * RESULT_OK and an "index" extra of 0 or 1. Both these bars and the back key finish with no
 * transition animation.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.StatusBarHelper;

public class TestAddFriendActivity2 extends FragmentActivity {
    /**
     * Log tag, read only by onPageSelected; its text is the same as TestAddFriendActivity's tag,
     * so page logs from both activities appear under one tag.
     */
    private static String TAG = "TestAddFriendActivity";
    /**
     * The goodfriend pair only goes on tv_add_friend and the group pair only on tv_add_group:
     * green for the selected tab, gray for the other.
     */
    private Drawable goodfriend_gray;
    private Drawable goodfriend_green;
    private Drawable group_gray;
    private Drawable group_green;
    /**
     * Set in onCreate and used only by back.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Bars that end the screen and report "index" 0 or 1 to the caller; they are looked up in
     * initView and wired in setListener.
     */
    private RelativeLayout main_message_rl;
    private RelativeLayout main_txl_rl;
    private TextView tv_add_friend;
    private TextView tv_add_group;
    private ViewPager viewPager;

    /**
     * Hides the keyboard from whichever view of the given activity has focus. It does nothing when
     * no view has focus, and prints and swallows any Exception so a touch is never interrupted by
     * it.
     */
    public static void hideSoftKeyboard(Activity testAddFriendActivity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) testAddFriendActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = testAddFriendActivity.getCurrentFocus();
            if (currentFocus != null) {
                // Flags 0 hide the keyboard however it was opened, including with SHOW_FORCED.
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void back(View view) {
        // Skips hiding when the soft input state is exactly SOFT_INPUT_STATE_HIDDEN or nothing has
        // focus.
        if (!(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN || getCurrentFocus() == null)) {
            // HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED in place. The guard above
            // ensures getCurrentFocus is not null.
            this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Runs whether or not the keyboard was hidden.
        finish();
    }

    /**
     * setCompoundDrawables uses each drawable's existing bounds, so every icon is given a square
     * whose side is its intrinsic height. For example, a 40 px high icon gets (0, 0, 40, 40), and
     * wider art is scaled into that square.
     */
    public void initData() {
        this.goodfriend_green = getResources().getDrawable(R.drawable.goodfriend_green);
        this.goodfriend_gray = getResources().getDrawable(R.drawable.goodfriend_gray);
        this.group_gray = getResources().getDrawable(R.drawable.group_gray);
        this.group_green = getResources().getDrawable(R.drawable.group_green);
        this.goodfriend_green.setBounds(0, 0, this.goodfriend_green.getIntrinsicHeight(), this.goodfriend_green.getIntrinsicHeight());
        this.goodfriend_gray.setBounds(0, 0, this.goodfriend_gray.getIntrinsicHeight(), this.goodfriend_gray.getIntrinsicHeight());
        this.group_gray.setBounds(0, 0, this.group_gray.getIntrinsicHeight(), this.group_gray.getIntrinsicHeight());
        this.group_green.setBounds(0, 0, this.group_green.getIntrinsicHeight(), this.group_green.getIntrinsicHeight());
    }

    /**
     * Needs setContentView to have run; otherwise every lookup returns null and setListener fails
     * on the first field it dereferences.
     */
    public void initView() {
        this.main_message_rl = (RelativeLayout) findViewById(R.id.main_message_rl);
        this.main_txl_rl = (RelativeLayout) findViewById(R.id.main_txl_rl);
        this.viewPager = (ViewPager) findViewById(R.id.testadd_view_pager);
        this.tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
        this.tv_add_group = (TextView) findViewById(R.id.tv_add_group);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must contain test_addfriend_main, testadd_view_pager, tv_add_friend,
        // tv_add_group, main_message_rl and main_txl_rl.
        setContentView(R.layout.testaddfriend2);
        new StatusBarHelper(this).applyStatusBarTint();
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Covers only the views inflated at this point; views added to the tree later get no
        // keyboard-hiding listener.
        setupUI(findViewById(R.id.test_addfriend_main));
        initData();
        initView();
        // Both calls use fields filled by initView, and setListener also uses the drawables from
        // initData, hence this order.
        setAdapter(this);
        setListener();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The back key closes without a transition animation
        if (KeyEvent.KEYCODE_BACK == i) {
            // finish then overridePendingTransition(0, 0) suppresses the exit animation.
            finish();
            overridePendingTransition(0, 0);
        }
        // Every key, back included, is still passed on to super.onKeyDown.
        return super.onKeyDown(i, keyEvent);
    }

    public void setAdapter(Activity testAddFriendActivity) {
        this.viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), testAddFriendActivity));
        // Opens on page 0, the friend page.
        this.viewPager.setCurrentItem(0);
    }

    /**
     * Tab taps style both tabs before calling setCurrentItem. When the page actually changes,
     * onPageSelected then repeats the same styling, so swipes and taps give matching results.
     */
    public void setListener() {
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // 0 is the friend page and 1 the group page, matching the adapter's count of 2;
                // any other position is ignored.
                switch (i) {
                    case 0:
                        Log.i(TestAddFriendActivity2.TAG, "滑动事件++++++++++++++111");
                        TestAddFriendActivity2.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity2.this.goodfriend_green, null, null, null);
                        TestAddFriendActivity2.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity2.this.group_gray, null, null, null);
                        TestAddFriendActivity2.this.tv_add_friend.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_green));
                        TestAddFriendActivity2.this.tv_add_group.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_gray));
                        // Gives group_gray the same square bounds it got in initData.
                        TestAddFriendActivity2.this.group_gray.setBounds(0, 0, TestAddFriendActivity2.this.group_gray.getIntrinsicHeight(), TestAddFriendActivity2.this.group_gray.getIntrinsicHeight());
                        return;
                    case 1:
                        Log.i(TestAddFriendActivity2.TAG, "滑动事件++++++++++++++222");
                        TestAddFriendActivity2.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity2.this.goodfriend_gray, null, null, null);
                        TestAddFriendActivity2.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity2.this.group_green, null, null, null);
                        TestAddFriendActivity2.this.tv_add_friend.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_gray));
                        TestAddFriendActivity2.this.tv_add_group.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_green));
                        return;
                    default:
                        return;
                }
            }
        });
        this.tv_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestAddFriendActivity2.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity2.this.goodfriend_green, null, null, null);
                TestAddFriendActivity2.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity2.this.group_gray, null, null, null);
                TestAddFriendActivity2.this.tv_add_friend.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_green));
                TestAddFriendActivity2.this.tv_add_group.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_gray));
                TestAddFriendActivity2.this.group_gray.setBounds(0, 0, TestAddFriendActivity2.this.group_gray.getIntrinsicHeight(), TestAddFriendActivity2.this.group_gray.getIntrinsicHeight());
                TestAddFriendActivity2.this.viewPager.setCurrentItem(0);
            }
        });
        this.tv_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestAddFriendActivity2.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity2.this.goodfriend_gray, null, null, null);
                TestAddFriendActivity2.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity2.this.group_green, null, null, null);
                TestAddFriendActivity2.this.tv_add_friend.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_gray));
                TestAddFriendActivity2.this.tv_add_group.setTextColor(TestAddFriendActivity2.this.getResources().getColor(R.color.goodfriend_green));
                TestAddFriendActivity2.this.viewPager.setCurrentItem(1);
            }
        });
        this.main_message_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK with "index" 0. The starting activity receives it only if
                // it launched this screen for a result.
                Intent intent = new Intent();
                intent.putExtra("index", 0);
                TestAddFriendActivity2.this.setResult(RESULT_OK, intent);
                TestAddFriendActivity2.this.finish();
                // Called after finish so the screen closes without the default animation, the same
                // as the back key.
                TestAddFriendActivity2.this.overridePendingTransition(0, 0);
            }
        });
        this.main_txl_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the main_message_rl handler, but reports "index" 1.
                Intent intent = new Intent();
                intent.putExtra("index", 1);
                TestAddFriendActivity2.this.setResult(RESULT_OK, intent);
                TestAddFriendActivity2.this.finish();
                TestAddFriendActivity2.this.overridePendingTransition(0, 0);
            }
        });
    }

    // Hides the soft keyboard when any non-EditText view in the tree is touched
    public void setupUI(View view) {
        // EditText views are skipped, so touching a text field does not dismiss its keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TestAddFriendActivity2.hideSoftKeyboard(TestAddFriendActivity2.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling on the
                    // view still work.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses depth first into each child so the whole subtree below the root is covered.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
