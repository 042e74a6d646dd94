// Stand-in for the Chartboost ad SDK's error kinds (an ad service that can't be had here).
package com.chartboost.sdk.Model;

public final class CBError {
    /**
     * Only NO_AD_FOUND exists here; the real SDK's enum has many more impression errors.
     */
    public enum CBImpressionError { NO_AD_FOUND }

    public enum CBClickError { URI_INVALID }
}
