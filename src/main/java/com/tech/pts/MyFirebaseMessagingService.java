/*
 * Turns an incoming Firebase Cloud Messaging push into a local notification. onMessageReceived
 * takes the click action and title from the push's notification part and the "keyname" entry from
 * its data. It maps that entry to a screen label through getActivityName and passes an Intent
 * carrying the label to MyNotificationManager, which shows the notification and plays a sound. A
 * private helper builds a similar intent from a JSON payload, adding the license key from
 * UserSessionManager and the customer id from default shared preferences.
 */
package com.tech.pts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tech.util.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    Context context;
    String key, customerid;
    /**
     * Shared static session, assigned each time sendPushNotification runs.
     */
    public static UserSessionManager session;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any failure below, such as a missing "keyname" entry or a push without a notification
        // part, is logged and the push then produces no notification.
        try {
            Log.e(TAG, "Notification Click Action: " + remoteMessage.getNotification().getClickAction());
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            Log.e(TAG, "Data notofic: " + remoteMessage.getNotification());

            Log.e(TAG, "Data title: " + remoteMessage.getNotification().getTitle());

            // The data payload is a string map; the "keyname" value is looked up in
            // getActivityName and the label goes into the "id" extra.
            String id = remoteMessage.getData().get("keyname").toString();
            Bundle bundle = new Bundle();
            bundle.putString("id", getActivityName(id));
            String activity = remoteMessage.getNotification().getClickAction();
            String title = remoteMessage.getNotification().getTitle();

            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
            // The click action becomes the intent action, so the notification opens whichever
            // activity answers to that action string.
            Intent intent = new Intent(activity);
            intent.putExtras(bundle);
            // The body text is the fixed word "update"; the push's own title is used as the title.
            mNotificationManager.showSmallNotification(title, "update", intent);
            mNotificationManager.playNotificationSound();

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    //this method will display the notification
    private void sendNotification() {
        String title = "login", message = "u logged in my app", imageUrl = " ";
        MyNotificationManager mNotificationManager = new MyNotificationManager(this);
        Intent intent = new Intent(this, Splash.class);

        if (imageUrl.equals("null"))
            mNotificationManager.showSmallNotification(title, message, intent);
        else
            mNotificationManager.showBigNotification(title, message, imageUrl, intent);
    }

    //this method will display the notification
    //We are passing the JSONObject that is received from
    //firebase cloud messaging
    private void sendPushNotification(JSONObject json, String activityname, String title_n) {
        try {
            JSONObject data = json.getJSONObject("keyname");
            Log.e(TAG, "Notification JSON " + data);
            Log.i("activity", activityname);
            String[] list = title_n.split("_");
            session = new UserSessionManager(getApplicationContext());
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // The license comes from the stored session details and the customer id from default
            // preferences; both travel as the "skey" and "customerId" extras that Message_Activity
            // also reads.
            key = session.getUserDetails().get("key");

            customerid = preferences.getString("customerId", null);
            Log.i("list", list + "****" + key + "***" + customerid);

            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
            Intent intent = new Intent(activityname);
            intent.putExtra("customerId", customerid);
            intent.putExtra("skey", key);

            intent.putExtra("id", getActivityName(data.toString()));
            // NEW_TASK lets the activity start from a service context, which has no task of its
            // own; SINGLE_TOP reuses an instance already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            mNotificationManager.showSmallNotification(title_n, "update", intent);
            mNotificationManager.playNotificationSound();

        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Maps a push code to a screen label, for example "23" to "StudyM" and "7" to "Circular"; any
     * code not listed gives "Splash".
     */
    private String getActivityName(String id) {
        String activity_name;
        switch (id) {
            case "1":
                activity_name = "Question";
                break;
            case "2":
                activity_name = "Syllabus";
                break;
            case "3":
                activity_name = "CourseM";
                break;
            case "23":
                activity_name = "StudyM";
                break;
            case "4":
                activity_name = "Exam";
                break;
            case "12":
                activity_name = "Home";
                break;
            case "14":
                activity_name = "Class";
                break;
            case "7":
                activity_name = "Circular";
                break;
            default:
                activity_name = "Splash";
        }
        return activity_name;
    }

}
