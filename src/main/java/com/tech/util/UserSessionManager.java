/*
 * Keeps a login session in a private preferences file. createUserLoginSession writes a logged-in
 * flag, a mobile number and a school key, and isUserLoggedIn and getUserDetails read them back.
 * checkLogin and logoutUser start Login_Activity as a fresh task, one when no session exists and
 * the other after wiping it. All writes go through the single editor made in the constructor and
 * are committed before the method returns.
 */
package com.tech.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tech.pts.Login_Activity;

import java.util.HashMap;

public class UserSessionManager {

    // Shared Preferences
   SharedPreferences pref;
    // Shared pref mode
    int PRIVATE_MODE = 0;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared preferences file name
    private static final String PREFER_NAME = "sessionPref";

    // All Shared Preferences Keys
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    // Mobile number (make variable public to access from outside)
    public static final String KEY_MOBILE = "mobile";
   public static final String SCHOOLKEY = "key";
    // Constructor
    public UserSessionManager(Context context) {
        this._context = context;
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE, so only this app can open
        // "sessionPref".
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     * */
    public void createUserLoginSession( String mobile,String schoolkey) {
        // Storing login value as TRUE
        editor.putBoolean(IS_USER_LOGIN, true);
        // Storing mobile number and school key in pref


        editor.putString(KEY_MOBILE, mobile);
        // Values are stored under the public keys KEY_MOBILE and SCHOOLKEY, the same keys
        // getUserDetails uses for its map.
        editor.putString(SCHOOLKEY, schoolkey);


        // commit changes
        editor.commit();
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page and return true
     * Else won't do anything and return false
     * */
    public boolean checkLogin() {
        // Check login status
        if (!this.isUserLoggedIn()) {
            // user is not logged in redirect him to login Activity
            Intent i = new Intent(_context, Login_Activity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Staring Login Activity
            _context.startActivity(i);
            // True means a redirect has already started, so the caller should stop loading its own
            // screen.
            return true;
        }


        // False means the flag was found set and no navigation happened.
        return false;
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails() {
        // Both keys are always put, so before any login the map holds two entries whose values are
        // null.
        HashMap<String, String> user = new HashMap<String, String>();
        // mobile number
       user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));

        // school key
        user.put(SCHOOLKEY, pref.getString(SCHOOLKEY, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser() {
        // Clearing all user data from Shared Preferences
        editor.clear();
        // clear removes every key in "sessionPref", the flag included, so isUserLoggedIn returns
        // false afterwards.
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, Login_Activity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isUserLoggedIn() {
        // A missing flag reads as false, so a fresh install counts as logged out.
        return pref.getBoolean(IS_USER_LOGIN, false);
    }
}
