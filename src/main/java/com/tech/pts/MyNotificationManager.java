/*
 * Builds and posts local notifications through NotificationCompat. Both show methods go through
 * builder, which wraps the given intent in an activity PendingIntent. They then go through post,
 * which creates the channel on Android O and later before notifying. Every notification uses the
 * same id, so a new one replaces the one still shown.
 */
package com.tech.pts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import syrarel.com.R;

/**
 * Posts the app's local notifications for pushes. A tap starts the intent it was given and
 * removes the notification.
 */
public class MyNotificationManager {
	private static final String CHANNEL_ID = "school_updates";
	private static final int ID_NOTIFICATION = 234;
	private Context mCtx;

	public MyNotificationManager(Context mCtx) {
		this.mCtx = mCtx;
	}

	public void showSmallNotification(String title, String message, Intent intent) {
		post(builder(title, message, intent));
	}

	public void showBigNotification(String title, String message, String url, Intent intent) {
		NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle()
				.bigPicture(getBitmapFromURL(url)).setBigContentTitle(title).setSummaryText(message);
		// The picture is fetched synchronously on the calling thread before the notification is
		// built; a failed fetch passes null.
		post(builder(title, message, intent).setStyle(bigPicture));
	}

	public void playNotificationSound() {
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		RingtoneManager.getRingtone(mCtx, sound).play();
	}

	private NotificationCompat.Builder builder(String title, String message, Intent intent) {
		// FLAG_UPDATE_CURRENT makes each call replace the extras of the pending intent held under
		// the same request code. An older notification's tap therefore carries the newest intent's
		// extras. FLAG_IMMUTABLE states the mutability that newer Android requires.
		PendingIntent pendingIntent = PendingIntent.getActivity(mCtx, ID_NOTIFICATION, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new NotificationCompat.Builder(mCtx, CHANNEL_ID)
				.setSmallIcon(R.drawable.logo_app)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
	}

	private void post(NotificationCompat.Builder builder) {
		NotificationManager manager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists doesn't change its importance, so calling
			// this before every post is harmless.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "School updates",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		manager.notify(ID_NOTIFICATION, builder.build());
	}

	/**
	 * The picture at the URL, or null when it can't be fetched.
	 */
	private Bitmap getBitmapFromURL(String url) {
		try {
			// A bad URL, no network or an error status all throw into the catch. Data that can't
			// be decoded makes decodeStream return null.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			return BitmapFactory.decodeStream(connection.getInputStream());
		} catch (Exception e) {
			Log.e("MyNotificationManager", "" + e);
			return null;
		}
	}
}
