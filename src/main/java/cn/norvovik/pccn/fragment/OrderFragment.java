/*
 * Shows the checkout screen for a cart of products from one store, collects the shipping address,
 * submits the order and then builds a signed payment request. The caller fills the public fields
 * products, address and totalPrice before the activity-created step. That step loads the saved
 * shipping address in the background and binds the product list. ClickHandler either opens the
 * address picker or validates the state and starts SubmitTask. On a "200" reply, SubmitTask stores
 * the returned order fields, which buildPayJson then reads to build the signed payload.
 */
package cn.norvovik.pccn.fragment;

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
import cn.norvovik.pccn.adapter.ProductCartAdapter;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.modle.OrderAddress;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil;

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

public final class OrderFragment extends Fragment {

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private TextView totalPriceView;
	private TextView usernameView;
	private TextView mobileView;
	private TextView addressView;
	private ListView productList;

	private RelativeLayout addressLayout;
	/**
	 * Both background tasks share this dialog: it is created lazily, hidden rather than dismissed
	 * between uses, and only dismissed and cleared in onDestroy.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Set by the caller before the fragment is shown; the first item's category and storeId supply
	 * the list header text and the store id sent with the order.
	 */
	public ArrayList<Product> products;
	public OrderAddress address;
	public double totalPrice;
	/**
	 * Replaced by products in onActivityCreated when there are items, so the adapter and products
	 * point to the same list.
	 */
	private List<Product> listProducts = new ArrayList<Product>();
	private ProductCartAdapter productAdapter;
	private TextView headerView;

	private TextView castView;
	private TextView invoiceView;
	private EditText messageEdit;

	private View footerView;
	private TextView submitView;
	private String sid;
	private String uid;
	/**
	 * Set at the start of address loading and cleared when it finishes; nothing in this class
	 * reads it.
	 */
	private boolean loading;

	/**
	 * Filled from the server's reply in SubmitTask and read by buildPayJson, so they hold values
	 * only after a successful submit.
	 */
	String orderNo;
	String orderAmount;
	String orderDatetime;
	String productName;
	private String signKey = "YOUR_SIGN_KEY";
	private SubmitTask submitTask;

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started before the products are bound; its result is applied later on the main thread,
		// where it overwrites address only when the server returns one.
		new LoadAddressTask().execute();
		uid = PccnApp.getInstance().appPrefs.userId;

