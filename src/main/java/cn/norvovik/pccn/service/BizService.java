/*
 * Android service that, once created, runs a Timer task 5 seconds later and then every 5 minutes,
 * saving the current time in lastExecuteTime; onDestroy cancels that timer, and binding is refused
 * because onBind returns null.
 */
package cn.norvovik.pccn.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动5秒后开始，每5分钟记录一次执行时间
 */
public class BizService extends Service{

	
	private Timer timer = new Timer();
	//定义变量，记录上次执行的时间
	private long lastExecuteTime ;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				long executeTime = System.currentTimeMillis();
				lastExecuteTime = executeTime;
			}
			
		}, 5*1000, 5*60*1000);
		
	}
}
