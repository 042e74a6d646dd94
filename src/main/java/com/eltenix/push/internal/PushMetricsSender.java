/*
 * Appends each metric, serialized by Gson, to a JSON array string in the same preferences file
 * that PushTokenStorage uses. The entries stay there until something else reads or removes them.
 * send reads the array, adds one element and writes the array back.
 */
package com.eltenix.push.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltenix.push.data.metrics.TokenMetric;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * Metrics wait in the pending store (a JSON array in SharedPreferences) until an upload takes
 * them; this build has no upload.
 */
public final class PushMetricsSender {

    static final String KEY_PENDING = "pending_metrics";
    private static final Gson GSON = new Gson();

    private PushMetricsSender() {
    }

    /**
     * Synchronized, so two concurrent sends cannot both read the old array and lose one append. A
     * stored value that is not a JSON array makes getAsJsonArray throw.
     */
    public static synchronized void send(Context context, TokenMetric metric) {
        SharedPreferences prefs = context.getSharedPreferences(PushTokenStorage.PREFS, Context.MODE_PRIVATE);
        JsonArray pending = JsonParser.parseString(prefs.getString(KEY_PENDING, "[]")).getAsJsonArray();
        pending.add(GSON.toJsonTree(metric));
        prefs.edit().putString(KEY_PENDING, pending.toString()).apply();
    }
}
