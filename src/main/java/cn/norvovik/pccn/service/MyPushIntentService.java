/*
 * Receives push messages through the Umeng base intent service, parses the JSON in the "body"
 * extra into a UMessage, and posts a notification with a custom layout. The layout shows the app
 * name and the message title. Tapping the notification opens ItinfoActivity. onCreate fetches
 * notificationManager before any onMessage call uses it. Any exception while parsing or posting is
 * logged, and that message is dropped.
 */
package cn.norvovik.pccn.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import cn.norvovik.pccn.R;
import cn.norvovik.pccn.activity.ItinfoActivity;

import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * 继承 com.umeng.message.UmengBaseIntentService 后的service
 * 
 */
public class MyPushIntentService extends UmengBaseIntentService {
	private NotificationManager notificationManager;
	
	private final static String logTag = MyPushIntentService.class.getName();

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			Log.d(logTag, "message=" + message);
			Log.d(logTag, "custom=" + msg.custom);
			Notification mPushNotification = null;
			RemoteViews remoteView = new RemoteViews(context.getPackageName(),
					R.layout.notification_view);
			mPushNotification = new Notification(R.drawable.icon1, getResources().getString(R.string.app_name),
					System.currentTimeMillis());
			// 指定个性化视图
			remoteView.setTextViewText(R.id.notification_title, getResources().getString(R.string.app_name));
			remoteView.setTextViewText(R.id.notification_text, msg.title);
			mPushNotification.contentView = remoteView;
			// 指定通知的标志和提示音
			mPushNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			mPushNotification.defaults |= Notification.DEFAULT_SOUND;

			// 指定内容意图
			Intent intentNotify = new Intent(context, ItinfoActivity.class);
			// NEW_TASK is needed to start an activity from a service context. CLEAR_TOP reuses an
			// existing ItinfoActivity and removes the activities above it.
			intentNotify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// R.string.app_name serves as both request code and notification id, so each new push
			// replaces the previous notice. FLAG_UPDATE_CURRENT updates the same PendingIntent
			// instead of creating another one.
			PendingIntent mPendingIntent = PendingIntent.getActivity(context, R.string.app_name,
					intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);
			mPushNotification.contentIntent = mPendingIntent;
			notificationManager.notify(R.string.app_name, mPushNotification);
		} catch (Exception e) {
			// String.valueOf turns a null exception message into "null", because Log rejects a
			// null message.
			Log.e(logTag, String.valueOf(e.getMessage()));
		}
	}
}
