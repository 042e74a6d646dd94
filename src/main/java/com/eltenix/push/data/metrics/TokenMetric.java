/*
 * Single-field value that Gson serializes by reflection into the pending array.
 */
package com.eltenix.push.data.metrics;

/** Reports a push token the device registered with. */
public class TokenMetric {

    private final String token;

    public TokenMetric(String token) {
        this.token = token;
    }
}
