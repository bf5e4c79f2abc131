/*
 * Hosts a store's price list fragment. The store data comes either from separate sid, brands, name
 * and isSelf extras or from a whole "store" parcelable, which replaces them. The collected values
 * become the arguments of a StorePriceFragment added under the tag "priceFragment". The add button
 * is shown only for self-operated stores. It opens EditPriceActivity through that fragment, so the
 * result is delivered to the fragment.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragment.StorePriceFragment;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.StoreParcelable;

import java.util.ArrayList;

public class PriceActivity2 extends PccnBaseActivity {

	private String sid;
	private ArrayList<AuthBrand> brands;
	private String storeName;
	private boolean selfOperated;
	private Button backButton;
	private Button addButton;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price2);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("sid")) {
			sid = extras.getString("sid");
		}
		if (extras != null && extras.containsKey("brands")) {
			brands = extras.getParcelableArrayList("brands");
		}
		if (extras != null && extras.containsKey("name")) {
			storeName = extras.getString("name");
		}
		if (extras != null && extras.containsKey("isSelf")) {
			selfOperated = extras.getBoolean("isSelf");
		}
		// My stores and PriceActivity hand over the user's own store as "store".
		if (extras != null && extras.containsKey("store")) {
			StoreParcelable store = extras.getParcelable("store");
			// The store's values replace any separate extras read above, and the store is always
			// treated as self-operated.
			sid = store.storeId;
			storeName = store.name;
			selfOperated = true;
			brands = new ArrayList<AuthBrand>();
			// Each Brand becomes an AuthBrand, with its brandId put into categoryId and its
			// brandName into name. An empty brand list gives an empty brands list.
			for (Brand b : store.brandList) {
				AuthBrand brand = new AuthBrand();
				brand.categoryId = b.brandId;
				brand.name = b.brandName;
				brands.add(brand);
			}
		}

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		addButton = (Button) findViewById(R.id.price_add_btn);

		backButton.setText(storeName);
		backButton.setOnClickListener(new PriceActivity2ClickListener());
		// The add button gets a listener only when it is visible.
		if (selfOperated) {
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(new PriceActivity2ClickListener());
		} else {
			addButton.setVisibility(View.GONE);
		}

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		StorePriceFragment storePriceFragment = new StorePriceFragment();
		Bundle bundle = new Bundle();
		bundle.putString("sid", sid);
		bundle.putParcelableArrayList("brands", brands);
		// The fragment receives the name under "storeName", not under the "name" key that this
		// activity reads from its own extras.
		bundle.putString("storeName", storeName);
		bundle.putBoolean("isSelf", selfOperated);
		storePriceFragment.setArguments(bundle);
		// The "priceFragment" tag is how the add button's handler finds this fragment again.
		fragmentTransaction.add(R.id.price_fragment_container_ll,
				storePriceFragment, "priceFragment");
		fragmentTransaction.commit();
	}

	private final class PriceActivity2ClickListener implements
			View.OnClickListener {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_back_btn:
				finish();
				break;
			case R.id.price_add_btn:
				Intent i = new Intent(PriceActivity2.this,
						EditPriceActivity.class);
				// The editor gets the same values as the fragment except isSelf, since only
				// self-operated stores show this button.
				i.putExtra("sid", sid);
				i.putParcelableArrayListExtra("brands", brands);
				i.putExtra("storeName", storeName);
				// Started from the list fragment, which loads the list again on its result (51).
				fragmentManager.findFragmentByTag("priceFragment").startActivityForResult(i, 51);
				break;
			default:
				break;
			}
		}
	}
}
