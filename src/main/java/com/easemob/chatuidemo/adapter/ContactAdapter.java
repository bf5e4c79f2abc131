/*
 * Adapts a list of HuanXinUser to rows that show a letter title, an avatar, a name and, in select
 * mode, a selection mark. Rows are expected to be in header order. getView shows the title on the
 * first row of each run of equal headers. getSections builds the section list and each section's
 * first row from the same headers. getPositionForSection and getSectionForPosition read what the
 * last getSections call stored, so they reflect the data as of that call.
 */
package com.easemob.chatuidemo.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;

import com.easemob.chatuidemo.domain.HuanXinUser;
import com.easemob.chatuidemo.widget.Sidebar;

/**
 * 联系人列表: 按 header (首字母) 分组, 可只用作选择 (行尾显示选中标记)
 */
public class ContactAdapter extends ArrayAdapter<HuanXinUser> implements SectionIndexer {

	private LayoutInflater layoutInflater;
	private int res;
	private Sidebar sidebar;
	private boolean onlySelect;
	/**
	 * Usernames drawn as selected. setListFriendUids replaces the reference itself and may set it
	 * to null.
	 */
	private ArrayList<String> listFriendUids = new ArrayList<String>();
	/**
	 * Parallel to sectionPositions: entry i of that list is the first row whose header is
	 * sections[i].
	 */
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, List<HuanXinUser> objects, Sidebar sidebar) {
		super(context, resource, objects);
		this.res = resource;
		this.sidebar = sidebar;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setOnlySelect(boolean onlySelect) {
		this.onlySelect = onlySelect;
	}

	public void setListFriendUids(ArrayList<String> listFriendUids) {
		this.listFriendUids = listFriendUids;
	}

	private static String headerOf(HuanXinUser user) {
		// A null header counts as the empty string, so such users share one section with no
		// visible title.
		return user.getHeader() == null ? "" : user.getHeader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
		}
		TextView headerText = (TextView) convertView.findViewById(R.id.header);
		ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar);
		TextView nameText = (TextView) convertView.findViewById(R.id.name);
		ImageView selectView = (ImageView) convertView.findViewById(R.id.select_iv);

		HuanXinUser user = getItem(position);
		String header = headerOf(user);
		// 同一字母的第一行显示字母标题
		if (position == 0 || !header.equals(headerOf(getItem(position - 1)))) {
			if (TextUtils.isEmpty(header)) {
				headerText.setVisibility(View.GONE);
			} else {
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(header);
			}
		} else {
			headerText.setVisibility(View.GONE);
		}
		// Users with no nick show their username.
		nameText.setText(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
		ImageLoader.getInstance(getContext()).displayImage(user.getIcon(), avatarView);
		if (onlySelect) {
			selectView.setVisibility(View.VISIBLE);
			// The mark is chosen by username, so every row whose username is in the list shows as
			// selected.
			if (listFriendUids != null && listFriendUids.contains(user.getUsername())) {
				selectView.setImageResource(R.drawable.circle_select);
			} else {
				selectView.setImageResource(R.drawable.circle_gray);
			}
		} else {
			selectView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public Object[] getSections() {
		sections.clear();
		sectionPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			String header = headerOf(getItem(i));
			// A header that comes back later, out of order, adds no new section, and its rows map
			// to the first section with that header.
			if (!sections.contains(header)) {
				sections.add(header);
				sectionPositions.add(i);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sectionPositions.size()) {
			// -1 for a section index outside what the last getSections found.
			return -1;
		}
		return sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return 0;
		}
		// indexOf gives -1 for a header missing from the stored sections, and max turns that into
		// section 0.
		return Math.max(0, sections.indexOf(headerOf(getItem(position))));
	}
}
