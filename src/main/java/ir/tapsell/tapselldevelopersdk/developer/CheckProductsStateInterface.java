/*
 * Single-method callback that ProductStateChecker calls synchronously with
 * DefaultPurchaseNotifier's answer.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Answer of TapsellDeveloperInfo.isProductPurchasedAndNotConsumed.
 */
public interface CheckProductsStateInterface extends NoProguard {
    void onResponse(boolean purchasedAndNotConsumed);
}
