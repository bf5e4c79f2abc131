/*
 * Loads a seller's price list page by page into a ListView whose footer TextView reports the
 * loading status. onActivityCreated reads the seller id from the "sid" argument and starts
 * GetPriceTask. By then onCreateView has built the footer and onViewCreated has built the list and
 * adapter that the task fills. The next page is requested when the list comes to rest with its
 * last row visible, or when a ScrollView handed in through setSv_container is released at its
 * bottom. isLoadPriceData is set in onPreExecute and cleared in onPostExecute, and it keeps both
 * triggers from starting a second request while one is pending.
 */
package cn.norvovik.pccn.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.SellersPriceAdapter;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.web.ApiCaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SellersPriceFragment extends Fragment implements
	AbsListView.OnScrollListener{

    private final static String TAG = "SellersPriceFragment";
    private GetPriceTask priceTask;

    private View ll_container;
    private ListView lv_price;
    private ScrollView sv_container;

    private SellersPriceAdapter priceAdapter;
    private List<Product> priceData;

    /**
     * Stays null when the arguments lack "sid", and is passed to the API as it is.
     */
    private String sid;

    public SellersPriceFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	Log.i(TAG, "onActivityCreated...");

	Bundle b = getArguments();
	if (b != null && b.containsKey("sid")) {
	    sid = getArguments().getString("sid");
	}
	getPrice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
    	
    	Log.i(TAG, "onCreateView...");
		ll_container = inflater.inflate(R.layout.seller_price_container, container,false);
		
		lv_price = (ListView)ll_container.findViewById(R.id.new_sellers_price_lv);
		
		// Footer text that shows loading, no-data, no-more or failure status.
		viewBottom = new TextView(getActivity());
		viewBottom.setPadding(10, 10, 10, 10);
		viewBottom.setText(viewBottomTextLoad);
		viewBottom.setGravity(Gravity.CENTER);
		
		lv_price.addFooterView(viewBottom);
		lv_price.setOnScrollListener(this);
		return ll_container;

    }
    

    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
    	Log.i(TAG, "onViewCreated...");
    	
		// Created here, after onCreateView and before onActivityCreated starts the first task, so
		// onPostExecute always has a list to append to.
		priceData = new ArrayList<Product>();
		priceAdapter = new SellersPriceAdapter(getActivity(), priceData);
		lv_price.setAdapter(priceAdapter);
    	super.onViewCreated(view, savedInstanceState);
    }

    private void getPrice() {
	priceTask = new GetPriceTask();
	priceTask.execute();
    }

    
    private String viewBottomTextLoad = "正在加载...";
    private String viewBottomTextNoData = "没有报价信息";
    private String viewBottomTextNoMore = "没有更多报价";
    private TextView viewBottom;

    private class GetPriceTask
    extends
    AsyncTask<Object, Object, HashMap<String, Object>> {

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    isLoadPriceData = true;
	    viewBottom.setText(viewBottomTextLoad);
	}

	@Override
	protected HashMap<String, Object> doInBackground(Object... params) {
	    // page and page_count are read when the task runs and are sent as strings along with two
	    // empty strings and true.
	    return ApiCaller.getProductListForSeller(sid,"","",page+"",page_count+"",true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
	    super.onPostExecute(result);

	    isLoadPriceData = false;
	    if (result != null && result.containsKey("product_array")) {

		ArrayList<Product> newData = (ArrayList<Product>) result
			.get("product_array");
		if (newData != null && newData.size() > 0) {
		    priceData.addAll(newData);
		    priceAdapter.notifyDataSetChanged();
		    // Fewer than 10 new rows is taken as the last page.
		    if (newData.size() < 10) {
			viewBottom.setText(viewBottomTextNoMore);
		    }
		} else  if(priceData.size() ==0 && newData != null && newData.size() == 0){
		    viewBottom.setText(viewBottomTextNoData);
		}else {
		    viewBottom.setText(viewBottomTextNoMore);
		}
	    } else {
		// Steps page back so that the next trigger asks for the same page again.
		page--;
		viewBottom.setText("加载失败");
	    }
	}


    }// GetPriceTask

    public ScrollView getSv_container() {
	return sv_container;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setSv_container(ScrollView sv_container) {
	this.sv_container = sv_container;

	// Lets an outer ScrollView trigger paging when it is released at its bottom.
	this.sv_container.setOnTouchListener(new MyOnTouchListener());

    }


	         
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the outer ScrollView.
        sv_container = null;
        
    }
	
	
	
	private boolean isLoadPriceData;
	private int page = 1 ;
	private int page_count = 10 ;



	
	/**
	 * Position just past the last visible row: firstVisibleItem + visibleItemCount. The footer
	 * counts as a row.
	 */
	int mLastVisibleItem = 0 ;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState)
        {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        	// Example: with 10 products and rows 3 to 10 visible, including the footer, 3 + 8 = 11
        	// ≥ 10, so the next page loads.
        	if(mLastVisibleItem >= priceData.size() && !isLoadPriceData ){
        		//load new data 
        		page++;
        		getPrice();
        	}
        		
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            break;
        }

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mLastVisibleItem =  (firstVisibleItem + visibleItemCount) ;
	}
	
	

    private class MyOnTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {

	    switch (event.getAction()) {
	    case MotionEvent.ACTION_MOVE:
		break;
	    case MotionEvent.ACTION_UP:
	    	
		// The view is at its bottom when the content height is no more than the viewport height
		// plus the scroll offset.
		if (sv_container.getChildAt(0).getMeasuredHeight() <= v
			.getHeight() + v.getScrollY()) {
		    // 滚动到底部
		    Log.d(TAG, "bottom");
		    Log.d(TAG, "view.getMeasuredHeight() = "
			    + sv_container.getMeasuredHeight()
			    + ", v.getHeight() = " + v.getHeight()
			    + ", v.getScrollY() = " + v.getScrollY()
			    + ", view.getChildAt(0).getMeasuredHeight() = "
			    + sv_container.getChildAt(0).getMeasuredHeight());
		    
		    if (!isLoadPriceData) {

				// Example: with 10 products, countPage sets page to 1 and the increment makes it
				// 2.
				countPage();
				page++;
				new GetPriceTask().execute();
		    }
		}
		break;
	    case MotionEvent.ACTION_DOWN:
		break;
	    default:
		break;
	    }

	    // Returns false so the ScrollView still handles the touch itself.
	    return false;
	}

    }

    /**
     * Sets page to the number of pages held by rounding priceData.size() / page_count up. Example:
     * 25 products gives 3.
     */
    public void countPage() {
	int num = priceData.size() / page_count;
	if (priceData.size() % page_count != 0) {
	    num++;
	}
	page = num;
    }
    
    
}// SellersPriceFragment
