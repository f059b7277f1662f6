/*
 * Polls the server in the background for notifications and shows each one as a system
 * notification, but only while the app is not in the foreground. A repeating alarm restarts the
 * service with ACTION about every second. Each start checks whether the app's package owns the top
 * task. If it does, polling stops and a server-side clear is flagged; otherwise a flagged clear is
 * sent, or, if nothing is queued, a poll is scheduled five minutes out. Each poll queries the
 * server, acknowledges the returned ids, shows the notifications and schedules the next poll.
 */
package cn.bralenor.pizza.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.common.DeviceUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeEngine;
import android.common.http.HttpInvokeItem;
import android.common.json.JsonUtility;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.bralenor.pizza.R;
import cn.bralenor.pizza.app.DominosApp;
import cn.bralenor.pizza.app.config.AppConfig;
import cn.bralenor.pizza.utils.StringParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class NotificationService extends Service {
	/**
	 * Set on the alarm's intent and checked in onStartCommand, so only alarm-driven starts run the
	 * foreground check.
	 */
	static public final String ACTION = "cn.bralenor.pizza.notification";

	/**
	 * Static, so the flag is shared by every instance of this service in the process.
	 */
	private static boolean needClearServer = false; // Set when the server still has to be told that the user has read the notifications; stays set if that request fails.
	/**
	 * True while a delayed poll is queued, so checkIsTop does not start a second chain of polls.
	 */
	private boolean isStart = false;
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			queryNotifications();
			// Each message queues the next, so a single chain keeps polling every five minutes
			// until stopQueryNotifications removes it.
			startQueryNotifications(); // Continue to query
			return true;
		}
	});

	@Override
	public void onCreate() {

		super.onCreate();
		// 1000 ms, so the alarm fires roughly once a second.
		long interval = 1000;
		keepAlive(interval);
	}
	
	public void keepAlive(long interval) {
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(ACTION).setPackage(getPackageName());
		// FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 0. A trigger
		// time of 0 is already past, so the first alarm fires at once.
		PendingIntent sender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 0, interval, sender);
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public int onStartCommand(Intent it,int flags,int startId){
		// A null intent or any other action skips the check.
		if (it != null && ACTION.equals(it.getAction())) {
			checkIsTop();
		}
		return super.onStartCommand(it,flags,startId);
	}

	// While the app is in the foreground, polling stops and the server is to be cleared later.
	// Otherwise the pending clear is sent, or delayed polling is started.
	private void checkIsTop() {
		final String packageName = "cn.bralenor.pizza";
		if (isTopActivity(packageName)) {
			stopQueryNotifications();
			needClearServer = true;
		} else if (needClearServer) {
			clearServerNotifications();
		} else if (!isStart) {
			startQueryNotifications();
		}
	}		
	
	private void startQueryNotifications() {
		isStart = true;
		// 1000 * 5 * 60 = 300000 ms, five minutes.
		int time = 1000 * 5 * 60;
		handler.sendEmptyMessageDelayed(0, time);
	}

	private void stopQueryNotifications() {
		// This drops only the queued message; a query already in flight still completes.
		handler.removeMessages(0);
		isStart = false;
	}
	
	private boolean isTopActivity(String packageName){ 
        ActivityManager actManager=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> task= actManager.getRunningTasks(1); 
        // The size check avoids calling get(0) on an empty list.
        return task.size()>0 && packageName.equals(task.get(0).topActivity.getPackageName());     
	}
	
	private void clearServerNotifications() {
		
		// Returns without touching needClearServer, so the next alarm tick tries again.
		if (DeviceUtility.isNetWorkAvailable(this) == false) {
			return;
		}
		
		NotificationClearItem item = new NotificationClearItem();
		DominosApp.getNotificationHttpEngine().invokeAsync(item, HttpInvokeEngine.MODE_NETWORK, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				needClearServer = false;
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				needClearServer = true;
			}
		});
	}
	
	/**
	 * Acknowledges specific ids with no callback, so a failed acknowledgement is not retried.
	 */
	private void clearServerNotifications(ArrayList<String> ids) {
		if (DeviceUtility.isNetWorkAvailable(getBaseContext()) == false) {
			return;
		}
		
		NotificationAcknowledgeInvokeItem ackItem = new NotificationAcknowledgeInvokeItem(ids);
        DominosApp.getNotificationHttpEngine().invokeAsync(ackItem, HttpInvokeEngine.MODE_NETWORK, false, null);
	}
	
	private void queryNotifications() {

		if (DeviceUtility.isNetWorkAvailable(this) == false) {
			return;
		}
		
		NotificationQueryInvokeItem queryItem = new NotificationQueryInvokeItem();
		DominosApp.getNotificationHttpEngine().invokeAsync(queryItem, HttpInvokeEngine.MODE_NETWORK, false, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				NotificationQueryInvokeItem invokeItem = (NotificationQueryInvokeItem) item;
				ArrayList<NotificationInfo> NotificationPushList = invokeItem.getOutput();
				
				// A null result skips both the acknowledgement and the display.
				if (NotificationPushList == null) {					
					return ;
				}
				
				ArrayList<String> idList = new ArrayList<String>();
				for (NotificationInfo info : NotificationPushList) {
					idList.add(info.getId().toString());
				}
				
				// The ids are acknowledged before the notification switch is checked, so they are
				// cleared on the server even when display is turned off.
				if (idList.size() > 0) {
					clearServerNotifications(idList);
				}
				
				showNotifications(NotificationPushList);
			}

			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				// Do nothing.
			}
			
		});
	}
	
	protected void showNotifications(ArrayList<NotificationInfo> NotificationPushList){
		
		// With the switch off, fetched notifications are dropped without being shown.
		if (!AppConfig.getNotifiSwitch(NotificationService.this))
		{
			return;
		}
		
		for (NotificationInfo notificationInfo : NotificationPushList) {
			String notificationJson = notificationInfo.getContent();
			// Each content string is itself JSON text; only its "AndroidTicketText" field is
			// displayed.
			JSONObject content = JsonUtility.parseJsonObject(notificationJson);
			String message = StringParser.optString(content, "AndroidTicketText");
			// A random id gives each notification its own slot and its own PendingIntent request
			// code, so later notifications do not replace earlier ones.
			showNotification(new Random().nextInt(), getString(R.string.app_name), message);
		}
	}

	private void showNotification(int notifyId, String title, String content){
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(this, "cn.bralenor.pizza.activity.MainFragmentActivity");
		// Tapping launches the main activity through a launcher-style intent.
		PendingIntent pt = PendingIntent.getActivity(this,notifyId,intent,0);
		Notification notif = new Notification.Builder(this).setSmallIcon(R.drawable.ic_dominos).setTicker(content)
				.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(content).setContentIntent(pt).build();
		// Assigning flags replaces whatever the builder set, so a tap dismisses the notification.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		notif.defaults |= Notification.DEFAULT_SOUND;
		notif.defaults |= Notification.DEFAULT_VIBRATE;
		nm.notify(notifyId, notif);
	}
}
