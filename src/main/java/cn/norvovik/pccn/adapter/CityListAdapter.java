/*
 * Drives a sectioned city list with a pinned header. Each row shows a city name and, if it begins
 * a section, the section title above it. Sections are described by two parallel lists, the names
 * and the ascending start positions, and the two section lookups convert between row and section
 * through them. While scrolling, onScroll passes the first visible position to
 * PinnedHeaderListView, which calls back for the header's state and title. Tapping a city returns
 * its id, name and province name to the calling activity and finishes it.
 */
package cn.norvovik.pccn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.BaseActivity;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.view.PinnedHeaderListView;

import java.util.Arrays;
import java.util.List;

/**
 * 自定义一个类继承BaseAdapter，调节PinnedHeaderListView中每一部分的变化
 */
public final class CityListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderListener {
    
    /**
     * Passed to setResult when a city is chosen.
     */
    private int resultCode = 1;
    private int pinnedPosition = -1;

    private Context context;
    
    private LayoutInflater inflater;

    private List<City2> cities;

    private List<String> sectionNames; // 分组名称 

    /**
     * Must be sorted ascending and match sectionNames in length, because getSectionForPosition
     * binary-searches it and the result indexes sectionNames.
     */
    private List<Integer> sectionPositions; // 每组成员的坐标位置
    
    public CityListAdapter(Context context, List<City2> cities, List<String> sectionNames, List<Integer> sectionPositions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cities = cities;
        this.sectionNames = sectionNames;
        this.sectionPositions = sectionPositions;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Any non-negative position gets state 1 or 2; a negative one falls through to 0.
        if (position >= 0 && (pinnedPosition == -1 || pinnedPosition != position)) {
            pinnedPosition = -1;
            // 分组的最后一项返回2，其余返回1
            int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
            // Example with sections starting at 0, 5 and 9: position 4 is in section 0, the next
            // section starts at 5, and 4 equals 5 minus 1, so the result is 2. Position 3 gives 1.
            // Position 10 also gives 1, because no section follows the last one and the lookup
            // returns -1.
            return nextSectionPosition != -1 && position == nextSectionPosition - 1 ? 2 : 1;
        } else {
            Log.i("ChangeCityAdapter", "realPosition = " + position + " position = " + position);
            return 0;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        int section = 0;
        // With no sections, the header view is left unchanged.
        if (sectionNames.size() > 0) {
            section = getSectionForPosition(position);
            // 得到该项所在的组的名称
            String title = (String) getSections()[section];
            TextView text = (TextView) header.findViewById(R.id.list_header_tv);
            text.setText(title);
        }
    }
    
    @Override
    public int getCount() {
        return cities.size();
    }
    
    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 根据sectionIndex获得对应 Section的位置
     * 
     * @param index 类型位置
     * */
    @Override
    public int getPositionForSection(int index) {
        int position = -1;
        if (index >= 0 && index < sectionNames.size()) {
            position = sectionPositions.get(index);
        }
        return position;
    }
    
    /**
     * 根据 position获得对应类型的索引
     * 
     * @param position 位置
     * */
    @Override
    public int getSectionForPosition(int position) {
        int index = -1;
        if (position >= 0 && position < getCount()) {
            index = Arrays.binarySearch(sectionPositions.toArray(), position);
            // On a miss, binarySearch returns minus the insertion point minus one, and negating
            // that and subtracting two gives the last section starting before the position. With
            // starts 0, 5 and 9, position 7 yields -3, then 3 minus 2 gives section 1.
            index = index < 0 ? -index - 2 : index;
        }
        return index;
    }
    
    @Override
    public Object[] getSections() {
        return sectionNames.toArray();
    }

    @SuppressWarnings("cast")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        int section = getSectionForPosition(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pinnedheadlistview_item, null);
        }
        
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.pinnedhead_item_header_parent_ll);
        TextView headerView = (TextView) convertView.findViewById(R.id.pinnedhead_item_header_tv);
        
        // Only the first row of a section shows the title block; the other rows use GONE so the
        // block takes no space.
        if (getPositionForSection(section) == position) {
            layout.setVisibility(View.VISIBLE);
            headerView.setText(sectionNames.get(section));
        } else {
            layout.setVisibility(View.GONE);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.pinnedhead_item_tv);
        textView.setText(cities.get(position).name);
        // The listener is replaced on every bind, so a recycled row reports the city at its
        // current position.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                City2 city2 = cities.get(position);
                
                // The context must be an Activity, because the result is set and the screen
                // finished through casts to Activity.
                Intent intent = new Intent();
                intent.putExtra("id", city2.id);
                intent.putExtra("cName", city2.name);
                intent.putExtra("pName", city2.provinceName);
                Log.i("ChangeCityAdapter", "cName = " + city2.name + " pName = " + city2.provinceName);
                ((Activity)context).setResult(resultCode , intent);
                ((Activity)context).finish();
                BaseActivity.afterFinish((Activity)context);
            }
        });
        return convertView;
    }

    /** 
     * 滑动时调用
     * @param view AbsListView
     * @param offset 第一个可见Item的下标
     * @param length 可见Item的个数
     * @param count Item总个数
     */
    @Override
    public void onScroll(AbsListView view, int offset, int length, int count) {
        // Other list types are ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(offset);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

}
