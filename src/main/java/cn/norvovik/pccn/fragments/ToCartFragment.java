/*
 * The panel's two buttons are wired to onClick, which dispatches by view id; onCreateView also
 * saves the FragmentManager that the close action uses.
 */
package cn.norvovik.pccn.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.OrderActivity;

/**
 * Bottom panel. Close hides it with a slide-out animation, and OK opens OrderActivity.
 */
public class ToCartFragment extends Fragment implements View.OnClickListener {
	private ImageView ivClose;
	private FragmentManager fm;
	/**
	 * Rebuilt on each close tap, because a committed transaction cannot be committed again.
	 */
	private FragmentTransaction ft;
	private Button btnOk;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fm = getFragmentManager();
		View fragmentView = inflater.inflate(R.layout.fragment_tocart, container, false);
		ivClose = (ImageView) fragmentView.findViewById(R.id.close);
		btnOk = (Button) fragmentView.findViewById(R.id.ok_btn);
		ivClose.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		return fragmentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			ft = fm.beginTransaction();
			// An enter animation of 0 means none, so only the exit slide plays; hide keeps the
			// fragment added, so it can be shown again later.
			ft.setCustomAnimations(0, R.anim.slide_out_to_bottom);
			ft.hide(ToCartFragment.this);
			ft.commit();
			break;
		case R.id.ok_btn:
			Intent intent = new Intent(getActivity(), OrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
