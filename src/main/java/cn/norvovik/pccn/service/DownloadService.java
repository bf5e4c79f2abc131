/*
 * Downloads the file named by the "url" extra into the app's download directory on a background
 * thread, showing progress in notification 101. When the download finishes, it opens the saved
 * file as an APK install view. onStartCommand must set url, appName, fileName, saveDir and
 * notificationManager before starting DownloadTask, because downloadFile and the handler read
 * these shared fields. DownloadTask reports to the handler with what 0 for success or 1 for an
 * exception. After a failure the service shows an error notification and keeps running; otherwise
 * it stops itself.
 */
package cn.norvovik.pccn.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.norvovik.pccn.PccnApp;
import cn.norvovik.pccn.R;
import cn.norvovik.pccn.util.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
	private final String logTag = "DownLoadService";
	private String url = null;
	private NotificationManager notificationManager = null;
	private String appName = null;
	private String fileName = null;
	private String saveDir = null;

	@SuppressLint("WorldReadableFiles")
	public long downloadFile(String urlStr) throws Exception {
		long downloadSize = 0;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// The value comes from the Content-Length header and is -1 when the server omits it.
			int fileSize = conn.getContentLength();
			Log.d(logTag, "下载总大小:" + fileSize / 1024 + "kb");
			int downPercent = 0;
			NotificationCompat.Builder mDinfo = null;
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				// The path is built by plain concatenation, so saveDir is expected to end with a
				// separator. The handler instead rebuilds the path with new File(saveDir,
				// fileName).
				fos = new FileOutputStream(saveDir + fileName, false);
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					// The first chunk always notifies, at 0%. After that, a notice is sent only
					// when the percentage exceeds downPercent + 10. For example, with downPercent
					// 10 the next notice comes at 21% and raises downPercent to 20. downloadSize
					// is added after this check, so the shown figure lags by one buffer. The long
					// arithmetic keeps downloadSize * 100 from overflowing int.
					if (downPercent == 0
							|| (int)(downloadSize * 100 / fileSize) - 10 > downPercent) {
						Log.e(logTag, "下载10%了");
						downPercent += 10;
						mDinfo = new NotificationCompat.Builder(this)
								.setSmallIcon(R.drawable.icon1).setContentTitle(appName + "正在下载")
								.setContentText((int)(downloadSize * 100 / fileSize) + "%");
						// The same id 101 is used for the start, progress and failure notices, so
						// each one replaces the last.
						notificationManager.notify(101, mDinfo.build());
					}
					downloadSize += len;
				}
			} else {
				// Any non-200 response becomes an exception, which DownloadTask turns into what 1.
				throw new Exception("fail!");
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		Log.d(logTag, "下载完总大小:" + downloadSize / 1024 + "kb");
		return downloadSize;
	}
	private final class DownloadTask implements Runnable {
		/**
		 * Each task obtains its own Message when it is constructed. Every path through run sends
		 * it at most once, because a Message cannot be queued twice.
		 */
		Message message = handler.obtainMessage();
		@Override
		public void run() {
			message.what = 0;
			try {
				long downloadSize = downloadFile(url);
				Log.e("download size", "download size = " + downloadSize / 1024);
				// A zero-byte result sends no message, so neither the install view nor stopSelf
				// runs.
				if (downloadSize > 0) {
					handler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ErrorLogger.writeErrorLog(ex.getMessage());
				//下载异常时，通知下载失败
				message.what = 1;
				handler.sendMessage(message);
			}
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 :
					// Removes the progress notice before the install view opens.
					notificationManager.cancel(101);
					//下载完毕
					Intent it = new Intent(Intent.ACTION_VIEW);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
					// application context rather than from an activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					it.setDataAndType(Uri.fromFile(new File(saveDir, fileName)),
							"application/vnd.android.package-archive");
					DownloadService.this.getApplication().startActivity(it);
					break;
				case 1:
					NotificationCompat.Builder mDinfo = new NotificationCompat.Builder(
							DownloadService.this).setSmallIcon(R.drawable.icon1).setContentTitle(appName)
							.setContentText("网络异常，下载失败！");
					mDinfo.setAutoCancel(true);
					notificationManager.notify(101, mDinfo.build());
					//下载失败时服务不停止
					return;
			}
			// Reached for what 0 and for any unknown code; case 1 returns early instead.
			stopSelf();
		};
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky service restarted by the system receives a null intent; in that case no
		// download starts.
		if(null != intent) {
			if(intent.getExtras().containsKey("url")) {
				url = intent.getStringExtra("url");
				//获取应用名字
				appName = getApplication().getResources().getText(R.string.app_name).toString();
				if(!TextUtils.isEmpty(url)) {
					fileName = url.substring(url.lastIndexOf("/") + 1);
					saveDir = PccnApp.getInstance().downloadDir;
					Log.e(logTag, "下载路径 = " + url);
					Log.e(logTag, "下载目录: " + saveDir);
					notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					NotificationCompat.Builder mDinfo = new NotificationCompat.Builder(
							this).setSmallIcon(R.drawable.icon)
							.setContentTitle("开始下载" + appName)
							.setContentText("0%");
					// An ongoing notice cannot be swiped away until a later notify with id 101
					// replaces it.
					mDinfo.setOngoing(true);
					notificationManager.notify(101, mDinfo.build());
					// Each valid start spawns a new thread. A second start overwrites the shared
					// fields that a running task and the handler still read.
					Thread t = new Thread(new DownloadTask());
					t.start();
				}
			}
		}
		return super.onStartCommand(intent, START_STICKY_COMPATIBILITY,
				START_STICKY_COMPATIBILITY);
	}
}
