/*
 * Keeps the market's details JSON verbatim and reads only productId, which IabHelper uses as the
 * inventory key; a missing productId throws JSONException.
 */
package org.ixlario.roosterwars.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An item's details as the market describes it in JSON. */
public class SkuDetails {
    final String mSku;
    private final String mJson;

    SkuDetails(String json) throws JSONException {
        mJson = json;
        mSku = new JSONObject(json).getString("productId");
    }

    public String getJson() {
        return mJson;
    }
}
