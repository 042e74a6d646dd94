/*
 * Every getInstance builds a new wrapper over the same preferences file, so all state lives in the
 * file and instances can be discarded freely. Writes use apply: memory is updated at once and the
 * disk later. Reads see the new value straight away, but a process killed just after may lose it.
 * Strings are stored as they are, objects through the shared Gson, and the hidden SKUs as a string
 * set.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ir.tapsell.tapselldevelopersdk.developer.models.AppUserInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.SuggestionFinalStatesRequest;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.utils.state.CtaState;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Everything the SDK keeps, in its SharedPreferences "tapsell_developer_sdk". Objects are kept as
 * JSON, done suggestions as their ids joined by ",".
 */
public class SuggestionsStorage {
    public static final String PREFERENCES = "tapsell_developer_sdk";
    private static final String DEVELOPER_KEY = "developer-key";
    private static final String APP_USER_ID = "app-user-id";
    private static final String APP_USER_INFO = "app-user-info";
    private static final String CURRENT_PRODUCT = "current-product";
    private static final String HIDDEN_SKUS = "hidden-skus";
    private static final String DONE_SUGGESTIONS = "done-suggestions";
    private static final String CTA_STATE = "cta-state";
    private static final String FINAL_STATES = "final-states";

    private final SharedPreferences preferences;

    private SuggestionsStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SuggestionsStorage getInstance(Context context) {
        return new SuggestionsStorage(context);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private String getValue(String key) {
        // A missing key reads as null, which read, getBaseParams and putUserValues each handle.
        return preferences.getString(key, null);
    }

    private void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    private <T> T read(String key, Class<T> type) {
        String json = getValue(key);
        // A missing key returns null. Stored text that does not match the type makes Gson throw.
        return json == null ? null : GsonHelper.getCustomGson().fromJson(json, type);
    }

    private void write(String key, Object value) {
        setValue(key, GsonHelper.getCustomGson().toJson(value));
    }

    public void setDeveloperKey(String developerKey) {
        setValue(DEVELOPER_KEY, developerKey);
    }

    public String getDeveloperKey() {
        return getValue(DEVELOPER_KEY);
    }

    public void setAppUserInfo(AppUserInfo appUserInfo) {
        write(APP_USER_INFO, appUserInfo);
    }

    public void clearAppUserInfo() {
        remove(APP_USER_INFO);
    }

    public void setCurrentProduct(String sku) {
        setValue(CURRENT_PRODUCT, sku);
    }

    public void clearCurrentProduct() {
        remove(CURRENT_PRODUCT);
    }

    /**
     * Adds the values the app set about its user: user id, user info and current product.
     */
    public void putUserValues(Map params) {
        params.put("appUserId", getValue(APP_USER_ID));
        // Read back into an AppUserInfo, so the request carries it as a nested JSON object rather
        // than a quoted string.
        params.put("appUserInfo", read(APP_USER_INFO, AppUserInfo.class));
        params.put("currentProduct", getValue(CURRENT_PRODUCT));
    }

    public void addHiddenSku(String sku) {
        editHiddenSkus(sku, true);
    }

    public void removeHiddenSku(String sku) {
        editHiddenSkus(sku, false);
    }

    private void editHiddenSkus(String sku, boolean hidden) {
        // The set is copied because the set getStringSet returns must not be modified, and storing
        // a new set makes the change persist.
        Set<String> skus = new HashSet<String>(preferences.getStringSet(HIDDEN_SKUS, Collections.<String>emptySet()));
        if (hidden)
            skus.add(sku);
        else
            skus.remove(sku);
        preferences.edit().putStringSet(HIDDEN_SKUS, skus).apply();
    }

    public boolean isHiddenSku(String sku, Context context) {
        return preferences.getStringSet(HIDDEN_SKUS, Collections.<String>emptySet()).contains(sku);
    }

    public void addDoneSuggestion(String id) {
        String done = getValue(DONE_SUGGESTIONS);
        // With nothing stored, adding a gives "a", and adding b next gives "a,b". An empty string
        // is treated like nothing stored, so no leading comma appears.
        setValue(DONE_SUGGESTIONS, done == null || done.isEmpty() ? id : done + "," + id);
    }

    public void saveDoneSuggestions(String doneSuggestions) {
        setValue(DONE_SUGGESTIONS, doneSuggestions);
    }

    public void clearDoneSuggestions() {
        remove(DONE_SUGGESTIONS);
    }

    /**
     * The params every request starts from: "doneSuggestions".
     */
    public Map getBaseParams() {
        Map params = new HashMap();
        String done = getValue(DONE_SUGGESTIONS);
        // Sent as "" rather than null when no suggestion is done yet.
        params.put("doneSuggestions", done == null ? "" : done);
        return params;
    }

    /**
     * The base params and the user values, for requests that only add the required params.
     */
    public Map getRequestParams() {
        // Unlike RequestParamsHelper.addRequestParams, this adds no developer key or package name;
        // those come from addRequiredParams.
        Map params = getBaseParams();
        putUserValues(params);
        return params;
    }

    public CtaState getCtaState() {
        return read(CTA_STATE, CtaState.class);
    }

    /**
     * Only an available state is kept: a miss for one ad type says nothing of another, so it is
     * asked again.
     */
    public void saveCtaState(CtaState ctaState) {
        // An unavailable state is neither written nor clears one already stored.
        if (ctaState.isAvailable())
            write(CTA_STATE, ctaState);
    }

    public void clearCtaState() {
        remove(CTA_STATE);
    }

    /**
     * After an ad was fetched or rewarded, the cached availability no longer holds.
     */
    public void resetSuggestionsCache() {
        clearCtaState();
    }

    public SuggestionFinalStatesRequest getFinalStatesRequest() {
        return read(FINAL_STATES, SuggestionFinalStatesRequest.class);
    }

    public String getFinalStatesJson() {
        // The raw stored JSON, so ParallelJobs can compare exactly what it sent with what is
        // stored now.
        return getValue(FINAL_STATES);
    }

    public void saveFinalStatesRequest(SuggestionFinalStatesRequest finalStates) {
        // Overwrites any report not yet sent.
        write(FINAL_STATES, finalStates);
    }

    /**
     * Drops the stored report if it is still the one that was sent.
     */
    public void dropFinalStatesRequest(String sentJson) {
        // For example, if X was sent and Y saved meanwhile, the stored Y differs from X and is
        // kept for the next send. sentJson must not be null.
        if (sentJson.equals(getValue(FINAL_STATES)))
            remove(FINAL_STATES);
    }
}
