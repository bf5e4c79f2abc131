/*
 * Shows two pages, a personal fragment and a company fragment, in a pager below two tab labels
 * that each have an indicator image. A tab tap and a page swipe both set the same tab state. A tap
 * sets the tab state itself and then moves the pager, and a swipe sets the state in
 * onPageSelected. The listeners use the view fields, so onCreate must fill those fields before any
 * tap or swipe can arrive.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.fragment.PersonalInfoFragment;
import cn.norvovik.pccn.fragments.CompanyInfoFragment;

public class PersonalInfoActivity extends PccnBaseActivity {

	private ViewPager viewPager;
	private PersonalInfoPagerAdapter pagerAdapter;

	private Button backButton;
	private TextView personalTab;
	private ImageView personalIndicator;
	private TextView companyTab;
	private ImageView companyIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_info);

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		personalTab = (TextView) findViewById(R.id.personal_info_personal_tv);
		personalIndicator = (ImageView) findViewById(R.id.personal_info_personal_hori_iv);
		companyIndicator = (ImageView) findViewById(R.id.personal_info_company_hori_iv);
		companyTab = (TextView) findViewById(R.id.personal_info_company_tv);
		viewPager = (ViewPager) findViewById(R.id.personal_info_container_vp);

		pagerAdapter = new PersonalInfoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PersonalInfoPageChangeListener());

		// Only the personal tab's selected state is set at start, so the indicators begin as the
		// layout declares them.
		personalTab.setSelected(true);
		backButton.setText("个人中心");

		// Each view gets its own listener instance, but the listeners hold no state and act only
		// on the id of the clicked view.
		backButton.setOnClickListener(new PersonalInfoClickListener());
		personalTab.setOnClickListener(new PersonalInfoClickListener());
		companyTab.setOnClickListener(new PersonalInfoClickListener());

	}

	/**
	 * Pages are created by position: 0 is the personal page and 1 the company page, and getCount
	 * limits the pager to these two.
	 */
	private final class PersonalInfoPagerAdapter extends FragmentPagerAdapter {

		public PersonalInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new PersonalInfoFragment();
			case 1:
				return new CompanyInfoFragment();
			default:
				break;
			}
			// Only positions outside the two counted pages reach this null return.
			return null;

		}

		@Override
		public final int getCount() {
			return 2;
		}
	}

	private final class PersonalInfoClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_back_btn:
				PersonalInfoActivity.this.finish();
				break;
			case R.id.personal_info_personal_tv:
				personalTab.setSelected(true);
				companyTab.setSelected(false);
				personalIndicator.setVisibility(View.VISIBLE);
				companyIndicator.setVisibility(View.GONE);
				// When page 0 is already showing, the tab update above is enough. When the pager
				// does move, onPageSelected repeats the same tab update, which changes nothing.
				if (PersonalInfoActivity.this.viewPager.getCurrentItem() == 0) {
					break;
				}
				PersonalInfoActivity.this.viewPager.setCurrentItem(0);
				break;
			case R.id.personal_info_company_tv:
				personalTab.setSelected(false);
				companyTab.setSelected(true);
				personalIndicator.setVisibility(View.GONE);
				companyIndicator.setVisibility(View.VISIBLE);
				// Same check as for the personal tab, for page 1.
				if (PersonalInfoActivity.this.viewPager.getCurrentItem() == 1) {
					break;
				}
				PersonalInfoActivity.this.viewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	}

	private final class PersonalInfoPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public final void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public final void onPageSelected(int position) {
			// Any position other than 0 counts as the company page, which holds because getCount
			// is 2.
			if (position == 0) {
				personalTab.setSelected(true);
				companyTab.setSelected(false);
				personalIndicator.setVisibility(View.VISIBLE);
				companyIndicator.setVisibility(View.GONE);
			} else {
				personalTab.setSelected(false);
				companyTab.setSelected(true);
				personalIndicator.setVisibility(View.GONE);
				companyIndicator.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public final void onPageScrollStateChanged(int state) {

		}
	}
}
