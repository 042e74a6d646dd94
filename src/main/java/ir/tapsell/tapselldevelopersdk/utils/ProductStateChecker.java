/*
 * start reports, before it returns, whether the static record holds the SKU. The answer is true
 * from the first notifyPurchased until a consume removes it, and checking never changes the
 * record.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.developer.CheckProductsStateInterface;
import ir.tapsell.tapselldevelopersdk.developer.DefaultPurchaseNotifier;

/**
 * Answers from DefaultPurchaseNotifier's record whether a product is purchased and not consumed.
 */
public class ProductStateChecker {
    private final String sku;
    private final CheckProductsStateInterface callback;

    public ProductStateChecker(String sku, CheckProductsStateInterface callback, Context context) {
        this.sku = sku;
        this.callback = callback;
    }

    public void start() {
        callback.onResponse(DefaultPurchaseNotifier.isPurchasedAndNotConsumed(sku));
    }
}
