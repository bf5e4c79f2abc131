/*
 * Shows a swipeable intro of four full-screen images, with a row of page dots and a start button
 * that appears only on the last page. onCreate inflates the layout and builds one ImageView and
 * one dot per drawable. It then wires up the pager adapter, the page listener and the depth
 * transformer. The adapter hands out the same prebuilt ImageViews, and onPageSelected keeps the
 * dots and the button in step with the current page. A static reference to the running instance
 * lets other screens close this one after a registration.
 */
package cn.norvovik.pccn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.DensityUtil2;

public class RegistOrLoginActivity extends PccnBaseActivity implements
		OnPageChangeListener, OnClickListener {
	private ViewPager viewPager;
	private LinearLayout circleContainer;
	private ImageButton startButton;
	/**
	 * Parallel to imageResIds: index i holds the page view and the dot for drawable i, so all
	 * three arrays share one length.
	 */
	private ImageView[] bigImages;
	private ImageView[] circleImages;
	private int[] imageResIds = {R.drawable.logo2, R.drawable.logo3,
			R.drawable.logo4, R.drawable.logo5 };

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older instance does not unset a newer one.
	 */
	public static Activity instance;

	private void setUpView() {
		this.viewPager = (ViewPager) findViewById(R.id.regist_login_pager);
		this.circleContainer = (LinearLayout) findViewById(R.id.regist_login_circle_imgs_container);
		this.startButton = (ImageButton) findViewById(R.id.regist_or_login_start_bt);
	}

	private void initImages() {
		bigImages = new ImageView[imageResIds.length];
		circleImages = new ImageView[imageResIds.length];
		// One LayoutParams object is shared by every dot: a 10dp square with a 10dp right gap.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DensityUtil2.dp2px(this, 10.0f),
				DensityUtil2.dp2px(this, 10.0f));
		params.rightMargin = DensityUtil2.dp2px(this, 10.0f);
		for (int i = 0; i < imageResIds.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			imageView.setImageResource(imageResIds[i]);
			imageView.setScaleType(ScaleType.FIT_XY);
			bigImages[i] = imageView;

			ImageView circleImage = new ImageView(this);
			circleImage.setLayoutParams(params);
			// Page 0 starts selected, so its dot gets the same drawable that onPageSelected gives
			// the current page.
			if (i == 0) {
				circleImage.setBackgroundResource(R.drawable.little_circle);
			} else {
				circleImage.setBackgroundResource(R.drawable.little_circle_select);
			}
			circleImages[i] = circleImage;
			this.circleContainer.addView(circleImages[i]);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_login);
		instance = this;
		setUpView();
		// initImages needs circleContainer from setUpView, and the adapter set below reads
		// bigImages, so this order must hold.
		initImages();

		// Keeps one page on each side attached; destroyItem detaches the others and
		// instantiateItem adds the same view back later.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setPageTransformer(true,new DepthPageTransformer());
		startButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The selected index gets little_circle and every other dot gets little_circle_select; for
		// example, selecting page 2 of 4 marks dots 0, 1 and 3 with little_circle_select.
		for (int i = 0; i < circleImages.length; i++) {
			if (i == arg0) {
				circleImages[i].setBackgroundResource(R.drawable.little_circle);
			} else {
				circleImages[i]
						.setBackgroundResource(R.drawable.little_circle_select);
			}
		}
		// With four images the last index is 3, and there the start button replaces the dots. On
		// pages 0 to 2 the dots show and the button is hidden, though it still takes up its space.
		if (arg0 == imageResIds.length - 1 ){
			startButton.setVisibility(View.VISIBLE);
			circleContainer.setVisibility(View.INVISIBLE);
		}else{
			startButton.setVisibility(View.INVISIBLE);
			circleContainer.setVisibility(View.VISIBLE);
		}
	}

	// 监听viewPager滑动变化，添加动画
	private final class DepthPageTransformer implements ViewPager.PageTransformer {

		private float minScale = 0.75f;

		@Override
		public final void transformPage(View view, float position) {
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
									// This page is way off-screen to the left.
				ViewCompat.setAlpha(view, 0);
			} else if (position < 0) { // [-1,0) Use the default slide
										// transition when moving to the left
										// page
				ViewCompat.setAlpha(view,1f+position);
				// Resets the scale in case this view was last shrunk while it was on the
				// right-hand side.
				ViewCompat.setScaleX(view,1f);
				ViewCompat.setScaleY(view,1f);
			} else if (position <= 1) { // [0,1] Fade the page out.
				ViewCompat.setAlpha(view,1f-position);
				// Counteract the default slide transition
				ViewCompat.setTranslationX(view,pageWidth * -position);
				// Scale the page down (between minScale and 1)
				float scaleFactor = minScale + (1 - minScale)
						* (1 - Math.abs(position));
				// For position 0.5: alpha is 0.5, translationX is minus half the width so the page
				// stays in place, and the scale is 0.75 + 0.25 * 0.5 = 0.875; at position 1 the
				// scale reaches minScale.
				ViewCompat.setScaleX(view,scaleFactor);
				ViewCompat.setScaleY(view,scaleFactor);
			} else { // (1,+Infinity]
						// This page is way off-screen to the right.
				ViewCompat.setAlpha(view, 0);
			}
		}
	}

	private final class ImagePagerAdapter extends PagerAdapter {
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			// Only detaches the prebuilt view for that index; it stays in bigImages and
			// instantiateItem re-adds it.
			container.removeView(RegistOrLoginActivity.this.bigImages[position]);
		}

		public final int getCount() {
			return RegistOrLoginActivity.this.bigImages.length;
		}

		public final Object instantiateItem(ViewGroup container,
				int position) {
			container.addView(RegistOrLoginActivity.this.bigImages[position]);
			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity.
			return RegistOrLoginActivity.this.bigImages[position];
		}

		public final boolean isViewFromObject(View view,
				Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_or_login_start_bt:
			startActivity(new Intent(RegistOrLoginActivity.this,
					ClientMainTabActivity.class));
			// Finishing takes the intro off the back stack; the transition override comes after
			// startActivity and finish so that it applies to this switch.
			this.finish();
			overridePendingTransition(R.anim.translate_in_y,
					R.anim.translate_out_y);
			
			break;

		default:
			break;
		}
	}

}
