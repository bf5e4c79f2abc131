/*
 * List fragment that shows each UserType's name in a centered, padded TextView and reports a
 * tapped item to callback. The adapter reads types on every call, so setTypes swaps the list and
 * refreshes the rows. onCreate installs the adapter before the view exists.
 */
package cn.norvovik.pccn.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.UserType;
import cn.norvovik.pccn.util.DensityUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义下拉列表
 */
public final class PullDownSellerTypeFragment extends ListFragment {


	/**
	 * Callback notified when a seller type is selected
	 */
	public OnSellerTypeSelectedListener callback;

	/**
	 * Created with the fragment, so setTypes can notify it even before onCreate.
	 */
	SellerTypeAdapter adapter = new SellerTypeAdapter();
	private List<UserType> types = new ArrayList<UserType>();

	@Override
	public final void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
	}

	@Override
	public final void onListItemClick(ListView l, View view, int position, long id) {
		super.onListItemClick(l, view, position, id);
		// types is read at the clicked position, which is the same list the adapter draws from.
		Log.i("PullDownSellerTypeFragment", "onitemclick = " + types.get(position).name);
		if (callback != null) {
			callback.onSellerTypeSelected(types.get(position));
		}
	}

	/**
	 * Keeps the given list object itself, not a copy; null is ignored and the current list stays.
	 */
	public final void setTypes(List<UserType> lt) {
		if (lt != null) {
			types = lt;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public interface OnSellerTypeSelectedListener {

		void onSellerTypeSelected(UserType type);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed here rather than in onCreateView; ListFragment attaches it to the list once
		// the view is created.
		super.setListAdapter(adapter);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pull_down_listview, container, false);
	}

	private final class SellerTypeAdapter extends BaseAdapter {

		public final int getCount() {
			return types.size();
		}

		public final Object getItem(int position) {
			return types.get(position);
		}

		/**
		 * The row position doubles as the id.
		 */
		public final long getItemId(int id) {
			return id;
		}

		/**
		 * Reuses a recycled row as it is and styles only new TextViews; the text is set every time
		 * because a reused row still shows an old name.
		 */
		public final View getView(int position, View convertView, ViewGroup container) {
			View view = convertView;
			if (convertView == null) {
				view = new TextView(getActivity());
				int padding = DensityUtil2.dpToPx(getActivity(), 12.0F);
				((TextView) view).setGravity(Gravity.CENTER);
				view.setPadding(padding, padding, padding, padding);
				((TextView) view).setTextColor(getResources().getColor(R.color.text_grey_shape_3));
			}
			UserType item = types.get(position);
			((TextView) view).setText(item.name);
			return view;
		}
	}
}
