package cn.norvovik.pccn.image;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件缓存: one file per image address under the app's cache folder.
 */
public class DiskCache {

	private File cacheDir;

	public DiskCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The cached file of the image; a local path is returned as is, a web address is
	 * downloaded first when it is not cached yet.
	 */
	public File getFile(final String url) {
		if (!url.startsWith("http")) {
			return new File(url);
		}
		final File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists() && file.length() > 0) {
			return file;
		}
		// The download runs off the calling thread, which may be the UI thread, and is waited for.
		Thread download = new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, file);
			}
		});
		download.start();
		try {
			download.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return file;
	}

	private void download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
