/*
 * Base LinearLayout for the screen views: it adds empty reload and onHide hooks for subclasses to
 * override and passes key events unchanged to LinearLayout.
 */
package cn.norvovik.pccn.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class BaseLayout extends LinearLayout{
	
	public BaseLayout(Context context) {
		super(context);
	}

	// The extra argument is ignored; behaves like the single-argument constructor.
	public BaseLayout(Context context, byte flag) {
		super(context);
	}

	public void reload() {
		
    }
    
    public void onHide() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
