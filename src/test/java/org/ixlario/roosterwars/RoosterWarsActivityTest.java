/*
 * Starts the activity once and checks what onCreate leaves behind: the market name read from the
 * manifest, the billing market chosen, each bridge's static activity reference, and the
 * keep-screen-on window flag.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoosterWarsActivityTest {

    @Test
    public void onCreateSetsUpTheBridgesFromTheManifest() {
        RoosterWarsActivity activity = Robolectric.buildActivity(RoosterWarsActivity.class).setup().get();

        assertEquals("bazaar", RoosterWarsActivity.marketString);
        // the market's app is not installed, so billing falls back to NONE
        assertEquals(RoosterWarsActivity.Market.NONE, activity.currentMarket);
        // Each bridge keeps the activity in a static field, so its static methods reach this
        // activity.
        assertSame(activity, PlatformLink.instance);
        assertSame(activity, InTouchWrapper._activity);
        assertSame(activity, LocalNotifReceiver.activity);
        assertSame(activity, ChartboostAd._activity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
