/*
 * Shows an image, passed as encoded bytes in the "bitmap" extra, scaled to the screen width in a
 * full-screen ImageView, and closes on the first touch. onCreate decodes and scales the bitmap,
 * the touch handler frees both bitmaps before finishing, and onDestroy frees them too.
 */
package cn.norvovik.pccn.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BigIconActivity extends BaseActivity{
	private Bitmap originalBitmap;
	private Bitmap scaledBitmap;
	private ImageView imageView;
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        if(intent!=null){
        byte[] buffer=intent.getByteArrayExtra("bitmap");
        	// The extra must hold encoded image bytes that BitmapFactory can decode; the width and
        	// height are read from the result.
        	originalBitmap = BitmapFactory.decodeByteArray(buffer,0,buffer.length);
        }
        LinearLayout ll = new LinearLayout(this);
        int bitWidth=originalBitmap.getWidth(); 
        int bitHeight=originalBitmap.getHeight();
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        
        // One factor scales both axes, keeping the aspect ratio: a 480x320 image on a
        // 1080-pixel-wide screen gets 2.25 and becomes 1080x720.
        float scaleWidth=(float)screenWidth/(float)bitWidth;
        Matrix matr =new Matrix(); 
        matr.postScale(scaleWidth, scaleWidth);
        
        scaledBitmap=Bitmap.createBitmap(originalBitmap,0,0,bitWidth,bitHeight,matr,true); 

        imageView = new ImageView(this);
        imageView.setImageBitmap(scaledBitmap); 
        // CENTER draws the bitmap at its own size, so a scaled image taller than the screen is
        // cropped at top and bottom.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        ll.addView(imageView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(ll); 
    } 


    @Override 
    protected void onDestroy() { 
        super.onDestroy(); 
        // Both bitmaps are recycled only when both are set.
        if(originalBitmap!=null&&scaledBitmap!=null)
        {
        	originalBitmap.recycle();
        	scaledBitmap.recycle();
        }
    } 
    
    @Override
	public boolean onTouchEvent(MotionEvent event) { 
        switch (event.getAction()) { 
            case MotionEvent.ACTION_DOWN: 
            	if(originalBitmap!=null&&scaledBitmap!=null)
            	{
                	// Both bitmaps are released before finish() on the first touch; the view lets go of
                	// its bitmap first, so a redraw before the screen closes never draws a recycled one.
                	imageView.setImageDrawable(null);
                	originalBitmap.recycle();
                	scaledBitmap.recycle();
            	}
                finish(); 
                break; 
        } 
        return super.onTouchEvent(event); 
    } 

}
