/*
 * Turns ad-lifecycle broadcasts into ADResult callbacks and keeps the stored ad-active flag in
 * sync. onReceive matches the intent action case-insensitively against fixed strings. On each
 * final outcome it calls the listener, clears the flag through AdStatePrefs and unregisters
 * itself, so it handles one ad session. A full-view event only reports, and UNREGISTER only clears
 * and unregisters without a callback.
 */
package com.dallero.sdk.ADView.ADUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallero.sdk.prefs.AdStatePrefs;

public class ActionCall extends BroadcastReceiver {
    /**
     * Receives every reported result; it is set once in the constructor.
     */
    ADResultListener adResultListener;

    public ActionCall(ADResultListener adResultListener) {
        this.adResultListener = adResultListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions matching none of the branches are ignored and leave the receiver registered.
        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.dallero.sdk.AdView.no_ad_ready")) {
            adResultListener.onAdResult(ADResultListener.ADResult.noAdReady);
            // The listener runs before the flag is cleared, so code in the callback still sees the
            // old stored state.
            AdStatePrefs.setAdActive(context, false);
            // After unregistering, later broadcasts from the same ad no longer reach this
            // instance.
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.no_ad_available")) {
            adResultListener.onAdResult(ADResultListener.ADResult.noAdAvailable);
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.bad_token_used")) {
            adResultListener.onAdResult(ADResultListener.ADResult.badTokenUsed);
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.internal_error")) {
            adResultListener.onAdResult(ADResultListener.ADResult.internalError);
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);

        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLICKED")) {
            adResultListener.onAdResult(ADResultListener.ADResult.adClicked);
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED")) {
            adResultListener.onAdResult(ADResultListener.ADResult.adImageClosed);
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED_ON_VIDEO_VIEW")) {
            adResultListener.onAdResult(ADResultListener.ADResult.adVideoClosedOnView);
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.AD_CLOSED_AFTER_VIDEO_COMPLETED")) {
            adResultListener.onAdResult(ADResultListener.ADResult.adVideoClosedAfterFulView);
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);
        } else if (action.equalsIgnoreCase("com.dallero.sdk.View.view_complete_ad")) {
            // The receiver stays registered so the close event can still arrive
            adResultListener.onAdResult(ADResultListener.ADResult.adViewCompletely);

        } else if (action.equalsIgnoreCase("com.dallero.sdk.AdView.UNREGISTER")) {
            // Ends the session quietly: the state is reset and the listener gets no result.
            AdStatePrefs.setAdActive(context, false);
            context.unregisterReceiver(this);
        }
    }
}
