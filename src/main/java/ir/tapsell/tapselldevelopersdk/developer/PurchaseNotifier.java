/*
 * DefaultPurchaseNotifier implements it by keeping the latest purchase id per SKU.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.UUID;

/**
 * Told of every product bought through the SDK.
 */
public interface PurchaseNotifier extends NoProguard {
    void notifyPurchased(String sku, UUID purchaseId);
}
