/*
 * Shows a fixed grid of eight more hot-category shortcuts, with names and icons as parallel arrays
 * passed to HotCategoryGridAdapter. Each tap, position 0 included, fills "catid" and
 * "hotCategoryName" extras in the switch. HotCategoryBrandActivity is then started once after the
 * switch.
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
import cn.norvovik.pccn.adapter.HotCategoryGridAdapter;

public class FragmentClientMainHead2 extends Fragment {
	private View view;
	private GridView gridView;
	private HotCategoryGridAdapter adapter;
	private Context context;

	private String[] names;
	private int[] icons;

	/**
	 * The arrays are filled here, so the Context constructor gets them too by chaining through
	 * this().
	 */
	public FragmentClientMainHead2() {
		super();
		names = new String[] { "智能手表", "集团电话", "扫描枪", "服务器", "综合布线", "门禁电锁",
				"报警系统", "条码打印机" };
		icons = new int[] { R.drawable.client_hot_category_zhinengshoubiao,
				R.drawable.client_hot_category_jituandianhua,
				R.drawable.client_hot_category_saomaqiang,
				R.drawable.client_hot_category_fuwuqi,
				R.drawable.client_hot_category_zonghebuxian,
				R.drawable.client_hot_category_menjinxitong,
				R.drawable.client_hot_category_baojingxitong,
				R.drawable.client_hot_category_tiaomadayinji };
	}

	public FragmentClientMainHead2(Context context) {
		this();
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is null when the no-argument constructor was used, so the hosting activity is
		// used instead.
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
				// The switch only adds extras; the single startActivity call follows it.
				Intent it = new Intent(context, HotCategoryBrandActivity.class);
				switch (position) {
				case 0:
					it.putExtra("catid", "7913");
					it.putExtra("hotCategoryName", "智能手表");
					break;
				case 1:
					it.putExtra("catid", "3297");
					it.putExtra("hotCategoryName", "集团电话");
					break;
				case 2:
					it.putExtra("catid", "156");
					it.putExtra("hotCategoryName", "扫描枪");
					break;
				case 3:
					it.putExtra("catid", "2921");
					it.putExtra("hotCategoryName", "服务器");
					break;
				case 4:
					it.putExtra("catid", "1960");
					it.putExtra("hotCategoryName", "综合布线");
					break;
				case 5:
					it.putExtra("catid", "5141");
					it.putExtra("hotCategoryName", "门禁电锁");
					break;
				case 6:
					it.putExtra("catid", "7975");
					// As in other cases, the name passed on can differ from the grid label in
					// names.
					it.putExtra("hotCategoryName", "防盗报警系统");
					break;
				case 7:
					it.putExtra("catid", "154");
					it.putExtra("hotCategoryName", "条码打印机");
					break;

				// A position outside 0 to 7 still reaches startActivity, with no extras set.
				default:
					break;
				}
				startActivity(it);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
