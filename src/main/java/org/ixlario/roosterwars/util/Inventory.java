/*
 * Holds two SKU-keyed maps that IabHelper fills directly, through package access, during a query;
 * the getters return null for a SKU that was not found.
 */
package org.ixlario.roosterwars.util;

import java.util.HashMap;
import java.util.Map;

/** Owned purchases and item details, by SKU, as one inventory query found them. */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
