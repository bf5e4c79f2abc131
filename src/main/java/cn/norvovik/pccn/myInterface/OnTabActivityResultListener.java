/*
 * Receives an activity result's request code, result code and returned Intent.
 */
package cn.norvovik.pccn.myInterface;

import android.content.Intent;

public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
