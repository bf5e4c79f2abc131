/*
 * Compound button that inflates an icon-and-label layout into this LinearLayout and restyles it on
 * touch and focus. Down and move events apply the pressed style; up and cancel events restore the
 * normal style. Focus gain and loss do the same. Both only act while changeOnTouch is true. The
 * icon and label can also be set directly through the setters.
 */
package cn.norvovik.pccn.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvovik.pccn.R;

public class MyImageButton extends LinearLayout {

	ImageView icon;
	TextView text;

	/**
	 * -1 marks a resource or colour as unset; the styling methods swap icon and text colour only
	 * when both values of a pair are set.
	 */
	int pressedIconRes = -1;
	int normalIconRes = -1;

	int pressedTextColor = -1;
	int normalTextColor = -1;

	boolean changeOnTouch = true;

	MyImageButtonCallback callback;

	Context context;

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is inflated with no parent and then added to fill this view, so iv_icon and
		// tv_text can be found from here.
		addView(LayoutInflater.from(context).inflate(R.layout.my_image_button,null), new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		icon = (ImageView) findViewById(R.id.iv_icon);
		text = (TextView) findViewById(R.id.tv_text);
	}

	public interface MyImageButtonCallback
	{

	}

	/**
	 * The icon is dimmed to alpha 160 of 255 even when no pressed resources are set, so pressing
	 * still shows feedback.
	 */
	private void applyPressedStyle()
	{
		if(pressedIconRes!=-1&&pressedTextColor!=-1)
		{
			icon.setImageResource(pressedIconRes);
			text.setTextColor(pressedTextColor);
		}

		icon.setAlpha(160);
	}

	/**
	 * Restores full opacity; if the normal pair is unset, the icon and colour from the pressed
	 * style stay.
	 */
	private void applyNormalStyle()
	{
		if(normalIconRes!=-1&&normalTextColor!=-1)
		{
			icon.setImageResource(normalIconRes);
			text.setTextColor(normalTextColor);
		}
		icon.setAlpha(255);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if(gainFocus)
		{
			if(changeOnTouch)
			{
				applyPressedStyle();
			}
		}
		else
		{
			if(changeOnTouch)
			{
				applyNormalStyle();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The style change is a side effect only; the event always goes on to LinearLayout's own
		// handling, which decides the return value.
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if(changeOnTouch)
				{
					applyPressedStyle();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(changeOnTouch)
				{
					applyNormalStyle();
				}
		}
		return super.onTouchEvent(ev);
	}

	public void setMyImageButtonCallback(MyImageButtonCallback callback) {
		this.callback = callback;
	}

	public void setIcon(int resourceId)
	{
		icon.setImageResource(resourceId);
	}

	public void setIconLayout(LayoutParams layoutParams)
	{
		icon.setLayoutParams(layoutParams);
	}

	public void setText(String content)
	{
		text.setText(content);
	}
}
