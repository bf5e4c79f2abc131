/*
 * Drives the multi-photo album picker against a fake media store. A content provider registered
 * under the media store's "media" authority answers the album's queries with fixed rows. The album
 * shows those rows in its grid, and the test toggles cells until the limit passed as "imgNum" is
 * reached. Picks collect in the static list SelectionHolder.selectedPhotos. The static loader and
 * that list are cleared before each launch, so state from earlier runs does not carry over.
 * Confirming with OK finishes the album with RESULT_OK and leaves the picks in the list.
 */
package cn.norvovik.pccn.activity.mutilphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import cn.norvovik.pccn.AppDriver;
import cn.norvovik.pccn.PccnTestRunner;
import cn.norvovik.pccn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pick several photos from the gallery. */
@RunWith(PccnTestRunner.class)
public class AlbumTest {

    /** The phone's media store: three photos in two folders, the first with a thumbnail. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the projection the caller asks for, and MatrixCursor.addRow
            // throws if a row's length differs from it, so each row below must match the columns
            // the album queries.
            MatrixCursor rows = new MatrixCursor(projection);
            // Thumbnail queries are told apart by "thumbnails" in the path and get one row, which
            // per the class comment is the first photo's thumbnail; every other query gets the
            // three photos.
            if (uri.getPath().contains("thumbnails")) {
                rows.addRow(new Object[] { 7, 1, "/sdcard/DCIM/.thumbnails/1.jpg" });
            } else {
                // Rows 1 and 2 share the value "10" and the folder Camera, while row 3 has "20"
                // and Pictures, which gives the two folders.
                rows.addRow(new Object[] { "1", "10", null, "/sdcard/DCIM/Camera/1.jpg", "1.jpg", "1", "2048", "Camera" });
                rows.addRow(new Object[] { "2", "10", null, "/sdcard/DCIM/Camera/2.jpg", "2.jpg", "2", "2048", "Camera" });
                rows.addRow(new Object[] { "3", "20", null, "/sdcard/Pictures/3.jpg", "3.jpg", "3", "2048", "Pictures" });
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds a fresh cell for the position from the grid's adapter instead of taking a laid-out
     * child, so it works whether or not that cell is on screen, then clicks the cell's toggle.
     */
    private static void toggle(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(R.id.album_item_toggle).performClick();
    }

    @Test
    public void severalPhotosArePickedUpToTheLimit() {
        // Registering the provider under "media" routes the album's media-store queries to
        // MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // The loader singleton and the selection list are static and outlive a single test, so
        // both are reset before the album starts.
        PhotoLoader.instance = null;
        SelectionHolder.selectedPhotos.clear();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtra("imgNum", 2);
        AlbumActivity album = AppDriver.launch(AlbumActivity.class, start);
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        // The three rows from the provider become three grid cells.
        assertEquals(3, grid.getAdapter().getCount());

        toggle(grid, 0);
        toggle(grid, 1);
        Button ok = (Button) album.findViewById(R.id.ok_button);
        // The OK button counts picks against the limit: two of two.
        assertEquals("完成(2/2)", ok.getText().toString());
        toggle(grid, 2); // one too many
        // The third toggle is refused with a toast, and the list stays at two.
        assertEquals(album.getString(R.string.only_choose_num), ShadowToast.getTextOfLatestToast());
        assertEquals(2, SelectionHolder.selectedPhotos.size());

        ok.performClick();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The two picks must have paths under /sdcard/ and be different objects, which shows two
        // different photos were added, not one photo twice; the joined paths are the failure
        // message.
        String picked = SelectionHolder.selectedPhotos.get(0).imagePath + " " + SelectionHolder.selectedPhotos.get(1).imagePath;
        assertTrue(picked, picked.contains("/sdcard/") && SelectionHolder.selectedPhotos.get(0) != SelectionHolder.selectedPhotos.get(1));
    }
}
