/*
 * resetSingletons uses reflection to clear the managers' static INSTANCE fields and
 * LocalBroadcastManager's mInstance, so the next getInstance builds each one against the current
 * test's application. Tests call it first in setUp.
 */
package com.zenletra.offlineplayer;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenletra.offlineplayer.core.manager.AdsManager;
import com.zenletra.offlineplayer.core.manager.FileManager;
import com.zenletra.offlineplayer.core.manager.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the managers are process-wide singletons that outlive a test's application, so
 * each test drops them; files on the device's shared storage; waiting for the main looper.
 */
public class TestApp {

    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{AdsManager.class, FileManager.class, SettingsManager.class}) {
            // Each manager must hold its singleton in a static field named INSTANCE; a renamed
            // field fails here with NoSuchFieldException.
            Field instance = type.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // This is cleared too, otherwise receivers registered by an earlier test would still get
        // broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    public static File putOnStorage(String relativePath, byte[] content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // Parent folders are created, so nested paths such as Movies/a.mp4 can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Runs the main looper until the condition holds, letting background tasks post to it. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws Exception {
        // At most 500 rounds of 10 ms, about five seconds. It returns without error even if the
        // condition never holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
