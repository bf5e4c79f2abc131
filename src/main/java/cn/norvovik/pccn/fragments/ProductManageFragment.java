/*
 * Shows a grid of AuthBrand entries followed by one extra "add" cell. ProductManagef must be
 * called with the list, context and ids before the grid is used, because the adapter and the click
 * handler read list and context directly. onActivityCreated wires the grid to MyAdapter. Tapping a
 * brand opens PriceActivity3 in edit mode, and tapping the last cell opens AddStoreActivity2 for a
 * result with request code 2.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.AddStoreActivity2;
import cn.norvovik.pccn.activity.PriceActivity3;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.pulltorefresh.library.PullToRefreshGridView;
import cn.norvovik.pccn.util.ViewFinder;

import java.util.List;

public class ProductManageFragment extends Fragment
{

	private PullToRefreshGridView prg;
	private Context context;
	private MyAdapter md;
	private String sid;
	private String catId;
	private String catName;
	private TextView tv;

	private List<AuthBrand> list;

	/**
	 * Stores the data the grid needs. This is an ordinary method, not a constructor, so it has to
	 * be called on the instance before onActivityCreated attaches the adapter.
	 */
	public void ProductManagef(List<AuthBrand> mList, Context mContext, String sid, String catId, String catName)
	{

		this.list = mList;
		this.context = mContext;
		this.sid = sid;
		this.catId = catId;
		this.catName = catName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

	{

		return inflater.inflate(R.layout.productmanagfragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		tv = (TextView) getView().findViewById(R.id.my_store_tv);
		prg = (PullToRefreshGridView) getView().findViewById(R.id.my_store_gv);
		md = new MyAdapter();
		prg.setAdapter(md);
		prg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position equal to list.size() is the extra add cell that MyAdapter.getCount
				// appends after the brands.
				if (position == list.size())
				{
					Intent addIt = new Intent(context, AddStoreActivity2.class);
					// Without a category id, tapping the add cell does nothing.
					if (catId != null)
					{
						addIt.putExtra("categoryName", catName);
						addIt.putExtra("categoryId", catId);
						addIt.putExtra("sid", sid);
						ProductManageFragment.this.startActivityForResult(addIt, 2);
					}
				}
				else
				{
					AuthBrand ab = list.get(position);
					Intent intent = new Intent(context, PriceActivity3.class);
					intent.putExtra("brandId", ab.categoryId);
					intent.putExtra("sid", sid);
					intent.putExtra("isEdit", true);
					// Name, parent name and type are concatenated with no separator between them.
					intent.putExtra("title", ab.name + ab.parentName + ab.type);
					// The auth image extra is only set for a non-blank file name, so the receiving
					// activity must handle its absence.
					if (ab.fileName != null && !ab.fileName.trim().equals(""))
					{
						intent.putExtra("authImgPath", ab.fileName);
					}
					startActivity(intent);
				}
			}
		});
	}

	// 管理列表适配器
	class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// One cell per brand plus the trailing add cell, so an empty list still shows just the
			// add cell.
			return list.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Type 1 marks the add cell, so Android only hands back a recycled view of the
			// matching layout for each position.
			return position == list.size() ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null)
			{
				if (position == list.size())
				{
					// The add cell uses its own layout, productmanagfragment_1.
					convertView = LayoutInflater.from(context).inflate(R.layout.productmanagfragment_1, null);
				}
				else
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.productmanagfragment, null);
				}
			}
			// The add cell has no fields to bind.
			if (position != list.size())
			{
				TextView prdName = (TextView) ViewFinder.findViewCached(convertView, R.id.ppn_tv);
				TextView sellerType = (TextView) ViewFinder.findViewCached(convertView, R.id.ppn_selltype);

				AuthBrand authBrand = list.get(position);
				prdName.setText(authBrand.name);

				sellerType.setText(authBrand.parentName + " " + authBrand.type);

			}
			return convertView;
		}
	}

	/**
	 * Same value as the request code used when starting AddStoreActivity2.
	 */
	private static final int REQUEST_ADD_AUTH_PRODUCT = 2;

}
