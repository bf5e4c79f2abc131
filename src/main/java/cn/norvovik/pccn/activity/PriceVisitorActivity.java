/*
 * Shows a store screen with two tabs. Tab "1" embeds PriceActivity and tab "2" embeds
 * VisitorsActivity, each as a child activity inside a TabHost run by a LocalActivityManager. The
 * store from the "store" extra is passed on: the price tab gets the whole parcelable and the
 * visitor tab gets only the store id. The activity forwards its resume, pause and destroy to the
 * manager, so the children follow its lifecycle, and a tab listener recolours the custom tab
 * labels.
 */
package cn.norvovik.pccn.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.modle.StoreParcelable;

public class PriceVisitorActivity extends BaseActivity {

	private ImageButton backButton;
	private TextView titleText;
	private TabHost tabHost;
	private LocalActivityManager activityManager;
	private TextView priceTabText;
	private View priceTabIndicator;
	private TextView visitorTabText;
	private View visitorTabIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_visitor);
		
		backButton = (ImageButton) findViewById(R.id.price_visitor_back_ibtn);
		titleText = (TextView) findViewById(R.id.price_visitor_title_tv);
		tabHost = (TabHost) findViewById(R.id.price_visitor_tabhost);

		StoreParcelable store = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("store")) {
			store = (StoreParcelable) extras.getParcelable("store");
		}
		// Without a store the title falls back to the text shown, and both tabs still start, with
		// a null store and a null sid.
		titleText.setText(store == null ? "报价" : store.name);

		TabWidget tabWidget = tabHost.getTabWidget();
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each indicator is inflated against tabWidget with attachToRoot false, so the TabHost
		// attaches it itself. Both layouts use the same child ids, so each lookup runs on its own
		// inflated view.
		View pricePartView = layoutInflater.inflate(
				R.layout.pricevisitor_indicator_price, tabWidget, false);
		View visitorPartView = layoutInflater.inflate(
				R.layout.pricevisitor_indicator_visitor, tabWidget, false);

		priceTabText = (TextView) pricePartView
				.findViewById(R.id.pricevisitor_indi_tv);
		priceTabIndicator = pricePartView
				.findViewById(R.id.pricevisitor_indi_view);
		visitorTabText = (TextView) visitorPartView
				.findViewById(R.id.pricevisitor_indi_tv);
		visitorTabIndicator = visitorPartView
				.findViewById(R.id.pricevisitor_indi_view);

		// The true argument is single mode, in which only one child activity is resumed at a time.
		// dispatchCreate passes the saved state on to the children.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);

		// This setup overload is required for tabs whose content is an Intent, so it must come
		// before addTab.
		tabHost.setup(activityManager);
		tabHost.addTab(tabHost.newTabSpec("1")
				.setIndicator(pricePartView)
				.setContent(new Intent(this, PriceActivity.class).putExtra("notitle", true).putExtra("store", store)));
		tabHost.addTab(tabHost.newTabSpec("2")
				.setIndicator(visitorPartView)
				.setContent(new Intent(this, VisitorsActivity.class).putExtra("notitle", true).putExtra("sid", store == null ? null : store.storeId)));
		
		tabHost.setOnTabChangedListener(new PriceVisitorTabChangeListener());
		
		backButton.setOnClickListener(new PriceVisitorClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the child activities are being finished along with
		// this one.
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the activity is finishing, its child activities are finished and destroyed too.
		activityManager.dispatchDestroy(isFinishing());
	}
	
	private final class PriceVisitorClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.price_visitor_back_ibtn:
				PriceVisitorActivity.this.finish();
				break;

			default:
				break;
			}
		}
	}
	
	private final class PriceVisitorTabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public final void onTabChanged(String tabId) {
			// The tab ids are the tags given to newTabSpec, and any other id changes nothing. The
			// listener is set only after the tabs are added, so the colours at start come from the
			// indicator layouts.
			if (tabId.equals("1")) {
				priceTabText.setTextColor(getResources().getColor(R.color.green_geren));
				priceTabIndicator
						.setBackgroundResource(R.color.green_geren);
				visitorTabText.setTextColor(getResources().getColor(R.color.gray));
				visitorTabIndicator.setBackgroundResource(R.color.gray);
			} else if (tabId.equals("2")) {
				priceTabText.setTextColor(getResources().getColor(R.color.gray));
				priceTabIndicator
						.setBackgroundResource(R.color.gray);
				visitorTabText.setTextColor(getResources().getColor(R.color.green_geren));
				visitorTabIndicator
						.setBackgroundResource(R.color.green_geren);
			}
		}
	}
}
