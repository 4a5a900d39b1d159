/*
 * Covers the notification list and the push path. GlobalNotification lists a customer's
 * notifications with reformatted dates, showing unread ones on a grey card. A tap starts
 * Homework_Activity with a category id, and for a message Homework_Activity forwards to
 * Message_Activity. MyFirebaseMessagingService posts a tray notification only for a push that has
 * a notification part and a "keyname". Its content intent resolves to Homework_Activity, which
 * turns the "keyname" code into a category title.
 */
package com.tech.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.tech.util.GlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syrarel.com.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.login(Host.ASHA, Host.ASHA_PASSWORD);
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private GlobalNotification notifications() {
        // Opens the list for Host.ASHA, passing the licence as the "key" extra.
        return Host.launch(GlobalNotification.class,
                new Intent().putExtra("key", GlobalVariables.Licence).putExtra("customerId", Host.ASHA));
    }

    @Test
    public void listsTheCustomersNotificationsWithTheirDatesAndUnreadOnesGrey() {
        GlobalNotification screen = notifications();
        assertEquals("Notification", screen.getTitle().toString());
        assertEquals(4, Host.rows(screen, R.id.listView_global));
        String[] titles = {"New home work: Fractions practice", "Message from the class teacher", "Winter vacation circular", "Photos: Science Fair"};
        // Dates are shown as day-month-year with dashes, such as "05-12-2026", whenever the sent
        // date is in one of the shapes the screen reads.
        String[] dates = {"05-12-2026", "10-12-2026", "01-12-2026", "03-12-2026"};
        boolean[] unread = {true, true, false, false};
        for (int i = 0; i < 4; i++) {
            View row = Host.row(screen, R.id.listView_global, i);
            assertEquals(titles[i], Host.text(row, R.id.title));
            assertEquals(dates[i], Host.text(row, R.id.Date));
            int background = ((CardView) row.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor();
            // Only unread rows get the grey card colour.
            assertEquals(unread[i], background == Color.parseColor("#e4e4e4"));
        }
        // a date in none of the three shapes is shown as it is
        GlobalNotification ravi = Host.launch(GlobalNotification.class,
                new Intent().putExtra("key", GlobalVariables.Licence).putExtra("customerId", Host.RAVI));
        // Host.RAVI's second notification has a date in a shape the screen does not read, so it is
        // shown unchanged.
        assertEquals("08 Dec 2026", Host.text(Host.row(ravi, R.id.listView_global, 1), R.id.Date));
    }

    @Test
    public void aTapOpensTheNotificationsList() {
        GlobalNotification screen = notifications();
        Host.row(screen, R.id.listView_global, 0).performClick();
        Intent homework = shadowOf(screen).getNextStartedActivity();
        // The first notification is home work, so its intent carries id "Home" and opens Home
        // Work.
        assertEquals("Home", homework.getStringExtra("id"));
        assertEquals("Home Work", Host.launch(Homework_Activity.class, homework).getTitle().toString());

        Host.row(screen, R.id.listView_global, 1).performClick();
        // The second is a message: Homework_Activity forwards it to Message_Activity and finishes.
        Homework_Activity forward = Host.launch(Homework_Activity.class, shadowOf(screen).getNextStartedActivity());
        assertEquals(Message_Activity.class.getName(), shadowOf(forward).getNextStartedActivity().getComponent().getClassName());
        assertTrue(forward.isFinishing());
    }

    @Test
    public void aReusedRowShowsAndOpensItsOwnNotification() {
        GlobalNotification screen = notifications();
        ListView list = (ListView) screen.findViewById(R.id.listView_global);
        // Row 0 is passed back as convertView for row 2, checking that a reused view is fully
        // rebound: title, date, colour and click target.
        View unreadHomeWork = list.getAdapter().getView(0, null, list);
        View row = list.getAdapter().getView(2, unreadHomeWork, list);
        assertEquals("Winter vacation circular", Host.text(row, R.id.title));
        assertEquals("01-12-2026", Host.text(row, R.id.Date));
        // Example: the grey card of the unread home work row must turn white for the read
        // circular.
        assertEquals(Color.WHITE, ((CardView) row.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor());
        // The click listener sits on the card; if it were left from row 0, this would open "Home"
        // instead of "Circular".
        row.findViewById(R.id.card).performClick();
        assertEquals("Circular", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));
    }

    private Notification push(String keyname) {
        // Firebase is set up before the service is created; tearDown clears it after the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "syrarel.com.firebaseinitprovider");
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        // The gcm.notification keys give the message a notification part with a title and click
        // action, while "keyname" travels as data.
        bundle.putString("gcm.notification.title", "School update");
        bundle.putString("gcm.notification.click_action", "syrarel.com.OPEN_LIST");
        if (keyname != null) bundle.putString("keyname", keyname);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification, or null when the service posted none.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    /** Starts what a tap on the notification starts. */
    private Homework_Activity tap(Notification notification) {
        // Reads the intent saved in the PendingIntent and resolves it through the package manager,
        // so the manifest must route it to Homework_Activity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(Homework_Activity.class.getName(), target.activityInfo.name);
        return Host.launch(Homework_Activity.class, intent);
    }

    @Test
    public void aPushPostsANotificationThatOpensItsList() {
        Notification notification = push("12");
        assertEquals("School update", shadowOf(notification).getContentTitle().toString());
        // The body is the fixed text "update", and FLAG_AUTO_CANCEL removes the notification once
        // it is tapped.
        assertEquals("update", shadowOf(notification).getContentText().toString());
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals("Home Work", tap(notification).getTitle().toString());
    }

    @Test
    public void thePushCodesNameTheirLists() {
        // Without "keyname" nothing is posted; the data-only push that follows posts nothing
        // either.
        assertNull(push(null));
        Bundle dataOnly = new Bundle();
        dataOnly.putString("keyname", "12");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(dataOnly));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // Code "23" gives Study Material and code "12" gave Home Work above; an unknown code such
        // as "99" opens a list with no rows.
        assertEquals("Study Material", tap(push("23")).getTitle().toString());
        Homework_Activity unknown = tap(push("99"));
        assertEquals(0, Host.rows(unknown, R.id.listView_homework));
        // a notification that the system shows itself hands on the push's "keyname" code
        Intent fromTray = new Intent("syrarel.com.OPEN_LIST").putExtra("keyname", "14");
        // Launched with the click action and code "14", the screen titles itself Class Work.
        assertEquals("Class Work", Host.launch(Homework_Activity.class, fromTray).getTitle().toString());
        // Code "24" is forwarded to Message_Activity, like a tapped message notification.
        Homework_Activity messages = Host.launch(Homework_Activity.class, new Intent().putExtra("keyname", "24"));
        assertEquals(Message_Activity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }
}
