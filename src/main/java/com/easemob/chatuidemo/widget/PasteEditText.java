/*
 * Edit text that, after a paste from the context menu, turns any emoticon codes in its content
 * into pictures through SmileUtils.
 */
package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.easemob.chatuidemo.utils.SmileUtils;

/**
 * 输入框: 粘贴进来的表情写法也显示成表情图片
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The default action runs first so the pasted text is in place; addSmiles then scans the
		// whole content, not only the pasted part.
		boolean handled = super.onTextContextMenuItem(id);
		if (id == android.R.id.paste) {
			SmileUtils.addSmiles(getContext(), getText());
		}
		return handled;
	}
}
