/*
 * Lets the user pick a city in a picker fragment, then either hands it back to the caller as a
 * "city" extra with RESULT_OK or opens SearchCompanyActivity with it. Province data is cached in
 * PccnApp.groupList. When that cache is empty, onCreate starts LoadCitiesTask, whose onPostExecute
 * stores the result in the cache and adds the fragment. The citiesLoaded and loadingCities flags
 * let the next button retry a failed load without starting a second task while one is still
 * running.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.fragment.CityPickerFragment;
import cn.norvovik.pccn.modle.City2;
import cn.norvovik.pccn.modle.Province;
import cn.norvovik.pccn.network.ApiCaller;

import java.util.List;

/**
 * 启动时带有from参数则返回所选城市给调用者，否则进入公司搜索页
 */
public class ChoiceCityActivity extends PccnBaseActivity implements View.OnClickListener {
    private Button backBtn;
    private Button nextBtn;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    CityPickerFragment cityFragment;
    PccnApp app;
    /**
     * Set when the launching intent carries a "from" extra of any value; it switches the next
     * button into return-a-result mode.
     */
    private boolean fromOther;
    private boolean citiesLoaded;
    /**
     * True from onPreExecute until onPostExecute, so a tap on next cannot start a parallel load.
     */
    private boolean loadingCities;
    private LoadCitiesTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choice_city);
        Bundle extras = getIntent().getExtras();
        // Only the key's presence is checked; its value is never read.
        if (extras != null && extras.containsKey("from")) {
            fromOther = true;
        }
        app = PccnApp.getInstance();
        fragmentManager = getSupportFragmentManager();
        // A non-empty cache from an earlier load in this process skips the network request
        // entirely.
        if (app.groupList != null && app.groupList.size() > 0) {
            showCityFragment();
        } else {
            loadCities();
        }
        backBtn = (Button) findViewById(R.id.toolbar_back_btn);
        nextBtn = (Button) findViewById(R.id.choice_city_next_btn);
        backBtn.setText("选择所在城市");
        if (fromOther) {
        	nextBtn.setText("确定");
        }
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling keeps onPostExecute from running after the activity is gone, so it will not
    	// touch the dialog or fragment manager of a destroyed activity.
    	if (loadTask != null){
    		loadTask.cancel(true);
    		loadTask = null;
    	}
    }

    private void showCityFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        // Looking up the "city" tag reuses a fragment the manager restored after recreation
        // instead of stacking a duplicate.
        cityFragment = (CityPickerFragment) fragmentManager.findFragmentByTag("city");
        if (cityFragment == null) {
            cityFragment = new CityPickerFragment();
            fragmentTransaction.add(R.id.choice_city_fragment_container, cityFragment, "city");
        }
        fragmentTransaction.show(cityFragment);
        // Allowing state loss lets this run from onPostExecute even after the activity's state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void loadCities() {
        loadTask = new LoadCitiesTask();
        loadTask.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_btn:
                finish();
                break;
            case R.id.choice_city_next_btn:
                // Retries the load when an earlier attempt failed, but not while one is in flight.
                if (!citiesLoaded && !loadingCities) {
            		loadCities();
            	}
            	// the city list has not been shown yet
            	if (cityFragment == null) {
            		break;
            	}
            	CityPickerFragment picker = cityFragment;
            	// The chosen city is the wheel's current index into the fragment's city list, e.g.
            	// wheel at item 2 picks cities.get(2); a missing or empty list gives null.
            	City2 city = (picker.cities == null || picker.cities.size() == 0) ? null : picker.cities.get(picker.cityWheel.getCurrentItem());
            	// In return mode nothing happens without a city; in search mode the search page
            	// opens anyway, just without the extra.
            	if (fromOther) {
            		if (city != null) {
            			setResult(RESULT_OK, new Intent().putExtra("city", city));
            			finish();
            		}
            	} else {
	                Intent intent = new Intent(this, SearchCompanyActivity.class);
	                if (city != null) {
	                	intent.putExtra("city", city);
	                }
	                startActivity(intent);
            	}
            	break;
            default:
                break;
        }
    }
    
    private final class LoadCitiesTask extends AsyncTask<String, Void, List<Province>> {

		@Override
		protected final List<Province> doInBackground(String... params) {
			return ApiCaller.getCities();
		}

		protected final void onPostExecute(List<Province> result) {
			super.onPostExecute(result);
			// Cleared before the result check so that after a failure the next button can start
			// another load.
			loadingCities = false;
			if (loadDialog != null) {
				loadDialog.hide();
			}
			if (result != null && result.size() > 0) {
				citiesLoaded = true;
				showCityFragment();
				// Cached app-wide so later visits show the picker without loading.
				PccnApp.getInstance().groupList = result;
			} else {
			    ToastUtil.show(ChoiceCityActivity.this, "城市获取失败");
			}
		}

		protected final void onPreExecute() {
			super.onPreExecute();
			loadingCities = true;
			// The dialog is created once and reused by any retry.
			if (loadDialog == null) {
				createLoadDialog();
			}
			loadDialog.show();
		}
	};
}
