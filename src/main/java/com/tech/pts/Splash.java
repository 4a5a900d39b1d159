/*
 * Shows the splash layout, then checks for an active network; when there is none, a dialog's
 * button dismisses it and runs the same check again. With a network, on API levels above 22 it
 * first requires both storage and accounts permissions, asking for them when missing, and the
 * permission result either continues or closes the screen. Once cleared, init subscribes to the
 * "global" messaging topic and a background thread waits two seconds, reads the stored session,
 * and opens the login screen when no mobile number is stored or the dashboard otherwise. The
 * public static customerID is written by that thread.
 */
package com.tech.pts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tech.util.UserSessionManager;

import java.util.HashMap;

import syrarel.com.R;

public class Splash extends Activity {
    UserSessionManager session;
    String email;

    /**
     * Holds the session's "mobile" value set in init's thread; null there means the user is sent
     * to login.
     */
    public static String customerID;
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private boolean sentToSettings = false;

    public SharedPreferences permissionStatus;

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        checkNetwork();
    }

    /**
     * Reads the "registered" flag from the "notificationapp" preferences, giving false when it was
     * never stored.
     */
    private boolean isRegistered() {
        SharedPreferences sharedPreferences = getSharedPreferences("notificationapp",
                MODE_PRIVATE);
        return sharedPreferences.getBoolean("registered", false);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so any active connection, not
     * only Wi-Fi, passes this check.
     */
    public void checkNetwork() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        // A new dialog is built on every call but shown only when there is no network.
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_wifi_activity);
        Button retry = (Button) dialog.findViewById(R.id.button1);

        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before rechecking matters because the recheck builds and may show a
                // fresh dialog, so only one stays on screen.
                dialog.dismiss();
                checkNetwork();
            }

        });

        if (mWifi == null) {
            dialog.show();

        } else {

            if (Build.VERSION.SDK_INT > 22) {
                // runtime permissions are needed from Marshmallow on

                if (!checkIfAlreadyhavePermission()) {
                    requestForSpecificPermission();
                } else {
                    init();
                }

            } else {
                init();
            }
        }

    }

    /**
     * Runs only after the network and permission checks pass; each call subscribes again and
     * starts one more delay thread.
     */
    private void init() {
        FirebaseMessaging.getInstance().subscribeToTopic("global");

        session = new UserSessionManager(getApplicationContext());
		/* ****************** Splash-time Thread ***************** */
        Thread background = new Thread() {
            public void run() {

                // Any exception here, including an interrupt during the sleep, ends the thread
                // without opening another screen.
                try {
                    // The wait runs off the UI thread, so the splash layout stays drawn for the
                    // two seconds.
                    sleep(2 * 1000);
                    HashMap<String, String> user = session.getUserDetails();

                    // A session without a "mobile" entry gives null, which selects the login
                    // branch.
                    customerID = user.get("mobile");

                    if (customerID == null) {
                        Intent i = new Intent(getBaseContext(), Login_Activity.class);
                        startActivity(i);
                        // Finishing removes the splash from the back stack, so Back does not
                        // return to it.
                        finish();
                    } else {
                        Intent i = new Intent(getBaseContext(), Dash_Board_Activity.class);
                        i.putExtra("customerId", customerID);
                        startActivity(i);
                        finish();
                    }

                } catch (Exception e) {


                }
            }
        };

        background.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Both permissions must be granted; if either is denied this gives false and a request
     * follows.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result_storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result_accounts = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);

        if (result_storage == PackageManager.PERMISSION_GRANTED && result_accounts == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {
            return false;
        }
    }

    //Requests permissions for storage and accounts
    private void requestForSpecificPermission() {
        // The request code must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.GET_ACCOUNTS},
                REQUEST_PERMISSION_SETTING);
    }

    /**
     * Results are read by position in the order requested, storage first and accounts second; the
     * length check covers the empty arrays delivered when the request is interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    // Denying either permission shows a toast and closes the splash, so init never
                    // runs.
                    Toast.makeText(this, "Please allow the app to access required permissions.", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
