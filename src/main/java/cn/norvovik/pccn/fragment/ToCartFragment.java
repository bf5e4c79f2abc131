/*
 * Bottom panel with a close icon and an OK button: close hides this fragment with a slide-out
 * animation, and OK opens OrderActivity with the hosting activity's "product" extra as a one-item
 * list and its showPrice as the total.
 */
package cn.norvovik.pccn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.OrderActivity;
import cn.norvovik.pccn.modle.Product;

import java.util.ArrayList;

/**
 * to cart page
 */
public final class ToCartFragment extends Fragment implements View.OnClickListener {
	
	private android.support.v4.app.FragmentManager fragmentManager;
	private android.support.v4.app.FragmentTransaction transaction;
	
	//控件
	private ImageView closeView;
	private Button okButton;
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for the close action, which begins a fresh transaction each time since a committed
		// transaction cannot be reused.
		fragmentManager = getFragmentManager();
		View v = inflater.inflate(R.layout.fragment_tocart, container, false);
		closeView = (ImageView) v.findViewById(R.id.close);
		okButton = (Button) v.findViewById(R.id.ok_btn);
		closeView.setOnClickListener(this);
		okButton.setOnClickListener(this);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
					this.transaction = this.fragmentManager.beginTransaction();
					// 0 means no enter animation; only the exit animation plays as the fragment
					// hides.
					this.transaction.setCustomAnimations(0, R.anim.slide_out_to_bottom);
					// hide keeps the fragment added, so it can be shown again without being
					// recreated.
					this.transaction.hide(this);
					this.transaction.commit();
					break;
			case R.id.ok_btn:
				// OK opens OrderActivity and leaves this fragment in place.
				Intent intent = new Intent(getActivity(), OrderActivity.class);
				// The product of the screen and its price, as CartActivity hands them on.
				Product product = getActivity().getIntent().getParcelableExtra("product");
				ArrayList<Product> products = new ArrayList<Product>();
				products.add(product);
				intent.putParcelableArrayListExtra("selectProduct", products);
				// showPrice must parse as a double: "12.50" gives 12.5, while null or non-numeric
				// text throws here.
				intent.putExtra("totalPrice", Double.parseDouble(product.showPrice));
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	
}
