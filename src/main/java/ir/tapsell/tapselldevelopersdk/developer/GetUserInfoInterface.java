/*
 * Single-method callback taking a boxed Integer. Unboxing it in an implementation throws if null
 * is passed.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Answer of DeveloperCtaInterface.getUserInfo: the user's coin amount, or -1 on failure.
 */
public interface GetUserInfoInterface extends NoProguard {
    void onResponse(Integer userTapCoinAmount);
}
