/*
 * Fragment whose view is only the inflated fragment_addgroup layout. false leaves attaching the
 * view to the container to the fragment manager.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvovik.pccn.R;

/**
 * "添加群组" 页, TestAddFriendActivity 的第二页
 */
public class FragmentAddGroup extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_addgroup, container, false);
	}
}
