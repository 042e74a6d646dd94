/*
 * Reads the fields IabHelper needs from a purchase's JSON; the token stays package-visible so
 * consumeAsync can send it.
 */
package org.ixlario.roosterwars.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase whose JSON passed the signature check. */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    final String mToken;

    Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        // productId is required and throws JSONException when absent; the other fields fall back
        // to an empty string.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        // The developer payload and token are left out of the text.
        return "Purchase(sku " + mSku + ", order " + mOrderId + ")";
    }
}
