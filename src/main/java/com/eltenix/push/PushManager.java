/*
 * Process-wide singleton that holds a push listener and one pending token, both guarded by the
 * instance lock. storeToken keeps only the latest token. setListener(L) passes that token to L
 * once and clears it, so a later listener gets nothing. For example, storeToken("a") followed by
 * setListener(L) calls L with "a". Setting null leaves the stored token in place.
 */
package com.eltenix.push;

/**
 * Holds the app's push listener. A token that arrives while no listener is set is kept and handed
 * to the next listener set.
 */
public final class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private PushListener listener;
    private String storedToken;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized PushListener getListener() {
        return listener;
    }

    public void setListener(PushListener listener) {
        String token;
        synchronized (this) {
            this.listener = listener;
            token = listener != null ? storedToken : null;
            if (token != null) storedToken = null;
        }
        // The callback runs after the synchronized block ends, so listener code never runs while
        // this object's lock is held.
        if (token != null) listener.onRegisteredForPushNotifications(token);
    }

    public synchronized void storeToken(String token) {
        storedToken = token;
    }
}