		// With a null or empty product list, the list keeps only its header and footer and sid
		// stays null, so a later submit is refused by the sid check.
		if (products != null && products.size() > 0) {
			String sName = products.get(0).category;
			sid = products.get(0).storeId;
			headerView.setText(sName);
			this.listProducts = products;
			productAdapter = new ProductCartAdapter(getActivity(),
					listProducts, (byte) 0);
			productList.setAdapter(productAdapter);
		}
		// Shown as the raw double text, so a total of 12.5 reads "12.5" with no currency
		// formatting.
		totalPriceView.setText(totalPrice + "");
	}

	@SuppressLint("InflateParams")
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		fragmentManager = getFragmentManager();
		// Inflated without a parent; onActivityCreated runs after this, so every view field it
		// uses is assigned here first.
		View v = inflater.inflate(R.layout.fragment_order, null);
		addressLayout = (RelativeLayout) v.findViewById(
				R.id.fragment_order_addr_rl);
		usernameView = (TextView) v
				.findViewById(R.id.fragment_order_username_tv);
		mobileView = (TextView) v
				.findViewById(R.id.fragment_order_mobile);
		addressView = (TextView) v.findViewById(R.id.fragment_order_addr_tv);
		productList = (ListView) v
				.findViewById(R.id.fragment_order_product_lv);
		totalPriceView = (TextView) v
				.findViewById(R.id.fragment_order_totalprice_tv);
		submitView = (TextView) v
				.findViewById(R.id.fragment_order_submit_tv);

		// The header is built in code and added before any adapter is set, so it scrolls with the
		// product rows.
		headerView = new TextView(getActivity());
		int padding = DensityUtil.dp2px(getActivity(), 8.0F);
		headerView.setPadding(0, padding, 0, padding);
		headerView.setTextColor(getResources().getColor(R.color.text_grey_shape));

		productList.addHeaderView(headerView);

		// The footer holds the shipping, invoice and message views and is added as the list's last
		// row.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.order_footer,
				null);
		castView = (TextView) footerView.findViewById(R.id.order_footer_cast_tv);
		invoiceView = (TextView) footerView.findViewById(R.id.order_footer_invoice_tv);
		messageEdit = (EditText) footerView.findViewById(R.id.order_footer_message_et);
		invoiceView.setOnClickListener(new ClickHandler());

		productList.setFooterDividersEnabled(false);
		productList.addFooterView(footerView);
		productList.setDivider(getResources().getDrawable(R.color.divider));
		productList.setDividerHeight(1);

		addressLayout.setOnClickListener(new ClickHandler());
		submitView.setOnClickListener(new ClickHandler());
		return v;
	}

	/**
	 * One listener class serves the address row, the submit button and the invoice text, and it
	 * dispatches on the clicked view's id; the invoice id falls to the default branch, which does
	 * nothing.
	 */
	private final class ClickHandler implements android.view.View.OnClickListener {
		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
				case R.id.fragment_order_addr_rl : {
					AddressSelectFragment addrFragment;
					fragmentTransaction = fragmentManager.beginTransaction();
					// The picker is looked up by tag so that repeated taps reuse one instance
					// instead of stacking new ones.
					addrFragment = (AddressSelectFragment) fragmentManager
							.findFragmentByTag("addrFragment");
					// This fragment is hidden, not removed, so its views and fields stay intact
					// while the picker is shown.
					fragmentTransaction.hide(OrderFragment.this);
					if (addrFragment == null) {
						addrFragment = new AddressSelectFragment();

						fragmentTransaction.add(
								R.id.order_container, addrFragment, "addrFragment"
								);
						Log.i(OrderFragment.class.getSimpleName(), "addrFragment IS NULL");
					} else {
						Log.i(OrderFragment.class.getSimpleName(), "addrFragment not NULL");
						fragmentTransaction.show(addrFragment);
					}
					// Putting the transaction on the back stack lets Back undo it, so this
					// fragment is shown again and the picker is hidden or removed.
					fragmentTransaction.addToBackStack("addrFragment");
					fragmentTransaction.commit();
				}
					break;
				case R.id.fragment_order_submit_tv : {
					// The checks run in order (user id, store id, products, then an address with
					// name, address and mobile); the first one that fails shows its own toast, and
					// only when all pass is a SubmitTask started.
					boolean valid = false;
					if (uid != null && !uid.trim().equals("")) {
						if (sid != null && !sid.trim().equals("")) {
							if (products != null && products.size() != 0) {
								// addressId is not required here; buildOrderParams adds it only
								// when it is present.
								if (address != null && address.address != null
										&& address.name != null
										&& address.mobile != null) {
									valid = true;

								} else {
									if (getActivity() != null) {
										ToastUtil.makeText(getActivity(),
												"请选择收货地址", Toast.LENGTH_SHORT)
												.show();
									}
								}
							} else {
								if (getActivity() != null) {
									ToastUtil.makeText(getActivity(),
											"请重新选择宝贝", Toast.LENGTH_SHORT)
											.show();
								}
							}
						} else {
							if (getActivity() != null) {
								ToastUtil
										.makeText(getActivity(),
												"构建参数错误，请返回重试",
												Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						if (getActivity() != null) {
							ToastUtil.makeText(getActivity(),
									"请登录", Toast.LENGTH_SHORT)
									.show();
						}
					}
					if (valid) {
						submitTask = new SubmitTask();
						submitTask.execute();
					}
					break;
				}
				default :
					break;
			}
		}
	}

	private final class LoadAddressTask extends
			AsyncTask<String, Object, OrderAddress> {
		@Override
		protected final OrderAddress doInBackground(String... params) {
			loading = true;
			return ApiCaller.getShippingAddress();
		}

		@Override
		protected final void onPostExecute(OrderAddress addr) {
			super.onPostExecute(addr);
			loading = false;
			// The shared dialog may also be in use by SubmitTask; hide keeps it for reuse.
			if (progressDialog != null) {
				progressDialog.hide();
			}
			if (addr != null) {
				address = addr;
			}
			// Gets the raw result, so a null reply leaves the fields showing whatever they held
			// before.
			showAddress(addr);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background call, so the dialog exists before show
			// is called.
			if (progressDialog == null) {
				createProgressDialog();
			}
			progressDialog.show();
		}

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Needs an attached activity, because getActivity supplies the dialog's context.
	 */
	public final void createProgressDialog() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.committing));
		progressDialog.setIndeterminate(true);
	}

	/**
	 * Ignores null so a failed load does not blank the fields.
	 */
	public final void showAddress(OrderAddress addr) {
		if (addr != null) {
			usernameView.setText(addr.name);
			mobileView.setText(addr.mobile);
			addressView.setText(addr.address);
		}
	}

	@Override
	public final void onViewCreated(View view,
			Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private final class SubmitTask extends AsyncTask<String, Object, String> {
		@Override
		protected final String doInBackground(String... params) {
			// Runs off the main thread, but it reads the address and products fields that the
			// submit click already checked.
			List<NameValuePair> paramsList = buildOrderParams();
			return ApiCaller.createOrder(paramsList);
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				// Restores cancelability, which onPreExecute turned off so the dialog could not be
				// dismissed while the order was being sent.
				progressDialog.setCancelable(true);
				progressDialog.hide();
			}
			if (result != null && !result.trim().equals("")) {
				try {
					JSONObject resultObj = new JSONObject(result);
					String status = resultObj.optString("status");
					String msg = resultObj.optString("error_msg");
					// Only the exact status "200" (after trimming) counts as success; on any other
					// status the server's error_msg is shown, or a fixed failure toast when that
					// message is empty.
					if (status.trim().equals("200")) {
						if (getActivity() != null) {
							ToastUtil.makeText(getActivity(),
									msg, Toast.LENGTH_SHORT).show();
							// These four values must be set before buildPayJson runs, because it
							// reads them from the fields and not from this object.
							JSONObject obj = resultObj.optJSONObject("parameters");
							orderNo = obj.optString("orderNo");
							orderAmount = obj.optString("orderAmount");
							orderDatetime = obj.optString("orderDatetime");
							productName = obj.optString("productName");
							// hand the signed payment data to the payment plugin
							com.a.a.a_2.a(getActivity(),
									buildPayJson(),
									"01");
						}
					} else if (getActivity() != null) {
						ToastUtil.makeText(getActivity(),
								msg.trim().equals("") ? "订单提交失败" : msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON gets the same fixed failure toast as an empty error message.
					e.printStackTrace();
					if (getActivity() != null) {
						ToastUtil.makeText(getActivity(),
								"订单提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			if (progressDialog == null) {
				createProgressDialog();
			}
			// The dialog can't be cancelled while the order is sent, so the user can't leave the
			// screen in a half-submitted state.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

	/**
	 * Each byte is masked to 0–255, padded to two digits and upper-cased, so the bytes -1 and 5
	 * give "FF05"; a 16-byte digest gives 32 characters.
	 */
	private static String toHex(byte[] bytes) {
		String result = "";
		for (int i = 0; i < bytes.length; i++) {
			String hexString = Integer.toHexString(bytes[i] & 0xFF);
			if (hexString.length() == 1) {
				hexString = "0" + hexString;
			}
			result = result + hexString.toUpperCase(Locale.CHINA);
		}
		return result;
	}

	/**
	 * The list always begins with op=confirm; uid and sid are added only when not blank, and each
	 * address field only when it is not null.
	 */
	private List<NameValuePair> buildOrderParams() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("op", "confirm"));
		if (uid != null && !uid.trim().equals("")) {
			params.add(new BasicNameValuePair("uid", uid));
		}
		if (sid != null && !sid.trim().equals("")) {
			params.add(new BasicNameValuePair("sid", sid));
		}
		if (address.name != null) {
			params.add(new BasicNameValuePair("delivery_name",
					address.name));
		}
		if (address.address != null) {
			params.add(new BasicNameValuePair("delivery_address",
					address.address));
		}
		if (address.mobile != null) {
			params.add(new BasicNameValuePair("delivery_mobile",
					address.mobile));
		}
		if (address.addressId != null) {
			params.add(new BasicNameValuePair("address_id",
					address.addressId));
		}
		// The timestamp is the current time in GMT+8 as a 14-digit string (year, month, day, hour,
		// minute, second), whatever the device's own time zone.
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
		formater.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		String dateTime = formater.format(new Date());
		params.add(new BasicNameValuePair("add_time", dateTime));
		// Each product is sent as an object with its id, quantity and price, all packed into one
		// JSON array string under "products".
		if (products != null && products.size() > 0) {

			try {
				JSONArray array = new JSONArray();
				for (Product product : products) {
					JSONObject proObj = new JSONObject();
					proObj.put("product_id", product.productId);
					proObj.put("quantity", product.origin);
					proObj.put("product_price", product.showPrice);
					array.put(proObj);
				}
				if (array.toString() != null
						&& !array.toString().equals("")) {
					params.add(new BasicNameValuePair("products",
							array.toString()));
				}
				return params;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached when there are no products or a product can't be put into JSON.
		return null;
	}

	/**
	 * Builds two forms of the same fields: the query-style string is used only for signing, and
	 * the JSON object is what gets returned.
	 */
	private String buildPayJson() {
		JSONObject obj = new JSONObject();

		// Fields are added in a fixed order, each as name=value joined by "&", and each is
		// mirrored into the JSON object; because the signature covers this exact order, reordering
		// fields changes signMsg.
		StringBuilder buf = new StringBuilder();
		try {
			String inputCharset = "1";
			if (!inputCharset.trim().equals("")) {
				buf.append("inputCharset=").append(inputCharset);
				obj.put("inputCharset", inputCharset);
			}
			String receiveUrl = "http://www";
			if (!receiveUrl.trim().equals("")) {
				buf.append("&receiveUrl=").append(receiveUrl);
				obj.put("receiveUrl", receiveUrl);
			}

			String version = "v1.0";
			if (!version.trim().equals("")) {
				buf.append("&version=").append(version);
				obj.put("version", version);
			}

			String signType = "0";
			if (!signType.trim().equals("")) {
				buf.append("&signType=").append(signType);
				obj.put("signType", signType);
			}

			String merchantId = "YOUR_MERCHANT_ID";
			if (!merchantId.trim().equals("")) {
				buf.append("&merchantId=").append(merchantId);
				obj.put("merchantId", merchantId);
			}
			if (orderNo != null && !orderNo.trim().equals("")) {
				buf.append("&orderNo=").append(orderNo);
				obj.put("orderNo", orderNo);
			}

			// Unlike the other fields, the amount is added without an emptiness check, so it is
			// always part of the signed string.
			buf.append("&orderAmount=").append(orderAmount);
			obj.put("orderAmount", orderAmount);

			String orderCurrency = "0";
			if (!orderCurrency.trim().equals("")) {
				buf.append("&orderCurrency=").append(orderCurrency);
				obj.put("orderCurrency", orderCurrency);
			}
			if (orderDatetime != null && !orderDatetime.trim().equals("")) {
				buf.append("&orderDatetime=").append(orderDatetime);
				obj.put("orderDatetime", orderDatetime);
			}
			if (productName != null && !productName.trim().equals("")) {
				buf.append("&productName=").append(productName);
				obj.put("productName", productName);
			}
			// Because ext1 is empty, its check fails and ext1 appears in neither the signed string
			// nor the JSON.
			String ext1 = "";
			if (!ext1.trim().equals("")) {
				buf.append("&ext1=").append(ext1);
				obj.put("ext1", ext1);
			}
			String payType = "27";
			if (!payType.trim().equals("")) {
				buf.append("&payType=").append(payType);
				obj.put("payType", payType);
			}
			// This log runs before the key is added, so the logged string does not contain the
			// key.
			Log.i(OrderFragment.class.getSimpleName(), buf.toString());
			// The key is added only to the signed string and never to the JSON object.
			buf.append("&key=").append(signKey);
			MessageDigest md5;
			try {
				md5 = MessageDigest.getInstance("MD5");

				// The string is hashed as UTF-8 and hex-encoded with toHex; if the digest or
				// encoding is unavailable, signMsg is left out of the payload.
				String md5String = toHex(md5.digest(buf.toString().getBytes("UTF-8")));
				Log.i(OrderFragment.class.getSimpleName(), "signMsg = " + md5String);
				obj.put("signMsg", md5String);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(OrderFragment.class.getSimpleName(), "paydata = " + obj.toString());
		return obj.toString();
	}

}
