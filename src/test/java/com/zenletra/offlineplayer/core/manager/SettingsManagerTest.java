/*
 * Checks that SettingsManager's subscriber text is a comma-grouped number from 100,000 to
 * 899,999,999 followed by " subscribers", and that a second call on the same instance gives the
 * same text.
 */
package com.zenletra.offlineplayer.core.manager;

import com.zenletra.offlineplayer.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void subscriberCountIsFormattedInRangeAndStable() throws Exception {
        TestApp.resetSingletons();
        String count = SettingsManager.getInstance().getNbSubscriber();
        assertTrue(count, count.matches("\\d{1,3}(,\\d{3})+ subscribers"));
        // Strips every non-digit, so "1,234,567 subscribers" parses as 1234567.
        long number = Long.parseLong(count.replaceAll("\\D", ""));
        assertTrue(number >= 100000 && number <= 899999999);
        assertEquals(count, SettingsManager.getInstance().getNbSubscriber());
    }
}
