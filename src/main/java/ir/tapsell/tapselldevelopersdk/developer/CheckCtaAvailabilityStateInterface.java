/*
 * Single-method callback that receives the connected and available flags as two separate booleans.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Answer of DeveloperCtaInterface.checkCtaAvalability.
 */
public interface CheckCtaAvailabilityStateInterface extends NoProguard {
    void onResponse(boolean connected, boolean available);
}
