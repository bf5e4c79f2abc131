/*
 * Shows one store's details, identified by the "sid" intent extra, and lets the user like,
 * dislike, comment on, share, map and call the store. onCreate sizes the product tiles, wires
 * every clickable view to the single onClick switch and starts LoadStoreTask; on a 200 status its
 * JSON becomes the store field and bindStoreData fills the screen. The store, address, website,
 * brand text and picture lists set during binding are what the share, map, website and phone
 * actions read later. Calling goes through a number-picking dialog, registers PhoneStateReceiver,
 * and when the phone returns to idle checks the newest call-log entry, reporting the call with
 * CallReportTask if it was an answered outgoing call to the chosen number.
 */
package cn.norvovik.pccn.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.component.ToastUtil;
import cn.norvovik.pccn.component.ViewPaperGallery;
import cn.norvovik.pccn.fragment.SellersPriceFragment;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.ApplyUser;
import cn.norvovik.pccn.modle.AuthBrand;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;
import cn.norvovik.pccn.modle.Store2;
import cn.norvovik.pccn.modle.UserDetail;
import cn.norvovik.pccn.network.ApiCaller;
import cn.norvovik.pccn.util.DensityUtil2;
import cn.norvovik.pccn.util.JsonParser;
import cn.norvovik.pccn.util.LogUtil;
import cn.norvovik.pccn.util.ViewFinder;
import cn.norvovik.pccn.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves the toolbar, the detail views and the phone dialog's confirm and
 * cancel views, so every click is routed by view id in onClick.
 */
public class StoreDetailActivity extends PccnBaseActivity implements OnClickListener {
	private Button backButton;//返回按钮
	private Button shareButton;

	private RelativeLayout authBrandLayout;//认证品牌
	private ViewPaperGallery pictureGallery;//店铺图片
	private TextView authUserTipView;//认证用户提示
	private LinearLayout adminLayout;//管理员布局
    private CircleImageView avatarView;//管理员头像
    private TextView adminNameView;//管理员名称
    private LinearLayout adminIconContainer;//管理员图标
    private TextView distanceView;//距离
    private TextView adminProductView;//能做的产品
    private TextView adminFansView;//管理员粉丝
    private TextView authMoreView;//认证信息文字
	private LinearLayout authContainer;//认证品牌列表容器
	private TextView viewCountView;//浏览量
	private TextView phoneNumView;//拨打
	private TextView likeNumView;//点赞数量
	private TextView dislikeNumView;//踩数量
	private RelativeLayout commentLayout;//评论按钮
	private TextView sortNumView;//排序数量
	private TextView commentNumView;//评论数量
	private TextView websiteView;//公司网址
	private TextView addressView;//地址
	private TextView mapView;//地图
	private Button callButton;//拨打按钮

	private SellersPriceFragment panelFragment;//价格面板
	private FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;
	private String adminUid;//管理员uid

	private String currentUserId;

    private ImageLoader imageLoader;

    private int screenWidth;
    private int itemWidth;
    private int itemHeight;
    /**
     * 图库的高度
     */
    private int galleryHeight;

    /**
     * 图标大小
     */
    private int iconSize;

    private int iconMargin;

    private String companyName;

