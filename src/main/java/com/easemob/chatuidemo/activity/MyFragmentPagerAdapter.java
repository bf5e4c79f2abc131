/*
 * Supplies two pages: position 0 is a new FragmentAddFriend and position 1 a new FragmentAddGroup.
 * getCount fixes the count at 2, so the pager only asks for those two positions.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    public MyFragmentPagerAdapter(FragmentManager fm, Activity testAddFriendActivity) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new FragmentAddFriend();
            case 1:
                return new FragmentAddGroup();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
