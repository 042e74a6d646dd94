// Stand-in for the Chartboost ad SDK (an ad service that can't be had here): an ad asked for is
// cached once the main thread runs and reported through the delegate; showing a cached ad displays
// it at once and it stays on screen until back closes it; showing an uncached one fails to load.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    /** The reward configured for every rewarded video. */
    public static final int REWARD = 25;
    /** The host activity and the last lifecycle call forwarded with it. */
    public static Activity host;
    public static String lifecycle;
    static CBLogging.Level loggingLevel = CBLogging.Level.NONE;
    static ChartboostDelegate delegate = new ChartboostDelegate() {};
    static final Set<String> interstitials = new HashSet<String>();
    static final Set<String> videos = new HashSet<String>();
    static String shown;
    static boolean shownVideo;

    /**
     * The app id and signature are ignored here, while the real SDK identifies the app to its
     * service with them; only the activity is recorded.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) { lifecycle(activity, "startWithAppId"); }
    public static void setLoggingLevel(CBLogging.Level level) { loggingLevel = level; }
    public static void setDelegate(ChartboostDelegate d) { delegate = d; }

    public static void onCreate(Activity activity) { lifecycle(activity, "onCreate"); }
    public static void onStart(Activity activity) { lifecycle(activity, "onStart"); }
    public static void onResume(Activity activity) { lifecycle(activity, "onResume"); }
    public static void onPause(Activity activity) { lifecycle(activity, "onPause"); }
    public static void onStop(Activity activity) { lifecycle(activity, "onStop"); }
    public static void onDestroy(Activity activity) { lifecycle(activity, "onDestroy"); }

    private static void lifecycle(Activity activity, String call) {
        host = activity;
        lifecycle = call;
    }

    /** Closes the ad on screen, if any, and says whether there was one. */
    public static boolean onBackPressed() {
        if (shown == null) {
            return false;
        }
        String location = shown;
        shown = null;
        if (shownVideo) {
            delegate.didDismissRewardedVideo(location);
            delegate.didCloseRewardedVideo(location);
        } else {
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
        return true;
    }

    public static boolean hasInterstitial(String location) { return interstitials.contains(location); }
    public static boolean hasRewardedVideo(String location) { return videos.contains(location); }

    public static void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) {
            cache(interstitials, location);
        }
    }

    public static void cacheRewardedVideo(String location) { cache(videos, location); }

    private static void cache(final Set<String> ads, final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ads.add(location);
                if (ads == videos) {
                    delegate.didCacheRewardedVideo(location);
                } else {
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void showInterstitial(String location) {
        if (!interstitials.contains(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (delegate.shouldDisplayInterstitial(location)) {
            interstitials.remove(location);
            shown = location;
            shownVideo = false;
            delegate.didDisplayInterstitial(location);
        }
    }

    public static void showRewardedVideo(String location) {
        if (!videos.remove(location)) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        shown = location;
        shownVideo = true;
        delegate.willDisplayVideo(location);
        delegate.didDisplayRewardedVideo(location);
        // Here the video completes at once with the fixed REWARD, right after it is displayed,
        // whereas the real SDK reports completion only once the user has watched it.
        delegate.didCompleteRewardedVideo(location, REWARD);
    }
}
