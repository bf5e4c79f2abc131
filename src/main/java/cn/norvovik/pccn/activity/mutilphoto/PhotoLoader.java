package cn.norvovik.pccn.activity.mutilphoto;

import android.content.ContentResolver;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of the media scan AlbumActivity makes: buckets by bucket_id and thumbnail
 * paths by image id. loaded stays true once the scan has run.
 */
public class PhotoLoader {
	public static PhotoLoader instance;
	public Context context;
	public ContentResolver contentResolver;
	public boolean loaded = false;
	public String tag = "PhotoLoader";
	public Map<String, ImageBucket> buckets = new HashMap<String, ImageBucket>();
	public Map<String, String> thumbnails = new HashMap<String, String>();
}
