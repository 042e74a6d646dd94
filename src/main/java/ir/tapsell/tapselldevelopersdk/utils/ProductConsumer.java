/*
 * Answers on the caller's thread before start returns. A second start for the same SKU reports
 * false, because the first one already removed the entry.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.developer.ConsumeProductInterface;
import ir.tapsell.tapselldevelopersdk.developer.DefaultPurchaseNotifier;

/**
 * Consumes a product in DefaultPurchaseNotifier's record.
 */
public class ProductConsumer {
    private final String sku;
    private final ConsumeProductInterface callback;

    public ProductConsumer(Context context, String sku, ConsumeProductInterface callback) {
        this.sku = sku;
        this.callback = callback;
    }

    public void start() {
        callback.onResponse(DefaultPurchaseNotifier.consume(sku));
    }
}