    private PhoneStateReceiver callReceiver;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.store_detail2);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 产品栏目的宽度，每行三个
		itemWidth = (screenWidth - DensityUtil2.dip2px(this, 24)) / 3;
		// Worked example: on a 1080 px wide screen where dip2px(24) gives 72, itemWidth = (1080 -
		// 72) / 3 = 336 and itemHeight = (int) (336 * 1.3) = 436.
		itemHeight = (int) (itemWidth * 1.3);
		galleryHeight = itemHeight + DensityUtil2.dip2px(this, 20) * 2;
		iconSize = DensityUtil2.dip2px(this, 16);
		iconMargin = DensityUtil2.dip2px(this, 4);  // 图标边距

        imageLoader = ImageLoader.getInstance(StoreDetailActivity.this);

		// Read once at creation; LikeTask sends it with the store id.
		currentUserId = PccnApp.getInstance().appPrefs.userId;
		Bundle extras = getIntent().getExtras();
		// Without a "sid" extra, storeId stays null, and that null is what the load, like, dislike
		// and certificate-list requests receive.
		if ((extras != null) && (extras.containsKey("sid")))
			this.storeId = extras.getString("sid");
		if ((extras != null) && (extras.containsKey("companyName")))
			this.companyName = extras.getString("companyName");

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		shareButton = (Button) findViewById(R.id.toolbar_other_btn);
		Drawable drawable =getResources().getDrawable(R.drawable.share_big);
		// setCompoundDrawables draws a drawable only within bounds already set, so its intrinsic
		// size is applied first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
	    shareButton.setCompoundDrawables(drawable, null, null, null);

		pictureGallery = (ViewPaperGallery) findViewById(R.id.store_detail_page_gallery);
		authUserTipView = (TextView) findViewById(R.id.store_detail_authuser_tip_tv);
		adminLayout = (LinearLayout) findViewById(R.id.store_detail_admin_ll);
        // The admin block reuses a home-page item layout, so its children are looked up inside
        // adminLayout; the address and header parts of that layout are hidden below.
        avatarView = (CircleImageView) ViewFinder.findViewCached(adminLayout,
                R.id.home_page_item_avatar_iv);
        adminNameView = (TextView) ViewFinder.findViewCached(adminLayout,
                R.id.home_page_item_name_tv);
        adminIconContainer = (LinearLayout) ViewFinder.findViewCached(adminLayout,
                R.id.home_page_item_img_container);
        distanceView = (TextView) ViewFinder.findViewCached(adminLayout,
                R.id.home_page_item_distance_tv);
        adminProductView = (TextView) ViewFinder.findViewCached(adminLayout,
                R.id.home_page_item_product_tv);
        adminFansView = (TextView) ViewFinder.findViewCached(adminLayout,
                R.id.home_page_item_fansnum_tv);
		ViewFinder.findViewCached(adminLayout, R.id.home_page_item_addr_tv).setVisibility(View.GONE);
		ViewFinder.findViewCached(adminLayout, R.id.home_page_item_header).setVisibility(View.GONE);


		authMoreView = (TextView) findViewById(R.id.store_detail_authimg_more_tv);
		authContainer = (LinearLayout) findViewById(R.id.store_detail_auth_container_ll);
		viewCountView = (TextView) findViewById(R.id.store_detail_liulan_num_tv);
		phoneNumView = (TextView) findViewById(R.id.store_detail_phone_num_tv);
		likeNumView = (TextView) findViewById(R.id.store_detail_zan_num_tv);
		dislikeNumView = (TextView) findViewById(R.id.store_detail_cai_num_tv);
		commentLayout = (RelativeLayout) findViewById(R.id.store_detail_comment_rl);
		sortNumView = (TextView) findViewById(R.id.store_detail_sort_num_tv);
		commentNumView = (TextView) findViewById(R.id.store_detail_comment_num_tv);
		websiteView = (TextView) findViewById(R.id.store_detail_website_tv);
		callButton = (Button) findViewById(R.id.store_detail_call_btn);
		addressView = (TextView) findViewById(R.id.store_detail_addr_tv);
		mapView = (TextView) findViewById(R.id.store_detail_map_tv);
		authBrandLayout = (RelativeLayout) findViewById(R.id.store_detail_auth_rl);

		// The title starts as the company name passed in and is replaced by store.name once the
		// data is bound.
		backButton.setText(companyName);
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		authMoreView.setOnClickListener(this);
		mapView.setOnClickListener(this);
		adminLayout.setOnClickListener(this);
		likeNumView.setOnClickListener(this);
		dislikeNumView.setOnClickListener(this);
		websiteView.setOnClickListener(this);
		callButton.setOnClickListener(this);

        pictureGallery.setViewPaperGalleryCallback(new ViewPaperGallery.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(StoreDetailActivity.this, ImageBrowserActivity.class);
                // Before the store loads, pictureThumbs is null and tapping does nothing;
                // afterwards the thumbnails are joined with a trailing comma, e.g. ["a", "b"]
                // becomes "a,b,", and sent with the tapped position.
                if (pictureThumbs != null && pictureThumbs.size() > 0) {
                    String url = "";
                    for (int i = 0; i < pictureThumbs.size(); i++) {
                        url += pictureThumbs.get(i) + ",";
                    }
                    intent.putExtra("url", url);
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            }
        });

		// Kept in a field so onDestroy can cancel it.
		loadTask = new LoadStoreTask();
		loadTask.execute();
	}

    @Override
    public void onClick(View view) {
		// The base activity sees the click first; the switch below handles only ids from this
		// screen and the phone dialog.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.toolbar_back_btn:
				//隐藏价格分隔面板
				if (!hidePanelIfShown()) {
					finish();
				}
				break;

            case R.id.dialog_phone_call_tv: {
                // selectedPhone is set only by tapping a row in the phone dialog and keeps its
                // value when the dialog is hidden and shown again.
                if (selectedPhone == null) {
                    ToastUtil.show(this, "请选择一个号码");
                    return;
                }

                // The receiver is registered before the call starts so the PHONE_STATE broadcasts
                // of this call reach it, unless one is already registered. The handler's message 3
                // unregisters it after the first IDLE state, or onDestroy does.
                if (callReceiver == null) {
                callReceiver = new PhoneStateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_CALL);
                filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
                registerReceiver(callReceiver, filter);
                }

                Intent intent = new Intent();
                // ACTION_CALL dials at once without the dialer's confirmation, which needs the
                // CALL_PHONE permission.
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + selectedPhone));
                startActivity(intent);

                Log.i("StoreDetailActivity", "select call number = " + selectedPhone);
                break;
            }

            case R.id.dialog_phone_cancel_tv:
				// hide keeps the dialog and its number list for reuse; onDestroy dismisses it.
				if (phoneDialog != null)
					phoneDialog.hide();
				break;

			case R.id.toolbar_other_btn:
				// Sharing needs the loaded store. The share fields are set and the dialog created
				// on the first tap only; later taps reuse that dialog. The text is the names of
				// the displayed brands, each followed by a space, then the address.
				if (store != null) {
					if (shareDialog == null) {
						String shareTitle = store.name + " ";
						String shareTitleUrl = "http://m.shop.example/#/company?sid=" + store.sid;
                        String shareText = brandText.toString() + (address==null? "" : address);
						String shareWechatUrl = "http://m.shop.example/#/company?sid=" + store.sid;
                        String shareImageUrl = firstPictureUrl;
                        String shareTextMsg = shareText + shareTitleUrl;

                        setShareTitle(shareTitle);
                        setShareTitleUrl(shareTitleUrl);
                        setShareText(shareText);
                        setShareWechatUrl(shareWechatUrl);
                        setShareImageUrl(shareImageUrl);
                        setShareTextMsg(shareTextMsg);
                        createShareDialog();
					}
					else {
						shareDialog.show();
					}
				}
				break;

			case R.id.store_detail_call_btn:
				// loadingData is true while LoadStoreTask is fetching, so the store may still be
				// missing.
				if (loadingData) {
					ToastUtil.show(StoreDetailActivity.this, "正在加载数据，请稍等");
					return;
				}
				if (store == null) {
					ToastUtil.show(StoreDetailActivity.this, "数据加载失败，请重新获取");
					return;
				}

                // Only a null pair is rejected here; empty strings pass, and the dialog then lists
                // no numbers.
                if ((store.mobile == null) && (store.phone == null)) {
                    ToastUtil.show(StoreDetailActivity.this, "没有设置电话号码");
                    return;
                }

				if (phoneDialog == null) {
					// showPhoneDialog builds and already shows the dialog; the show() after it
					// matters on later taps, redisplaying the hidden dialog.
					showPhoneDialog();
				}
				phoneDialog.show();
				break;

			case R.id.store_detail_zan_num_tv:
				//点击赞
				if (!liking) {
					liking = true;
					likeTask = new LikeTask();
					likeTask.execute();
				}
				break;

			case R.id.store_detail_cai_num_tv:
				//点击踩
				if (!disliking) {
					disliking = true;
					dislikeTask = new DislikeTask();
					dislikeTask.execute();
				}
				break;

			case R.id.store_detail_comment_rl:
				// The comments screen takes sid and name from the loaded store, so nothing opens
				// before the load succeeds.
				if (store != null) {
					Intent intent = new Intent(StoreDetailActivity.this, StoreCommentsActivity.class);
                    intent.putExtra("sid", store.sid);
                    intent.putExtra("name", store.name);
					startActivity(intent);
				}
				break;

			case R.id.store_detail_map_tv:
				//点击地图
                if (address != null && !address.trim().equals("")) {
                    Intent intent = new Intent(StoreDetailActivity.this, MapActivity.class);
                    intent.putExtra("address", address);
                    startActivity(intent);
                }
				break;

			case R.id.store_detail_admin_ll:
				//点击管理员
                if (adminUid != null) {
                    Intent personIntent = new Intent();
                    personIntent.setClass(StoreDetailActivity.this, PersonalPageActivity5.class);
                    personIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					personIntent.putExtra("uid",adminUid);
                    startActivity(personIntent);
                }
				break;

			case R.id.store_detail_authimg_more_tv:
				//点击认证品牌更多按钮
				Intent certificatesIntent = new Intent(StoreDetailActivity.this, AuthCertificateListActivity.class);
				// Uses storeId from the intent rather than the loaded store, so this works before
				// the load finishes.
				certificatesIntent.putExtra("sid", storeId);
				startActivity(certificatesIntent);
				break;

			case R.id.store_detail_website_tv:
				//点击公司网址
				Intent websiteIntent = new Intent(StoreDetailActivity.this, WebActivity.class);
				if (website != null && !website.trim().equals("")) {
                    if (!website.startsWith("http://") && !website.startsWith("https://"))
                        website = "http://" + website;

					websiteIntent.putExtra("URL", website);
					websiteIntent.putExtra("title", companyName);
					startActivity(websiteIntent);
				}
				break;
		}
	}

	/**
	 * 绑定店铺数据到界面上
	 */
	private void bindStoreData() {
		// Called only after a 200 response; a null store leaves the screen as laid out.
		if (store != null) {
            // Rebuilt on each bind so the share text holds only this store's brand names.
            brandText = new StringBuilder();
			backButton.setText(store.name);

			List<AuthBrand> brands = store.authBrands;
			if ( brands != null && brands.size() > 0) {
				// At most three brands are drawn; with more, the "more" link shows and the full
				// list is put on the app singleton.
				if (brands.size() > 3) {
					authMoreView.setVisibility(View.VISIBLE);
                    PccnApp.getInstance().authBrands = brands;
				}

				inflater = LayoutInflater.from(StoreDetailActivity.this);
				for (int i = 0; i < brands.size(); i++) {
                    // Stops after index 2. A null brand also ends the loop, so brands after it are
                    // not shown.
                    if (i > 2)
                        break;

					final AuthBrand brand = brands.get(i);
					if (brand == null)
						break;

                    brandText.append(brand.name).append(" ");
					List<Product> products = brand.products;
					if (products != null && products.size() > 0) {
                        // Only a brand with products gets a row and makes the brand section
                        // visible; a brand without products still adds its name to brandText.
                        hasBrands = true;
						// 布局容器
						View convertView = inflater.inflate(R.layout.auth_brand_item2, null);

                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        itemParams.bottomMargin = DensityUtil2.dip2px(StoreDetailActivity.this, 3);
                        convertView.setLayoutParams(itemParams);
						// 品牌品类
						TextView brandTextView = (TextView) convertView
								.findViewById(R.id.auth_brand_item_produt_tv);
						// 更多字段
						TextView moreTextView = (TextView) convertView
								.findViewById(R.id.auth_brand_item_more_tv);
						// 产品布局
						LinearLayout productLayout = (LinearLayout) convertView
								.findViewById(R.id.auth_brand_item_container);
						int pSize;
						// Worked example: with maxBrandProducts = 3, five products show three
						// tiles plus the "more" label, while two products show two tiles and no
						// label.
						if (products.size() > maxBrandProducts) {
							moreTextView.setVisibility(View.VISIBLE);
							pSize = maxBrandProducts;
						} else {
							pSize = products.size();
						}

						int curSize = 0;
						for (curSize = 0; curSize < pSize; curSize++) {
							final Product product = products.get(curSize);

							// 创建视图
							String tag = brand.name + brand.parentName + brand.type;
							LinearLayout itemLayout = new LinearLayout(StoreDetailActivity.this);
							LinearLayout.LayoutParams itemLayoutParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            itemLayoutParms.leftMargin = DensityUtil2.dip2px(StoreDetailActivity.this, 3);
                            itemLayoutParms.rightMargin = DensityUtil2.dip2px(StoreDetailActivity.this, 3);
							itemLayout.setLayoutParams(itemLayoutParms);
							itemLayout.setOrientation(LinearLayout.VERTICAL);

                            // 产品图片
                            ImageView picView = new ImageView(StoreDetailActivity.this);
                            // Each tile uses the width computed in onCreate, so three tiles with
                            // their 3 dp side margins fill one row.
                            picView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
                            picView.setScaleType(ScaleType.CENTER_CROP);
                            itemLayout.addView(picView);

                            // 取第一张产品图片
                            List<ProductPicture> pics = product.pictures;
                            Log.i("StoreDetailActivity", "图片:" + (pics == null ? 0 : pics.size()));
                            String picUrl = null;
                            if (pics != null && pics.size() > 0) {
                                picUrl = pics.get(0).url;
                            }

                            // A missing or blank first picture shows the grey default instead of a
                            // network load.
                            if (picUrl == null || picUrl.trim().equals("")) {
                                picView.setImageResource(R.drawable.default_icon_grey);
                            } else {
                                imageLoader.displayImage(picUrl, picView);
                            }

                            // 产品名称
                            TextView nameView = new TextView(StoreDetailActivity.this);
                            int height = DensityUtil2.dip2px(StoreDetailActivity.this, 20);
                            nameView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, height));
                            nameView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            nameView.setSingleLine(true);
                            itemLayout.addView(nameView);
                            nameView.setText(product.goodsName);
                            Log.i("StoreDetailActivity", "name = " + product.goodsName);

                            // 产品价格
                            TextView priceView = new TextView(StoreDetailActivity.this);
                            int priceHeight = DensityUtil2.dip2px(StoreDetailActivity.this, 20);
                            priceView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, priceHeight));
                            priceView.setTextColor(getResources().getColor(R.color.red));
                            priceView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            priceView.setSingleLine(true);
                            itemLayout.addView(priceView);
							priceView.setText("￥" + product.showPrice);
							Log.i("StoreDetailActivity", "price = " + product.showPrice);

                            itemLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //点击产品
                                    Intent intent = new Intent(StoreDetailActivity.this, ProductDetailActivity2.class);
                                    // putExtra with an object needs Product to be Serializable or
                                    // Parcelable.
                                    intent.putExtra("product", product);
                                    startActivity(intent);
                                }
                            });

							// 添加进父容器
							productLayout.addView(itemLayout);
						}

						// The row label separates name, parent name and type with spaces; the
						// price screen title below joins them without spaces.
						String brandStr = brand.name + " " + brand.parentName + " " + brand.type;
						brandTextView.setText(brandStr);

						authContainer.addView(convertView);

						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(StoreDetailActivity.this, PriceActivity3.class);
								// The price screen opens read-only for the brand's categoryId, and
								// gets authImgPath only when the brand has a non-blank fileName.
								intent.putExtra("brandId", brand.categoryId);
								intent.putExtra("sid", storeId);
								intent.putExtra("isEdit", false);
								intent.putExtra("title", brand.name + brand.parentName + brand.type);
                                if (brand.fileName != null && !brand.fileName.trim().equals("")) {
                                    intent.putExtra("authImgPath", brand.fileName);
                                }
								startActivity(intent);
							}
						});
					}
				}

                if (hasBrands) {
                    authBrandLayout.setVisibility(View.VISIBLE);
                }
			}

			//浏览量
			viewCountView.setText(store.viewCount);
			//电话（拨打次数）
			phoneNumView.setText("电话 " + store.callCount);
			//赞
			likeNumView.setText(store.likeCount);
			//踩
			dislikeNumView.setText("踩 " + store.stepCount);
			//排序
			sortNumView.setText(store.sortNum);
			//评论
			commentNumView.setText(store.commentCount + " 条点评");
			//公司网址
			website = store.website;
			// website keeps the raw value here; the http prefix is added only when the link is
			// tapped.
			websiteView.setText("公司网址: " + website);
            //地址
            address = store.address;
            addressView.setText(address);

            // For each store picture, title goes to pictureUrls and url to pictureThumbs; the
            // gallery receives the thumbnails for both of its arguments.
            List<ProductPicture> pics = store.pictures;
            pictureUrls = new ArrayList<String>();
            pictureThumbs = new ArrayList<String>();
            if (pics != null && pics.size() > 0) {
                for (int j = 0; j < pics.size(); j++) {
                    // firstPictureUrl is set from the first picture and kept once set; it becomes
                    // the share image.
                    if (firstPictureUrl == null)
                        firstPictureUrl = pics.get(j).title;

                    pictureUrls.add(pics.get(j).title);
                    pictureThumbs.add(pics.get(j).url);
                }
                pictureGallery.setCropData(pictureThumbs, pictureThumbs);
            }

			// Only the first staff user is shown; the tip becomes visible for any non-empty list,
			// even when that first entry is null.
			List<UserDetail> users = store.staffUsers;
			if (users != null && users.size() > 0) {
				authUserTipView.setVisibility(View.VISIBLE);
				final UserDetail userDetail = users.get(0);
				if (userDetail != null) {
					this.adminUid = userDetail.uid;
					//头像
                    imageLoader.displayImage(userDetail.avatarUrl, avatarView);
					//用户名
                    String username = userDetail.realName;
                    if (username == null || username.trim().equals("")) {
                        username = userDetail.username;
                        if (username == null) {
                            username = "";
                        }
                    }
                    adminNameView.setText(username);
					//产品
					adminProductView.setText(userDetail.tagline);
					//粉丝数
                    String fansCount = userDetail.fansCount;
                    if (fansCount == null) {
                        fansCount = "0";
                    }
					adminFansView.setText("粉丝: " + fansCount);
                    // 卖家类型图标
                    String sellerTypes = userDetail.type;
                    // type may hold several comma-separated codes; addSellerTypeIcons adds one
                    // icon per known code.
                    if (sellerTypes != null) {
                        addSellerTypeIcons(sellerTypes, adminIconContainer);
                    }

                    // 等级
                    String levelStr = userDetail.bio;
                    if (levelStr != null && !levelStr.equals("")) {
                        ImageView levelView = new ImageView(StoreDetailActivity.this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = iconMargin;
                        levelView.setLayoutParams(params);

                        // bio is appended to "level" to pick a drawable by name, e.g. "3" gives
                        // level3; when no such drawable exists getIdentifier returns 0 and an
                        // empty image view is still added.
                        int levelIdx = getResources().getIdentifier("level" + levelStr, "drawable", getPackageName());
                        if (levelIdx != 0) {
                            levelView.setImageResource(levelIdx);
                        }

                        adminIconContainer.addView(levelView);
                    }
				}
			}
		}
	}

    /**
     * Codes are map keys only; unknown codes add nothing. A string with commas is split without
     * trimming, so "5851,5854" yields the changjia and sale icons in that order, while " 5854"
     * with a space matches no key. Icons are appended after whatever the container already holds.
     */
    private void addSellerTypeIcons(String type, LinearLayout container) {
        Log.i("StoreDetailActivity", "sellertype = " + type);
        Map<String, String> imgMap = new HashMap<String, String>();
        imgMap.put("5851", "changjia");
        imgMap.put("5852", "zhongdaili");
        imgMap.put("5854", "sale");
        imgMap.put("5855", "lingshou");
        imgMap.put("5856", "fix_mann");
        imgMap.put("5857", "official_fix");
        imgMap.put("10276", "ershou");

        if (type.contains(",")) {
            String[] types = type.split(",");
            for (int i = 0; i < types.length; i++) {
                if (imgMap.containsKey(types[i])) {
                    container.addView(createIconView(imgMap.get(types[i])));
                }
            }
        } else if (imgMap.containsKey(type)) {
            container.addView(createIconView(imgMap.get(type)));
        }
    }

    private ImageView createIconView(String imgName) {
        Log.i("StoreDetailActivity", "drawable name = " + imgName);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
        params.leftMargin = DensityUtil2.dip2px(StoreDetailActivity.this, 5);
        // The name is resolved at run time and must match a drawable in this package, since
        // getDrawable is given the returned id directly.
        int imgId = getResources().getIdentifier(imgName, "drawable", getPackageName());
        Drawable image = getResources().getDrawable(imgId);
        ImageView iconView = new ImageView(StoreDetailActivity.this);
        iconView.setImageDrawable(image);
        iconView.setLayoutParams(params);
        return iconView;
    }


	/**
	 * 价格面板可见时将其隐藏
	 *
	 * @return 是否隐藏了面板
	 */
	private boolean hidePanelIfShown() {
		// Returns true after committing the hide, which the back button and back key use to stop
		// there instead of leaving the screen.
		if (panelFragment != null && panelFragment.isVisible()) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(panelFragment);
			fragmentTransaction.commit();
			return true;
		} else {
			return false;
		}
	}


	String storeId;// 店铺id
	private LoadStoreTask loadTask;
	private LikeTask likeTask;
	private DislikeTask dislikeTask;
	/**
	 * Written on LoadStoreTask's worker thread and read on the UI thread by the call button.
	 */
	private boolean loadingData;
	private Store2 store;
	private List<ApplyUser> authUsers = new ArrayList<ApplyUser>();
    /**
     * Holds picture titles in the same order as pictureThumbs.
     */
    private ArrayList<String> pictureUrls;
    /**
     * Package-private, read by the gallery click listener created in onCreate.
     */
    ArrayList<String> pictureThumbs;
    private String firstPictureUrl;
    private String address;
	private String website;
    private StringBuilder brandText;
    private boolean hasBrands;

	private boolean liking;
	private boolean disliking;


	// ------------电话拨号逻辑开始----------------------
	// 选中号码弹出框
	private AlertDialog phoneDialog;
	private TextView callConfirmView;
	private TextView cancelView;
	private LinearLayout phoneListLayout;
	/**
	 * The check mark of the previously chosen row, hidden when another row is picked so only one
	 * mark shows.
	 */
	View lastCheckedView;
	String selectedPhone;
	LayoutInflater inflater;
	/**
	 * Caps the product tiles drawn per brand; more products reveal that brand's "more" label.
	 */
	private int maxBrandProducts = 3;


	/**
	 * 显示电话拨号框
	 */
	private void showPhoneDialog() {
		// Built once per activity and reused; the caller has already checked that store is
		// non-null.
		phoneDialog = new AlertDialog.Builder(StoreDetailActivity.this).create();
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_phone, null);
		// 初始化控件
		phoneListLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_mobile_number_ll);
		callConfirmView = (TextView) dialogView.findViewById(R.id.dialog_phone_call_tv);
		cancelView = (TextView) dialogView.findViewById(R.id.dialog_phone_cancel_tv);
		List<String> callList = new ArrayList<String>();

        // Landline numbers are listed before mobile ones: phone "a,b" and mobile "c" give rows a,
        // b, c, and a number in both lists appears twice.
        String landline = store.phone;
        if (landline != null && !landline.equals("")) {
            String[] resultArray = landline.split(",");
            for (int i = 0; i < resultArray.length; i++) {
                callList.add(resultArray[i]);
            }
        }

		// 解析可呼号码
        String mobile = store.mobile;
		if (mobile != null && !mobile.equals("")) {
			String[] mobileArray = mobile.split(",");
			for (int j = 0; j < mobileArray.length; j++)
				callList.add(mobileArray[j]);
		}

		// 填充数据
		for (String number : callList) {
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.dialog_call_item, null);
			TextView callNum = (TextView) itemView
					.findViewById(R.id.dialog_call_phone);
			callNum.setText(number);
			// The content description carries the number so the shared row listener can read it
			// back from the clicked view.
			itemView.setContentDescription(number);
			// 设置点击事件
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPhone = v.getContentDescription().toString();
					Log.i("StoreDetailActivity", "selectCallNum = " + selectedPhone);
					TextView checked = (TextView) v
							.findViewById(R.id.dialog_call_checked);
					if (lastCheckedView != null)
						lastCheckedView.setVisibility(View.INVISIBLE);
					checked.setVisibility(View.VISIBLE);
					lastCheckedView = checked;
				}
			});
			phoneListLayout.addView(itemView);
		}
		phoneDialog.show();
		// The content view is set after show(), when the dialog's own layout is already installed,
		// so the custom view replaces it.
		phoneDialog.setContentView(dialogView);
		// The dialog's buttons report to this activity, whose onClick handles their ids.
		callConfirmView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Stops autoplay and drops the gallery so the onStart and onStop checks skip it.
        if (pictureGallery != null) {
            pictureGallery.stopAutoPlay();
            pictureGallery = null;
        }
		if (likeTask != null) {
			// cancel(true) interrupts the background call, and a cancelled task skips
			// onPostExecute, so no view is touched after destruction.
			likeTask.cancel(true);
			likeTask = null;
		}
		if (dislikeTask != null) {
			dislikeTask.cancel(true);
			dislikeTask = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (callReceiver != null) {
			// Only still registered when no idle state arrived after the last call.
			unregisterReceiver(callReceiver);
			callReceiver = null;
		}
		if (phoneDialog != null) {
			// Dismissing, not just hiding, removes the dialog window before the activity goes
			// away.
			phoneDialog.dismiss();
			phoneDialog = null;
		}
	}

	/**
	 * 重写返回按钮事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the toolbar button: true consumes the key after closing the panel,
		// otherwise the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!hidePanelIfShown()) {
				return super.onKeyDown(keyCode, event);
			} else {
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class LoadStoreTask extends AsyncTask<String, Object, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Set on the worker thread, so the flag is true only once the task has actually
			// started running.
			loadingData = true;
			List<NameValuePair> reqEntity = new ArrayList<NameValuePair>();
			reqEntity.add(new BasicNameValuePair("sid", storeId));

			// Returns the response body, or null, which onPostExecute treats as a failed load.
			return ApiCaller.getStoreDetail(reqEntity);
		}

		@Override
		protected void onPostExecute(String proResult) {
			super.onPostExecute(proResult);
			loadingData = false;
			if (proResult != null) {
				Log.i("StoreDetailActivity", "proResult=" + proResult);
				try {
					JSONObject json = new JSONObject(proResult);
					// optString yields "" for a missing key, so a reply without status falls to
					// the else branch and toasts error_msg or "".
					String status = json.optString("status");
					String errorMessage = json.optString("error_msg");
					String storeStr = json.optString("stores");

					if (status.equals("200")) {
						store = JsonParser.parseStoreJson(storeStr);

						// Binding runs on the UI thread right after parsing, so store is never
						// non-null without the views being filled.
						bindStoreData();
					} else {
						ToastUtil.show(StoreDetailActivity.this, errorMessage);
					}
				} catch (JSONException e) {
					// A malformed reply is only printed: no toast, and store stays null, so the
					// call button reports a failed load.
					e.printStackTrace();
				}
			} else {
				ToastUtil.show(StoreDetailActivity.this, "获取店铺数据失败");
			}
		}
	}

	private class LikeTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... arg0) {
			liking = true;
			return ApiCaller.likeStore(storeId,
					currentUserId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before the result check so a failed or malformed reply still allows another
			// tap.
			liking = false;
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					String statusCode = obj.optString("status");
					String likeNum = obj.optString("likes_num");
					String flag_like = obj.optString("flag_like");
					// Both 200 (liked) and 201 (like taken back) update the count; other statuses
					// give no message.
					if (statusCode.equals("200") || statusCode.equals("201")) {
						likeNumView.setText(likeNum);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.show(StoreDetailActivity.this, "发送请求失败");
			}
		}
	}

	private class DislikeTask extends AsyncTask<String, Object, String> {
		@Override
		protected String doInBackground(String... arg0) {
			disliking = true;
			return ApiCaller.getStepForStore(storeId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			disliking = false;
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					String statusCode = obj.optString("status");
					String step_num = obj.optString("num");
					String flag_step = obj.optString("flag_step");
					// Only status 200 updates the count, read from "num"; other statuses change
					// nothing.
					if (statusCode.equals("200")) {
						dislikeNumView.setText("踩 " + step_num);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.show(StoreDetailActivity.this, "发送请求失败");
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// Autoplay runs only while the screen is visible; onStop stops it again.
		if (pictureGallery != null)
			pictureGallery.startAutoPlay();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (pictureGallery != null)
			pictureGallery.stopAutoPlay();
	}

    /**
     * Reports one call to the server for store.sid; store is non-null here because the call button
     * refuses to open the dialog without it. The result is only logged.
     */
    public final class CallReportTask extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return ApiCaller.addCallCount(store.sid);
        }

        @Override
        protected void onPostExecute(String proResult) {
            super.onPostExecute(proResult);
            if (!isFinishing()) {
                if (proResult != null) {
                    Log.i("StoreDetailActivity", "操作成功！：");
                } else {
                    Log.i("StoreDetailActivity", "网络请求操作失败！");
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so its messages and posted runnables run on
     * the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 3 is sent by PhoneStateReceiver after it has scheduled the call-log
                // check; unregistering here does not stop that scheduled check.
                case 3:
                    if (callReceiver != null) {
                        unregisterReceiver(callReceiver);
                        callReceiver = null;
                    }
                    break;
            }
        }
    };



    public final class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // ACTION_CALL and NEW_OUTGOING_CALL are in the filter too, but only phone-state
            // changes are acted on.
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                TelephonyManager tm =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The state is read from TelephonyManager rather than the broadcast's extras, and
                // only IDLE leads to any action.
                switch(tm.getCallState())
                {
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtil.log("电话状态……IDLE");
                        // 延迟10秒后读取通话记录
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // 读取通话记录
                                StoreDetailActivity activity = StoreDetailActivity.this;

                                // selectedPhone is read when the runnable runs, ten seconds after
                                // IDLE, not when the broadcast arrived.
                                String selectedNum = selectedPhone;
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ContentResolver cr = activity.getContentResolver();
                                Uri callUri = CallLog.Calls.CONTENT_URI;
                                String[] callColumns = { CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE };
                                // Sorted newest first, and only the first row is examined below.
                                Cursor cursor = cr.query(callUri, callColumns, null, null, CallLog.Calls.DATE + " DESC");
                                // The activity takes over the cursor's lifecycle rather than
                                // closing it here.
                                activity.startManagingCursor(cursor);
                                if (cursor.moveToFirst()) {
                                    int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));// 电话类型
                                    long duration = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)); // 通话时长
                                    String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                                    if (callType == CallLog.Calls.OUTGOING_TYPE) {
                                        // An exact string match: a number stored in the log in
                                        // another format than the dialog row is not reported.
                                        if (number.equals(selectedNum)) {
                                            if (duration > 0) {
                                                Log.i("hg", "通话时长：" + duration);
                                                // The task is started from the handler so that it is
                                                // executed on the UI thread.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        activity.new CallReportTask().execute();
                                                    }
                                                });
                                            } else {
                                                Log.i("hg", "电话未接通");
                                            }
                                        } else {
                                            Log.i("hg", "通讯录第一条记录不是" + number + "这个号码的");
                                        }
                                    }
                                    Log.i("hg", "number:" + number);
                                }
                            }
                        };
                        // The check sleeps 2 s and reads the call log, so it runs off the UI thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(runnable).start();
                            }
                        }, 2000*5);

                        // Unregisters the receiver right after the first IDLE, so one call gives
                        // at most one check; the next call registers a new receiver.
                        handler.sendEmptyMessage(3);
                        break;
                }
            }
        }
    }


}
