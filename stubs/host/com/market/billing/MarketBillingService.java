// Stand-in for a market app's in-app billing service (the market can't be had here), for tests and the start.
// It answers unpaid: it owns nothing, sells only the SKUs registered with sell(), and its buy intent opens the
// market's purchase screen, whose answer is whatever the host hands back as the activity result.
package com.market.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarketBillingService extends IInAppBillingService.Stub {
    public static final String ACTION_BUY = "com.market.billing.BUY";
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final String marketPackage;
    private final Map<String, String> details = new ConcurrentHashMap<>();

    public MarketBillingService(Context context, String marketPackage) {
        this.context = context;
        this.marketPackage = marketPackage;
    }

    public void sell(String sku, String price) throws JSONException {
        details.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", sku).put("price", price).toString());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers OK only for inapp at API 3 or higher, whereas Google Play's billing service also
        // answers OK for subs where subscriptions are supported.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> list = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (details.containsKey(sku)) list.add(details.get(sku));
        }
        Bundle out = response(OK);
        out.putStringArrayList("DETAILS_LIST", list);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!details.containsKey(sku)) return response(ITEM_UNAVAILABLE);
        Intent screen = new Intent(ACTION_BUY).setPackage(marketPackage).putExtra("packageName", packageName)
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle out = response(OK);
        out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle out = response(OK);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Ignores the token and always answers 8, ITEM_NOT_OWNED, whereas Google Play's service
        // consumes an owned purchase and answers 0.
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
