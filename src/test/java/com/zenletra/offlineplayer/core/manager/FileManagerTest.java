/*
 * Robolectric tests of the FileManager singleton: where it puts its hidden tmp and image folders
 * for each external-storage state, and how far it subsamples a bitmap when decoding. Both folder
 * getters are expected to create their folder.
 */
package com.zenletra.offlineplayer.core.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zenletra.offlineplayer.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.resetSingletons();
    }

    @Test
    public void hiddenFoldersGoToExternalFilesWhenMountedElseInternal() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(new File(app.getExternalFilesDir(null), ".tmp"), FileManager.getInstance().getTmpDir());
        assertTrue(FileManager.getInstance().getImageDir().isDirectory());

        // The reset makes the next getInstance pick its folders under the new storage state.
        TestApp.resetSingletons();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(new File(app.getFilesDir(), ".img"), FileManager.getInstance().getImageDir());
        assertTrue(FileManager.getInstance().getTmpDir().isDirectory());
    }

    @Test
    public void decodesWithLargestPowerOfTwoKeepingRequestedSize() throws Exception {
        File file = new File(app.getFilesDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // For 400x300 asked at 50x50, a sample of 4 gives 100x75. A sample of 8 would give 50x37,
        // below the requested height of 50, so 4 is the largest that keeps the size.
        Bitmap quarter = FileManager.getInstance().decodeSampledBitmapFromFile(file.getPath(), 50, 50);
        assertEquals(100, quarter.getWidth());
        assertEquals(75, quarter.getHeight());
        // A requested width above the image's 400 leaves the sample at 1, so the full width comes
        // back.
        assertEquals(400, FileManager.getInstance().decodeSampledBitmapFromFile(file.getPath(), 500, 100).getWidth());
    }
}
