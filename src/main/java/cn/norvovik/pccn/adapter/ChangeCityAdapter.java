/*
 * Shows cities grouped by province for a PinnedHeaderListView. Each row displays a province header
 * of its own when it is the first city of that province. provinceNames and provincePositions are
 * parallel lists, and provincePositions holds the ascending start position of each province. The
 * adapter also acts as the list's scroll listener: it passes the first visible item to
 * configureHeaderView, which asks getPinnedHeaderState and configurePinnedHeader how to draw the
 * floating header. Tapping a city returns its id and names to the calling Activity as the result
 * and finishes it.
 */
package cn.norvovik.pccn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.BaseActivity;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.view.PinnedHeaderListView;
import cn.norvovik.pccn.view.PinnedHeaderListView.PinnedHeaderAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 城市列表的Adapter，跟PinnedHeaderListView一起使用，显示省份头部
 * */
public class ChangeCityAdapter extends BaseAdapter implements SectionIndexer, PinnedHeaderAdapter, OnScrollListener {
	private static final String TAG = "ChangeCityAdapter";
	private List<City2> mDatas;// 城市数据
	private Context mContext;
	private LayoutInflater inflater;
	private List<String> provinceNames;//省份集合
	private List<Integer> provincePositions;//每个省份所在的位置
	/**
	 * Returned to the caller through setResult when a city is picked.
	 */
	private int resultCode = 1;
	private int mLocationPosition = -1;
	
	public ChangeCityAdapter(Context context, List<City2> datas,List<String> provinceNames,List<Integer> provincePositions) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.mDatas = datas;
		this.provinceNames = provinceNames;
		this.provincePositions = provincePositions;
	}
 
	@Override
	public int getCount() {
		return mDatas.size();
	}
  
	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The section is worked out before the view is inflated or recycled; the header check
		// below compares its start with this position.
		final int  section= getSectionForPosition(position);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.pinnedheadlistview_item, null);
		}
		LinearLayout mHeaderParent = (LinearLayout)convertView.findViewById(R.id.pinnedhead_item_header_parent_ll);
		TextView mHeaderText = (TextView)convertView.findViewById(R.id.pinnedhead_item_header_tv);
		
		//判断头部是否需要显示
		if(this.getPositionForSection(section) == position){//如果该item的位置实在指定的位置，就让头部显示
			mHeaderParent.setVisibility(View.VISIBLE);
			mHeaderText.setText(provinceNames.get(section));
		}else{ 
			mHeaderParent.setVisibility(View.GONE);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.pinnedhead_item_tv);
		textView.setText(mDatas.get(position).getCname());
		//点击事件，选择城市回到容器
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city is read from mDatas at click time, using the position captured at bind
				// time.
				City2 c = mDatas.get(position);
				Intent intent = new Intent();
				// The caller reads the result through the extras "id", "cName" and "pName".
				intent.putExtra("id", c.getCid());
				intent.putExtra("cName", c.getCname());
				intent.putExtra("pName", c.getPname());
				Log.i(TAG, "cName = "+c.getCname()+" pName = "+c.getPname());
				((Activity)mContext).setResult(resultCode, intent);
				((Activity)mContext).finish();
				// The context must be an Activity, because it is cast for setResult, finish and
				// hiding the keyboard.
				BaseActivity.hideSoftKeyboard((Activity)mContext);
			}
		});
		return convertView;
	}
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		 
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	    //把list的第一个可见的item位置传过去
	    if(view instanceof PinnedHeaderListView){
            ((PinnedHeaderListView)view).configureHeaderView(firstVisibleItem);
        }
	}
	
	/**
	 * listview 显示头部 决定 头的状态
	 * @param position
	 * @return
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Returns 0 for a negative position, 2 when the position is the last row before the next
		// province starts, and 1 otherwise. With provincePositions [0,5,9], position 4 gives 2,
		// while positions 3 and 9 give 1, because the last province has no next start (-1).
		int realPosition = position;
		int result;
		if (realPosition < 0
				|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
			Log.i(TAG, "realPosition = "+realPosition+" position = "+position);
			result = 0;
		} else {
			mLocationPosition = -1;
			int section = getSectionForPosition(realPosition);
			int nextSectionPosition = getPositionForSection(section + 1);
			// 下一个省份的第一项前的一项时头部被推上去(2)，否则正常显示(1)
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				result = 2;
			} else {
				result = 1;
			}
		}
		return result;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	    // With no provinces there is no section title to show, so the header text is left as it
	    // is.
	    if(provinceNames.size() > 0){
	        int realPosition = position;
	        int section = getSectionForPosition(realPosition);
	        // The title is looked up by the section index that getSectionForPosition finds for the
	        // first visible position.
	        String title = (String) getSections()[section];
	        ((TextView) header.findViewById(R.id.list_header_tv)).setText(title);
	    }
		
	}
	@Override
	public Object[] getSections() {
	    return provinceNames.toArray();
	}
	@Override
	public int getPositionForSection(int section) {
	    // -1 for a section outside the list tells getPinnedHeaderState that there is no next
	    // province.
	    if (section < 0 || section >= provinceNames.size()) {
            return -1;
        }
        return provincePositions.get(section);
	}
	
	@Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        int index = Arrays.binarySearch(provincePositions.toArray(), position);
        // This uses the same search as in a sorted start list: a miss gives insertion point - 1,
        // which is the province that began before this position.
        return index >= 0 ? index : -index - 2;
    }
}
