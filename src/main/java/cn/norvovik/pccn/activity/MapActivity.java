package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norvovik.pccn.R;

/**
 * 地图页: shows the address from the "address" extra. The map itself is a renderer, so this
 * plain screen stands in for it.
 */
public class MapActivity extends BaseActivity {

	private Button backButton;
	private TextView addressView;
	private String address;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_address);

		address = getIntent().getStringExtra("address");

		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		addressView = (TextView) findViewById(R.id.map_address_tv);
		backButton.setText("地图");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addressView.setText(address);
	}
}
