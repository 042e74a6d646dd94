// Stand-in for Google Play services (a sign-in service that can't be had here): the result of a call
// that the stand-in has already completed on the calling thread.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Returns at once on any thread; the real await blocks and refuses the main thread.
     */
    public R await() {
        return result;
    }
}
