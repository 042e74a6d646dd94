/*
 * Exercises the activity's billing under Robolectric, with a MarketBillingService bound as the
 * market's billing service. It covers setup, inventory queries, purchase results, the
 * purchases-updated broadcast, consumption, and the case of no usable market. launch() sets up the
 * device as asked, starts the activity and drains the main looper. Results are read from logs: the
 * activity's tag shows progress and the cocos2dcpp tag shows calls handed to the engine.
 * Background billing work is waited for by polling the log with await.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.market.billing.MarketBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final String BAZAAR = "com.farsitel.bazaar";
    static final String UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * install puts the market's package on the device; bind routes bindService for the market's
     * billing action to a service that sells gem_1 for 1000.
     */
    RoosterWarsActivity launch(boolean install, boolean bind) throws Exception {
        if (install) {
            PackageInfo market = new PackageInfo();
            market.packageName = BAZAAR;
            shadowOf(app.getPackageManager()).installPackage(market);
        }
        if (bind) {
            MarketBillingService service = new MarketBillingService(app, BAZAAR);
            service.sell("gem_1", "1000");
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("ir.cafebazaar.pardakht.InAppBillingService.BIND").setPackage(BAZAAR),
                    new ComponentName(BAZAAR, MarketBillingService.class.getName()), service);
        }
        RoosterWarsActivity activity = Robolectric.buildActivity(RoosterWarsActivity.class).setup().get();
        // Runs setup callbacks posted to the main looper; clearing the log afterwards leaves each
        // test only its own messages.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();
        return activity;
    }

    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    static List<String> engine(String call) {
        List<String> out = new ArrayList<>();
        // Matching the name followed by "(" keeps one call's lines apart from a call whose name
        // merely starts the same way.
        for (String msg : logs("cocos2dcpp")) if (msg.startsWith(call + "(")) out.add(msg);
        return out;
    }

    /** Runs main-thread work until the activity logs msg (billing calls run on a background thread). */
    static void await(String msg) throws InterruptedException {
        // At most 100 rounds of 20 ms, about two seconds, idling the main looper each round so
        // posted listener calls can run.
        for (int i = 0; i < 100 && !logs("RoosterWarsActivity").contains(msg); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(msg, logs("RoosterWarsActivity").contains(msg));
    }

    static String[] signedPurchase() throws Exception {
        // A fresh key pair on every call, so the signature is valid RSA but never made with the
        // key the activity gives IabHelper, and verification must fail.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String json = "{\"orderId\":\"order-7\",\"productId\":\"gem_1\",\"purchaseToken\":\"tok-7\"}";
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(json.getBytes(StandardCharsets.UTF_8));
        Base64.Encoder b64 = Base64.getEncoder();
        return new String[]{json, b64.encodeToString(s.sign())};
    }

    static Intent answer(String[] purchase) {
        // Shaped like the market's result intent: code 0, the purchase JSON and its signature.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
    }

    @Test
    public void setupSucceedsAndRegistersTheBroadcastReceiver() throws Exception {
        RoosterWarsActivity activity = launch(true, true);
        assertEquals(RoosterWarsActivity.Market.BAZAAR, activity.currentMarket);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(UPDATED)));
    }

    @Test
    public void inventoryInfoReachesTheEngineOnlyForSoldSkus() throws Exception {
        launch(true, true);
        // gem_2 is not sold by the bound service, so only gem_1's details reach the engine.
        PlatformLink.queryInventoryInfo("gem_1,gem_2");
        await("Query inventory finished.");
        List<String> details = engine("skuInformationResponse");
        assertEquals(1, details.size());
        assertTrue(details.get(0).contains("\"productId\":\"gem_1\""));
    }

    @Test
    public void cancelledOrUnverifiedPurchaseCompletesNothing() throws Exception {
        RoosterWarsActivity activity = launch(true, true);
        PlatformLink.beginPurchaseFlow("gem_1");
        // The purchase screen is launched with the activity's request code, to the market's
        // package, for the requested SKU.
        assertEquals(RoosterWarsActivity.RC_REQUEST_IAP, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(BAZAAR, screen.getPackage());
        assertEquals("gem_1", screen.getStringExtra("sku"));
        // A cancel with no data makes IabHelper report -1002, which the activity logs as purchase
        // not completed.
        activity.onActivityResult(RoosterWarsActivity.RC_REQUEST_IAP, Activity.RESULT_CANCELED, null);
        await("**** IAP Error: Purchase Not Completed");

        // signed, but not with the market's key
        PlatformLink.beginPurchaseFlow("gem_1");
        activity.onActivityResult(RoosterWarsActivity.RC_REQUEST_IAP, Activity.RESULT_OK, answer(signedPurchase()));
        // The failure carries IabResult's text with -1003, and no purchase reaches the engine.
        await("**** IAP Error: Error purchasing: IabResult: Signature verification failed. (response: -1003)");
        assertTrue(engine("purchaseCompleted").isEmpty());
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesInventory() throws Exception {
        RoosterWarsActivity activity = launch(true, true);
        PlatformLink.queryInventoryInfo("gem_1");
        await("Query inventory finished.");
        ShadowLog.clear();
        // The broadcast alone must start a new inventory query, which logs the same message as an
        // explicit query.
        activity.sendBroadcast(new Intent(UPDATED));
        shadowOf(Looper.getMainLooper()).idle();
        await("Query inventory finished.");
    }

    @Test
    public void consumptionWithoutPurchaseDoesNothing() throws Exception {
        launch(true, true);
        // Nothing is owned, so no consume runs and the end message never appears.
        PlatformLink.startConsumptionFlow("gem_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logs("RoosterWarsActivity").contains("End consumption flow."));
    }

    @Test
    public void withoutAUsableMarketBillingIsOffAndCallsDoNothing() throws Exception {
        // the market's package is missing, or it is there but its service can't be bound
        for (boolean installed : new boolean[]{false, true}) {
            // A new activity each pass; without the binding the market stays NONE and no receiver
            // for purchase updates is registered.
            RoosterWarsActivity activity = launch(installed, false);
            assertEquals(RoosterWarsActivity.Market.NONE, activity.currentMarket);
            assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(UPDATED)));
            PlatformLink.queryInventoryInfo("gem_1");
            PlatformLink.beginPurchaseFlow("gem_1");
            PlatformLink.startConsumptionFlow("gem_1");
            // Sleeps to let any background work run, then checks that no purchase screen started
            // and that nothing reached the engine.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getLastIntentSenderRequest());
            assertTrue(engine("skuInformationResponse").isEmpty() && engine("purchaseCompleted").isEmpty());
        }
    }
}
