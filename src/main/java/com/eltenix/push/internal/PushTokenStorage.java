/*
 * Writes the token under push_token with apply, which updates memory at once and the disk later.
 */
package com.eltenix.push.internal;

import android.content.Context;

public final class PushTokenStorage {

    static final String PREFS = "com.eltenix.push";
    static final String KEY_TOKEN = "push_token";

    private PushTokenStorage() {
    }

    public static void save(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
    }
}
