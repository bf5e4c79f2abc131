/*
 * Shows a fixed grid of eight hot-category shortcuts, with names and icons passed as parallel
 * arrays to HotCategoryGridAdapter. Tapping position 0 opens StoreListActivity2. Positions 1 to 7
 * open HotCategoryBrandActivity with a fixed "catid" and "hotCategoryName" extra for that cell.
 */
package cn.norvovik.pccn.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.HotCategoryBrandActivity;
import cn.norvovik.pccn.activity.StoreListActivity2;
import cn.norvovik.pccn.adapter.HotCategoryGridAdapter;

public class FragmentClientMainHead1 extends Fragment {
	private View view;
	private GridView gridView;
	private HotCategoryGridAdapter adapter;
	private Context context;

	/**
	 * names and icons must keep the same length and order: index i of each describes grid cell i,
	 * which the click handler's case i serves.
	 */
	private String[] names;
	private int[] icons;

	/**
	 * Passes a null context; onCreateView then falls back to getActivity().
	 */
	public FragmentClientMainHead1() {
		this(null);
	}

	public FragmentClientMainHead1(Context context) {
		super();
		this.context = context;
		names = new String[] { "分类", "手机", "打印机", "投影仪", "云导航仪", "笔记本", "无线路由",
				"监控枪" };
		icons = new int[] { R.drawable.client_hot_category_fenlei,
				R.drawable.client_hot_category_shouji,
				R.drawable.client_hot_category_dayinji,
				R.drawable.client_hot_category_touyingyi,
				R.drawable.client_hot_category_yundaohangyi,
				R.drawable.client_hot_category_bijiben,
				R.drawable.client_hot_category_wuxianluyou,
				R.drawable.client_hot_category_shexiangqiang };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is null when the fragment was built with the no-argument constructor.
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.hot_category_layout, null);
		gridView = (GridView) view.findViewById(R.id.hot_category_gv);
		adapter = new HotCategoryGridAdapter(context, names, icons);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Built up front but used only by cases 1 to 7; case 0 starts a different
				// activity.
				Intent it = new Intent(context, HotCategoryBrandActivity.class);
				switch (position) {
				case 0:
					Intent allIntent = new Intent(context,
							StoreListActivity2.class);
					startActivity(allIntent);
					break;
				case 1:
					it.putExtra("catid", "222");
					it.putExtra("hotCategoryName", "手机");
					startActivity(it);
					break;
				case 2:
					it.putExtra("catid", "122");
					it.putExtra("hotCategoryName", "打印机");
					startActivity(it);
					break;
				case 3:
					it.putExtra("catid", "5280");
					// The name sent here is set apart from names, so the title passed on can
					// differ from the grid label, as it does here.
					it.putExtra("hotCategoryName", "商用投影仪");
					startActivity(it);
					break;
				case 4:
					it.putExtra("catid", "237");
					it.putExtra("hotCategoryName", "行车记录仪");
					startActivity(it);
					break;
				case 5:
					it.putExtra("catid", "4792");
					it.putExtra("hotCategoryName", "笔记本");
					startActivity(it);
					break;
				case 6:
					it.putExtra("catid", "3266");
					it.putExtra("hotCategoryName", "无线路由器");
					startActivity(it);
					break;
				case 7:
					it.putExtra("catid", "3004");
					it.putExtra("hotCategoryName", "监控摄像机");
					startActivity(it);
					break;
				// A position past 7 starts nothing.
				default:
					break;
				}
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
