/*
 * Pages through a list of image paths, one zoomable PhotoView per page. A path naming an existing
 * local file is decoded here into a scaled bitmap that becomes the page view's tag. Any other path
 * goes to ImageLoader. The page view itself is the key object, so isViewFromObject compares by
 * identity. destroyItem recycles the tagged bitmap before removing the view.
 */
package cn.norvovik.pccn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.define.Define;
import cn.norvovik.pccn.image.ImageLoader;
import cn.norvovik.pccn.photoview.PhotoViewController;
import cn.norvovik.pccn.photoview.PhotoView;
import cn.norvovik.pccn.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public final class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> imagePaths;
    /**
     * Holds the bitmap decoded from the most recent local file. Each page also keeps its own
     * decoded bitmap as its view tag, and destroyItem recycles that one.
     */
    private Bitmap bitmap;

    /**
     * Keeps the caller's list by reference. getCount and each page read it directly.
     */
    public ImagePagerAdapter(Context context, ArrayList<String> resourceIds) {
        this.context = context;
        this.imagePaths = resourceIds;
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Recycles the bitmap decoded for this page, then removes the page view that
        // instantiateItem returned as this page's key.
        Object tag = ((View) object).getTag();
        // Only pages built from local files get a Bitmap tag in instantiateItem. Loader-filled
        // pages are just removed.
        if (tag instanceof Bitmap) {
            ((Bitmap) tag).recycle();
        }
        container.removeView((View) object);
    }

    /**
     * 获取当前窗体界面数
     */
    @Override
    public int getCount() {
        return imagePaths.size();
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 实例化一个由position位置的页面
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position wrapped by the list size, so three paths and position 4 give 1. The loader
        // branch reads the path at this index.
        int index = position % imagePaths.size();
        View view = LayoutInflater.from(context).inflate(R.layout.image_page, null);

        // set the image view params
        int width = Define.IMAGE_WIDTH;
        int height = Define.IMAGE_HEIGHT;
        // Every page gets the same fixed size from the Define constants, centred in its parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        view.setLayoutParams(params);
        ((LinearLayout.LayoutParams) view.getLayoutParams()).gravity = Gravity.CENTER;

        final PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_page);
        File file = new File(imagePaths.get(position));
        if (file.exists()) {
            // Decodes the file scaled against the page width. The same bitmap is kept in the field
            // and set as the view's tag so destroyItem can recycle it.
            this.bitmap = ImageUtils.loadBitmapScaled(context, imagePaths.get(position), width);
            imageView.setImageBitmap(bitmap);
            view.setTag(bitmap);
        } else {
            ImageLoader.getInstance(context).displayImage(imagePaths.get(index), imageView);
        }

        // Inflating with a null root leaves the view without a parent, so it is added to the pager
        // container here.
        if (view.getParent() == null) {
            container.addView(view);
        }

        // The tap listener is set but does nothing on tap.
        imageView.setOnPhotoTapListener(new PhotoViewController.OnPhotoTapListener() {
            @Override
            public void onPhotoTap() {

            }
        });

        return view;
    }

}
