/*
 * A ViewPager with no behaviour of its own; both constructors pass straight to ViewPager.
 */
package cn.norvovik.pccn.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 动态详情里的图片翻页控件
 */
public class DetailViewPager extends ViewPager {

	public DetailViewPager(Context context) {
		super(context);
	}

	public DetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
