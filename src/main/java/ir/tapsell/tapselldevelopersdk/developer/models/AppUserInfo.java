/*
 * Holds a list of custom string parameters for the app user; TapsellDeveloperInfo.setAppUserInfo
 * hands it to SuggestionsStorage.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.List;

public class AppUserInfo implements NoProguard {
    /**
     * Stored by reference and left null by the no-arg constructor until setCustomParams is called.
     */
    private List<String> customParams;

    public AppUserInfo() {
    }

    public AppUserInfo(List<String> customParams) {
        this.customParams = customParams;
    }

    public List<String> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(List<String> customParams) {
        this.customParams = customParams;
    }
}
