/*
 * Tests OldMainActivity against files placed on shared storage, with the read permission granted
 * in setUp. The tests cover listing and auto-playing, row taps with a wrap on completion, the
 * activity result that sets the seek position, the permission prompt path, and empty storage.
 */
package com.zenletra.offlineplayer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.VideoView;

import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.resetSingletons();
        // The permission is granted by default; the prompt test denies it again before building
        // the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void listsDeviceVideosPlaysFirstTapAndWrapsAndSeeksAfterFullScreen() throws Exception {
        File first = TestApp.putOnStorage("DCIM/a.mp4", new byte[]{1});
        File second = TestApp.putOnStorage("Movies/b.3gp", new byte[]{2});
        // A non-video extension, expected to be left out of the two rows.
        TestApp.putOnStorage("Movies/c.txt", new byte[]{3});
        OldMainActivity old = Robolectric.buildActivity(OldMainActivity.class).setup().get();
        ListView list = (ListView) old.findViewById(R.id.video_listview);
        ShadowVideoView video = shadowOf((VideoView) old.findViewById(R.id.video_view));
        assertEquals(2, list.getAdapter().getCount());
        // The test expects the DCIM file to be the first row and to be playing before any tap.
        assertEquals(first.getPath(), video.getVideoPath());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(second.getPath(), video.getVideoPath());
        // Completion on the last row is expected to wrap back to the first.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(first.getPath(), video.getVideoPath());

        // Delivers a result for request code 1924 carrying currenttime 4200. The view is then
        // expected to be at position 4200 and in the START state.
        old.onActivityResult(1924, Activity.RESULT_OK, new Intent().putExtra("currenttime", 4200));
        assertEquals(4200, ((VideoView) old.findViewById(R.id.video_view)).getCurrentPosition());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void grantedAtPromptLoadsAndPlaysTheVideos() throws Exception {
        File first = TestApp.putOnStorage("Movies/a.mp4", new byte[]{1});
        // The permission is denied first, so building the activity triggers the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OldMainActivity old = Robolectric.buildActivity(OldMainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(old).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant comes before the result, so any check made while the result is handled
        // sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        old.onRequestPermissionsResult(129, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((ListView) old.findViewById(R.id.video_listview)).getAdapter().getCount());
        assertEquals(first.getPath(), shadowOf((VideoView) old.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void emptyStorageGivesEmptyListAndPlaysNothing() {
        // No files are placed, so the list is empty and no path is ever set on the player.
        OldMainActivity old = Robolectric.buildActivity(OldMainActivity.class).setup().get();
        assertEquals(0, ((ListView) old.findViewById(R.id.video_listview)).getAdapter().getCount());
        assertEquals(null, shadowOf((VideoView) old.findViewById(R.id.video_view)).getVideoPath());
    }
}
