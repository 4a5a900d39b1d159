/*
 * Drives the splash screen through Robolectric and checks where the app goes next. With a network
 * and both permissions granted, the splash finishes and starts the login screen, or the dashboard
 * with the customer id when a session already exists. Each test begins with Host.start(). Firebase
 * is registered before each test and cleared after it, so no Firebase instance carries over from
 * one test to the next. Refused permissions must finish the splash, and a missing network must
 * hold back the permission request behind a retry dialog until a network returns.
 */
package com.tech.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syrarel.com.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * One result per requested permission; openedAfterSplash always sees two names requested, so
     * the lengths match.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Registers the Firebase init provider under the app's authority so a default Firebase
        // instance exists during the test; tearDown clears it again.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "syrarel.com.firebaseinitprovider");
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Starts the app, says yes to both permissions and waits out the splash. */
    private Intent openedAfterSplash() throws InterruptedException {
        Splash splash = Host.launch(Splash.class, new Intent());
        // The splash asks for permissions by itself once launched; reading back what it asked
        // checks the order of the two names instead of assuming it.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(Manifest.permission.GET_ACCOUNTS, asked[1]);
        // Granting in the shadow application as well as reporting GRANTED keeps any later
        // permission check by the app in line with the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        splash.onRequestPermissionsResult(101, asked, GRANTED);
        // Host.waitForStart hands back the intent the splash started once its wait is over; the
        // splash must also be finishing at that point.
        Intent opened = Host.waitForStart(splash);
        assertTrue(splash.isFinishing());
        return opened;
    }

    @Test
    public void withoutSessionTheStartOpensLogin() throws Exception {
        assertEquals(Login_Activity.class.getName(), openedAfterSplash().getComponent().getClassName());
    }

    @Test
    public void withSessionTheStartOpensTheDashboardForThatCustomer() throws Exception {
        // Logging in first leaves a stored session, which switches the splash's target from login
        // to the dashboard.
        Host.login(Host.ASHA, Host.ASHA_PASSWORD);
        Intent opened = openedAfterSplash();
        assertEquals(Dash_Board_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Host.ASHA, opened.getStringExtra("customerId"));
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        Splash splash = Host.launch(Splash.class, new Intent());
        // Two refusals are covered: an empty result, as Android gives when the request is
        // interrupted, and a result where only the second permission is denied; either one
        // finishes the splash.
        splash.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertEquals("Please allow the app to access required permissions.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        splash = Host.launch(Splash.class, new Intent());
        // The names array holds only nulls; the grant results alone decide the outcome here.
        splash.onRequestPermissionsResult(101, new String[2], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkTheRetryDialogWaitsForOne() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be put back for the retry that is meant to
        // succeed.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Splash splash = Host.launch(Splash.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no network the splash stops at the dialog and has not yet asked for any permission.
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // A retry while still offline dismisses this dialog and shows a new one, so
        // getLatestDialog now returns the new dialog.
        dialog.findViewById(R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the network restored, the next retry goes on to the permission request.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }
}
