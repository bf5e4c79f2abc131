/*
 * Opens ZanUserListActivity for one post, passing the post id under "did" and starting it from the
 * adapter's context field, which is package-visible for this reason.
 */
package cn.norvovik.pccn.adapter;

import android.content.Intent;
import android.view.View;

import cn.norvovik.pccn.activity.ZanUserListActivity;

final class ZanUserListClickListener implements View.OnClickListener{
	
	final DynamicAdapter dynamicAdapter;
	
	final String dynamicId;
	
	ZanUserListClickListener(DynamicAdapter dynamicAdapter, String dynamicId){
		this.dynamicAdapter = dynamicAdapter;
		this.dynamicId = dynamicId;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(dynamicAdapter.context, ZanUserListActivity.class);
		intent.putExtra("did", dynamicId);
		dynamicAdapter.context.startActivity(intent);
	}

}
