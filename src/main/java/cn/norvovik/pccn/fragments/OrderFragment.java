/*
 * Shows an order-confirmation screen for a set of cart products, submits the order to the server,
 * and then starts a payment using the order data the server returns. Host code sets the product
 * list and total price before the fragment's activity is created. onActivityCreated then fills the
 * list header, adapter and total, and starts a background lookup of the default delivery address.
 * Tapping the address row brings in an address-picker fragment, whose choice comes back through
 * setSelectAddr. Tapping submit validates the shared fields, posts the order parameters in a
 * background task, stores the order fields from the reply and passes a signed JSON payload to
 * APPayAssistEx.startPay, with both tasks sharing one progress dialog.
 */
package cn.norvovik.pccn.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.adapter.CartAdapter;
import cn.norvovik.pccn.component.MyToast;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.util.DensityUtil;
import cn.norvovik.pccn.web.ApiCaller;

import com.allinpay.appayassistex.APPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment{
    private static final String TAG = "OrderFragment";
    
	private FragmentManager fm;
	
	private RelativeLayout rl_addr;
	private TextView tv_userName;
	private TextView tv_mobile;
	private TextView tv_addr;
	private ListView lv_product;
	private TextView tv_totalPrice;
	private TextView tv_submit;
	
	private TextView tv_header;
	
	private View footer;
	private TextView tv_cast;
	private TextView tv_invoice;
	private EditText et_message;
	
	/**
	 * Replaced by selectProductList in onActivityCreated when that list is non-empty, so the
	 * adapter shows the same list object that is validated and submitted.
	 */
	private List<Product> productData =  new ArrayList<Product>();
	private CartAdapter productAdapter;
	private String uid;
	private String storeId;
	private OrderAddress selectAddr;
	/**
	 * Only displayed; the amount sent for payment is orderAmount from the server reply, not this
	 * value.
	 */
	private double totalPrice;
	private ArrayList<Product> selectProductList;
	private CreateOrderTask createOrderTask;
	
	private boolean isLoading;
	public ProgressDialog loadDialog;
	
	/**
	 * Appended last to the signature source in createPayDataJson; it is hashed but never put into
	 * the payload itself.
	 */
	private String key = "YOUR_MERCHANT_KEY";
	
	private FragmentTransaction ft;
	
	/**
	 * Filled from the server reply in CreateOrderTask.onPostExecute and read by createPayDataJson;
	 * they stay null until an order submission reports success.
	 */
	String orderNo;
	String orderAmount;
	String orderDatetime;
	String productName;

	public OrderAddress getSelectAddr() {
		return selectAddr;
	}
	/**
	 * return from others to reset the selectAddr;
	 * @param selectAddr
	 */
	public void setSelectAddr(OrderAddress selectAddr) {
		// When the address is non-null, the views are updated straight away, so onCreateView must
		// already have bound them.
		this.selectAddr = selectAddr;
		initAddress(selectAddr);
	}
	
	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public ArrayList<Product> getSelectProductList() {
		return selectProductList;
	}

	public void setSelectProductList(ArrayList<Product> selectProductList) {
		// Must be called before onActivityCreated; a later call changes what is validated and
		// submitted, but not the list that is displayed.
		this.selectProductList = selectProductList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The address task runs asynchronously; its non-null result, delivered later on the main
		// thread, replaces whatever selectAddr holds at that moment.
		new GetDefaultAddrTask().execute();
		uid = PccnApp.getInstance().appSettings.uid;
		if(selectProductList!=null && selectProductList.size()>0){
		// The store name and id come from the first product only; the header shows that product's
		// category field as its text.
		String storeName = selectProductList.get(0).category;
		storeId = selectProductList.get(0).storeId;
		tv_header.setText(storeName);
		productData = selectProductList;
		productAdapter = new CartAdapter(getActivity(), productData, true);
		lv_product.setAdapter(productAdapter);
		}
		// Uses Java's default double formatting, so 12.5 shows as "12.5" and 10 shows as "10.0".
		tv_totalPrice.setText(totalPrice+"");
	}
	private void initAddress(OrderAddress oa) {
		// A null address leaves all three views unchanged.
		if(oa!=null){
		tv_userName.setText(oa.getUserName());
		tv_mobile.setText(oa.getMobile());
		tv_addr.setText(oa.getAddress());
		}
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getFragmentManager();
		View fragmentView = inflater
				.inflate(R.layout.fragment_order, null);
		rl_addr = (RelativeLayout)fragmentView.findViewById(R.id.fragment_order_addr_rl);
		tv_userName = (TextView)fragmentView.findViewById(R.id.fragment_order_username_tv);
		tv_mobile = (TextView)fragmentView.findViewById(R.id.fragment_order_mobile);
		tv_addr = (TextView)fragmentView.findViewById(R.id.fragment_order_addr_tv);
		lv_product = (ListView)fragmentView.findViewById(R.id.fragment_order_product_lv);
		tv_totalPrice = (TextView)fragmentView.findViewById(R.id.fragment_order_totalprice_tv);
		tv_submit = (TextView)fragmentView.findViewById(R.id.fragment_order_submit_tv);
		
		// Header and footer are added here, before onActivityCreated sets the adapter, because
		// ListView on older platform versions rejects header views added after setAdapter.
		initHeaderView();
		initFooterView();
		lv_product.setDivider(getResources().getDrawable(R.color.divider));
		lv_product.setDividerHeight(1);
		
		rl_addr.setOnClickListener(new MyViewClickListener());
		tv_submit.setOnClickListener(new MyViewClickListener());
		return fragmentView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	private void initHeaderView() {
		tv_header = new TextView(getActivity());
		// Converts 8 dp to pixels so the vertical padding scales with screen density.
		int padding = DensityUtil.dip2px(getActivity(), 8);
		tv_header.setPadding(0, padding, 0, padding);
		tv_header.setTextColor(getResources().getColor(R.color.text_grey_shape));
		lv_product.addHeaderView(tv_header);
	}
	@SuppressLint("InflateParams")
	private void initFooterView() {
		// The footer holds the cost, invoice and message views below the products; the invoice
		// view shares the same click listener as the other controls.
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.order_footer, null);
		tv_cast = (TextView)footer.findViewById(R.id.order_footer_cast_tv);
		tv_invoice = (TextView)footer.findViewById(R.id.order_footer_invoice_tv);
		et_message = (EditText)footer.findViewById(R.id.order_footer_message_et);
		tv_invoice.setOnClickListener(new MyViewClickListener());
		
		lv_product.setFooterDividersEnabled(false);
		lv_product.addFooterView(footer);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the shared dialog so it does not outlive the fragment; both tasks check it for
		// null before hiding it.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}

	/**
	 * Fetches the default address off the main thread and shows it. A null result keeps any
	 * address that was selected earlier.
	 */
	private class GetDefaultAddrTask extends AsyncTask<String,Object,OrderAddress>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created lazily, so whichever task runs first creates it and later
			// tasks reuse it.
			if (loadDialog == null)
			{
				createLoadDialog();
			}
			loadDialog.show();
		}
		@Override
		protected OrderAddress doInBackground(String... params) {
			isLoading = true;
			return ApiCaller.getDefaultAddr();
		}
		@Override
		protected void onPostExecute(OrderAddress result) {
			super.onPostExecute(result);
			isLoading = false;
			if (loadDialog != null) {
				// hide keeps the dialog object so the next task can show it again, unlike dismiss
				// in onDestroy.
				loadDialog.hide();
			}
			if(result!=null){
				selectAddr = result;
			}
			initAddress(result);
		}	
	}
	public void createLoadDialog()
	{
		loadDialog = new ProgressDialog(getActivity());
		loadDialog.setMessage(getString(R.string.committing));
		loadDialog.setIndeterminate(true);
	}
	/**
	 * One listener class dispatches on view id; ids without a case, such as the invoice view's,
	 * fall through to default and do nothing.
	 */
	private class MyViewClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_order_submit_tv:
				if(vilidateParams()){
					createOrderTask = new CreateOrderTask();
					createOrderTask.execute();
				}
				break;
			case R.id.fragment_order_addr_rl:				
				// Hides this fragment instead of replacing it, so its views and selectAddr
				// survive. The back-stack entry lets Back undo both the hide and the add or show.
				ft = fm.beginTransaction();
				// The lookup by tag means repeated taps show the existing picker instead of adding
				// another one.
				OrderAddrFragment addrFragment = (OrderAddrFragment)fm.findFragmentByTag("addrFragment");
				ft.hide(OrderFragment.this);
				if(addrFragment==null){
					addrFragment = new OrderAddrFragment();
					ft.add(R.id.order_container, addrFragment,"addrFragment");
				Log.i(TAG, "addrFragment IS NULL");
				}else{
				Log.i(TAG, "addrFragment not NULL");
					ft.show(addrFragment);
				}
				ft.addToBackStack("addrFragment");
				ft.commit();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Builds the order parameters and posts them in the background, then reads the JSON reply on
	 * the main thread and hands a successful order on to pay.
	 */
	private class CreateOrderTask extends AsyncTask<String,Object,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadDialog == null)
			{
				createLoadDialog();
			}
			// Made non-cancelable while the request runs, then set back to cancelable in
			// onPostExecute.
			loadDialog.setCancelable(false);
			loadDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> p = createParams();
			return ApiCaller.createOrder(p);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadDialog != null) {
				loadDialog.setCancelable(true);
				loadDialog.hide();
			}
			// A null or blank reply ends the task without any toast.
			if(result ==null || result.trim().equals("")){
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.optString("status");
				String message = obj.optString("error_msg");
				// Only a status of "200" counts as success and leads to payment. Any other status
				// shows error_msg, or a default failure text when error_msg is empty.
				if(status.trim().equals("200")){
					// If the fragment has been detached, a successful reply is dropped and payment
					// is not started.
					if(getActivity()!=null){
						MyToast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						JSONObject orderObj = obj.optJSONObject("parameters");
						orderNo = orderObj.optString("orderNo");
						orderAmount = orderObj.optString("orderAmount");
						orderDatetime = orderObj.optString("orderDatetime");
						productName = orderObj.optString("productName");
						pay();
					}
				} else if(getActivity()!=null){
					MyToast.makeText(getActivity(), message.trim().equals("") ? "订单提交失败" : message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(getActivity()!=null){
					MyToast.makeText(getActivity(), "订单提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Starts payment with the signed payload; serverMode is passed through unchanged to the
	 * library call.
	 */
	private void pay() {
		String serverMode = "01";
        APPayAssistEx.startPay(getActivity(), createPayDataJson(), serverMode);
    }
	
	/**
	 * Builds the JSON payload and the signature source in the same field order, so the signed
	 * string matches the fields sent. Null or blank fields are left out of both, except
	 * orderAmount, which is always appended. For example, the source begins
	 * "inputCharset=1&receiveUrl=..." and ends with "&payType=27" before the key is added.
	 */
	private String createPayDataJson() {
		String inputCharset = "1";
		String receiveUrl = "http://www";
		String version = "v1.0";
		String signType = "0";
		String merchantId = "YOUR_MERCHANT_ID";
		String orderCurrency = "0";
		String ext1 = "";
		String payType = "27";
		JSONObject object = new JSONObject();
		StringBuilder sbSrc = new StringBuilder();
		
		try{
		// signature source: the non-empty fields joined, then the merchant key, hashed with MD5
		if(inputCharset != null && !inputCharset.trim().equals("")){
			sbSrc.append("inputCharset=").append(inputCharset);
			object.put("inputCharset", inputCharset);
		}
		if (receiveUrl != null && !receiveUrl.trim().equals("")) {
			sbSrc.append("&").append("receiveUrl=").append(receiveUrl);
			object.put("receiveUrl", receiveUrl);
		}
		if (version != null && !version.trim().equals("")) {
			sbSrc.append("&").append("version=").append(version);
			object.put("version", version);
		}
		if (signType != null && !signType.trim().equals("")) {
			sbSrc.append("&").append("signType=").append(signType);
			object.put("signType", signType);
		}
		
		if (merchantId != null && !merchantId.trim().equals("")) {
			sbSrc.append("&").append("merchantId=").append(merchantId);
			object.put("merchantId", merchantId);
		}
		if (orderNo != null && !orderNo.trim().equals("")) {
			sbSrc.append("&").append("orderNo=").append(orderNo);
			object.put("orderNo", orderNo);
		}
		sbSrc.append("&").append("orderAmount=").append(orderAmount);
		object.put("orderAmount", orderAmount);
		if (orderCurrency != null && !orderCurrency.trim().equals("")) {
			sbSrc.append("&").append("orderCurrency=").append(orderCurrency);
			object.put("orderCurrency", orderCurrency);
		}
		if (orderDatetime != null && !orderDatetime.trim().equals("")) {
			sbSrc.append("&").append("orderDatetime=").append(orderDatetime);
			object.put("orderDatetime", orderDatetime);
		}
		if (productName != null && !productName.trim().equals("")) {
			sbSrc.append("&").append("productName=").append(productName);
			object.put("productName", productName);
		}
		if (ext1 != null && !ext1.trim().equals("")) {
			sbSrc.append("&").append("ext1=").append(ext1);
			object.put("ext1", ext1);
		}
		if (payType != null && !payType.trim().equals("")) {
			sbSrc.append("&").append("payType=").append(payType);
			object.put("payType", payType);
		}

		Log.i(TAG, sbSrc.toString());
		// The source is logged before the key is appended, so that log line does not contain the
		// key.
		sbSrc.append("&").append("key=").append(key);
		MessageDigest md = MessageDigest.getInstance("MD5");
		// Hashes the UTF-8 bytes so that non-ASCII product names give the same digest whatever the
		// device's default charset is.
		byte[] bResult = md.digest(sbSrc.toString().getBytes("UTF-8"));
		String signMsg = bytes2HexString(bResult);
		Log.i(TAG,"signMsg = "+signMsg);
		object.put("signMsg", signMsg);
		}catch(JSONException e){
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "paydata = "+object.toString());

		return object.toString();
	}
	
	/**
	 * Masks each byte with 0xFF to avoid sign extension, pads it to two digits and upper-cases it.
	 * For example, bytes {0x0A, 0xFF} give "0AFF", a 16-byte MD5 digest gives 32 characters, and
	 * an empty array gives "".
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if(hex.length()==1){
				hex = '0'+hex;
			}
			ret += hex.toUpperCase(Locale.CHINA);
		}
		return ret;
	}
	
	/**
	 * Checks login, store id, products and address in that order, stopping at the first failure
	 * and showing one toast for it. An address passes when its address, name and mobile are
	 * non-null, even if they are empty strings.
	 */
	private boolean vilidateParams() {
		boolean isOk = false;
		if(uid==null || uid.trim().equals("")){
			if(getActivity()!=null)
				MyToast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
		}else if(storeId==null || storeId.trim().equals("")){
			if(getActivity()!=null)
				MyToast.makeText(getActivity(), "构建参数错误，请返回重试", Toast.LENGTH_SHORT).show();
		}else if(selectProductList==null || selectProductList.size()==0){
			if(getActivity()!=null)
				MyToast.makeText(getActivity(), "请重新选择宝贝", Toast.LENGTH_SHORT).show();
		}else if(selectAddr==null || selectAddr.getAddress()==null || selectAddr.getUserName()==null
				|| selectAddr.getMobile()==null){
			if(getActivity()!=null)
				MyToast.makeText(getActivity(), "请选择收货地址", Toast.LENGTH_SHORT).show();
		}else{
			isOk = true;
		}
		return isOk;
	}

	/**
	 * Runs on the background thread and relies on vilidateParams having confirmed that selectAddr
	 * is non-null. It returns null when the product list is null or empty, or when building the
	 * JSON fails.
	 */
	private List<NameValuePair> createParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("op", "confirm"));
		if(uid!=null && !uid.trim().equals("")){
			params.add(new BasicNameValuePair("uid", uid));
		}
		if(storeId!=null && !storeId.trim().equals("")){
			params.add(new BasicNameValuePair("sid", storeId));
		}
		if(selectAddr.getUserName()!=null){
			params.add(new BasicNameValuePair("delivery_name", selectAddr.getUserName()));
		}
		if(selectAddr.getAddress()!=null){
			params.add(new BasicNameValuePair("delivery_address", selectAddr.getAddress()));
		}
		if(selectAddr.getMobile()!=null){
			params.add(new BasicNameValuePair("delivery_mobile", selectAddr.getMobile()));
		}
		if(selectAddr.getId()!=null){
			params.add(new BasicNameValuePair("address_id", selectAddr.getId()));
		}
		
		// Fixed 14-digit timestamp in GMT+8, whatever the device's time zone. This local variable
		// shadows the orderDatetime field, which is set only from the server reply.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String orderDatetime = sdf.format(new Date());
		params.add(new BasicNameValuePair("add_time", orderDatetime));
		if(selectProductList!=null){
			int size = selectProductList.size();
			try {
				if(size>0){
					JSONArray arr = new JSONArray();
					for(Product p:selectProductList){
						JSONObject obj = new JSONObject();
						obj.put("product_id", p.productId);
						// The quantity comes from the product's origin field and the price from
						// showPrice.
						obj.put("quantity", p.origin);
						obj.put("product_price", p.showPrice);
						arr.put(obj);
					}
					if(arr.toString()!=null && !arr.toString().equals("")){
						params.add(new BasicNameValuePair("products", arr.toString()));
					}
					return params;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
