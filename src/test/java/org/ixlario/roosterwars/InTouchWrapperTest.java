/*
 * Tests InTouchWrapper's purchase path over Commplatform. pay stores an order in
 * OrderTableAdapter, and a later main-thread task settles it. While Commplatform is unpaid, that
 * task fails and drops the order; after setPaid(true), it reports purchaseCompleted to the engine.
 * Setup registers one listed product, gem_1 at 5000, and resets the log and toasts so each test
 * reads only its own.
 */
package org.ixlario.roosterwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hw.complatform.database.OrderTableAdapter;
import com.sdk.commplatform.Commplatform;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.SkuDetail;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InTouchWrapperTest {
    private RoosterWarsActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(RoosterWarsActivity.class).setup().get();
        SkuDetail gems = new SkuDetail();
        gems.productId = "gem_1";
        gems.title = "Gems";
        gems.price_amount = 5000;
        // Commplatform is used through getInstance, so gem_1 is registered on the same instance
        // before every test.
        Commplatform.getInstance().addSkuDetail(gems);
        ShadowLog.clear();
        ShadowToast.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-thread work until the payment's order is stored. */
    private List<BuyInfo> payUntilStored(String productId) {
        assertEquals(1, InTouchWrapper.pay(productId, "name", "desc", 6000, 1, 5500));
        // Runs just one task: the order is stored but its outcome is still queued, so callers can
        // inspect the order and isPaying before idle() settles it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return OrderTableAdapter.query(activity);
    }

    @Test
    public void initReachesEngine() {
        InTouchWrapper.initSDK();
        idle();
        assertTrue(ShadowLog.getLogsForTag("cocos2dcpp").stream().anyMatch(l -> l.msg.equals("initSuccess(0)")));
    }

    @Test
    public void unpaidPurchaseFailsAndDropsItsOrder() {
        List<BuyInfo> orders = payUntilStored("gem_1");
        assertEquals(1, orders.size());
        assertEquals("gem_1", orders.get(0).getProductId());
        // The stored price is the listed 5000, not the 6000 or 5500 passed to pay.
        assertEquals(5000, orders.get(0).productPrice, 0);
        assertTrue(InTouchWrapper.isPaying);

        idle();
        assertEquals("Purchase Failed 1", ShadowToast.getTextOfLatestToast());
        assertTrue(OrderTableAdapter.query(activity).isEmpty());
        assertFalse(InTouchWrapper.isPaying);
    }

    @Test
    public void unlistedProductStartsNoPayment() {
        assertTrue(payUntilStored("gem_unknown").isEmpty());
        idle();
        // An unlisted product stores no order and shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void checkResultDropsStoredUnpaidOrder() {
        InTouchWrapper.initSDK();
        idle();
        BuyInfo order = new BuyInfo();
        order.setSerial("order-7");
        order.setProductId("gem_1");
        // An order stored outside pay; checkResult finds it unpaid and deletes it.
        OrderTableAdapter.insert(activity, order);

        InTouchWrapper.checkResult();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" pay failed."));
        assertNull(OrderTableAdapter.queryByOrderId(activity, "order-7"));
    }

    @Test
    public void consumePurchaseDropsTheOrder() {
        assertEquals(1, payUntilStored("gem_1").size());
        InTouchWrapper.consumePurchase();
        // The order is dropped at once, before any queued task runs.
        assertTrue(OrderTableAdapter.query(activity).isEmpty());
        idle();
    }

    @Test
    public void paidPurchaseReachesEngine() {
        Commplatform.getInstance().setPaid(true);
        try {
            payUntilStored("gem_1");
            idle();
        } finally {
            // Reset in finally, since the paid flag lives on the shared instance and would carry
            // into later tests.
            Commplatform.getInstance().setPaid(false);
        }
        assertEquals("Purchase Successful", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("cocos2dcpp").stream()
                .anyMatch(l -> l.msg.equals("purchaseCompleted(gem_1, " + InTouchWrapper.serial + ")")));
    }
}
