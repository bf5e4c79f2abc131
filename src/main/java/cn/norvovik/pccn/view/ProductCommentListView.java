package cn.norvovik.pccn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView of product comments that shows all its rows, for use inside the scrolling product page.
 */
public class ProductCommentListView extends ListView {

	public ProductCommentListView(Context context) {
		super(context);
	}

	public ProductCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductCommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
