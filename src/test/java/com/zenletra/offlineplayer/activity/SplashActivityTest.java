/*
 * Robolectric tests of SplashActivity's read-storage permission flow and its video scan, covering
 * a grant at the prompt, a permission already held and a permanent denial. Each test starts from
 * reset singletons and a storage holding two videos and one text file, so a list count of two
 * shows that both video types were kept and the text file was dropped.
 */
package com.zenletra.offlineplayer.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.TestApp;
import com.zenletra.offlineplayer.VideoRaw;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApp.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        TestApp.putOnStorage("Movies/one.mp4", new byte[]{1});
        TestApp.putOnStorage("DCIM/Camera/two.mkv", new byte[]{2});
        TestApp.putOnStorage("Documents/notes.txt", new byte[]{3});
    }

    @Test
    public void grantedAtPromptLoadsVideosIntoMainScreen() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() runs the splash through create, start and resume, and without the permission it
        // asks for READ_EXTERNAL_STORAGE, which the shadow records.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // The permission is granted on the shadow first so that a later check agrees with the
        // result handed to the callback.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer the request, so the test calls the result callback itself.
        splash.onRequestPermissionsResult(129, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The load ends after this call returns, so the test waits for the splash to finish before
        // it reads the started intent.
        TestApp.idleUntil(splash::isFinishing);

        assertTrue(splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ListView list = (ListView) main.findViewById(R.id.video_listview);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void heldPermissionScansVideosOffTheMainThread() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Emptying MainActivity's static list means the final count of two can only come from this
        // splash's scan.
        MainActivity.setVideoList(new ArrayList<VideoRaw>());
        // The splash's load task queues behind one that waits for the splash to be up, so its
        // background step runs while the main looper is not run.
        FutureTask<Void> splashUp = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(new FutureTask<>(() -> splashUp.get()));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Releasing the blocker lets the splash's queued task start its background step on the
        // executor's thread.
        splashUp.run();
        FutureTask<Void> afterLoad = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(afterLoad);
        // afterLoad is queued behind the splash's task on the serial executor, so this returns
        // only once that step is over. The five-second limit turns a hang into a failure.
        afterLoad.get(5, TimeUnit.SECONDS);

        // This MainActivity is built with create() only and no intent, so the list it shows is the
        // one left by the scan.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(2, ((ListView) main.findViewById(R.id.video_listview)).getAdapter().getCount());
    }

    @Test
    public void deniedForGoodShowsSettingsDialogWhoseCancelToasts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow gives no rationale by default, so this denial counts as permanent and the
        // settings dialog appears.
        splash.onRequestPermissionsResult(129, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.rationale_ask_again_read_storage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's pending work so that the toast from the Cancel listener exists
        // before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.settings_dialog_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }
}
