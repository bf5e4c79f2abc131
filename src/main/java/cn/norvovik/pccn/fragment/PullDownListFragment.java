/*
 * Shows category names as padded grey text rows and reports the tapped category, together with the
 * fragment's tag, to an OnItemChosenListener. The adapter is created in onCreate and reads the
 * items field on every call, so setItems only swaps the list and notifies the adapter. Item clicks
 * need items to have been set.
 */
package cn.norvovik.pccn.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.List;

public final class PullDownListFragment extends ListFragment {

	private List<Category> items;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pull_down_listview,
				container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any items exist; with items still null it reports zero rows.
		adapter = new ItemAdapter();
		super.setListAdapter(adapter);
	}

	/**
	 * Keeps the caller's list instance, and the notify redraws the rows from it.
	 */
	public void setItems(List<Category> items) {
		this.items = items;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
			super.setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Log.i("PullDownListFragment", "onitemclick = "
				+ items.get(position).name);
		Log.i("PullDownListFragment", "tag = " + getTag());
		if (itemListener != null) {
			itemListener.onItemChosen(getTag(), items.get(position));
		}
	}

	private final class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null items count as an empty list.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			if (convertView == null) {
				view = new TextView(getActivity());
				int paddingValue = DensityUtil2.dip2px(getActivity(), 12.0F);
				view.setPadding(paddingValue, paddingValue, paddingValue,
						paddingValue);
				view.setTextColor(getResources()
						.getColor(R.color.text_grey_shape));
			} else {
				view = (TextView) convertView;
			}
			Category category = items.get(position);
			view.setText(category.name);
			return view;
		}
	}

	private OnItemChosenListener itemListener;

	public void setOnItemChosenListener(OnItemChosenListener listener) {
		itemListener = listener;
	}

	public interface OnItemChosenListener {
		void onItemChosen(String tag, Category category);
	}

	ItemAdapter adapter;
}
