/*
 * Shared test setup and screen helpers. start brings up the local SchoolService once per JVM and
 * points the HTTP and HTTPS proxy properties at it. It also replaces the AsyncTask executor on
 * every call, so background work runs inline. launch, click and settle drain the main looper, so
 * results are in place when they return. login, showMonth, row and badge build on these to act as
 * a parent does.
 */
package com.tech.pts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.util.GlobalVariables;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import school.SchoolService;
import syrarel.com.R;

/**
 * The host's part for the tests: the school service's stand-in, reached through the proxy
 * settings and trusted for its certificate alone, and AsyncTasks run one after another so that
 * each screen settles.
 */
final class Host {
    /**
     * These are fixed test customers, and ASHA_PASSWORD is the password that pairs with ASHA.
     */
    static final String ASHA = "9876543210", ASHA_PASSWORD = "asha@123", RAVI = "9123456780";
    static SchoolService service;

    static void start() throws Exception {
        // The field is static, so the service and the system properties are set once and shared by
        // every test in the JVM.
        if (service == null) {
            // Port 0 lets the service take free ports, which port() and tunnelPort() then read
            // back.
            service = SchoolService.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(service.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(service.tunnelPort()));
            // HTTPS connections use the service's TLS context, so tunnelled requests pass the
            // certificate check.
            HttpsURLConnection.setDefaultSSLSocketFactory(service.tls().getSocketFactory());
        }
        // This is set on each call, outside the once-only block. With Runnable::run, execute runs
        // doInBackground at once on the calling thread, and what it posts waits on the main looper
        // until settle runs it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what the main thread has queued, then lets the given time pass. */
    static void settle(long millis) {
        // idleFor advances the clock and runs the tasks due within that time; the following idle
        // runs what those tasks posted for now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, up to ten seconds, for the activity to hand on to the next screen and finish. */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        // This sleeps in real time, so work on other threads can progress, and the loop ends early
        // once the activity finishes.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
        }
        // Running the queued main-thread work first makes sure the started intent is recorded
        // before it is read.
        settle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle(0);
        return controller.get();
    }

    static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // settle(0) runs what the click queued, including an AsyncTask's onPostExecute.
        settle(0);
    }

    /** Logs in through the login screen, as a parent does; returns the screen it then opens. */
    static Intent login(String mobile, String password) {
        Login_Activity login = launch(Login_Activity.class, new Intent());
        type(login, R.id.edit_mobile, mobile);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        // This is null when the login fails, because no screen is started then.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Shows a month on a month screen as a parent does: tap the header, type, tap again. */
    static void showMonth(Activity activity, String month) {
        click(activity, R.id.header);
        type(activity, R.id.edit_header, month);
        click(activity, R.id.edit_header);
    }

    static View row(Activity activity, int list, int position) {
        ListView listView = (ListView) activity.findViewById(list);
        // The row is built fresh with no recycled view, so it works even for a row that is off
        // screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    static int rows(Activity activity, int list) {
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Intent extras(String customer) {
        return new Intent().putExtra("customerId", customer).putExtra("skey", GlobalVariables.Licence);
    }

    static View badge(Activity activity) {
        // Two seconds of looper time pass first, so delayed work posted at launch has run before
        // the badge is looked up.
        settle(2000);
        return activity.getWindow().getDecorView().findViewById(R.id.notific);
    }
}
