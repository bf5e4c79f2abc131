/*
 * Robolectric tests for the full-screen photo screens, each launched through AppDriver with an
 * Intent built the way its caller builds it. ImageBrowserActivity pages photos from a comma-joined
 * URL extra, lets the current photo be deleted, and returns the deleted indices when it closes.
 * BigIconActivity shows avatar JPEG bytes scaled to the screen width and closes on a touch.
 * StoreImgDetailActivity shows one page per album. Two recursive helpers walk the window's view
 * tree depth-first to reach the ViewPager or ImageView being checked.
 */
package cn.norvovik.pccn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.component.ImageBrowserActivity;
import cn.norvovik.pccn.modle.Album;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** View photos full screen. */
@RunWith(PccnTestRunner.class)
public class PhotoViewTest {

    @Before
    public void setUp() {
        // Runs before every test; the returned server is not needed here, because these tests only
        // read images or hand data over in extras.
        AppDriver.server();
    }

    /**
     * Returns the first ViewPager found in a pre-order, depth-first walk, or null if the tree has
     * none; a view that is not a ViewGroup never enters the loop.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager found = pager(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void photosBrowseFullScreenAndDeletedOnesGoBackToTheCaller() {
        // as a need being written opens its photos: comma-joined, the tapped one, deletable
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        // The trailing comma leaves an empty last piece, and the count of 2 below shows that piece
        // does not become a page.
        start.putExtra("url", "http://www.mall.example/images/a.png,http://www.mall.example/images/b.png,");
        // Index 1 selects the second photo, so the pager must open on item 1 rather than 0.
        start.putExtra("index", 1);
        start.putExtra("from", true);
        ImageBrowserActivity browser = AppDriver.launch(ImageBrowserActivity.class, start);
        final ViewPager pager = pager(browser.getWindow().getDecorView());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // the photos come from the server
        AppDriver.waitUntil(() -> pager.getChildCount() > 0
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.iv_page)).getDrawable() instanceof BitmapDrawable);

        // Deletes the shown photo, the one at index 1, so the pager drops from 2 pages to 1.
        browser.findViewById(R.id.img_delete_tv).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        // Back is sent straight to onKeyDown, and the activity must then finish with RESULT_OK.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The deleteIndex list holds original positions: the photo removed was at index 1, so its
        // first entry is 1.
        assertEquals(1, (int) shadowOf(browser).getResultIntent().getIntegerArrayListExtra("deleteIndex").get(0));
    }

    @Test
    public void deletingTheLastPhotoClosesTheBrowser() {
        // No index extra is given, so the browser opens on the only photo, at position 0.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageBrowserActivity.class);
        start.putExtra("url", "http://www.mall.example/images/a.png,");
        start.putExtra("from", true);
        ImageBrowserActivity browser = AppDriver.launch(ImageBrowserActivity.class, start);
        // Removing the last remaining photo leaves nothing to show, so the browser finishes
        // without a back press.
        browser.findViewById(R.id.img_delete_tv).performClick();
        assertTrue(browser.isFinishing());
        // The result still names the deleted photo, here by index 0.
        assertEquals(0, (int) shadowOf(browser).getResultIntent().getIntegerArrayListExtra("deleteIndex").get(0));
    }

    @Test
    public void avatarFitsTheScreenWidthAndStoreAlbumPages() {
        // as a person's card hands over the avatar: JPEG bytes
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 120 by 60 bitmap gives a 2:1 width-to-height ratio that the displayed size must keep.
        Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BigIconActivity.class);
        start.putExtra("bitmap", jpeg.toByteArray());
        BigIconActivity avatar = AppDriver.launch(BigIconActivity.class, start);
        int screenWidth = avatar.getResources().getDisplayMetrics().widthPixels;
        // Assumes the first ImageView in the tree is the avatar.
        Bitmap shown = ((BitmapDrawable) firstImage(avatar.getWindow().getDecorView()).getDrawable()).getBitmap();
        // Scaling keeps the ratio; for example, a 480-pixel-wide screen gives 480 by 240, which
        // matches screenWidth / 2.
        assertEquals(screenWidth, shown.getWidth());
        assertEquals(screenWidth / 2, shown.getHeight());
        // A single ACTION_DOWN at (1, 1) is enough to close the screen; no ACTION_UP follows.
        avatar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(avatar.isFinishing());

        ArrayList<Album> albums = new ArrayList<Album>();
        for (String name : new String[] { "a", "b", "c" }) {
            Album album = new Album();
            album.fileName = "http://www.mall.example/images/" + name + ".png";
            albums.add(album);
        }
        Intent pictures = new Intent(RuntimeEnvironment.getApplication(), StoreImgDetailActivity.class);
        pictures.putParcelableArrayListExtra("albums", albums);
        StoreImgDetailActivity album = AppDriver.launch(StoreImgDetailActivity.class, pictures);
        // Each of the three Album entries becomes one page.
        assertEquals(3, ((ViewPager) album.findViewById(R.id.vp_image_detail)).getAdapter().getCount());
    }

    /**
     * Native graphics mode makes the draw below go through real rendering, not Robolectric's
     * default stubs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarStillDrawsWhileClosingOnATouch() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BigIconActivity.class);
        start.putExtra("bitmap", jpeg.toByteArray());
        BigIconActivity avatar = AppDriver.launch(BigIconActivity.class, start);
        avatar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(avatar.isFinishing());
        // the screen is still drawn until it is gone
        View screen = avatar.getWindow().getDecorView();
        // The test passes only if drawing the finishing screen into a bitmap of its own size
        // throws nothing.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Same depth-first, pre-order search as pager, but for the first ImageView; it returns null
     * when none exists.
     */
    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
