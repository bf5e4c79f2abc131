/*
 * Search page for product categories: a fixed grid of hot categories and, while the search box has
 * text, a list of categories whose names contain that text. The full category list is parsed from
 * the content of the record returned by LocalDao.getLogin(). When there is no record,
 * LoadHotProductsTask refreshes categories from the server and, on success, runs loadHotProducts
 * again so the store is read a second time. Tapping a hot or matching category opens
 * HotCategoryStoreListActivity with its id and name, then closes this page.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CategoryAnimatedAdapter;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.modle.Category;
import cn.norvovik.pccn.modle.NewCategory;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.StatusBarHelper;
import cn.norvovik.pccn.util.ViewFinder;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 搜索产品页：热门分类及按关键字过滤的分类列表
 */
public class ClientSearchActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backBtn;
	private EditText searchEdit;
	private RelativeLayout hotLayout;
    private GridView hotGrid;
    /**
     * Hard-coded hot categories, rebuilt on each loadHotProducts call; HotProductAdapter reads
     * this field on every call, so it picks up a replacement list.
     */
    private List<Category> hotProducts;
    private HotProductAdapter hotAdapter;
    private ListView resultList;
    private CategoryAnimatedAdapter resultAdapter;
    private ProgressBarCircularIndeterminate progressBar;
    private String TAG = "ClientSearchActivity";
    /**
     * Stays null until stored category content exists, and in that state any search shows an empty
     * list.
     */
    private List<Category> allProducts;
    /**
     * One list instance shared with resultAdapter; filtering only clears and refills it, so the
     * adapter always sees the current matches.
     */
    private List<Category> filteredProducts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_search);
        new StatusBarHelper(this).applyStatusBarTint();
        backBtn = (Button) findViewById(R.id.search_back);
        searchEdit = (EditText) findViewById(R.id.search_et);
        hotLayout = (RelativeLayout) findViewById(R.id.search_hot_rl);
        hotGrid = (GridView) findViewById(R.id.search_gv);
        resultList = (ListView) findViewById(R.id.search_lv);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_gcRefresh);
        // Must run before the adapters are built so filteredProducts exists when resultAdapter
        // receives it.
        loadHotProducts();
        hotAdapter = new HotProductAdapter();
        hotGrid.setAdapter(hotAdapter);
        resultAdapter = new CategoryAnimatedAdapter(this, filteredProducts);
        resultList.setAdapter(resultAdapter);
        searchEdit.addTextChangedListener(this);
        backBtn.setOnClickListener(this);
        hotGrid.setOnItemClickListener(this);
        resultList.setOnItemClickListener(this);
    }
    
    private void loadHotProducts() {
        // Each entry pairs a server category id with the label shown in the grid; the add order is
        // the grid order.
        hotProducts = new ArrayList<Category>();
        Category hot = new Category();
        hot.catId = "222";
        hot.name = "手机";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "4792";
        hot.name = "笔记本";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "122";
        hot.name = "打印机";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "5280";
        hot.name = "投影仪";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "2921";
        hot.name = "服务器";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "5141";
        hot.name = "门禁电锁";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "156";
        hot.name = "扫描枪";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "235";
        hot.name = "导航仪";
        hotProducts.add(hot);
        hot = new Category();
        hot.catId = "3266";
        hot.name = "路由器";
        hotProducts.add(hot);
        // keep the list the result adapter already holds
        if (filteredProducts == null) {
            filteredProducts = new ArrayList<Category>();
        }
        // The stored record's content field holds the category data that is parsed into
        // allProducts.
        NewCategory cat = LocalDao.getLogin();
        if (cat != null) {
            allProducts = new ArrayList<Category>();
            allProducts.addAll(JsonParser.parseSubCategories(cat.content));
        } else {
            // With no stored record, categories are fetched from the server; on success
            // onPostExecute calls this method again, which reads the store afresh.
            new LoadHotProductsTask().execute();
        }
    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Matching is a plain substring test of the whole typed text against each name, e.g.
		// typing "打印" matches a category named "打印机".
		if (!TextUtils.isEmpty(s.toString())) {
			resultList.setVisibility(View.VISIBLE);
            String keyword = s.toString();
            filteredProducts.clear();
            if (allProducts != null) {
                for (Category cat : allProducts) {
                    if (cat.name.contains(keyword)) {
                        filteredProducts.add(cat);
                    }
                }
            }
			resultAdapter.notifyDataSetChanged();
		} else {
			// Emptying the box only hides the list; the previous matches stay in filteredProducts
			// until the next non-empty text.
			resultList.setVisibility(View.GONE);
		}
	}
	
	final class HotProductAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return hotProducts.size();
		}

		@Override
		public final Object getItem(int position) {
			return hotProducts.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is and only its text is reset for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(ClientSearchActivity.this).inflate(R.layout.search_hot_item, null);
			}
			TextView textview = (TextView) ViewFinder.findViewCached(convertView, R.id.hot_city_tv);
			textview.setText(hotProducts.get(position).name);
			return convertView;
		}
	}
	
    /**
     * Its Boolean result reports whether ApiCaller.refreshAllCategories succeeded; the progress
     * bar is shown for the duration.
     */
    private final class LoadHotProductsTask extends AsyncTask<Void, String, Boolean> {

        protected final Boolean doInBackground(Void... args) {
            return ApiCaller.refreshAllCategories();
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    
    	protected final void onPostExecute(Boolean result) {
    		super.onPostExecute(result);
    		progressBar.setVisibility(View.GONE);
    		if (result){
    			loadHotProducts();
    		} else {
    			ToastUtil.show(ClientSearchActivity.this, "获取数据失败");
    		}
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, HotCategoryStoreListActivity.class);
        String hotCategoryName = "";
        String catId = "";
		// The id of the clicked adapter view decides which list the position indexes; any other
		// parent leaves id and name empty.
		switch (parent.getId()) {
		case R.id.search_gv:
			hotCategoryName = hotProducts.get(position).name;
			catId = hotProducts.get(position).catId;
			break;
		case R.id.search_lv:
			hotCategoryName = filteredProducts.get(position).name;
			catId = filteredProducts.get(position).catId;
			break;
		default:
			break;
		}

		Log.i(TAG, "catId="+catId+"----catName="+hotCategoryName);
		i.putExtra("catid", catId);
		i.putExtra("hotCategoryName", hotCategoryName);
		startActivity(i);
		// Finishing after the start means going back from the store list skips this search page.
		finish();
	}

}
