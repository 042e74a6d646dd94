// Stand-in for the Chartboost ad SDK's logging settings (an ad service that can't be had here).
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level { NONE, ALL }
}
