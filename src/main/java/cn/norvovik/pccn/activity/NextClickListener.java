/*
 * Builds comma-joined names and ids from the rows marked true in checkedStates, stores them with
 * the typed extra brand on the app object and its store info, saves, and closes the screen with
 * RESULT_OK. A visible but blank edit text, or no marked row, shows a toast and leaves the screen
 * open.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.view.View;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.Category;

import java.util.Map;

final class NextClickListener implements View.OnClickListener {
	final BrandChoiceActivity1 activity;

	NextClickListener(BrandChoiceActivity1 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Once the edit text is shown, text becomes required; blank or whitespace-only text is
		// rejected.
		if (activity.brandEditText.getVisibility() == View.VISIBLE && activity.brandEditText.getText().toString().trim().equals("")) {
			ToastUtil.show(activity, "请填写经营的品牌");
		} else {

			StringBuilder nameStringBuilder = new StringBuilder();
			StringBuilder idStringBuilder = new StringBuilder();
			if (activity.checkedStates.size() > 0) {
				// HashMap iteration order need not match list order, so the joined names may not
				// follow the list.
				for (Map.Entry<Integer, Boolean> entry : activity.checkedStates.entrySet()) {
					if (entry.getValue()) {
						int position = entry.getKey();
						// The key is a list position, looked up in the adapter's list, which is
						// the brands list.
						Category category = activity.adapter.getBrand(position);
						nameStringBuilder.append(category.name);
						nameStringBuilder.append(",");
						idStringBuilder.append(category.catId);
						idStringBuilder.append(",");
					}
				}
				PccnApp.getInstance().chatItems = activity.brands;
				// Strips the single trailing comma: "A,B," becomes "A,B".
				if (nameStringBuilder.indexOf(",") != -1 && idStringBuilder.indexOf(",") != -1) {
					nameStringBuilder = nameStringBuilder.replace(nameStringBuilder.lastIndexOf(","), nameStringBuilder.length(), "");
					idStringBuilder = idStringBuilder.replace(idStringBuilder.lastIndexOf(","), idStringBuilder.length(), "");
				}
			}

			// Typed text alone is not enough; at least one list row must be marked.
			if (nameStringBuilder.length() == 0) {
				ToastUtil.show(activity, "请选择经营的品牌");
			} else {
				System.out.println("所选品牌:" + nameStringBuilder.toString());
				System.out.println("所选品牌ID:" + idStringBuilder.toString());
				activity.app.selectedBrandNames = nameStringBuilder.toString();
				activity.app.selectedBrandIds = idStringBuilder.toString();
				// The edit text's content is stored as typed, even when it is hidden.
				activity.app.otherBrand = activity.brandEditText.getText().toString();
				activity.app.storeInfo.brandNames = activity.app.selectedBrandNames;
				activity.app.storeInfo.brandIds = activity.app.selectedBrandIds;
				activity.app.saveStoreInfo();
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
	}
}
