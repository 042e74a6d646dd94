/*
 * Bridges a native game layer to the Chartboost SDK through static methods. init stores the
 * activity, starts the SDK, sets logging and registers the delegate; every other method relies on
 * that stored activity, so init must run first. The lifecycle methods only forward to the SDK.
 * Callers pass integer location ids 0 to 15, which integerToLocation turns into location names,
 * and rewarded-video callbacks map names back through strLocToInt before calling the native
 * methods. Interstitial and more-apps callbacks only log, and load or click failures also show a
 * toast.
 */
package org.ixlario.roosterwars;

import android.util.Log;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class ChartboostAd {
    private static final String TAG = "Chartboost";
    /**
     * Null until init sets it; the lifecycle forwards and the failure toasts read it.
     */
    static RoosterWarsActivity _activity = null;

    /**
     * Forwards to the SDK method of the same name with the stored activity, as the lifecycle
     * methods below do; onBackPressed only returns what the SDK reports.
     */
    public static void onStart() { Chartboost.onStart(_activity); }
    public static void onStop() { Chartboost.onStop(_activity);
    }

    public static void onPause() { Chartboost.onPause(_activity);
    }

    public static void onResume() { Chartboost.onResume(_activity);
    }

    public static boolean onBackPressed() { return Chartboost.onBackPressed();
    }

    public static void onDestroy() {
        Chartboost.onDestroy(_activity);
    }

    /**
     * Registered by init; only the rewarded-video cache, load-failure, completion and display
     * events reach native code, each with its location mapped back to an id.
     */
    private static ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public void didCacheRewardedVideo(String location) {
            Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
            // A null or unlisted location maps to 0, the same id as "Default".
            int eventType = strLocToInt(location);
            didCacheRewardedVideoNative(eventType);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
            // The toast shows the raw location, printing a null as "null"; here and in the log,
            // error must be non-null for name().
            Toast.makeText(_activity.getApplicationContext(), String.format("DID FAIL TO LOAD REWARDED VIDEO '%s' because %s", location, error.name()), Toast.LENGTH_SHORT).show();
            int eventType = strLocToInt(location);
            didFailCacheRewardedVideoNative(eventType);
        }

        // Dismiss, close and click of a rewarded video are only logged and never reach native
        // code.
        @Override
        public void didDismissRewardedVideo(String location) {
            Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", location == null ? "null" : location));
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", location == null ? "null" : location));
        }

        @Override
        public void didClickRewardedVideo(String location) {
            Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", location == null ? "null" : location));
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
            int eventType = strLocToInt(location);
            // The reward amount goes through unchanged beside the mapped id.
            didCompleteRewardedVideoNative(eventType, reward);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            // %s prints a null location as "null" by itself, so this log needs no null check.
            Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
            int eventType = strLocToInt(location);
            didDisplayRewardedVideoNative(eventType);
        }

        @Override
        public void willDisplayVideo(String location) {
            Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));
        }

        // Returning true lets the SDK go ahead with every interstitial request, as the next method
        // does for every display.
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            // A finished interstitial cache is only logged; hasInterstitial is the shown way to
            // find out about it.
            Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
            // Besides the log, the failure shows as a short toast on the application context.
            Toast.makeText(_activity.getApplicationContext(), "INTERSTITIAL '" + location + "' REQUEST FAILED - " + error.name(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i(TAG, "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.i(TAG, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.i(TAG, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.i(TAG, "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
        }

        // More-apps requests and displays are likewise allowed for any location.
        @Override
        public boolean shouldRequestMoreApps(String location) {
            Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            Log.i(TAG, "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
            // This toast leaves out the location and shows only the error name.
            Toast.makeText(_activity.getApplicationContext(), "MORE APPS REQUEST FAILED - " + error.name(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void didCacheMoreApps(String location) {
            Log.i(TAG, "DID CACHE MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didDismissMoreApps(String location) {
            Log.i(TAG, "DID DISMISS MORE APPS " + (location != null ? location : "null"));
        }

        @Override
        public void didCloseMoreApps(String location) {
            Log.i(TAG, "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didClickMoreApps(String location) {
            Log.i(TAG, "DID CLICK MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didDisplayMoreApps(String location) {
            Log.i(TAG, "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            Log.i(TAG, "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
            // The uri appears in both the log and the toast, as "null" when none is given.
            Toast.makeText(_activity.getApplicationContext(), "FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name(), Toast.LENGTH_SHORT).show();
        }

    };

    public static void init(RoosterWarsActivity c) {
        // Stored before anything else because the SDK start, onCreate and every later method use
        // it; the delegate is set before onCreate is forwarded.
        _activity = c;
        Chartboost.startWithAppId(_activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.setDelegate(delegate);
        Chartboost.onCreate(_activity);
    }

    /**
     * Maps the id and asks the SDK whether an interstitial is cached there; an id outside 0 to 15
     * asks about the empty name.
     */
    public static boolean hasInterstitial(int locId) {
        String locString = integerToLocation(locId);
        boolean hasAd = Chartboost.hasInterstitial(locString);
        return hasAd;
    }

    /**
     * Shows at the mapped location without checking the cache first; checkShowInterstitial does
     * that check.
     */
    public static void showInterstitial(int locId) {
        String locString = integerToLocation(locId);
        Chartboost.showInterstitial(locString);
    }

    public static void cacheInterstitial(int locId) {
        String locString = integerToLocation(locId);
        Chartboost.cacheInterstitial(locString);
    }

    /**
     * Shows a cached interstitial; otherwise it toasts and starts caching, and the ad only appears
     * on a later call after caching finishes.
     */
    public static void checkShowInterstitial(int locId) {
        String locString = integerToLocation(locId);
        String tempText;

        // Check if an interstitial is cached before displaying
        if (Chartboost.hasInterstitial(locString)) {
            tempText = "Loading Interstitial From Cache";
            Log.i(TAG, tempText);
            Chartboost.showInterstitial(locString);
        } else {
            tempText = "Interstitial not available in Cache";
            Toast.makeText(_activity.getApplicationContext(), "Has Interstitial: false", Toast.LENGTH_SHORT).show();
            Log.i(TAG, tempText);
            // Download Fresh Interstitial
            Chartboost.cacheInterstitial(locString);
        }
    }

    /**
     * Same mapping as hasInterstitial, asked for rewarded videos.
     */
    public static boolean hasRewardedVideo(int locId) {
        String locString = integerToLocation(locId);
        boolean hasAd = Chartboost.hasRewardedVideo(locString);
        return hasAd;
    }

    public static void showRewardedVideo(int locId) {
        String locString = integerToLocation(locId);
        Chartboost.showRewardedVideo(locString);
    }

    /**
     * Requests a rewarded video for the mapped location; didCacheRewardedVideo reports when it is
     * ready.
     */
    public static void cacheRewardedVideo(int locId) {
        String locString = integerToLocation(locId);
        Chartboost.cacheRewardedVideo(locString);
    }

    /**
     * Like checkShowInterstitial without the toast; when caching finishes, didCacheRewardedVideo
     * passes the id to native code, and a new call then shows the video.
     */
    public static void checkShowRewardedVideo(int locId) {
        String locString = integerToLocation(locId);
        String tempText;

        // Check if a rewarded video is cached before displaying
        if (Chartboost.hasRewardedVideo(locString)) {
            tempText = "Loading Rewarded Interstitial From Cache";
            Log.i(TAG, tempText);
            Chartboost.showRewardedVideo(locString);
        } else {
            // Download Fresh Rewarded Video
            Chartboost.cacheRewardedVideo(locString);
        }
    }

    /**
     * Each id from 0 to 15 selects one name, so 9 gives "Level Complete"; any other id, negatives
     * included, returns the empty string, which callers pass on to the SDK as is. Every if is
     * tested, but at most one can match.
     */
    private static String integerToLocation(int loc) {
        String convertedLoc = "";
        if (loc == 0) {
            convertedLoc = "Default";
        }
        if (loc == 1) {
            convertedLoc = "Startup";
        }
        if (loc == 2) {
            convertedLoc = "Home Screen";
        }
        if (loc == 3) {
            convertedLoc = "Main Menu";
        }
        if (loc == 4) {
            convertedLoc = "Game Screen";
        }
        if (loc == 5) {
            convertedLoc = "Achievements";
        }
        if (loc == 6) {
            convertedLoc = "Quests";
        }
        if (loc == 7) {
            convertedLoc = "Pause";
        }
        if (loc == 8) {
            convertedLoc = "Level Start";
        }
        if (loc == 9) {
            convertedLoc = "Level Complete";
        }
        if (loc == 10) {
            convertedLoc = "Turn Complete";
        }
        if (loc == 11) {
            convertedLoc = "IAP Store";
        }
        if (loc == 12) {
            convertedLoc = "Game Over";
        }
        if (loc == 13) {
            convertedLoc = "Leaderboard";
        }
        if (loc == 14) {
            convertedLoc = "Settings";
        }
        if (loc == 15) {
            convertedLoc = "Quit";
        }
        return convertedLoc;
    }

    /**
     * Inverse of integerToLocation, so "Level Complete" gives 9 and every listed name round-trips.
     * With the literal on the left, a null location does not throw and, like any unlisted name,
     * falls through to 0.
     */
    private static int strLocToInt(String loc) {
        int convertedLoc = 0;
        if ("Default".equals(loc)) {
            convertedLoc = 0;
        }
        if ("Startup".equals(loc)) {
            convertedLoc = 1;
        }
        if ("Home Screen".equals(loc)) {
            convertedLoc = 2;
        }
        if ("Main Menu".equals(loc)) {
            convertedLoc = 3;
        }
        if ("Game Screen".equals(loc)) {
            convertedLoc = 4;
        }
        if ("Achievements".equals(loc)) {
            convertedLoc = 5;
        }
        if ("Quests".equals(loc)) {
            convertedLoc = 6;
        }
        if ("Pause".equals(loc)) {
            convertedLoc = 7;
        }
        if ("Level Start".equals(loc)) {
            convertedLoc = 8;
        }
        if ("Level Complete".equals(loc)) {
            convertedLoc = 9;
        }
        if ("Turn Complete".equals(loc)) {
            convertedLoc = 10;
        }
        if ("IAP Store".equals(loc)) {
            convertedLoc = 11;
        }
        if ("Game Over".equals(loc)) {
            convertedLoc = 12;
        }
        if ("Leaderboard".equals(loc)) {
            convertedLoc = 13;
        }
        if ("Settings".equals(loc)) {
            convertedLoc = 14;
        }
        if ("Quit".equals(loc)) {
            convertedLoc = 15;
        }
        return convertedLoc;
    }

    /**
     * Implemented in native code through JNI; each receives the location id from strLocToInt, and
     * the completion call also receives the reward amount.
     */
    public static native void didCacheRewardedVideoNative(int locId);
    public static native void didFailCacheRewardedVideoNative(int locId);
    public static native void didCompleteRewardedVideoNative(int locId, int rewardAmt);
    public static native void didDisplayRewardedVideoNative(int locId);
}
