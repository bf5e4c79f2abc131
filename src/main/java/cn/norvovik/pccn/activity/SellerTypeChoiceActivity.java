/*
 * Lets the user pick one seller type from a fixed list and stores the choice on the application
 * object. Tapping a row shows that row's check mark, hides the previous one and replaces both
 * selection lists with the tapped name and its id from typeIdMap. The 完成 button refuses an empty
 * selection with a toast. Otherwise it joins the names with spaces and the ids with commas, writes
 * them to PccnApp and its store info, saves, and finishes with RESULT_OK.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择商家类型
 * 
 */
public class SellerTypeChoiceActivity extends BaseActivity {

	private ListView typeList;
	private Button okButton;
	private Button backButton;
	/**
	 * Check mark view of the most recently tapped row, hidden again when another row is tapped.
	 */
	private View checkedView;
	/**
	 * Name-to-id table; every entry of typeNames needs a key here or the stored id becomes null.
	 */
	private Map<String,String> typeIdMap = new HashMap<String,String>();

	/**
	 * Holds at most one entry, since each row click clears it first.
	 */
	private List<String> selectedIds = new ArrayList<String>();//id
	private List<String> selectedNames = new ArrayList<String>();//内容
	private List<String> typeNames = new ArrayList<String>();//内容

	private ArrayAdapter<String> typeAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeproduct_choice);
		new StatusBarHelper(this).applyStatusBarTint();

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		typeList = (ListView) findViewById(R.id.homeproduct_choice_lv);
		okButton = (Button) findViewById(R.id.bt_ok);
		okButton.setText("完成");
		backButton.setText("选择商家类型");

		typeList.setOnItemClickListener(new TypeItemClickListener());

		okButton.setOnClickListener(new ButtonClickListener());
		backButton.setOnClickListener(new ButtonClickListener());

		typeIdMap.put("厂家", "5851");
		typeIdMap.put("总代", "5852");
		typeIdMap.put("分销", "5854");
		typeIdMap.put("零售", "5855");
		typeIdMap.put("售后", "5857");
		typeIdMap.put("维修", "5856");
		typeIdMap.put("二手", "10276");
		typeNames.add("厂家");
		typeNames.add("总代");
		typeNames.add("分销");
		typeNames.add("零售");
		typeNames.add("售后");
		typeNames.add("维修");
		typeNames.add("二手");

	
		typeAdapter = new ArrayAdapter<String>(this,R.layout.homeproduct_tiem,R.id.homeproduct_item_content_tv,typeNames);		
		typeList.setAdapter(typeAdapter);

	}

	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_back_btn:
				SellerTypeChoiceActivity.this.finish();

				break;
			case R.id.bt_ok:
				if (selectedNames.size() == 0) {
					Toast.makeText(SellerTypeChoiceActivity.this, "请选择商家类型",
							Toast.LENGTH_SHORT).show();
					return;
				}

				StringBuilder sellerTypeBuilder = new StringBuilder();
				for (int j = 0; j < selectedNames.size(); j++) {
					// Each name is followed by a space, so the single selection "零售" yields "零售 "
					// with a trailing space.
					sellerTypeBuilder.append(selectedNames.get(j)).append(' ');
				}
				String sellerType = sellerTypeBuilder.toString();
				
				StringBuilder sellerTypeIdBuilder = new StringBuilder();
				String sellerTypeId = "";
				if (selectedIds.size() > 0) {
					for (int i = 0; i < selectedIds.size(); i++) {
						sellerTypeIdBuilder.append(selectedIds.get(i)).append(',');
					}
					// Drops the trailing comma, e.g. "5851,5852," becomes "5851,5852"; the size
					// check above ensures there is a character to delete.
					sellerTypeIdBuilder.deleteCharAt(sellerTypeIdBuilder.length() - 1);;
					sellerTypeId = sellerTypeIdBuilder.toString();;
				}
				
				PccnApp pccnApp = PccnApp.getInstance();
				pccnApp.sellerType = sellerType;
				pccnApp.sellerTypeId = sellerTypeId;
				Log.i("SellerTypeChoiceActivity", "sellerType = "+sellerType);
				Log.i("SellerTypeChoiceActivity", "sellerTypeId = "+sellerTypeId);
				// loadStoreInfo runs before storeInfo is changed and saveStoreInfo after it, so
				// the new type and id go into freshly loaded store info.
				pccnApp.loadStoreInfo();
				pccnApp.storeInfo.sellerTypeId = sellerTypeId;
				pccnApp.storeInfo.type = sellerType;
				pccnApp.saveStoreInfo();

				// RESULT_OK tells the caller a type was saved; the back button finishes without
				// setting a result.
				SellerTypeChoiceActivity.this.setResult(RESULT_OK);
				SellerTypeChoiceActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	private final class TypeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (checkedView != null) {
				checkedView.setVisibility(View.GONE);
			}
			checkedView = view.findViewById(R.id.homeproduct_item_checked_tv);
			String item = (String) parent.getItemAtPosition(position);

			checkedView.setVisibility(View.VISIBLE);

			selectedNames.clear();
			selectedIds.clear();
			selectedNames.add(item);
			Log.i("xxx", "typeid = "+typeIdMap.get(item));
			// Selection is single: both lists are cleared before adding, so a later tap replaces
			// the earlier choice.
			selectedIds.add(typeIdMap.get(item));

		}
	}
}
