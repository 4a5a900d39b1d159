/*
 * Tests the dashboard that a parent reaches by logging in as Asha through the real login screen
 * against the local service. Each test starts from a freshly launched dashboard. tap builds a
 * tile's view from the grid adapter, clicks it and returns the next started activity, which is
 * null when nothing was started. alert reads the newest alert dialog's message. The tests cover
 * the header, every tile, the double-back exit, the notification badge and the options menu.
 */
package com.tech.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.util.GlobalVariables;
import com.tech.util.UserSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import syrarel.com.R;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private Dash_Board_Activity dashboard;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Host.login returns the intent that the login screen started, so the dashboard gets the
        // same extras a real login gives it.
        dashboard = Host.launch(Dash_Board_Activity.class, Host.login(Host.ASHA, Host.ASHA_PASSWORD));
    }

    private Intent tap(int tile) {
        GridView grid = (GridView) dashboard.findViewById(R.id.gridView);
        // A fresh tile view from the adapter is clicked directly, so no layout or scrolling is
        // needed.
        grid.getAdapter().getView(tile, null, grid).performClick();
        // getNextStartedActivity consumes the intent, so each tap sees only what it started
        // itself.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheStudentAndTheSchool() {
        assertEquals("Asha Rao", ((TextView) dashboard.findViewById(R.id.pr_name)).getText().toString());
        assertEquals("Class: V-A", ((TextView) dashboard.findViewById(R.id.pr_class)).getText().toString());
        assertEquals("Sample Academy", dashboard.getTitle().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) dashboard.findViewById(R.id.profile_pic)).getDrawable()).getBitmap());
        GridView grid = (GridView) dashboard.findViewById(R.id.gridView);
        // There are 16 tiles, and tile 10 is the one the screens table below maps to
        // VehicleTrackingActivity.
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals("Vehicle Tracking", Host.text(grid.getAdapter().getView(10, null, grid), R.id.name));
    }

    @Test
    public void eachTileOpensItsScreenOrSaysWhy() {
        // Each index is a tile position. null marks a tile that starts nothing and shows the
        // coming-soon alert instead.
        Class<?>[] screens = {Profile_Activity.class, Message_Activity.class, Attendance_Activity.class,
                Download_Details_Activity.class, Photo_Gallary_Activity.class, null, null, FeedBack_Activity.class,
                WhatsApp_Activity.class, null, VehicleTrackingActivity.class, PersonalMail.class};
        for (int tile = 0; tile < screens.length; tile++) {
            Intent opened = tap(tile);
            if (screens[tile] == null) {
                assertNull(opened);
                assertEquals("This feature is coming soon.", alert());
            } else {
                assertEquals(screens[tile].getName(), opened.getComponent().getClassName());
                // Tile 10 opens VehicleTrackingActivity, which reads no extras, so its intent is
                // exempt from the extras check.
                if (tile != 10) {
                    assertEquals(Host.ASHA, opened.getStringExtra("customerId"));
                    assertEquals(GlobalVariables.Licence, opened.getStringExtra("skey"));
                }
            }
        }
        // These are tiles past the table. Tile 12 starts a view of the school website, tile 13
        // starts nothing and reports no Facebook, and tile 15 shows the coming-soon alert. Tile 14
        // is not tapped.
        assertEquals("http://www.sample-academy.example", tap(12).getDataString());
        assertNull(tap(13));
        assertEquals("No School Facebook", alert());
        assertNull(tap(15));
        assertEquals("This feature is coming soon.", alert());

        // The screen is also launched on its own, and its only content child is the TextView it
        // builds.
        VehicleTrackingActivity tracking = Host.launch(VehicleTrackingActivity.class, new Intent());
        assertEquals("Vehicle Tracking", tracking.getTitle().toString());
        assertEquals("This feature is coming soon.", ((TextView) ((android.view.ViewGroup) tracking.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        dashboard.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms closes the two-second window. The next press therefore only shows the
        // toast again, and the press after it, inside the new window, finishes the screen.
        Host.settle(2100);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theBadgeCountsUnreadNotificationsAndOpensThem() {
        // Host.badge lets two seconds of main-looper time pass before it looks up the badge.
        TextView badge = (TextView) Host.badge(dashboard);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        // The badge's parent is the menu item's action view, which MyMenuItemStuffListener listens
        // on. A click opens the notifications, and a long press shows the hint.
        View action = (View) badge.getParent();
        action.performClick();
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GlobalNotification.class.getName(), opened.getComponent().getClassName());
        assertEquals(GlobalVariables.Licence, opened.getStringExtra("key"));
        assertEquals(Host.ASHA, opened.getStringExtra("customerId"));
        action.performLongClick();
        assertEquals("Show hot message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuSharesOpensAndLogsOut() {
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        int[] items = {R.id.profile, R.id.feedback, R.id.chng_pass};
        Class<?>[] screens = {Profile_Activity.class, FeedBack_Activity.class, ChangePasword_Activity.class};
        for (int i = 0; i < items.length; i++) {
            dashboard.onOptionsItemSelected(new RoboMenuItem(items[i]));
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(Host.ASHA, opened.getStringExtra("customerId"));
            assertEquals(GlobalVariables.Licence, opened.getStringExtra("skey"));
        }
        // Logout ends the session and starts the home screen from the dashboard, and the login
        // screen from the application. The two starts are therefore read from different shadows.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        assertFalse(new UserSessionManager(dashboard).isUserLoggedIn());
        assertTrue(shadowOf(dashboard).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // the signed-in screens go with the task, so back can't return to them
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
