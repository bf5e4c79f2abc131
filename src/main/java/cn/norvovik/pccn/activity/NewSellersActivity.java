/*
 * Shows one store's detail page. The store comes from the launching intent or is fetched by id,
 * and then populateStore fills the header, photo gallery, picture grid, type icons, ratings and
 * contact fields, and embeds a price fragment. Every tap reaches onClick, which opens chat,
 * sharing, the map, comments or a call dialog; chat and calls are gated on login and, for two
 * store types, on peer status. Like and dislike requests run on worker threads and hand their
 * results to messageHandler, which updates the counters on the main thread. Tapping Call in the
 * number dialog registers PhoneStateReceiver, which checks the call log after the next idle state
 * and, if the chosen number connected, asks the server to raise the call count.
 */
package cn.norvovik.pccn.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.data.LocalDao;
import cn.norvovik.pccn.fragment.SellersPriceFragment;
import cn.norvovik.pccn.modle.Album;
import cn.norvovik.pccn.modle.Brand;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.StoreParcelable;
import cn.norvovik.pccn.modle.UserParcelable;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.util.StringUtil;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.view.CircleImageView;
import cn.norvovik.pccn.widget.SpringBackScrollView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSellersActivity extends PccnBaseActivity implements View.OnClickListener {

	private static final String TAG = "NewSellersActivity";

	/**
	 * Set by the like worker thread while its request is in flight; taps that arrive while it is
	 * true start no second request.
	 */
	boolean fingerUpBusy;

	/**
	 * Same guard as fingerUpBusy, for the dislike request.
	 */
	boolean fingerDownBusy;

	/**
	 * The check mark of the number last picked in the phone dialog. It is hidden when another row
	 * is picked, so at most one mark is visible.
	 */
	View checkedView;

	/**
	 * Display counts taken from the store in populateStore. Blank or null source values become
	 * "0". They are also passed on to the comments screen.
	 */
	private String browseNum;
	private String commentNum;
	private String phoneNum;
	private String fingerUpNum;
	/**
	 * Copied from the store's score as an int, unlike the string counts around it.
	 */
	private int fingerDownNum;
	private String professionNum;
	private String serviceNum;

	private int screenWidth;
	private int contentWidth;

	private String companySid;
	private StoreParcelable store;
	private SellersPriceFragment sellersPriceFragment;

	/**
	 * Thumbnails shown in the picture grid, in order; an image's index here is the start index
	 * handed to the image browser.
	 */
	private List<ProductPicture> pictures = new ArrayList<ProductPicture>();
	/**
	 * Gallery images. They are first filled from the local cache, then replaced by the server
	 * result of AlbumLoadTask. Element 0 supplies the share image.
	 */
	ArrayList<Album> albums;

	private Bitmap bitmapA;
	private Bitmap bitmapB;

	private Map<String, String> sellerTypeNames;

	LinearLayout row1;
	LinearLayout row2;
	LayoutInflater inflater;

	private SpringBackScrollView scrollView;
	private TextView backTv;
	private CircleImageView avatarIv;
	private TextView nameTv;
	private TextView fansTv;
	private Button addEyeBtn;

	private TextView companyNameTv;
	private ViewPaperGallery gallery;

	private LinearLayout authorContainer;
	private TextView authorTitleTv;

	private TextView categoryTv;
	private TextView brandTv;
	private LinearLayout brandContainer;

	private LinearLayout commentContainer;
	private TextView previewTv;
	private TextView commentNumTv;

	private LinearLayout mapContainer;
	private TextView addressTv;

	private Button talkBtn;
	private Button callBtn;
	private ImageView shareIv;

	private TextView fingerUpTv;
	private TextView fingerDownTv;
	/**
	 * Like and dislike icons in selected and hollow forms; messageHandler swaps them by the
	 * server's flag. Their bounds are set in onCreate, because setCompoundDrawables draws a
	 * drawable only within its bounds.
	 */
	private Drawable fingerUpSelectedIcon;
	private Drawable fingerUpHollowIcon;
	private Drawable fingerDownSelectedIcon;
	private Drawable fingerDownHollowIcon;

	private TextView majorTv;
	private TextView attitudeTv;
	private TextView contactTv;

	private String phone;
	/**
	 * Extra landline numbers, comma separated and formatted by StringUtil.formatPhones. The dialog
	 * lists them after the mobile number.
	 */
	private String phones;
	private AlertDialog phoneDialog;
	private LinearLayout phoneListLayout;
	private TextView callTv;
	private TextView cancelTv;
	private UserParcelable user;
	/**
	 * The number picked in the phone dialog. It stays null until a row is tapped, and Call refuses
	 * to dial while it is null. PhoneStateReceiver reads it again when it checks the call log.
	 */
	String selectedPhone;

	private ImageView certificateIv; // 认证标识
	/**
	 * Bundle keys for passing like and dislike results from worker threads to messageHandler.
	 */
	String laudKey = "click_laud";
	private String stepKey = "click_step";
	private String flagLikeKey = "flag_like";
	private String flagStepKey = "flag_step";

	/**
	 * Non-null only while registered; messageHandler case 3 and onDestroy both unregister it and
	 * reset it to null.
	 */
	private PhoneStateReceiver callReceiver;

	/**
	 * Builds one grid cell of the given pixel size that loads the picture's url and opens the
	 * full-screen browser on tap. The browser receives all picture urls joined with a trailing
	 * comma, for example "a,b,", plus this picture's index in pictures.
	 */
	private ImageView createPictureView(final ProductPicture picture,
			int width, int height) {
		final ImageView view = new ImageView(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setContentDescription(picture.url);
		ImageLoader imageLoader = ImageLoader.getInstance(this);
		// The loader is shared across calls, so each cell sets the required size right before its
		// own load.
		imageLoader.setRequiredSize(width);

		imageLoader.displayImage(picture.url, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				String content = clickedView.getContentDescription().toString();
				// indexOf uses the list's equality check and returns the first match; if the same
				// object sits twice in the list, both cells open at the first index.
				int index = pictures.indexOf(picture);
				Log.i(TAG, "index = " + index);
				String imgpaths = "";
				for (int i = 0; i < pictures.size(); i++) {
					imgpaths += pictures.get(i).url + ",";
				}
				Log.i(TAG, "imgpaths = " + imgpaths);
				Intent intent = new Intent(NewSellersActivity.this,
						ImageBrowserActivity.class);
				intent.putExtra("url", imgpaths);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * @Description:布置图片
	 */
	private void layoutPictures() {
		// With no pictures, both the section title and the container are hidden and no cell is
		// built.
		if (pictures.size() == 0) {
			authorTitleTv.setVisibility(View.GONE);
			authorContainer.setVisibility(View.GONE);
		} else {
			// Each cell gets 3 dp of gap on one side. Six of those gaps are taken off the usable
			// width. For example, if 3 dp is 9 px, the total is 54 px.
			int tempItemMargin = DensityUtil2.dip2px(this, 3.0f);
			int tempItemAllMargin = tempItemMargin * 2 * 3;

			int margin = DensityUtil2.dip2px(this, 10.0f);
			// Usable width is the screen minus 10 dp on each side. For example, a 1080 px screen
			// with 30 px per side gives 1020 px.
			int newScreenWidth = screenWidth - margin * 2;
			// A single picture spans the full usable width at a 4:3 ratio: 1020 px wide by 765 px
			// high in the example above.
			if (pictures.size() == 1) {
				ImageView view = createPictureView(pictures.get(0),
						newScreenWidth, newScreenWidth * 3 / 4);
				authorContainer.addView(view);
			} else if (pictures.size() == 2) {
				row1 = new LinearLayout(this);
				row1.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				row1.setOrientation(LinearLayout.HORIZONTAL);
				authorContainer.addView(row1);
				// Two cells share the width left after gaps. In the example, 1020 - 54 = 966, so
				// each cell is 483 px wide and (966 * 3 / 4) / 2 = 362 px high, with integer
				// division at each step.
				int tt = newScreenWidth - tempItemAllMargin;
				for (int i = 0; i < pictures.size(); i++) {
					ImageView imageView = createPictureView(pictures.get(i),
							(tt / 2), (tt * 3 / 4) / 2);
					// Even indexes get a right gap and odd indexes a left gap, so adjacent cells
					// are 6 dp apart.
					if (i % 2 == 0) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						layoutParams.rightMargin = tempItemMargin;
					} else {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						layoutParams.leftMargin = tempItemMargin;
					}
					row1.addView(imageView);
				}
			} else {
				row1 = new LinearLayout(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The bottom margin separates the first row from the second.
				lp.bottomMargin = tempItemMargin * 2;
				row1.setLayoutParams(lp);
				row1.setOrientation(LinearLayout.HORIZONTAL);

				row2 = new LinearLayout(this);
				row2.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				row2.setOrientation(LinearLayout.HORIZONTAL);

				authorContainer.addView(row1);
				authorContainer.addView(row2);

				// Cell size is computed as in the two-picture case. Indexes 0 and 1 go to row1,
				// and every later picture goes to row2. With five pictures, row2 holds three
				// cells, which can run past the row's width.
				int tt = newScreenWidth - tempItemAllMargin;
				for (int i = 0; i < pictures.size(); i++) {
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					ImageView imageView = createPictureView(pictures.get(i),
							(tt / 2), (tt * 3 / 4) / 2);
					if (i % 2 == 0) {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						layoutParams.rightMargin = tempItemMargin;
					} else {
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
								.getLayoutParams();
						layoutParams.leftMargin = tempItemMargin;
					}
					if (i < 2)
						row1.addView(imageView);
					else
						row2.addView(imageView);
				}

			}
		}
	}

	/**
	 * Turns a comma-separated list of store type ids into icons in brandContainer. Each id is
	 * matched exactly, without trimming, against the map keys below, and ids missing from the map
	 * add no icon. For example, "5851,5855" yields two icons, while "5851, 5855" yields only the
	 * first, since " 5855" keeps its space.
	 */
	private void showSellerTypes(String sellerTypes) {

		Log.i(TAG, "sellertype = " + sellerTypes);

		Map<String, String> map = new HashMap<String, String>();
		map.put("5851", "changjia");
		map.put("5852", "zhongdaili");
		map.put("5854", "sale");
		map.put("5855", "lingshou");
		map.put("5856", "fix_mann");
		map.put("5857", "official_fix");
		map.put("10276", "ershou");

		// A string with no comma is treated as one id, so this branch and the next behave the same
		// for single values.
		if (sellerTypes.contains(",")) {
			String[] typeIds = sellerTypes.split(",");
			for (int i = 0; i < typeIds.length; i++) {
				String key = typeIds[i];
				if (map.containsKey(key)) {
					String value = map.get(key);
					ImageView icon = createTypeIcon(value);
					brandContainer.addView(icon);
				}
			}
		} else {
			if (map.containsKey(sellerTypes)) {
				String value = map.get(sellerTypes);
				ImageView icon = createTypeIcon(value);
				brandContainer.addView(icon);
			}
		}
	}

	/**
	 * Makes a 20 dp square icon with a 5 dp left margin from a drawable looked up by name. The
	 * name must exist as a drawable in this package: getIdentifier returns 0 otherwise, and
	 * getDrawable(0) throws.
	 */
	private ImageView createTypeIcon(String iconName) {
		Log.i(TAG, "drawable name = " + iconName);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 20.0f), DensityUtil.dip2px(this, 20f));
		layoutParams.leftMargin = DensityUtil.dip2px(this, 5.0f);
		int resid = this.getResources().getIdentifier(iconName, "drawable",
				this.getPackageName());
		Drawable drawable = this.getResources().getDrawable(resid);
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(drawable);
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	/**
	 * Builds the number-picker dialog once and keeps it in phoneDialog. The call button reuses
	 * that dialog, and Cancel only hides it, so the rows and current selection survive between
	 * opens.
	 */
	private void showCallDialog() {
		phoneDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_phone,
				null);
		phoneListLayout = (LinearLayout) view
				.findViewById(R.id.dialog_mobile_number_ll);
		callTv = (TextView) view.findViewById(R.id.dialog_phone_call_tv);
		cancelTv = (TextView) view.findViewById(R.id.dialog_phone_cancel_tv);
		List<String> phoneList = new ArrayList<String>();
		// The mobile number comes first, followed by each comma-separated landline. Duplicates are
		// kept, and an empty source adds nothing.
		if (phone != null && !phone.equals("")) {
			phoneList.add(phone);
		}
		if (phones != null && !phones.equals("")) {
			String[] ps = phones.split(",");
			for (int i = 0; i < ps.length; i++) {
				phoneList.add(ps[i]);
			}
		}
		// The row's number is stored in its content description, so the click handler reads it
		// back from the clicked view.
		for (final String p : phoneList) {
			View numView = inflater
					.inflate(R.layout.dialog_call_item, null);
			TextView number = (TextView) numView
					.findViewById(R.id.dialog_call_phone);
			number.setText(p);
			numView.setContentDescription(p);
			numView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					selectedPhone = view.getContentDescription().toString();
					Log.i(TAG, "selectCallNum = " + selectedPhone);
					TextView checkedTv = (TextView) view
							.findViewById(R.id.dialog_call_checked);
					// Hide the previous check mark before showing the new one, so only the latest
					// pick is marked.
					if (checkedView != null) {
						checkedView.setVisibility(View.INVISIBLE);
					}
					checkedTv.setVisibility(View.VISIBLE);
					checkedView = checkedTv;
				}
			});
			phoneListLayout.addView(numView);
		}
		// The custom view is set after show(), replacing the dialog's default content.
		phoneDialog.show();
		phoneDialog.setContentView(view);
		// Both buttons go to the activity's onClick, handled under dialog_phone_call_tv and
		// dialog_phone_cancel_tv.
		callTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
	}

	/**
	 * @Description:(申请成为同行的对话框显示)
	 */
	private void showCertificateDialog() {
		// Asks the user to apply for peer status before chatting or calling. A new dialog is built
		// on each call, and it cannot be dismissed by touching outside it. Apply closes it and
		// opens ApplyActivity; Later only closes it.
		Log.i(TAG, "choice dialog is create ...");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.custom_alert_dialog);
		Button applyButton = (Button) window.findViewById(R.id.btn_alert_login);
		Button laterButton = (Button) window.findViewById(R.id.btn_alert_forgot);
		TextView tip = (TextView) window.findViewById(R.id.tv_alert_tip);
		tip.setText("您需要成为同行才能拨打电话,是否申请?");
		applyButton.setText("马上申请");
		laterButton.setText("暂不申请");
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent(NewSellersActivity.this,
						ApplyActivity.class);
				startActivity(intent);
			}
		});
		laterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * @Description :(商家内容布置)
	 */
	public final void populateStore() {

		// Fills the page from store, which must be non-null; it runs from onCreate after every
		// view is bound, or from StoreLoadTask. The fragment gets the store id and the shared
		// scroll view, and its touch listener is installed on that scroll view.
		sellersPriceFragment = new SellersPriceFragment();
		Bundle bundle = new Bundle();
		bundle.putString("sid", store.storeId);
		sellersPriceFragment.setArguments(bundle);

		sellersPriceFragment.scrollView = scrollView;
		sellersPriceFragment.scrollView
				.setOnTouchListener(sellersPriceFragment.new BottomTouchListener());
		FragmentManager supportFragmentManager = this
				.getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager
				.beginTransaction();
		transaction.add(R.id.new_sellers_price_container_ll, sellersPriceFragment,
				"sellersPriceFragment");
		transaction.commit();

		Log.i(TAG, store.toString());

		// Fetches fresh albums in the background; the gallery is first filled from the local cache
		// below, and the task later replaces that data.
		new AlbumLoadTask().execute();

		if (store.pageViews != null && !store.pageViews.trim().equals("")) {
			browseNum = store.pageViews;
		} else {
			browseNum = "0";
		}
		if (store.reviews != null && !store.reviews.trim().equals("")) {
			commentNum = store.reviews;
		} else {
			commentNum = "0";
		}
		if (store.callCount != null && !store.callCount.trim().equals("")) {
			phoneNum = store.callCount;
		} else {
			phoneNum = "0";
		}
		if (store.mapZoom != null && !store.mapZoom.trim().equals("")) {
			professionNum = store.mapZoom;
		} else {
			professionNum = "0";
		}
		if (store.mapType != null && !store.mapType.trim().equals("")) {
			serviceNum = store.mapType;
		} else {
			serviceNum = "0";
		}
		if (store.likesNum != null && !store.likesNum.trim().equals("")) {
			fingerUpNum = store.likesNum;
		} else {
			fingerUpNum = "0";
		}
		// storeLevel and storeScore are assigned here from rank and priority.
		fingerDownNum = store.score;

		storeLevel = store.rank;
		storeScore = store.priority;
		albums = (ArrayList<Album>) LocalDao
				.findAllAlbumsBySid(store.storeId);
		if (albums == null) {
			albums = new ArrayList<Album>();
		}
		// 去重
		ArrayList<Album> albumlist = new ArrayList<Album>();
		for (int i = 0; i < albums.size(); i++) {
			boolean duplicate = false;
			for (int j = 0; j < albumlist.size(); j++) {
				if (albumlist.get(j).thumb.equals(albums.get(i).thumb)) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate) {
				albumlist.add(albums.get(i));
			}
		}
		albums = albumlist;
		// The first remaining album is dropped. For example, cached thumbs [a, b, a, c] dedupe to
		// [a, b, c] and are shown as [b, c].
		if (albums.size() > 0) {
			albums.remove(0);
		}
		// When nothing is left, a placeholder copied from the app assets keeps the gallery
		// non-empty.
		if (albums.size() <= 0) {
			Album album = new Album();
			album.fileName = PccnApp.copyAssetToFile("company_pic.jpg",
					"company_pic.jpg");
			albums.add(album);
		}
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> list2 = new ArrayList<String>();
		// The gallery gets the same file-name list in both arguments.
		for (int i = 0; i < albums.size(); i++) {
			Album album = albums.get(i);
			list.add(album.fileName);
			list2.add(album.fileName);
		}
		gallery.setCropData(list, list2);

		companyNameTv.setText(store.name);
		companyNameTv.setOnClickListener(this);
		String category = store.categoryName2;
		categoryTv.setText(category);

		// Brand names are joined with a trailing space; no brands gives an empty label.
		String brandsText = "";
		List<Brand> brandList = store.brandList;
		if (brandList != null && brandList.size() > 0) {
			for (int i = 0; i < brandList.size(); i++) {
				brandsText += brandList.get(i).brandName + " ";
			}
		}
		brandTv.setText(brandsText);

		String sellerType = store.storeType;
		if (sellerType != null) {
			showSellerTypes(sellerType);
		}

		// Thumbnails are appended to pictures, not assigned, before the grid is laid out.
		List<ProductPicture> thumbnailList = store.thumbnailList;
		if (thumbnailList != null && thumbnailList.size() > 0) {
			pictures.addAll(thumbnailList);
		}
		layoutPictures();
		String preview = this.getString(R.string.browse_number);
		String comment = this.getString(R.string.comment_number);
		previewTv.setText(preview + " " + browseNum);
		commentNumTv.setText(comment + " " + commentNum);
		fingerUpTv.setText(fingerUpNum);
		fingerDownTv.setText(fingerDownNum + "");
		majorTv.setText(professionNum + "分");
		attitudeTv.setText(serviceNum + "分");
		contactTv.setText("电话" + " " + phoneNum);

		if (store.isVerified == 0) {
			certificateIv.setVisibility(View.GONE);
		} else {
			certificateIv.setVisibility(View.VISIBLE);
		}
		addressTv.setText(store.address);
		phone = store.mobile;
		// phones is set only when a landline exists; otherwise it keeps its previous value, null
		// on a fresh activity.
		if (store.telephone != null && !store.telephone.equals("")) {
			phones = store.telephone;
			phones = StringUtil.formatPhones(phones);
		}
		user = store.user;
		// A linked user with a non-empty uid shows the real name when set, else the contact name.
		// Without a uid, the chat button is greyed and made unclickable. That setClickable(false)
		// must run after onCreate's setOnClickListener, which makes the view clickable again.
		if (user != null && user.uid != null && !user.uid.equals("")) {
			if (!TextUtils.isEmpty(user.realName)) {
				String nick = user.realName;
				nameTv.setText(nick);
			} else {
				nameTv.setText(store.contactName);
			}
		} else {
			nameTv.setText(store.contactName);

			talkBtn.setBackgroundColor(Color.parseColor("#746c6c"));
			talkBtn.setClickable(false);
		}
	}

	@Override
	public void finish() {
		// The slide animation plays on every finish, including the back label's tap.
		super.finish();

		this.overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * Central tap handler for the page, the phone dialog buttons and the store name. The base
	 * class's onClick runs first.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.new_sellers_back_tv:
			finish();
			break;
		case R.id.new_sellers_share_iv:
			// The share content is built from the labels as currently shown, and only on the first
			// tap. Later taps reuse the existing dialog, so the text stays as it was at that time.
			if (shareDialog == null) {

				String category = categoryTv.getText().toString();
				String brandsText = brandTv.getText().toString();
				String name = nameTv.getText().toString();
				String mobile = phone;
				if (mobile == null || mobile.trim().equals("")) {
					mobile = "";
				}
				String telePhone = phones;
				if (telePhone == null || telePhone.trim().equals("")) {
					telePhone = "";
				}
				String address = addressTv.getText().toString();
				String compName = companyNameTv.getText().toString();
				String text = category + " " + brandsText + name + " " + mobile
						+ " " + telePhone + address
						+ "   [更多IT商家信息，下载“商家宝”调货APP，app.shop.example ]";

				// The first gallery album's file name becomes the share image. Without one, a
				// bundled icon is copied out of the assets and passed as a local path instead.
				String imagePath = null;
				if (albums != null && albums.size() > 0) {
					Album album = albums.get(0);
					imagePath = album.fileName;
				}

				String textMsg = compName + text;

				setShareTitle(compName);
				setShareTitleUrl("app.shop.example");
				setShareText(text);
				setShareWechatUrl("");
				if (imagePath != null)
					setShareImageUrl(imagePath);

				else {
					imagePath = PccnApp.copyAssetToFile("icon1.png",
							"icon1.png");
					setShareImagePath(imagePath);
				}

				setShareTextMsg(textMsg);
				createShareDialog();
			} else
				shareDialog.show();
			break;
		case R.id.new_sellers_talk_btn:

			// Nothing happens when the store has no linked user.
			if (user != null) {
				if (PccnApp.getInstance().isLoggedIn()) {
					int isPeer = PccnApp.getInstance().appPrefs.isPeer;
					// A non-peer user is sent to the apply dialog for the two store types passed
					// in currentStoreType. storeTypeExtra defaults to "" so the comparisons work
					// when that extra is absent.
					if (isPeer == 0
							&& (storeTypeExtra.equals("5851") || storeTypeExtra
									.equals("5854"))) {
						this.showCertificateDialog();
					} else {
						// Chatting with one's own account is refused before the empty-uid check.
						if (user.uid.equals(PccnApp.getInstance().appPrefs.userId)) {
							Toast.makeText(this, "不能和自己聊天", Toast.LENGTH_SHORT)
									.show();
						} else if (user.uid != null && user.uid.equals("")) {
							Toast.makeText(this, "没有用户id不能聊天",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(this, ChatActivity.class);
							intent.putExtra("userId", user.uid);
							intent.putExtra("url", user.avatarUrl);
							intent.putExtra("nick", nameTv.getText());
							this.startActivity(intent);
						}
					}
				} else {
					if (loginDialog == null) {
						createLoginDialog();
					} else {
						loginDialog.show();
					}
				}
			}
			break;
		// Same login and peer gates as chat. The dialog opens only if the store has at least one
		// non-blank number; it is built once and then shown again on later taps.
		case R.id.new_sellers_call_btn:

			if (PccnApp.getInstance().isLoggedIn()) {
				int isPeer = PccnApp.getInstance().appPrefs.isPeer;
				if (isPeer == 0
						&& (storeTypeExtra.equals("5851") || storeTypeExtra
								.equals("5854"))) {
					this.showCertificateDialog();
				} else {
					if ((phone != null && !phone.trim().equals(""))
							|| (phones != null && !phones.trim().equals(""))) {
						if (phoneDialog == null) {
							this.showCallDialog();
						}
						phoneDialog.show();
					} else {
						Toast.makeText(this, "没有设置电话号码", Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				if (loginDialog == null) {
					createLoginDialog();
				} else {
					loginDialog.show();
				}
			}
			break;

		case R.id.dialog_phone_call_tv:

			// Dialing needs a number picked in the dialog first.
			if (selectedPhone == null) {
				ToastUtil.show(this, "请选择一个号码");
			} else {
				// A receiver is registered on a call tap unless one is already registered. It is
				// removed through message 3 once the phone reports idle, or in onDestroy.
				if (callReceiver == null) {
				callReceiver = new PhoneStateReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_CALL);
				intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
				registerReceiver(callReceiver, intentFilter);
				}

				// ACTION_CALL dials directly instead of opening the dialer, and needs the call
				// permission in the manifest.
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + selectedPhone));
				this.startActivity(callIntent);
				Log.i(TAG, "select call number = " + selectedPhone);
			}
			break;
		// hide keeps the dialog for reuse; onDestroy dismisses it for good.
		case R.id.dialog_phone_cancel_tv:
			if (phoneDialog != null) {
				phoneDialog.hide();
			}
			break;
		case R.id.new_sellers_fingerup_tv:
			// The like request needs a network and a login. It runs on a new thread, and its raw
			// JSON reply is sent to messageHandler as message 1.
			if (PccnApp.getInstance().isNetworkConnected()) {
				if (PccnApp.getInstance().isLoggedIn() ) {
					if (!fingerUpBusy) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								fingerUpBusy = true;
								String laud = ApiCaller.likeStore(store.storeId,
										PccnApp.getInstance().appPrefs.userId);
								fingerUpBusy = false;
								Message msg = messageHandler.obtainMessage();
								msg.what = 1;
								msg.getData().putString(laudKey, laud);
								messageHandler.sendMessage(msg);
							}
						}).start();
					}

				} else {
					if (loginDialog == null) {
						createLoginDialog();
					} else {
						loginDialog.show();
					}
				}

			} else {
				Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.new_sellers_fingerdown_tv:
			// The dislike request follows the same gates. The worker parses the reply itself and
			// sends only num and flag_step, the latter defaulting to -1 when absent. If the reply
			// is not valid JSON, no message is sent and the view is unchanged.
			if (PccnApp.getInstance().isNetworkConnected()) {
				if (PccnApp.getInstance().isLoggedIn()) {
					if (!fingerDownBusy) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								fingerDownBusy = true;
								String step = ApiCaller.getStepForStore(store.storeId);
								fingerDownBusy = false;
								try {
									JSONObject jobj = new JSONObject(step);
									Message msg = messageHandler.obtainMessage();
									msg.what = 4;
									msg.getData().putInt(stepKey, jobj.optInt("num"));
									msg.getData().putInt(flagStepKey, jobj.optInt("flag_step", -1));
									messageHandler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

				} else {
					if (loginDialog == null) {
						createLoginDialog();
					} else {
						loginDialog.show();
					}

				}

			} else {
				Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.new_sellers_map_ll:
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("address", addressTv.getText().toString().trim());
			this.startActivity(intent);
			break;
		case R.id.new_sellers_comment_ll:

			// Opens the comments screen with the store id, name and the counts computed in
			// populateStore.
			if (store.storeId != null) {
				Intent commentsIntent = new Intent(this, StoreCommentsActivity.class);
				commentsIntent.putExtra("sid", store.storeId);
				commentsIntent.putExtra("name", store.name);
				commentsIntent.putExtra("preview", browseNum);
				commentsIntent.putExtra("commentNum", commentNum);
				commentsIntent.putExtra("professionNum", professionNum);
				commentsIntent.putExtra("serviceNum", serviceNum);
				commentsIntent.putExtra("phoneNum", phoneNum);
				commentsIntent.putExtra("fingerUpNum", fingerUpNum);
				commentsIntent.putExtra("fingerDownNum", fingerDownNum);
				this.startActivity(commentsIntent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Created on the activity's thread with no Looper given, so it runs messages on the main
	 * thread. It is used by worker threads and the receiver to touch views and unregister the
	 * receiver. Message 1 carries the like reply, 4 the dislike counts, and 3 asks to unregister
	 * the call receiver.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1: // fingerup

				String result = msg.getData().getString(laudKey);
				if (result != null) {
					Log.i(TAG, result);
					try {
						JSONObject jobj = new JSONObject(result);
						String status = jobj.optString("status");
						String fingerupText = jobj.optString("likes_num");
						int likeFlag = jobj.optInt("flag_like", -1);

						// Status 200 updates the count only when a non-blank value came back.
						// Status 201 sets it unconditionally and tells the user the like was
						// withdrawn. 400 and 401 only show a message.
						if (status.equals("200")) {
							if (fingerupText != null
									&& !fingerupText.trim().equals("")) {
								fingerUpTv.setText(fingerupText);
							}

						} else if (status.equals("201")) {
							fingerUpTv.setText(fingerupText);
							Toast.makeText(NewSellersActivity.this, "已取消点赞",
									Toast.LENGTH_SHORT).show();
						} else if (status.equals("400")) {
							Toast.makeText(NewSellersActivity.this, "传递参数错误",
									Toast.LENGTH_SHORT).show();
						} else if (status.equals("401")) {
							Toast.makeText(NewSellersActivity.this, "点赞对象不存在",
									Toast.LENGTH_SHORT).show();
						}

						// A flag of -1, the fallback when flag_like is absent, leaves the icon as
						// it is.
						if (likeFlag == 1) { // 被自己赞过 change color
							fingerUpTv.setCompoundDrawables(
									fingerUpSelectedIcon, null, null, null);
						} else if (likeFlag == 0) { // 没有被自己赞过
							fingerUpTv.setCompoundDrawables(fingerUpHollowIcon,
									null, null, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;
			case 4: // fingerdown
				int fdStepCount = msg.getData().getInt(stepKey);
				int flagStep = msg.getData().getInt(flagStepKey);
				fingerDownTv.setText(String.valueOf(fdStepCount));

				// As with likes, a flag of -1 leaves the icon unchanged.
				if (flagStep == 1) { // 被自己踩过 change color
					fingerDownTv.setCompoundDrawables(fingerDownSelectedIcon,
							null, null, null);
				} else if (flagStep == 0) { // 没有被自己踩过
					fingerDownTv.setCompoundDrawables(fingerDownHollowIcon,
							null, null, null);
				}

				break;

			// Sent by PhoneStateReceiver on the first idle state, so only one call is tracked per
			// registration.
			case 3:
				if (callReceiver != null) {
					unregisterReceiver(callReceiver);
					callReceiver = null;
				}
				break;

			default:
				break;
			}

		}
	};

	private int storeLevel;

	private int storeScore;

	/**
	 * Fetches the store by companySid when the intent did not carry one. A null result, or a
	 * result after the activity began finishing, leaves the page unpopulated.
	 */
	private final class StoreLoadTask extends
			AsyncTask<Object, Object, StoreParcelable> {

		@Override
		protected StoreParcelable doInBackground(Object... params) {
			return ApiCaller.getStore(companySid);
		}

		@Override
		protected void onPostExecute(StoreParcelable result) {
			super.onPostExecute(result);
			if (!isFinishing() && result != null) {

				store = result;
				populateStore();
			}
		}
	}

	/**
	 * Fetches the store's albums from the server and refreshes the local cache and the gallery. It
	 * reads store.storeId in the background, so store must still be set when it runs.
	 */
	private final class AlbumLoadTask extends
			AsyncTask<Object, Object, ArrayList<Album>> {

		@Override
		protected ArrayList<Album> doInBackground(Object... params) {
			return ApiCaller.getAlbums(store.storeId);
		}

		@Override
		protected void onPostExecute(ArrayList<Album> result) {
			if (!isFinishing()) {

				// For each fetched album, any local entries found under its albumId are deleted
				// before the new one is stored, so the cache holds the latest copy.
				if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						Album album = result.get(i);

						List<Album> previousAlbums = LocalDao
								.findAlbumsBySid(album.albumId);
						for (int j = 0; j < previousAlbums.size(); j++) {
							LocalDao.deleteAlbum(previousAlbums.get(j));
						}
						LocalDao.addAlbum(album);
					}

					// Unlike the cached path in populateStore, the server list is used as is, with
					// no dedupe and no dropped first entry.
					albums = result;

					if (albums == null) {
						albums = new ArrayList<Album>();
					}

					if (albums.size() <= 0) {
						Album album = new Album();
						album.fileName = PccnApp.copyAssetToFile(
								"company_pic.jpg", "company_pic.jpg");
						albums.add(album);
					}
					ArrayList<String> list = new ArrayList<String>();
					ArrayList<String> list2 = new ArrayList<String>();
					for (int i = 0; i < albums.size(); i++) {
						Album album = albums.get(i);
						list.add(album.fileName);
						list2.add(album.fileName);
					}
					Log.i(TAG, "gallery = " + gallery);
					Log.i(TAG, "list = " + list);
					Log.i(TAG, "list2 = " + list2);
					gallery.setCropData(list, list2);
				} else {
					if (!PccnApp.getInstance().isNetworkConnected()) {
						Toast.makeText(NewSellersActivity.this, "网络没连接",
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Binds the views and icons, reads the launch extras, and then either populates at once or
	 * loads the store. The extras are companySid, currentStoreType and data, a parcelled store.
	 * With neither a store nor a non-blank id, the method returns, leaving the page empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_sellers);
		this.inflater = LayoutInflater.from(this);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// screenWidth is the base for every picture-grid size in layoutPictures.
		screenWidth = displayMetrics.widthPixels;
		contentWidth = screenWidth
				- (DensityUtil.dip2px(this, 10.0f) * 2);

		sellerTypeNames = new HashMap<String, String>();
		sellerTypeNames.put("5851", "厂家");
		sellerTypeNames.put("5852", "总代");
		sellerTypeNames.put("5854", "分销");
		sellerTypeNames.put("5855", "零售");
		sellerTypeNames.put("5856", "维修");
		sellerTypeNames.put("5857", "售后");

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		avatarIv = (CircleImageView) findViewById(R.id.new_sellers_person_avatar_civ);
		fansTv = (TextView) findViewById(R.id.new_sellers_person_fansnum_tv);
		addEyeBtn = (Button) findViewById(R.id.new_sellers_person_addeye_btn);

		fingerUpSelectedIcon = getResources().getDrawable(
				R.drawable.fingerup_sliod);
		// Bounds are a square of the intrinsic height for three icons, and intrinsic width by
		// height for the hollow dislike icon.
		fingerUpSelectedIcon.setBounds(0, 0,
				fingerUpSelectedIcon.getIntrinsicHeight(),
				fingerUpSelectedIcon.getIntrinsicHeight());
		fingerUpHollowIcon = getResources().getDrawable(
				R.drawable.fingerup_hollow);
		fingerUpHollowIcon.setBounds(0, 0, fingerUpHollowIcon
				.getIntrinsicHeight(), fingerUpHollowIcon
				.getIntrinsicHeight());

		fingerDownSelectedIcon = getResources().getDrawable(
				R.drawable.fingerdown_sliod);
		fingerDownSelectedIcon.setBounds(0, 0,
				fingerDownSelectedIcon.getIntrinsicHeight(),
				fingerDownSelectedIcon.getIntrinsicHeight());
		fingerDownHollowIcon = getResources().getDrawable(
				R.drawable.fingerdown_hollow);
		fingerDownHollowIcon.setBounds(0, 0, fingerDownHollowIcon
				.getIntrinsicWidth(), fingerDownHollowIcon
				.getIntrinsicHeight());
		// ## about certificate

		certificateIv = (ImageView) findViewById(R.id.iv_certificate);

		backTv = (TextView) findViewById(R.id.new_sellers_back_tv);
		nameTv = (TextView) findViewById(R.id.new_sellers_name_tv);

		scrollView = (SpringBackScrollView) findViewById(R.id.new_sellers_container_sv);
		talkBtn = (Button) findViewById(R.id.new_sellers_talk_btn);
		gallery = (ViewPaperGallery) findViewById(R.id.new_sellers_page_gallery);

		companyNameTv = (TextView) findViewById(R.id.new_sellers_compname_tv);
		authorContainer = (LinearLayout) findViewById(R.id.new_sellers_author_container_ll);
		authorTitleTv = (TextView) findViewById(R.id.new_sellers_author_title_tv);

		categoryTv = (TextView) findViewById(R.id.new_sellers_category_tv);
		brandTv = (TextView) findViewById(R.id.new_sellers_brand_tv);
		brandContainer = (LinearLayout) findViewById(R.id.new_sellers_brand_ll);
		commentContainer = (LinearLayout) findViewById(R.id.new_sellers_comment_ll);
		previewTv = (TextView) findViewById(R.id.new_sellers_previewnum_tv);
		commentNumTv = (TextView) findViewById(R.id.new_sellers_commentnum_tv);
		addressTv = (TextView) findViewById(R.id.new_sellers_map_tv);
		mapContainer = (LinearLayout) findViewById(R.id.new_sellers_map_ll);
		callBtn = (Button) findViewById(R.id.new_sellers_call_btn);

		majorTv = (TextView) findViewById(R.id.new_sellers_peronal_major);
		attitudeTv = (TextView) findViewById(R.id.new_sellers_peronal_attitude);
		contactTv = (TextView) findViewById(R.id.new_sellers_contact_num);
		fingerUpTv = (TextView) findViewById(R.id.new_sellers_fingerup_tv);
		fingerDownTv = (TextView) findViewById(R.id.new_sellers_fingerdown_tv);
		shareIv = (ImageView) findViewById(R.id.new_sellers_share_iv);

		shareIv.setOnClickListener(this);
		addEyeBtn.setOnClickListener(this);
		backTv.setOnClickListener(this);
		talkBtn.setOnClickListener(this);
		fingerUpTv.setOnClickListener(this);
		fingerDownTv.setOnClickListener(this);
		commentContainer.setOnClickListener(this);
		mapContainer.setOnClickListener(this);
		callBtn.setOnClickListener(this);

		// A gallery tap opens the browser on all album file names, joined with a trailing comma,
		// starting at the tapped position. It does nothing when there are no albums.
		gallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(NewSellersActivity.this,
						ImageBrowserActivity.class);
				String imgpaths = "";
				if (albums != null && albums.size() > 0) {
					for (int i = 0; i < albums.size(); i++) {
						imgpaths += albums.get(i).fileName + ",";
					}
					intent.putExtra("url", imgpaths);
					intent.putExtra("index", position);
					NewSellersActivity.this.startActivity(intent);
				}
			}
		});

		// get parameters
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("companySid")) {
			companySid = bundle.getString("companySid");
		}
		if (bundle != null && bundle.containsKey("currentStoreType")) {
			storeTypeExtra = bundle.getString("currentStoreType");
		}

		if (bundle != null && bundle.containsKey("data")) {
			store = bundle.getParcelable("data");
		}
		// A parcelled store wins over companySid; only without it is the store fetched.
		if (store == null) {
			if (companySid == null || companySid.trim().equals("")) {
				return;
			}
			new StoreLoadTask().execute();
		} else {
			populateStore();
		}
	}

	/**
	 * Tells the server a call to this store connected and shows the returned count in the contact
	 * label. A null reply only logs. It is started on the main thread by PhoneStateReceiver's
	 * call-log check.
	 */
	public final class CallCountTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "CountCallNumberTask sid = " + store.storeId);
			return ApiCaller.addCallCount(store.storeId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!isFinishing()) {
				if (result != null) {
					Log.i(TAG, "操作成功！：");
					contactTv.setText("电话 " + result);
				} else {
					Log.i(TAG, "网络请求操作失败！");
				}

			}
		}
	}

	/**
	 * Store type id passed in by the caller, used only for the peer check on chat and call.
	 */
	private String storeTypeExtra = "";

	/**
	 * Releases what the activity set up: the call receiver if still registered, the phone dialog,
	 * and the gallery's auto play. store is cleared, so the call-log check posts no count task
	 * after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		store = null;
		if (callReceiver != null) {
			unregisterReceiver(callReceiver);
			callReceiver = null;
		}
		if (phoneDialog != null) {
			phoneDialog.dismiss();
			phoneDialog = null;
		}
		if (gallery != null) {
			gallery.stopAutoPlay();
			gallery = null;
		}
	
		if (bitmapA != null) {
			if (!bitmapA.isRecycled()) {
				bitmapA.recycle();
				bitmapA = null;
			}
		}
		if (bitmapB != null) {
			if (!bitmapB.isRecycled()) {
				bitmapB.recycle();
				bitmapB = null;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Auto play runs only while the activity is visible; onStop pauses it, and after onDestroy
	 * gallery is null so neither acts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (gallery != null) {
			gallery.startAutoPlay();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (gallery != null) {
			gallery.stopAutoPlay();
		}
	}

	/**
	 * Watches phone state after a call is placed from the dialog. On an idle state it queues a
	 * call-log check and immediately unregisters itself through message 3. The check runs 10 s
	 * later on a new thread, which sleeps a further 2 s. If the newest log entry is an outgoing
	 * call to selectedPhone, compared as an exact string, with a duration above zero,
	 * CallCountTask is posted to the main thread.
	 */
	public final class PhoneStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(TELEPHONY_SERVICE);
				switch (manager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:
					LogUtil.log("电话状态……IDLE");

					// 通话结束后查询通话记录，确认拨出的号码已接通再统计拨打次数
					final Runnable checkCallLog = new Runnable() {
						@Override
						public void run() {
							// The number is read when the check runs, about 12 s after the idle
							// state, not when the call was placed.
							final String number = selectedPhone;
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							final String[] projection = new String[] {
									Calls.NUMBER, Calls.DURATION, Calls.TYPE,
									Calls.DATE };
							// Newest entries come first, so only the most recent call is examined.
							Cursor cursor = getContentResolver().query(
									Calls.CONTENT_URI, projection, null, null,
									Calls.DATE + " DESC");
							// startManagingCursor ties the cursor's lifetime to this activity.
							startManagingCursor(cursor);
							if (cursor.moveToFirst()) {
								int type = cursor.getInt(cursor
										.getColumnIndex(Calls.TYPE));
								long duration = cursor.getLong(cursor
										.getColumnIndex(Calls.DURATION));
								String lastNumber = cursor.getString(cursor
										.getColumnIndex(Calls.NUMBER));
								if (type == Calls.OUTGOING_TYPE) {
									if (lastNumber.equals(number)) {
										if (duration > 0) {
											Log.i("hg", "通话时长：" + duration);
											if (store != null) {
												// The task is posted to the handler so that it is
												// created and run on the main thread.
												messageHandler.post(new Runnable() {
													@Override
													public void run() {
														new CallCountTask().execute();
													}
												});
											}
										} else {
											Log.i("hg", "电话未接通");
										}
									} else {
										Log.i("hg", "通讯录第一条记录不是" + lastNumber + "这"
												+ "个号码的");
									}
								}
								Log.i("hg", "number:" + lastNumber);
							}
						}

					};
					// The check sleeps 2 s and reads the call log, so it runs off the UI thread.
					messageHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Thread(checkCallLog).start();
						}
					}, 10000);

					messageHandler.sendEmptyMessage(3);

					break;
				default:
					break;
				}
			}
		}
	}

}
