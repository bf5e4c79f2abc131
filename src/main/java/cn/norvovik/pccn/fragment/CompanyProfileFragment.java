/*
 * Displays a company introduction: onCreateView inflates the layout, and onViewCreated then writes
 * a fixed label followed by companyIntro into the profile text view.
 */
package cn.norvovik.pccn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvovik.pccn.R;

/**
 * 公司介绍页面。
 */
public final class CompanyProfileFragment extends Fragment {

	/** 公司介绍view */
	private TextView introView;

	/** 公司介绍 */
	public String companyIntro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view_test = inflater.inflate(R.layout.fragment_test, container,
				false);

		return view_test;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		introView = (TextView) view.findViewById(R.id.tv_profile);
		// companyIntro is read only here, so a caller must set it before the view is created; a
		// null value leaves just the label.
		introView.setText("公司简介" + (companyIntro == null ? "" : companyIntro));
	}
}
