/*
 * Binds a list of string maps, one per store, to rows showing the contact, verification badge,
 * view count, store image, rating, service count, main products, address and like and comment
 * counts. Taps on a row open the comment editor or the contact's history screen, send a like
 * request in the background, or build a dialog for choosing a phone number. The dialog, its
 * buttons, the chosen number and the chosen store id live in adapter fields shared by every row.
 * PhoneItemClickListener sets the number, the adapter's own onClick reads it when the call button
 * is pressed, and cancelling clears it. ZanTask writes the new like count back into the row's map
 * and refreshes the list.
 */
package cn.norvovik.pccn.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.EditStoreCommentActivity;
import cn.norvovik.pccn.activity.HistoryNeedActivity;
import cn.norvovik.pccn.activity.HotCategoryStoreListActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.widget.RoundAngleImageView;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyAdapter2 extends BaseAdapter implements OnClickListener{
	
	final static String TAG = CompanyAdapter2.class.getSimpleName();
	
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> items;
	private ImageLoader imageLoader;
	private int dialogPaddingPx;
	
	/*打电话选择框的控件声明*/
	private AlertDialog phoneDialog;//声明打电话提示框
	private LinearLayout dialogPhoneLayout;
	private TextView callButton;//打电话
	private TextView cancelButton;//取消
	
	
	/**
	 * Store id of the row whose call area was tapped last; it is passed with the chosen number to
	 * prepareCall.
	 */
	private String selectedStoreId;
	
	
	/**
	 * Number picked in the current dialog; null means nothing is picked, and the call button then
	 * only shows a toast.
	 */
	String selectedPhone;
	/**
	 * Check mark that is currently visible, kept so it can be hidden when another number is
	 * picked.
	 */
	View checkedView;

	public CompanyAdapter2(Context context, List<Map<String, String>> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);
		dialogPaddingPx = DensityUtil.dip2px(context, 16);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old views, so every field below is rebound and every listener
		// is replaced on each call.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.home_page_item_company3, null);
		}
		final Map<String, String> map = items.get(position);
		
		//联系人头像、姓名、是否认证
		RelativeLayout contails_rl_user = ViewFinder.findViewCached(
				convertView, R.id.rl_top);
		CircleImageView contact_ci_avatar = ViewFinder.findViewCached(
				convertView, R.id.iv_avatar);
		TextView contact_tv_name = ViewFinder.findViewCached(convertView,
				R.id.tv_contacts_name);
		ImageView iv_shou_quan = ViewFinder.findViewCached(convertView,
				R.id.iv_shou_quan);
		TextView tv_preview_num = ViewFinder.findViewCached(convertView,
				R.id.tv_preview_num);
		
		
		final String linkUserAvatarPath = map.get("linkUserAvatarPath");
		imageLoader.displayImage(linkUserAvatarPath, contact_ci_avatar);
		
		final String userName = map.get("userName");
		// 姓名
		contact_tv_name.setText(userName);
		// 是否认证
		String verified = map.get("verified");
		// Only the exact value "1" shows the badge; INVISIBLE rather than GONE keeps the row
		// layout from shifting.
		if (verified != null && verified.equals("1")) {
			iv_shou_quan.setVisibility(View.VISIBLE);
		} else {
			iv_shou_quan.setVisibility(View.INVISIBLE);
		}
		String liulan = map.get("liulan");
		if (liulan == null) {
			liulan = "0";
		}
		tv_preview_num.setText(liulan + "浏览");
		
		
		// 商家头像、名称、星级、主营、地址、电话
		RoundAngleImageView iv_company_avatar = ViewFinder.findViewCached(
				convertView, R.id.iv_company_avatar);
		String thumb = map.get("thumb");
		imageLoader.displayImage(thumb, iv_company_avatar);// 下载商家头像

		// 商家店名
		TextView tv_company_name = ViewFinder.findViewCached(convertView,
				R.id.tv_company_name);
		final String sid = map.get("sid");
		final String name = map.get("name");
		tv_company_name.setText(name);
		
		// 星级
		RatingBar sort = ViewFinder.findViewCached(convertView, R.id.sort);
		String grade = map.get("grade");
		// A null or non-numeric grade makes valueOf throw, and the catch shows zero stars; "4.5"
		// shows four and a half.
		try {
			float f = Float.valueOf(grade);
			LogUtil.info("sort = " + f);
			sort.setRating(f);
		} catch (Exception e) {
			e.printStackTrace();
			sort.setRating(0f);
		}finally{
		}
		
		// 服务次数
		TextView tv_service_num = ViewFinder.findViewCached(convertView,
				R.id.tv_service_num);
		String phoneNum = map.get("phoneNum");
		// A missing or whitespace-only count is shown as "服务0次".
		if (phoneNum == null || phoneNum.trim().equals("")) {
			phoneNum = "0";
		}
		tv_service_num.setText("服务" + phoneNum + "次");
		
		//主营
		TextView tv_zhu_ying = ViewFinder.findViewCached(convertView,
				R.id.tv_zhu_ying);
		String product = map.get("product");//主营
		if (product == null) {
			product = "";
		}
		tv_zhu_ying.setText("主营:" + product);
		// 地址
		TextView tv_address = ViewFinder.findViewCached(convertView, R.id.tv_address);
		String addressStr ;
		addressStr = map.get("address");
		tv_address.setText(addressStr);
		
		final String mobile = map.get("mobile");
		final String phone = map.get("phone");
		
		// Joins the numbers as mobile followed by a comma and then phone: mobile "A" and phone "B"
		// give "A,B", and mobile alone gives "A,". An empty result means the row has no number.
		final StringBuilder phoneBuilder = new StringBuilder();		
		if(mobile!=null && mobile.length() >0 ){
			phoneBuilder.append(mobile).append(',');
		}
		if (phone != null && phone.length() >0) {
			phoneBuilder.append(phone);
		}
		
		
		
		/*评论。赞 */
		LinearLayout ll_comment = ViewFinder.findViewCached(convertView,
				R.id.ll_comment_11);
		TextView tv_comment = ViewFinder.findViewCached(convertView,
				R.id.tv_comment_num);
		LinearLayout ll_zan = ViewFinder.findViewCached(convertView, R.id.ll_zan);//点赞
		TextView tv_zan_num = ViewFinder.findViewCached(convertView,
				R.id.tv_zan_num);
		LinearLayout ll_call = ViewFinder.findViewCached(convertView, R.id.ll_call);
		
		
		String zanNum = map.get("zanNum");//赞数量
		tv_zan_num.setText(zanNum == null? "0" : zanNum);
		String commentNum = map.get("commentNum");//评论数量
		tv_comment.setText(commentNum == null? "0":commentNum);
		
		//1、点击评论
		final String uid =map.get("uid");
		
		
		// The comment screen is opened only when the store has an id.
		ll_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 传入商铺
				if (sid != null) {
					Intent intent = new Intent(context, EditStoreCommentActivity.class);
					intent.putExtra("sid", sid);
					intent.putExtra("name", name);
					context.startActivity(intent);
				}
			}
		});
		//2.点赞
		ll_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否登陆
				//如果没登陆，提示登陆
				//如果登陆过。获取数据，并提交点赞到服务器
				if(PccnApp.getInstance().isLoggedIn() ){
					// The row's own map is handed to the task so a successful like updates this
					// row's count.
					new ZanTask(map).execute();
				}else{
					ToastUtil.showToast(context, "请先登录");
				}
				
			
			}
		});
		
		
		contails_rl_user.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HistoryNeedActivity.class);
				intent.putExtra("uid", uid);
				if(linkUserAvatarPath!=null){
					intent.putExtra("userIconPath", linkUserAvatarPath);
				}
				if(userName!=null){
					intent.putExtra("userName", userName);
				}
				context.startActivity(intent);
			}
		});
		
		ll_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(phoneBuilder.length() >0){
					selectedStoreId = sid;
					LogUtil.info("打电话选择的storeid = " + selectedStoreId);
					//弹出打电话提示框
					//1、生产对话框布局
					phoneDialog = new AlertDialog.Builder(context)
										.create();//点击。弹框
					View phoneView = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null);
					
					dialogPhoneLayout = (LinearLayout) phoneView.findViewById(R.id.dialog_mobile_number_ll);
					callButton = (TextView) phoneView.findViewById(R.id.dialog_phone_call_tv);
					cancelButton = (TextView) phoneView.findViewById(R.id.dialog_phone_cancel_tv);
					
					
					//2.解析，将有多个号码，在视图中显示为多行
					List<String> mobiles = new ArrayList<>();
					String mobileStr = phoneBuilder.toString();
					if(mobileStr !=null && !mobileStr.equals("")){
						// split drops trailing empty strings, so "A," yields one entry and no
						// blank row is added.
						String[] mobileArr = mobileStr.split(",");
						for(int i=0;i<mobileArr.length; i++){
							mobiles.add(mobileArr[i]);
						}
					}
					//在dialog_mobile_number_ll区域内解析所有的号码，显示出来
					for (String phone : mobiles) {
						View phoneItemView = LayoutInflater.from(context).inflate(
								R.layout.dialog_call_item, null);
						TextView tvPhone = (TextView) phoneItemView.findViewById(R.id.dialog_call_phone);
						tvPhone.setText(phone);
						
						// The number is stored in the content description so
						// PhoneItemClickListener can read it back from the clicked view.
						phoneItemView.setContentDescription(phone);//记录点击号码
						
						phoneItemView.setOnClickListener(new PhoneItemClickListener());//设置选择事件
						dialogPhoneLayout.addView(phoneItemView);
					}
					phoneDialog.show();//显示对话框
					// The custom layout is set after show() so that it replaces the content the
					// AlertDialog sets up when it is first shown.
					phoneDialog.setContentView(phoneView);//给对话框布局
					
					// The adapter handles both buttons itself and tells them apart by view id in
					// onClick.
					callButton.setOnClickListener(CompanyAdapter2.this);
					cancelButton.setOnClickListener(CompanyAdapter2.this);
					//对话框，若不选择，点别出，则取消立顶选择
					phoneDialog.setOnCancelListener(new DialogCancelListener());
				}else{
					Toast.makeText(context, "没有电话号码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast needs the adapter to have been built with a HotCategoryStoreListActivity; any
		// other context throws ClassCastException here.
		case R.id.dialog_phone_call_tv:
			if(selectedPhone == null){
				ToastUtil.showToast(context, "请选择一个号码");
				return;
			}else{
				((HotCategoryStoreListActivity)context).prepareCall(selectedPhone, selectedStoreId);
			}
			
			break;
		case R.id.dialog_phone_cancel_tv:
			if(phoneDialog!=null){
				phoneDialog.dismiss();
			}
			// Clears the choice so the next dialog starts with no number picked.
			selectedPhone = null;
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sends a like for one store off the main thread and, on a success status, stores the returned
	 * like count in that store's map.
	 */
	final class ZanTask extends AsyncTask<String, Object, String>{
		Map<String, String> store;
		ZanTask(Map<String, String> store){
			this.store = store;
		}
		@Override
		protected String doInBackground(String... params) {
			String storeId = store.get("sid");
			String uid = PccnApp.getInstance().appPrefs.userId;
			// Uses the store id from the map and the logged-in user's id; the result is the raw
			// response text, and a null result is ignored.
			return ApiCaller.likeStore(storeId, uid);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result !=null){
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A missing status becomes -1 and counts as failure; only 200 and 201 count as
					// success, and a missing likes_num is stored as "0".
					int status = json.optInt("status", -1);
					int zanNum = json.optInt("likes_num", 0);
					if(status == 200 || status == 201){
						store.put("zanNum" , String.valueOf(zanNum));
						// getView reads "zanNum" from the same map, so refreshing shows the new
						// count.
						notifyDataSetChanged();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 对话框取消-监听 ，没有选择。直接就会取消.selectPhone = null
	 *
	 */
	final class DialogCancelListener implements OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialog) {
			// Back or an outside tap cancels the dialog, and clearing the number here stops a
			// later call from using a stale choice.
			selectedPhone = null;
		}
	}
	
	/*
	 * 电话按钮的v点击事件
	 */
	final class PhoneItemClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Reads back the number that getView put in the item's content description.
			selectedPhone = v.getContentDescription().toString();
			Log.i(TAG, "selectCallNum = " + selectedPhone);
			
			//切换选中图标的可见性
			TextView cheked = (TextView) v.findViewById(R.id.dialog_call_checked);
			// Only one check mark is shown at a time: the previous one is hidden before the new
			// one is shown.
			if(checkedView !=null){//隐藏前一个显明选项
				checkedView.setVisibility(View.INVISIBLE);
			}
			//显示当前选项
			cheked.setVisibility(View.VISIBLE);
			//用一个临时变量，记录当前显示的选项
			checkedView = cheked;
			
		}
	}
}
