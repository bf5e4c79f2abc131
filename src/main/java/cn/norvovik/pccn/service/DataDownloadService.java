/*
 * Runs ApiCaller.refreshAllCategories on a new background thread each time the service is started,
 * then posts the outcome to a main-thread handler. Success and failure post different what codes
 * (200 and 400), but every branch of the handler calls stopSelf, so the service stops whichever
 * result arrives.
 */
package cn.norvovik.pccn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.norvovik.pccn.network.ApiCaller;

public class DataDownloadService extends Service {
	private final String logTag = DataDownloadService.class.getSimpleName();
	private final int successWhat = 200;
	private final int failWhat = 400;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Thread t = new Thread(new DataCheckTask());
		t.start();
		return super.onStartCommand(intent, START_STICKY_COMPATIBILITY,
				START_STICKY_COMPATIBILITY);
	}
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * service, which is the main thread; stopSelf therefore runs there rather than on the worker
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// successWhat and failWhat are final fields with literal initializers, which makes
				// them compile-time constants that are allowed as case labels.
				case successWhat :
					stopSelf();
					break;
				case failWhat:
					stopSelf();
					break;
				default:
					stopSelf();
					break;
			}
		};
	};
	private final class DataCheckTask implements Runnable {
		Message message = handler.obtainMessage();
		@Override
		public void run() {
			boolean isSuccess = false;
			isSuccess = ApiCaller.refreshAllCategories();
			if(isSuccess) {
				handler.sendEmptyMessage(successWhat);
			} else {
				handler.sendEmptyMessage(failWhat);
			}
		}
	}
}
