/*
 * Checks the ChartboostAd wrapper under Robolectric. It covers caching and showing rewarded videos
 * and interstitials by location number, the native callbacks logged under cocos2dcpp, back-button
 * handling, and lifecycle forwarding. setUp starts a fresh activity and clears the log before each
 * test, and assertions read the Chartboost class's recorded host, lifecycle and reward.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.chartboost.sdk.Chartboost;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChartboostAdTest {
    private ActivityController<RoosterWarsActivity> controller;
    private RoosterWarsActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(RoosterWarsActivity.class).setup();
        activity = controller.get();
        ShadowLog.clear();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void cachedRewardedVideoIsShownAndRewarded() {
        // Caching completes on the main looper, so the looper is idled before the video is shown.
        ChartboostAd.cacheRewardedVideo(9);
        shadowOf(Looper.getMainLooper()).idle();
        ChartboostAd.showRewardedVideo(9);

        // Order matters: cache, then display, then completion with the SDK's reward value.
        assertEquals(Arrays.asList("didCacheRewardedVideoNative(9)", "didDisplayRewardedVideoNative(9)",
                "didCompleteRewardedVideoNative(9, " + Chartboost.REWARD + ")"),
                logs("cocos2dcpp").stream().filter(m -> m.contains("RewardedVideoNative")).collect(Collectors.toList()));
        // Showing uses up the cached video, and after the show the wrapper reports the back press
        // as handled.
        assertFalse(ChartboostAd.hasRewardedVideo(9));
        assertTrue(ChartboostAd.onBackPressed());
    }

    @Test
    public void checkShowInterstitialCachesOnMissThenShows() {
        // On a miss a toast reports it and caching begins; idling lets the cache finish.
        ChartboostAd.checkShowInterstitial(3);
        assertEquals("Has Interstitial: false", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChartboostAd.hasInterstitial(3));
        ShadowToast.reset();

        // The second call finds the cached ad and shows it with no toast, which uses up the cache.
        ChartboostAd.checkShowInterstitial(3);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(logs("Chartboost").contains("DID DISPLAY INTERSTITIAL: Main Menu"));
        assertFalse(ChartboostAd.hasInterstitial(3));

        // Back closes the interstitial instead of finishing the activity.
        activity.onBackPressed();
        assertTrue(logs("Chartboost").contains("DID CLOSE INTERSTITIAL: Main Menu"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showingUncachedVideoReportsLoadFailure() {
        // An uncached video produces a cache-failure callback to the engine, and the back press is
        // not taken afterwards.
        ChartboostAd.showRewardedVideo(12);
        assertTrue(logs("cocos2dcpp").contains("didFailCacheRewardedVideoNative(12)"));
        assertFalse(ChartboostAd.onBackPressed());
    }

    @Test
    public void lifecycleReachesSdkWithActivity() {
        // After setup the SDK holds this activity and last saw onResume; each later step is
        // forwarded in turn, and the host is still kept after destroy.
        assertSame(activity, Chartboost.host);
        assertEquals("onResume", Chartboost.lifecycle);
        controller.pause();
        assertEquals("onPause", Chartboost.lifecycle);
        controller.stop();
        assertEquals("onStop", Chartboost.lifecycle);
        controller.destroy();
        assertEquals("onDestroy", Chartboost.lifecycle);
        assertSame(activity, Chartboost.host);
    }
}
