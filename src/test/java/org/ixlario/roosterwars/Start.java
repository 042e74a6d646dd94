/*
 * Brings RoosterWarsActivity up and prints its resumed state, its market, its Google connection
 * and every engine call logged under cocos2dcpp, without asserting anything.
 */
package org.ixlario.roosterwars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's Java side under Robolectric, its host here: `mvn -B test -Dtest=Start`.
 * The test command leaves it out (its name is no test's).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        RoosterWarsActivity activity =
                Robolectric.buildActivity(RoosterWarsActivity.class).create().start().resume().get();
        System.out.println("RoosterWarsActivity " + (activity.isResumed() ? "resumed" : "not resumed")
                + ", market " + activity.currentMarket + " (manifest: " + RoosterWarsActivity.marketString + ")");
        System.out.println("Google Play Games connected: " + PlatformLink.isConnectedToGoogle());
        System.out.println("engine received: " + ShadowLog.getLogsForTag("cocos2dcpp").size() + " calls");
        // Engine calls show up as log lines under cocos2dcpp and are printed here in call order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
            System.out.println("  " + item.msg);
        }
    }
}
