/*
 * Feeds a grid of Brand names, reusing each cell's TextView through a Holder kept in the view tag.
 * When not every brand has been loaded and the list holds at most eight entries, the cell at
 * position 7 shows "更多" instead of its brand name.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.util.DensityUtil;

import java.util.ArrayList;

/**
 * 品牌GridView的Adapter
 *
 */
public class BrandAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Brand> list;
	private boolean isLoadAll ; //是否加载了全部品牌
	
	public BrandAdapter(Context context,ArrayList<Brand> list,boolean isLoadAll){
		this.context = context;
		this.list = list;
		this.isLoadAll = isLoadAll;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Brand getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		Holder holder;
		if(view == null){
			holder = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.brand_gridview_item, null);
			// Each cell is given a fixed height of 40 dp; AbsListView.LayoutParams is used because
			// the parent is an AbsListView.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, 40));
			view.setLayoutParams(params);
			holder.tv_brand = (TextView)view.findViewById(R.id.tv_brand_name);
			view.setTag(holder);
		}else{
			holder = (Holder)view.getTag();
		}
		Brand brand = getItem(i);
		// The brand name is always set first, so a recycled cell that last showed "更多" gets its
		// own text back.
		holder.tv_brand.setText(brand.brandName);
		//未加载全部品牌时，第八项显示为“更多”
		if (!isLoadAll && list.size() <= 8) {
			if (i == 7)  // 第八个position为 7 （0~7 ）
				holder.tv_brand.setText("更多");
		}
		
		if (i > list.size()) {
			view.setClickable(false);
		}
		return view;
	}
	static class Holder{
		private TextView tv_brand;
	}
}
