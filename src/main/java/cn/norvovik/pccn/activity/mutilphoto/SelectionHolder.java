package cn.norvovik.pccn.activity.mutilphoto;

import java.util.ArrayList;

/**
 * The photos picked in AlbumActivity. Static, so the selection outlives the screen; the screen that
 * reads it clears it after use.
 */
public class SelectionHolder {
	public static ArrayList<PhotoItem> selectedPhotos = new ArrayList<PhotoItem>();
}
