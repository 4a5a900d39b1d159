/*
 * Checks the login screen after Host.start(). The right password opens the dashboard with the
 * customer id. It also stores a session holding the mobile number and GlobalVariables.Licence, and
 * saves the customer id and class name in the default shared preferences. Empty fields and a wrong
 * password each give their own toast, start nothing and leave no session.
 */
package com.tech.pts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tech.util.GlobalVariables;
import com.tech.util.UserSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import syrarel.com.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void theRightPasswordCreatesTheSessionAndOpensTheDashboard() {
        // Host.login returns the intent the login screen started, which here is the dashboard.
        Intent opened = Host.login(Host.ASHA, Host.ASHA_PASSWORD);
        assertEquals(Dash_Board_Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Host.ASHA, opened.getStringExtra("customerId"));
        UserSessionManager session = new UserSessionManager(RuntimeEnvironment.getApplication());
        assertEquals(Host.ASHA, session.getUserDetails().get("mobile"));
        assertEquals(GlobalVariables.Licence, session.getUserDetails().get("key"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(Host.ASHA, preferences.getString("customerId", null));
        // The class name is not typed on the login screen, so it comes from the student's record.
        assertEquals("V-A", preferences.getString("classname", null));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordStayOnLogin() {
        Login_Activity login = Host.launch(Login_Activity.class, new Intent());
        Host.type(login, R.id.edit_mobile, Host.ASHA);
        // Only the mobile number is filled, so the empty-field check fires.
        Host.click(login, R.id.btn_login);
        assertEquals("Fields Cannot Be Empty", ShadowToast.getTextOfLatestToast());

        // With both fields set, a wrong password reaches the credential check and is refused.
        Host.type(login, R.id.edit_password, "asha@124");
        Host.click(login, R.id.btn_login);
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(new UserSessionManager(login).isUserLoggedIn());
    }
}
