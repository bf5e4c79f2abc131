/*
 * Resolves an image Uri to a file path. A file Uri, or one with no scheme, gives its path part. A
 * content Uri is looked up in the MediaStore data column, and any other scheme gives null.
 */
package cn.norvovik.pccn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图库/相机返回的 Uri 转成文件路径
 */
public final class FileUtils {

	/**
	 * file:// 直接取路径, content:// 查 _data 列; 查不到返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String path = null;
			Cursor cursor = null;
			// Any exception from the query leaves path null. The finally block closes the cursor
			// whether the lookup worked or not.
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					if (index >= 0) {
						path = cursor.getString(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return path;
		}
		return null;
	}
}
