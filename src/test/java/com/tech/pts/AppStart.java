/*
 * Runs the whole app start under Robolectric. Host.start installs the local service and inline
 * AsyncTasks, the Firebase init provider is set up by hand, and the launcher activity is found
 * through the package manager and built. The test grants whatever that activity last requested,
 * replays the permission result and waits for the activity to start its next screen, then launches
 * that intent itself. Finally it prints the screen's visible texts depth-first and draws the decor
 * view into a PNG.
 */
package com.tech.pts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as the device: `mvn -q test -Dtest=AppStart`. It does the
 * host's part (the service stand-in, Firebase's init provider, the user's yes to the permissions),
 * launches the launcher activity, follows the screen it opens after two seconds, prints that
 * screen's title and texts and saves its picture as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        // The provider is created under the authority formed from the app's package name.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "syrarel.com.firebaseinitprovider");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("syrarel.com");
        Activity first = Host.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        String[] permissions = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // The results array has two entries, paired by index with the first two requested
        // permissions, and it is delivered straight to the activity.
        first.onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = Host.waitForStart(first);
        // Robolectric records started intents without creating their activities, so the next
        // screen is built here from that intent.
        Activity screen = Host.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);

        System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: " + screen.getTitle());
        View window = screen.getWindow().getDecorView();
        print(window);
        // The bitmap takes the size of the laid-out decor view, which the class's qualifiers fix
        // to a 360 by 640 dp screen.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets. For example, an empty field hinted
            // "Mobile" prints "[Mobile]".
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
