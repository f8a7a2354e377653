/*
 * Process-wide IM helper reached through a lazily built, synchronized singleton. Activities
 * register with pushActivity and leave with popActivity, and pushActivity also captures the
 * application context. Notifier reads both under the helper's lock to post one reusable
 * notification; tapping it reopens the most recent foreground activity or launches the app. logout
 * cancels that notification before signing out.
 */
package com.easemob.helpdeskdemo;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * IM helper: logout, the activities in the foreground, the new-message notifier and the settings
 * model.
 */
public class DemoHelper {
	private static final String CHANNEL_ID = "im_message";
	/**
	 * All notifications share this id, so each new one replaces the previous one, and logout can
	 * cancel it by the same id.
	 */
	private static final int NOTIFY_ID = 341;

	private static DemoHelper instance;

	// Foreground activities, the most recent first. The notification opens the first one.
	private final List<Activity> activityList = new ArrayList<Activity>();
	private Context appContext;
	private final Notifier notifier = new Notifier();
	private final DemoModel model = new DemoModel();

	private DemoHelper() {
	}

	/**
	 * synchronized so that threads racing on the first call still get a single instance.
	 */
	public synchronized static DemoHelper getInstance() {
		if (instance == null) {
			instance = new DemoHelper();
		}
		return instance;
	}

	/**
	 * Signs the IM account out. unbindDeviceToken also removes the message notification this device
	 * shows for the account.
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		// Until some activity has called pushActivity, appContext is null and the cancel is
		// skipped; the sign-out still runs.
		if (unbindDeviceToken && appContext != null) {
			((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
		EMChatManager.getInstance().logout(callback);
	}

	public synchronized void pushActivity(Activity activity) {
		// Captured on every push, so Notifier and logout hold a context that outlives any single
		// activity.
		appContext = activity.getApplicationContext();
		// A repeated push leaves an already listed activity where it is; it is not moved back to
		// the front.
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	public Notifier getNotifier() {
		return notifier;
	}

	public DemoModel getModel() {
		return model;
	}

	/**
	 * Posts a system notification for new IM messages; tapping it brings back the foreground
	 * activity, or starts the app.
	 */
	public class Notifier {

		public void onNewMsg(EMMessage message) {
			notify(message.getFrom(), message.getBody());
		}

		public void onNewMesg(List<EMMessage> messages) {
			// An empty batch posts nothing; otherwise the count is shown, e.g. 3 messages give
			// 3条新消息.
			if (messages.isEmpty()) {
				return;
			}
			notify("新消息", messages.size() + "条新消息");
		}

		private void notify(String title, String text) {
			Intent intent;
			Context context;
			// Context and target are read under the helper's lock, so push and pop on other
			// threads cannot change the list between the isEmpty check and get(0).
			synchronized (DemoHelper.this) {
				context = appContext;
				if (context == null) {
					return;
				}
				// With no tracked activity the launcher intent is used. getLaunchIntentForPackage
				// can return null, and then the notification is posted without a tap action.
				intent = activityList.isEmpty()
						? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
						: new Intent(context, activityList.get(0).getClass());
			}
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// From Android O a notification needs a channel. Repeating this call with the same
				// id does not create a second channel, so it runs on every post.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(context, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(context);
			}
			if (intent != null) {
				// NEW_TASK is required when starting from a non-activity context; REORDER_TO_FRONT
				// brings an existing instance of that activity forward instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
						| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
			}
			int icon = context.getApplicationInfo().icon;
			// A notification must have a small icon, so the system chat icon is used when the app
			// declares none.
			builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
					.setContentTitle(title)
					.setContentText(text)
					.setAutoCancel(true);
			manager.notify(NOTIFY_ID, builder.build());
		}
	}
}
