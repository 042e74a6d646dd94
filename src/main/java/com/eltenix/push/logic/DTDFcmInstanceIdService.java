/*
 * Handles Firebase token refreshes by reading the current token, handing it to the push listener
 * (or holding it in the push manager when none is set), then saving it and sending a token metric.
 */
package com.eltenix.push.logic;

import com.eltenix.push.PushListener;
import com.eltenix.push.internal.PushMetricsSender;
import com.eltenix.push.internal.PushTokenStorage;
import com.eltenix.push.PushManager;
import com.eltenix.push.data.metrics.TokenMetric;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class DTDFcmInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Invoked when the instance token changes; delivery to the app runs before persistence and
     * reporting.
     */
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        notifyTokenRegistered(refreshedToken);
        reportToken(refreshedToken);
    }

    private void notifyTokenRegistered(String refreshedToken) {
        PushListener listener = PushManager.getInstance().getListener();
        if (listener != null) {
            listener.onRegisteredForPushNotifications(refreshedToken);
        } else {
            // No listener yet: keep the token until one is registered
            PushManager.getInstance().storeToken(refreshedToken);
        }

    }

    private void reportToken(String refreshedToken) {
        // Runs whether or not a listener received the token.
        PushTokenStorage.save(this, refreshedToken);
        PushMetricsSender.send(this, new TokenMetric(refreshedToken));
    }

}
