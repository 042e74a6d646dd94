/*
 * A static map from SKU to the latest purchase id, shared by every instance and living only in
 * memory. notifyPurchased writes it, and the static methods let ProductStateChecker and
 * ProductConsumer read or remove entries. A second purchase of the same SKU replaces the id, and a
 * single consume clears it.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Records each notified purchase as purchased and not consumed, for the life of the process.
 */
public class DefaultPurchaseNotifier implements PurchaseNotifier {
    private static final Map<String, UUID> unconsumed = new HashMap<String, UUID>();

    @Override
    public void notifyPurchased(String sku, UUID purchaseId) {
        unconsumed.put(sku, purchaseId);
    }

    public static boolean isPurchasedAndNotConsumed(String sku) {
        return unconsumed.containsKey(sku);
    }

    /**
     * Returns false when the SKU had no unconsumed purchase.
     */
    public static boolean consume(String sku) {
        return unconsumed.remove(sku) != null;
    }
}
