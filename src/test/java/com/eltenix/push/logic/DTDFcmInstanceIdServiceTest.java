/*
 * Checks token refresh under Robolectric. The refreshed FCM token is saved under push_token in the
 * "com.eltenix.push" preferences, handed to a PushManager listener, and queued in pending_metrics
 * on each refresh.
 */
package com.eltenix.push.logic;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltenix.push.PushManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DTDFcmInstanceIdServiceTest {

    @Test
    public void tokenRefreshSavesReportsAndHandsOverToken() {
        PushManager push = PushManager.getInstance();
        // The listener is cleared first, so the first refresh finds no listener and can only save
        // and queue the token.
        push.setListener(null);
        DTDFcmInstanceIdService service = Robolectric.setupService(DTDFcmInstanceIdService.class);
        service.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        SharedPreferences prefs = service.getSharedPreferences("com.eltenix.push", Context.MODE_PRIVATE);
        assertEquals(token, prefs.getString("push_token", null));

        List<String> got = new ArrayList<>();
        push.setListener(got::add);
        service.onTokenRefresh();
        // After one refresh the first listener must hold the token twice, and a listener set
        // afterwards must get nothing, so the held token is handed over once and not again.
        assertEquals(Arrays.asList(token, token), got);
        List<String> later = new ArrayList<>();
        push.setListener(later::add);
        assertTrue(later.isEmpty());
        push.setListener(null);

        String pending = prefs.getString("pending_metrics", "[]");
        // Two refreshes leave two entries in the pending_metrics JSON array, and the token appears
        // in them.
        assertEquals(2, JsonParser.parseString(pending).getAsJsonArray().size());
        assertTrue(pending.contains(token));
    }
}
