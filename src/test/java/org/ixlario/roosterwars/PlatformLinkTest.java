/*
 * Exercises PlatformLink's device and sharing helpers: ids (UDID, GUID and DeviceUuidFactory),
 * device descriptions, intents started through choosers, the screenshot share that copies an image
 * under /sdcard, and OneSignal tags and notification handlers. Started intents are read back from
 * the activity's shadow in the order they were started.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformLinkTest {

    private RoosterWarsActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(RoosterWarsActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private Intent chosen(String action) {
        // Each call takes the next started intent, so calls must follow the order in which the
        // intents were started.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, which is returned for the caller's
        // checks.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    @Test
    public void udidIsKeptPerInstall() {
        String id = PlatformLink.getUDID();
        assertEquals(id, PlatformLink.getUDID());
        // The UDID equals the DeviceUuidFactory uuid and stays the same across calls.
        assertEquals(id, new DeviceUuidFactory(activity).getDeviceUuid().toString());
    }

    @Test
    public void deviceIdComesFromAndroidIdElseRandomAndStaysStored() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        activity.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().commit();
        // With no ANDROID_ID and no stored id, a random uuid is made and kept in the device_id
        // preferences.
        UUID random = new DeviceUuidFactory(activity).getDeviceUuid();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // Once stored, the id wins over an ANDROID_ID that appears later.
        assertEquals(random, new DeviceUuidFactory(activity).getDeviceUuid());
        activity.getSharedPreferences("device_id", Context.MODE_PRIVATE).edit().clear().commit();
        // With the store cleared, the uuid is derived from the ANDROID_ID bytes as a name-based
        // UUID, so the same id always gives the same uuid.
        assertEquals(UUID.nameUUIDFromBytes("abc".getBytes()), new DeviceUuidFactory(activity).getDeviceUuid());
    }

    @Test
    public void guidIsFreshAndAtMost64Chars() {
        String a = PlatformLink.getGUID();
        String b = PlatformLink.getGUID();
        assertTrue(a.length() <= 64 && b.length() <= 64);
        // Two calls give different values, each at most 64 characters long.
        assertNotEquals(a, b);
    }

    @Test
    public void deviceDescriptionsAnswer() {
        assertTrue(PlatformLink.getDeviceInfo().startsWith("MODEL:"));
        assertTrue(PlatformLink.getDeviceInfo().contains("MANUFACTURER:"));
        assertTrue(PlatformLink.getDeviceModel().startsWith("MODEL:"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), PlatformLink.getCurrentLanguage());
    }

    @Test
    public void mailIntentCarriesTextOnlyWhenGiven() {
        PlatformLink.openMailIntent("support", "hi");
        Intent mail = chosen(Intent.ACTION_SENDTO);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("hi", mail.getStringExtra(Intent.EXTRA_TEXT));
        PlatformLink.openMailIntent("support", "");
        // An empty text leaves EXTRA_TEXT out altogether instead of sending an empty string.
        assertFalse(chosen(Intent.ACTION_SENDTO).hasExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareReviewAndCaptureStartTheirIntents() throws Exception {
        PlatformLink.openSendStringIntent("join me");
        assertEquals("join me", chosen(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT));
        PlatformLink.openReviewIntent("market://details?id=x");
        Intent review = shadow.getNextStartedActivity();
        // The review link opens directly, with ACTION_EDIT and no chooser.
        assertEquals(Intent.ACTION_EDIT, review.getAction());
        assertEquals("market://details?id=x", review.getDataString());

        // Remembered so the test can remove the /sdcard folders it created and leave the host as
        // it found it.
        boolean hadSdcard = new File("/sdcard").exists();
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real 2 by 2 PNG, so the shared copy can be checked to be non-empty.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlatformLink.captureImage(shot.getPath());
        Intent image = chosen(Intent.ACTION_SEND);
        assertEquals("image/png", image.getType());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared copy is written under a RoosterWars folder with a screenshot_ name.
        assertTrue(stream.getPath().contains("/RoosterWars/screenshot_"));
        // the name must suit the card's file systems, which refuse colons
        assertFalse(stream.getLastPathSegment().contains(":"));
        assertTrue(new File(stream.getPath()).length() > 0);
        new File(stream.getPath()).delete();
        if (!hadSdcard) {
            // File.delete removes a directory only when it is empty, so the inner folder goes
            // first, then /sdcard.
            new File("/sdcard/RoosterWars").delete();
            new File("/sdcard").delete();
        }
    }

    @Test
    public void packageInstalledAnswersBothWays() {
        assertTrue(PlatformLink.isPackageInstalledActivity(activity.getPackageName()));
        assertFalse(PlatformLink.isPackageInstalledActivity("com.example.missing"));
    }

    @Test
    public void tagsAreSentAndNotificationsReachBothHandlers() {
        PlatformLink.setParseUsername("bob");
        PlatformLink.setParsePlatform("android");
        // The tags are read only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bob", OneSignal.getTag("GamerId"));
        assertEquals("android", OneSignal.getTag("GamePlatform"));

        // deliver hands the notification to both handlers, and each logs under its own tag. The
        // opened handler also gets the action text tap.
        OneSignal.deliver(new OSNotification("Gift", "Free eggs"), "tap");
        String received = ShadowLog.getLogsForTag("GameNotificationReceivedHandler").get(0).msg;
        assertTrue(received.contains("Gift") && received.contains("Free eggs"));
        String opened = ShadowLog.getLogsForTag("GameNotificationOpenedHandler").get(0).msg;
        assertTrue(opened.contains("tap") && opened.contains("Gift"));
    }
}
