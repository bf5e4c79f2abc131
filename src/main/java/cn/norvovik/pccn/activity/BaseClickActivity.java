/*
 * Gives subclasses an empty onClick that they can reach through super.onClick.
 */
package cn.norvovik.pccn.activity;

import android.view.View;

/**
 * 处理点击事件的页面基类, 子类先交给这里再处理自己的按钮
 */
public class BaseClickActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
