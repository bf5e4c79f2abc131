/*
 * Shows one product passed in the launching intent: its name, retail price, detail text and first
 * picture. The "title" extra becomes the back button's text. onCreate reads the extras before it
 * fills the views, and the back button sends its clicks to this activity's own onClick, which
 * finishes the activity.
 */
package cn.norvovik.pccn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.modle.Product;
import cn.norvovik.pccn.modle.ProductPicture;

import java.util.List;

public class PreviewPriceActivity extends PccnBaseActivity {
	
	private Button backButton;
	private TextView typeText;
	private TextView priceText;
	private TextView paramText;
	private ImageView productImage;
	
	private String title;
	private Product product;

	@Override
	public void onClick(View view) {
		// The base class handles the click first, and then only the back button's id is acted on
		// here.
		super.onClick(view);
		
		switch (view.getId()) {
		case R.id.toolbar_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.preview_price);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title")) {
			title = extras.getString("title");
		}
		if (extras != null && extras.containsKey("product")) {
			// Callers must supply a "product" extra, because the lines below read its fields with
			// no check.
			product = (Product) extras.getParcelable("product");
		}
		
		backButton = (Button) findViewById(R.id.toolbar_back_btn);
		typeText = (TextView) findViewById(R.id.preview_price_type_tv);
		priceText = (TextView) findViewById(R.id.preview_price_price_tv);
		paramText = (TextView) findViewById(R.id.preview_price_param_tv);
		productImage = (ImageView) findViewById(R.id.preview_price_img_iv);
		
		backButton.setText(title);
		typeText.setText(product.goodsName);
		priceText.setText(product.retailPrice);
		paramText.setText(product.detail);
		
		String imgUrl = null;
		List<ProductPicture> pics = product.pictures;
		// Only the first picture is used. A null or empty list, or a blank url, leaves the image
		// view as the layout defines it.
		if (pics != null && pics.size() > 0) {
			imgUrl = pics.get(0).url;
		}
		if (imgUrl != null && !imgUrl.trim().equals("")) {
			ImageLoader.getInstance(this).displayImage(imgUrl, productImage);
		}
		
		// Passing this works because the activity is a click listener, and its onClick override
		// handles the button.
		backButton.setOnClickListener(this);
	}

}
