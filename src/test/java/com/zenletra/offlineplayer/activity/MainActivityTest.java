/*
 * Exercises MainActivity with a two-video list set through setVideoList before each build, and
 * with singletons reset so the managers start from their defaults. The helpers read the path the
 * VideoView shadow was given, tap a row through performItemClick, and fire the stored completion
 * listener directly, since no real playback happens. The tests cover tap-to-play and the autoplay
 * wrap, the autoplay setting across recreation, the header and its broadcasts, and the ad log
 * sequence for a tap.
 */
package com.zenletra.offlineplayer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenletra.offlineplayer.R;
import com.zenletra.offlineplayer.TestApp;
import com.zenletra.offlineplayer.VideoRaw;
import com.zenletra.offlineplayer.core.Constants;
import com.zenletra.offlineplayer.core.manager.FileManager;
import com.zenletra.offlineplayer.core.manager.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        TestApp.resetSingletons();
        // With invalid image data disallowed, decoding bytes that are not an image fails instead
        // of giving a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A single byte is enough, because only paths and names are checked.
        first = TestApp.putOnStorage("Movies/first.mp4", new byte[]{1});
        second = TestApp.putOnStorage("Movies/second.mp4", new byte[]{2});
        MainActivity.setVideoList(new ArrayList<>(Arrays.asList(new VideoRaw(first.getPath()), new VideoRaw(second.getPath()))));
    }

    private static String playing(MainActivity main) {
        return shadowOf((VideoView) main.findViewById(R.id.video_view)).getVideoPath();
    }

    private static void tapRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.video_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void complete(MainActivity main) {
        // Passes null as the player, since MainActivity's completion listener reads only the
        // setting and the list.
        shadowOf((VideoView) main.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
    }

    @Test
    public void rowsShowVideosAndTapPlaysAndAutoplayWraps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.video_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Titles are expected to be the file name with its extension.
        TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.video_title);
        assertEquals("second.mp4", title.getText().toString());

        tapRow(main, 1);
        assertEquals(second.getPath(), playing(main));
        // Autoplay is off after the reset, so completion leaves the same path playing.
        complete(main);
        assertEquals(second.getPath(), playing(main));

        ((CheckBox) main.findViewById(R.id.autoplay_checkbox)).performClick();
        // The checkbox click above turned autoplay on, so each completion now steps 1 to 0 and
        // then 0 to 1, wrapping around the two videos.
        complete(main);
        assertEquals(first.getPath(), playing(main));
        complete(main);
        assertEquals(second.getPath(), playing(main));
    }

    @Test
    public void autoplayCheckBoxSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((CheckBox) controller.get().findViewById(R.id.autoplay_checkbox)).performClick();
        assertTrue(SettingsManager.getInstance().isAutoplay());
        // recreate destroys and rebuilds the activity. The checkbox comes back checked because
        // onCreate reads SettingsManager.
        MainActivity recreated = controller.recreate().get();
        assertTrue(((CheckBox) recreated.findViewById(R.id.autoplay_checkbox)).isChecked());
    }

    @Test
    public void headerShowsChannelAndFollowsSettingsBroadcasts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = (TextView) main.findViewById(R.id.channel_name);
        ImageView avatar = (ImageView) main.findViewById(R.id.channel_avatar);
        // These are the defaults after the reset: the default name string, the manager's
        // subscriber text, and the user drawable because no crop file exists yet.
        assertEquals(main.getString(R.string.default_channel_name), name.getText().toString());
        assertEquals(SettingsManager.getInstance().getNbSubscriber(),
                ((TextView) main.findViewById(R.id.channel_subscribers)).getText().toString());
        assertEquals(R.drawable.user, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        SettingsManager.getInstance().setChannelName("Renamed");
        // Writes a 300x300 PNG under the crop file name that updateHeader reads, so the avatar
        // decode now succeeds.
        File crop = new File(FileManager.getInstance().getImageDir(), "channel_crop_img.jpg");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constants.UPDATE_CHANNEL_NAME));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(Constants.UPDATE_AVATAR));
        // Local broadcasts are delivered on the main looper, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Renamed", name.getText().toString());
        // The drawable is now a decoded bitmap rather than one built from the user resource.
        assertNotEquals(R.drawable.user, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowTapShowsLoadedAdThenReloads() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs from onCreate's ad load are cleared, so only the tap's sequence is compared.
        ShadowLog.clear();
        tapRow(main, 0);
        // Under the AdsManager tag, the expected order is the ad shown, its impression, its
        // dismissal, then a fresh load.
        assertEquals(Arrays.asList("Interstitial ad displayed.", "Interstitial ad impression logged!",
                        "Interstitial ad dismissed.", "Interstitial ad is loaded and ready to be displayed!"),
                ShadowLog.getLogsForTag("AdsManager").stream().map(log -> log.msg).collect(java.util.stream.Collectors.toList()));
    }
}
