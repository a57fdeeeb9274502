/*
 * Robolectric tests of VideoViewModel built from a path: title, size and date come from the file,
 * and the duration comes from MediaMetadataRetriever, whose shadow is primed for each path.
 */
package com.zenletra.offlineplayer.core.viewmodel;

import android.media.MediaMetadataRetriever;

import com.zenletra.offlineplayer.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class VideoViewModelTest {

    @Test
    public void readsFileDetailsAndDuration() throws Exception {
        File file = TestApp.putOnStorage("Movies/clip.mp4", new byte[]{1, 2, 3, 4, 5});
        // 65000 ms is 65 s, shown as 1:05, with minutes unpadded and seconds in two digits.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        VideoViewModel video = new VideoViewModel(file.getPath());
        assertEquals("clip.mp4", video.getTitle());
        assertEquals(5, video.getFileSize());
        assertEquals(file.lastModified(), video.getDateCreated());
        assertEquals("1:05", video.getVideoDuration());

        // 3723000 ms is 3723 s, which is 1 h 2 min 3 s, so an hour field appears and the minutes
        // get two digits.
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");
        assertEquals("1:02:03", new VideoViewModel(file.getPath()).getVideoDuration());
    }

    @Test
    public void missingEmptyOrFolderPathKeepsDefaultsAndUnreadableDurationIsNull() throws Exception {
        // Covers a missing file, an empty path and a folder.
        for (String path : new String[]{"/no/such/file.mp4", "", "/"}) {
            VideoViewModel video = new VideoViewModel(path);
            assertNull(video.getTitle());
            assertEquals(0, video.getFileSize());
            assertNull(video.getVideoDuration());
        }
        // A real file with no duration in the shadow gives a null duration and does not throw.
        File unreadable = TestApp.putOnStorage("Movies/broken.mp4", new byte[]{1});
        assertNull(new VideoViewModel(unreadable.getPath()).getVideoDuration());
    }
}
