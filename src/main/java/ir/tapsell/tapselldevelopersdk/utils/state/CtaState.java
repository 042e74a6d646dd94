/*
 * Holds a connection flag and an availability flag with the wall-clock time they were recorded, so
 * a caller can tell how old the answer is.
 */
package ir.tapsell.tapselldevelopersdk.utils.state;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * An availability answer and when it was given.
 */
public class CtaState implements NoProguard {
    /**
     * Five minutes: 5 × 60 × 1000 = 300,000 ms.
     */
    public static final long CACHE_DURATION_MS = 5 * 60 * 1000L;

    private final boolean connected;
    private final boolean available;
    private final long timestamp;

    public CtaState(boolean connected, boolean available) {
        this.connected = connected;
        this.available = available;
        // The time is taken once, when the object is built, and never changes afterwards.
        this.timestamp = System.currentTimeMillis();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAvailable() {
        return available;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
