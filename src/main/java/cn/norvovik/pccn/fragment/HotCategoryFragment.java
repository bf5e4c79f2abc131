/*
 * Shows a fixed grid of hot-category shortcuts built from parallel name and icon arrays. The first
 * cell opens CategoryActivity. The other cells each open HotCategoryStoreListActivity with a
 * category id and a display name as extras. The arrays are filled in the constructor, and
 * onCreateView binds them through HotCategoryGridAdapter and maps each tapped position to its
 * intent.
 */
package cn.norvovik.pccn.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.CategoryActivity;
import cn.norvovik.pccn.activity.HotCategoryStoreListActivity;
import cn.norvovik.pccn.adapter.HotCategoryGridAdapter;

public final class HotCategoryFragment extends Fragment {
	private View rootView;
	private GridView gridView;
	private int[] icons;
	private String[] names;
	private Context context;
	private HotCategoryGridAdapter adapter;

	/**
	 * Fills names and icons. names and icons are parallel arrays,
	 * so entry i of each describes the same cell. Their order must match the switch in
	 * onItemClick.
	 */
	public HotCategoryFragment() {
		names = new String[] { "分类", "手机", "打印机", "投影仪", "云导航仪", "笔记本",
				"无线路由", "监控枪" };
		icons = new int[] { R.drawable.client_hot_category_fenlei,
				R.drawable.client_hot_category_shouji,
				R.drawable.client_hot_category_dayinji,
				R.drawable.client_hot_category_touyingyi,
				R.drawable.client_hot_category_yundaohangyi,
				R.drawable.client_hot_category_bijiben,
				R.drawable.client_hot_category_wuxianluyou,
				R.drawable.client_hot_category_shexiangqiang };
	}

	/**
	 * Chains to this() so that the arrays are filled, then keeps the supplied context for the
	 * adapter and intents.
	 */
	@SuppressLint("ValidFragment")
	public HotCategoryFragment(Context context) {
		this();
		this.context = context;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		// Adds nothing beyond the superclass behavior.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.hot_category_layout, null);
		gridView = (GridView) rootView.findViewById(R.id.hot_category_gv);
		// After construction through the no-argument path, context is still null, so the hosting
		// activity is used instead.
		if (context == null) {
			context = getActivity();
		}
		adapter = new HotCategoryGridAdapter(context, names, icons);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Built on every tap but used only for positions 1 to 7; position 0 starts its own
				// intent.
				Intent intent = new Intent(context,HotCategoryStoreListActivity.class);
				// position is the grid index into names and icons; each case from 1 to 7 sets its
				// own catid and hotCategoryName, and the name is written here separately from the
				// names array.
				switch (position) {
				case 0:
					Intent cla = new Intent(context,CategoryActivity.class);
					startActivity(cla);
					break;
				case 1:
					intent.putExtra("catid", "222");
					intent.putExtra("hotCategoryName","手机");
					startActivity(intent);
					break;
				case 2:
					intent.putExtra("catid", "122");
					intent.putExtra("hotCategoryName","打印机");
					startActivity(intent);
					break;
				case 3:
					intent.putExtra("catid", "5280");
					intent.putExtra("hotCategoryName","商用投影仪");
					startActivity(intent);
					break;
				case 4:
					intent.putExtra("catid", "237");
					intent.putExtra("hotCategoryName","行车记录仪");
					startActivity(intent);
					break;
				case 5:
					intent.putExtra("catid", "4792");
					intent.putExtra("hotCategoryName","笔记本");
					startActivity(intent);
					break;
				case 6:
					intent.putExtra("catid", "3266");
					intent.putExtra("hotCategoryName","无线路由器");
					startActivity(intent);
					break;
				case 7:
					intent.putExtra("catid", "3004");
					intent.putExtra("hotCategoryName","监控摄像机");
					startActivity(intent);
					break;
				// A position outside 0 to 7 starts nothing.
				default:
					break;
				}
			}
		});
		return rootView;
	}
}
