/*
 * Provides the two pages of a ViewPager, each a hot category fragment built with the context given
 * here. FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
 * when a page's fragment does not exist yet.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.norvovik.pccn.fragment.HotCategoryFragment;
import cn.norvovik.pccn.fragment.HotCategoryFragment2;

/**
 * ViewPager翻页中的视图
 */
public final class MainPagerAdapter extends FragmentPagerAdapter {
    
    private Context context;
    
    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int index) {
        
        Fragment fragment = null;
        
        switch (index) {
        case 0:
            fragment = new HotCategoryFragment(context);
            break;
        case 1:
            fragment = new HotCategoryFragment2(context);
            break;
        // Not reached through the pager, since getCount limits indices to 0 and 1.
        default:
            break;
        }
        
        return fragment;
    }

}
