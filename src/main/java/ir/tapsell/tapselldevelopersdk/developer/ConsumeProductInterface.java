/*
 * Single-method callback that ProductConsumer calls synchronously with
 * DefaultPurchaseNotifier.consume's result.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Answer of TapsellDeveloperInfo.consumeProduct: false when there was no unconsumed purchase.
 */
public interface ConsumeProductInterface extends NoProguard {
    void onResponse(boolean consumed);
}
