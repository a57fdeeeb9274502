/*
 * Checks that the Robolectric application stores its context, and that its Dagger graph injects
 * the application but rejects SettingsActivity with IllegalArgumentException.
 */
package com.zenletra.offlineplayer;

import com.zenletra.offlineplayer.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void applicationBuildsGraphThatInjectsOnlyTheListedClasses() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app.getApplicationContext(), MyApp.getAppContext());
        // This must not throw, because MyApp injects itself in onCreate.
        app.inject(app);
        try {
            app.inject(new SettingsActivity());
            fail("SettingsActivity is not in MainModule's injects list");
        } catch (IllegalArgumentException expected) {
        }
    }
}
