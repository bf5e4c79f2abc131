/*
 * Shows the company name from the "companyname" extra as the page title and closes when the back
 * image is tapped.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;

/**
 * 公司详情界面
 *
 */
public class CompanyDetail extends BaseActivity{

	private TextView titleView;
	private ImageView backView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companydetails);
		String comanyname = getIntent().getStringExtra("companyname");
		titleView = (TextView) findViewById(R.id.company_title);

		titleView.setText(comanyname);
		backView = (ImageView) findViewById(R.id.iv_company_back);
		// Back only finishes the activity and returns no result.
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
