/*
 * Lets the user pick friends from the chat contact list and returns their ids. The ids already
 * selected arrive as one comma-separated string. The list shows every contact except two
 * placeholder keys, sorted by header, and a tap toggles that contact's id in selectedUids. Save
 * returns that list with RESULT_OK, while back finishes without setting a result.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;

import com.easemob.chatuidemo.adapter.ContactAdapter;
import com.easemob.chatuidemo.domain.HuanXinUser;
import com.easemob.chatuidemo.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PriceFriendsActivity extends BaseActivity {
	private String friendUids;
	private List<HuanXinUser> friends = new ArrayList<HuanXinUser>();
	private ArrayList<String> selectedUids = new ArrayList<String>();
	private ContactAdapter adapter;

	private Button backButton;
	private Button saveButton;
	private ListView friendList;
	private Sidebar sidebar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_friends);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("listFriendUids")) {
			friendUids = extras.getString("listFriendUids");
			if (friendUids != null) {
				// Example: "a,,b, " splits into "a", "", "b" and " ". The blank check then drops
				// "" and " ", leaving [a, b]. The kept entries are not trimmed, so an entry " c"
				// keeps its leading space.
				String[] uids = friendUids.split(",");
				for (String u : uids) {
					if (!u.trim().equals("")) {
						selectedUids.add(u);
					}
				}
			}
		}

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		saveButton = (Button) findViewById(R.id.toolbar_other_btn);
		friendList = (ListView) findViewById(R.id.price_friend_lv);
		sidebar = (Sidebar) findViewById(R.id.price_friend_sidebar);

		sidebar.setListView(friendList);
		friends.clear();
		Map<String, HuanXinUser> users = PccnApp.getInstance()
				.getContactList2();
		if (users != null && users.size() != 0) {
			// skip the "new friends" and "groups" placeholder entries
			for (Map.Entry<String, HuanXinUser> entry : users.entrySet()) {
				// Any other key is taken as a real contact.
				if (!entry.getKey().equals("item_new_friends")
						&& !entry.getKey().equals("item_groups"))
					friends.add(entry.getValue());
			}
			// Headers are compared with plain String compareTo, so the order follows UTF-16 code
			// units, with uppercase before lowercase. Every header must be non-null.
			Collections.sort(friends, new Comparator<HuanXinUser>() {

				@Override
				public int compare(HuanXinUser lhs, HuanXinUser rhs) {
					return lhs.getHeader().compareTo(rhs.getHeader());
				}
			});
		}
		adapter = new ContactAdapter(this, R.layout.row_contact, friends,
				sidebar);
		adapter.setOnlySelect(true);
		// The adapter is given selectedUids, the same list the item listener later edits, so the
		// rows can start with the chosen friends marked.
		adapter.setListFriendUids(selectedUids);
		friendList.setAdapter(adapter);
		friendList.setOnItemClickListener(new PriceFriendsItemClickListener());

		backButton.setText("我的好友");
		saveButton.setText("保存");

		backButton.setOnClickListener(new PriceFriendsClickListener());
		saveButton.setOnClickListener(new PriceFriendsClickListener());
	}

	private final class PriceFriendsClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_back_btn:
				PriceFriendsActivity.this.finish();
				break;
			case R.id.toolbar_other_btn:
				PriceFriendsActivity.this.setResult(
						RESULT_OK,
						getIntent().putStringArrayListExtra("listFriendUids",
								selectedUids));
				PriceFriendsActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	private final class PriceFriendsItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The tapped row's select icon is changed directly, so the change shows at once.
			ImageView imageView = (ImageView) view
					.findViewById(R.id.select_iv);
			Log.i("PriceFriendsActivity", "position = " + position);
			Log.i("PriceFriendsActivity", ""
					+ friends.get(position).getNick());
			// The position indexes friends directly, which holds because no header views are added
			// to friendList here.
			String uid = friends.get(position).getUsername();
			// Blank usernames can't be selected. A tap removes a selected id and shows the gray
			// circle, or adds an unselected id and shows the selected circle.
			if (uid != null && !uid.trim().equals("")) {
				if (selectedUids.contains(uid)) {
					selectedUids.remove(uid);
					imageView.setImageResource(R.drawable.circle_gray);
				} else {
					selectedUids.add(uid);
					imageView.setImageResource(R.drawable.circle_select);
				}
			}
		}

	}
}
