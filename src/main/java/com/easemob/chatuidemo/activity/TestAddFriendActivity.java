/*
 * Builds a screen with two tabs, add friend and add group, over a ViewPager whose pages come from
 * MyFragmentPagerAdapter. onCreate sets the layout, tints the status bar, fetches the input method
 * service and hooks keyboard hiding onto the view tree. It then loads the tab icons, finds the
 * views, and installs the adapter and listeners; the listeners read fields set by initData and
 * initView, so those two must run first. Swiping and tapping a tab both paint the chosen tab green
 * and the other gray. Touching outside a text field hides the soft keyboard, and back(View) hides
 * it before finishing.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.StatusBarHelper;

public class TestAddFriendActivity extends FragmentActivity {
    /**
     * Log tag, read only by onPageSelected.
     */
    private static String TAG = "TestAddFriendActivity";
    /**
     * Each icon pair belongs to one tab: the goodfriend pair only ever goes on tv_add_friend and
     * the group pair only on tv_add_group, green when that tab is selected and gray otherwise.
     */
    private Drawable goodfriend_gray;
    private Drawable goodfriend_green;
    private Drawable group_gray;
    private Drawable group_green;
    /**
     * Set in onCreate and used only by back; the static hideSoftKeyboard looks up its own
     * instance.
     */
    private InputMethodManager inputMethodManager;
    private TextView tv_add_friend;
    private TextView tv_add_group;
    private ViewPager viewPager;

    /**
     * Looks up the input method service from the given activity and hides the keyboard from the
     * focused view's window. With no focused view it does nothing, and any Exception is printed
     * and swallowed so the touch handler that calls it carries on.
     */
    public static void hideSoftKeyboard(Activity testAddFriendActivity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) testAddFriendActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = testAddFriendActivity.getCurrentFocus();
            if (currentFocus != null) {
                // Flags 0 hide the keyboard even if it was opened with SHOW_FORCED, unlike the
                // HIDE_NOT_ALWAYS flag used in back.
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void back(View view) {
        // Skips hiding when the window's soft input state is exactly SOFT_INPUT_STATE_HIDDEN or
        // nothing has focus.
        if (!(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN || getCurrentFocus() == null)) {
            // HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED on screen; getCurrentFocus
            // is non-null here because the guard above checked it.
            this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Finishes in every case, whether or not the keyboard was hidden.
        finish();
    }

    /**
     * setCompoundDrawables draws a drawable only within bounds already set, so each icon gets a
     * square box whose side is its intrinsic height. For example, an icon 48 px high gets bounds
     * (0, 0, 48, 48), and a wider icon is scaled into that square.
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
     * Must run after setContentView; before that, findViewById returns null and setAdapter and
     * setListener would fail on these fields.
     */
    public void initView() {
        this.viewPager = (ViewPager) findViewById(R.id.testadd_view_pager);
        this.tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
        this.tv_add_group = (TextView) findViewById(R.id.tv_add_group);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This layout must hold test_addfriend_main, testadd_view_pager, tv_add_friend and
        // tv_add_group, which the later steps look up.
        setContentView(R.layout.testaddfriend);
        new StatusBarHelper(this).applyStatusBarTint();
        this.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Walks only the view tree inflated so far; views added to it afterwards get no
        // keyboard-hiding listener.
        setupUI(findViewById(R.id.test_addfriend_main));
        initData();
        initView();
        // setAdapter and setListener dereference viewPager and the tab views, so they follow
        // initView; setListener also needs the drawables from initData.
        setAdapter(this);
        setListener();
    }

    public void setAdapter(Activity testAddFriendActivity) {
        // Page 0, the friend page, is shown first.
        this.viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), testAddFriendActivity));
        this.viewPager.setCurrentItem(0);
    }

    /**
     * A tab tap restyles both tabs and then calls setCurrentItem. When that changes the page,
     * onPageSelected applies the same styling again, so a swipe and a tap end with the same look.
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
                // Positions match the adapter: 0 is the friend page and 1 is the group page. Any
                // other position is ignored.
                switch (i) {
                    case 0:
                        Log.i(TestAddFriendActivity.TAG, "滑动事件++++++++++++++111");
                        TestAddFriendActivity.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity.this.goodfriend_green, null, null, null);
                        TestAddFriendActivity.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity.this.group_gray, null, null, null);
                        TestAddFriendActivity.this.tv_add_friend.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_green));
                        TestAddFriendActivity.this.tv_add_group.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_gray));
                        // Reassigns group_gray the same square bounds that initData gave it.
                        TestAddFriendActivity.this.group_gray.setBounds(0, 0, TestAddFriendActivity.this.group_gray.getIntrinsicHeight(), TestAddFriendActivity.this.group_gray.getIntrinsicHeight());
                        return;
                    case 1:
                        Log.i(TestAddFriendActivity.TAG, "滑动事件++++++++++++++222");
                        TestAddFriendActivity.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity.this.goodfriend_gray, null, null, null);
                        TestAddFriendActivity.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity.this.group_green, null, null, null);
                        TestAddFriendActivity.this.tv_add_friend.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_gray));
                        TestAddFriendActivity.this.tv_add_group.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_green));
                        return;
                    default:
                        return;
                }
            }
        });
        this.tv_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestAddFriendActivity.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity.this.goodfriend_green, null, null, null);
                TestAddFriendActivity.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity.this.group_gray, null, null, null);
                TestAddFriendActivity.this.tv_add_friend.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_green));
                TestAddFriendActivity.this.tv_add_group.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_gray));
                TestAddFriendActivity.this.group_gray.setBounds(0, 0, TestAddFriendActivity.this.group_gray.getIntrinsicHeight(), TestAddFriendActivity.this.group_gray.getIntrinsicHeight());
                TestAddFriendActivity.this.viewPager.setCurrentItem(0);
            }
        });
        this.tv_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestAddFriendActivity.this.tv_add_friend.setCompoundDrawables(TestAddFriendActivity.this.goodfriend_gray, null, null, null);
                TestAddFriendActivity.this.tv_add_group.setCompoundDrawables(TestAddFriendActivity.this.group_green, null, null, null);
                TestAddFriendActivity.this.tv_add_friend.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_gray));
                TestAddFriendActivity.this.tv_add_group.setTextColor(TestAddFriendActivity.this.getResources().getColor(R.color.goodfriend_green));
                TestAddFriendActivity.this.viewPager.setCurrentItem(1);
            }
        });
    }

    // Hides the soft keyboard when any non-EditText view in the tree is touched
    public void setupUI(View view) {
        // EditText views get no listener, so touching a text field leaves the keyboard up.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TestAddFriendActivity.hideSoftKeyboard(TestAddFriendActivity.this);
                    // Returning false leaves the touch unconsumed, so the view still gets its
                    // normal clicks and scrolling.
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            // Recurses into each child, depth first, so every view below the root gets the same
            // treatment.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
