/*
 * Forwards every broadcast it receives to one listener and ignores the intent's contents, so the
 * filter it is registered with decides what arrives.
 */
package org.ixlario.roosterwars.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands the market's PURCHASES_UPDATED broadcast to its listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is called without a check, so the constructor must be given a non-null one.
        mListener.receivedBroadcast();
    }
}
