/*
 * The splash finishing is the signal that its work is done. MainActivity is then built from the
 * intent the splash itself started, so it receives the same extras. Each row is built through the
 * adapter rather than taken from the ListView's children.
 */
package com.zenletra.offlineplayer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zenletra.offlineplayer.activity.MainActivity;
import com.zenletra.offlineplayer.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host (not a test; `mvn test -Dtest=StartApp -Dvideos=DIR`):
 * puts the files of DIR on the device's shared storage, starts SplashActivity, grants read access
 * at the prompt as the user would, starts the screen that the splash starts and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // The folder comes from -Dvideos and defaults to the working directory. Only plain files
        // are copied, and sub-folders are skipped.
        for (File file : new File(System.getProperty("videos", ".")).listFiles(File::isFile)) {
            Files.copy(file.toPath(), new File(movies, file.getName()).toPath());
        }

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // A null request means the splash asked for nothing, so there is nothing to answer.
        if (request != null) {
            // The permission is granted in the shadow first, so any check made while the result is
            // handled sees it granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // The looper runs for at most about five seconds. If the splash hasn't finished by then,
        // the next started activity may be null.
        TestApp.idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        System.out.println("Channel: " + ((TextView) main.findViewById(R.id.channel_name)).getText()
                + " - " + ((TextView) main.findViewById(R.id.channel_subscribers)).getText());
        ListView list = (ListView) main.findViewById(R.id.video_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row for each index, with no recycled view.
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.video_title)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.video_duration)).getText());
        }
    }
}
