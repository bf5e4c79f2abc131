package cn.norvovik.pccn.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.imagehelper.SoftReferenceHashTable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 网络地址, 本地路径或 drawable://资源id, 后台解码, 内存缓存, 主线程显示
 */
public class ImageLoader {

	private static ImageLoader instance;

	private SoftReferenceHashTable<String, Bitmap> memoryCache = new SoftReferenceHashTable<String, Bitmap>();
	private Map<ImageView, String> pendingViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	private int requiredSize;
	// 关掉时: 本地图片按原尺寸解码 / 不读写内存缓存
	public boolean sampleEnabled = true;
	public boolean memoryCacheEnabled = true;

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void setRequiredSize(int requiredSize) {
		this.requiredSize = requiredSize;
	}

	public void removeFromCache(String url) {
		memoryCache.remove(url);
	}

	public void displayImage(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0 || imageView == null) {
			return;
		}
		Bitmap cached = memoryCacheEnabled ? memoryCache.get(url) : null;
		if (cached != null) {
			pendingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		pendingViews.put(imageView, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				if (memoryCacheEnabled) {
					memoryCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用时只显示该控件最后请求的图片
						if (url.equals(pendingViews.get(imageView))) {
							pendingViews.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap loadBitmap(String url) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		try {
			if (url.startsWith("drawable://")) {
				return BitmapFactory.decodeResource(PccnApp.getInstance().getResources(), Integer.parseInt(url.substring(11)));
			}
			if (!url.startsWith("http")) {
				if (sampleEnabled && requiredSize > 0) {
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(url, options);
					options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
					options.inJustDecodeBounds = false;
				}
				return BitmapFactory.decodeFile(url, options);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private int sampleSize(int width, int height) {
		int scale = 1;
		while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}
		return scale;
	}
}
