/*
 * Checks the Google Play Games bridge of PlatformLink: sign-in, saved games and sign-out, seen as
 * engine calls logged under cocos2dcpp. Play services count as present when a package named
 * com.google.android.gms is installed in Robolectric's package manager before the activity starts.
 * Removing that package makes sign-in fail, and leaving it out makes sign-in do nothing.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleGamesTest {
    private static final String GMS = "com.google.android.gms";

    private RoosterWarsActivity launch(boolean playServices) {
        if (playServices) {
            PackageInfo info = new PackageInfo();
            info.packageName = GMS;
            // Installed before the activity is built, so the activity sees play services when it
            // is created.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        RoosterWarsActivity activity = Robolectric.buildActivity(RoosterWarsActivity.class).setup().get();
        // Drops the calls made while starting, so engine() lists only what the test triggers.
        ShadowLog.clear();
        return activity;
    }

    private static List<String> engine() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) calls.add(item.msg);
        return calls;
    }

    private static void waitFor(String call) throws InterruptedException {
        // Up to 500 rounds, 10 ms apart (about 5 s), idling the main looper so posted callbacks
        // run. If the wanted call never came, the assertion message shows every call that was
        // seen.
        for (int i = 0; i < 500 && !engine().contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(engine().toString(), engine().contains(call));
    }

    // Saved games live for the process; saveThenLoad puts the empty save back, so every test starts
    // from an empty save whatever the order.
    @Test
    public void signInLoadsTheEmptyFirstSave() throws Exception {
        launch(true);
        PlatformLink.googleSignIn();
        waitFor("onGetSavedDataFinished(true, )");
        // A successful sign-in loads the save at once, so exactly these two calls follow, the
        // second with empty data.
        assertEquals(Arrays.asList("onSignInFinished(true)", "onGetSavedDataFinished(true, )"), engine());
        assertTrue(PlatformLink.isConnectedToGoogle());
    }

    @Test
    public void saveThenLoad() throws Exception {
        launch(true);
        PlatformLink.googleSignIn();
        waitFor("onGetSavedDataFinished(true, )");
        PlatformLink.updateSavedGame("level=2");
        waitFor("onUpdateSavedDataFinished(true)");
        // Cleared so the next wait can't be met by the first save's line.
        ShadowLog.clear();
        PlatformLink.updateSavedGame("level=3");
        waitFor("onUpdateSavedDataFinished(true)");
        PlatformLink.loadSavedGame();
        waitFor("onGetSavedDataFinished(true, level=3)");

        ShadowLog.clear();
        PlatformLink.updateSavedGame("");
        waitFor("onUpdateSavedDataFinished(true)");
    }

    @Test
    public void signOutDisconnectsAndSavesNoLongerLoad() throws Exception {
        launch(true);
        PlatformLink.googleSignIn();
        waitFor("onGetSavedDataFinished(true, )");
        PlatformLink.googleSignOut();
        waitFor("onSignOutFinished(true)");
        assertFalse(PlatformLink.isConnectedToGoogle());

        PlatformLink.loadSavedGame();
        // Loading while signed out still answers, with false and empty data.
        waitFor("onGetSavedDataFinished(false, )");
    }

    @Test
    public void withoutPlayServicesSignInDoesNothing() throws Exception {
        Field client = RoosterWarsActivity.class.getDeclaredField("mGoogleApiClient");
        client.setAccessible(true);
        // mGoogleApiClient is static, so a client built by an earlier test in the process would
        // survive into this one. It is reset before launching without play services.
        client.set(null, null);
        launch(false);
        PlatformLink.googleSignIn();
        shadowOf(Looper.getMainLooper()).idle();
        // No engine call at all, not even a failed sign-in.
        assertEquals(new ArrayList<String>(), engine());
        assertFalse(PlatformLink.isConnectedToGoogle());
    }

    @Test
    public void failedSignInsReportFalseWithADialog() throws Exception {
        RoosterWarsActivity activity = launch(true);
        // Removed after the activity started, so setup went ahead but sign-in now fails, and the
        // dialog shows Unknown error.
        shadowOf(activity.getPackageManager()).removePackage(GMS);
        PlatformLink.googleSignIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onSignInFinished(false)"), engine());
        assertEquals("Unknown error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowLog.clear();
        // A cancelled sign-in result also reports false, this time with the sign_in_failed text.
        activity.onActivityResult(RoosterWarsActivity.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("onSignInFinished(false)"), engine());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sign_in_failed), shadowOf(dialog).getMessage().toString());
    }
}
