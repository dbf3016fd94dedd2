/*
 * One shared instance builds, for each message, a notification whose tap opens
 * ListViewMainActivity with the user and company ids. The channel is created on each call from
 * Android O on, and the id passed in both keys the notification and the tap's PendingIntent.
 */
package isc.app.autocareplus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Posts the web service's notifications; a tap opens the claims list.
 */
public class NotificationHandler {
	private static final String CHANNEL_ID = "notifications";
	private static NotificationHandler nHandler;

	private NotificationHandler() {
	}

	/**
	 * The instance is created lazily on the first call and reused afterwards.
	 */
	public static NotificationHandler getInstance(Context context) {
		if (nHandler == null) {
			nHandler = new NotificationHandler();
		}
		return nHandler;
	}

	public void createSimpleNotification(Context context, String details, int id, String userId,
			String comp_id, String url) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O every notification needs a channel; creating one that already exists
		// changes nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, ListViewMainActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("comp_id", comp_id);
		// Using id as the request code gives each notification its own PendingIntent, and
		// FLAG_UPDATE_CURRENT refreshes the extras of one already made for that id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.menubutton)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(details)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// Posting again with the same id replaces the earlier notification rather than adding one.
		manager.notify(id, builder.build());
	}
}
