/*
 * Holds the suggestion list with the coin amounts and the random-selection flag, and turns the
 * list into final states. initSuggestions must run before filter, extractFinalState or
 * shuffleSuggestions, which all iterate the list and would throw on null. filter shrinks the list
 * in place, so extractFinalState covers only the suggestions that remain. The filter result's
 * states suit updateFilteredSuggestionsState on the request extractFinalState builds. Every method
 * works on the same live list that getSuggestions returns.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.BasicSuggestionFinalState;
import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.SuggestionFinalStatesRequest;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The server's answer to a suggestions request. Call initSuggestions after parsing.
 */
public class SuggestionsListResponse implements NoProguard {
    private List<SuggestedCallToActionsItem> suggestions;
    private Integer userTapCoinAmount;
    private boolean selectDirectAdRandomly;
    private Integer awardedCoin;

    public void initSuggestions() {
        if (suggestions == null)
            suggestions = new ArrayList<SuggestedCallToActionsItem>();
    }

    /**
     * Removes the suggestions whose SKU the developer hid and reports each as HIDDEN_SKU.
     */
    public SuggestionFilterResult filter(Context context) {
        SuggestionsStorage storage = SuggestionsStorage.getInstance(context);
        List<BasicSuggestionFinalState> filtered = new ArrayList<BasicSuggestionFinalState>();
        // An explicit Iterator is used because removing through the list inside a for-each would
        // throw ConcurrentModificationException.
        for (Iterator<SuggestedCallToActionsItem> it = suggestions.iterator(); it.hasNext(); ) {
            SuggestedCallToActionsItem item = it.next();
            // A hidden SKU is read from the preferences on every item. Each removed item leaves
            // its id behind as a HIDDEN_SKU state, so the server still hears of it.
            if (storage.isHiddenSku(item.sku, context)) {
                it.remove();
                filtered.add(new BasicSuggestionFinalState(item.id, BasicSuggestionFinalState.HIDDEN_SKU));
            }
        }
        return new SuggestionFilterResult(filtered);
    }

    /**
     * One state per suggestion in the list.
     */
    public SuggestionFinalStatesRequest extractFinalState(int state) {
        // For example, with the list [a, b] and NOT_SHOWN the result is (a,0),(b,0). An empty list
        // gives an empty report. The ArrayList is mutable, as updateFilteredSuggestionsState
        // needs.
        List<BasicSuggestionFinalState> states = new ArrayList<BasicSuggestionFinalState>();
        for (SuggestedCallToActionsItem item : suggestions)
            states.add(new BasicSuggestionFinalState(item.id, state));
        return new SuggestionFinalStatesRequest(states);
    }

    public void shuffleSuggestions() {
        // Shuffles in place, so anyone holding getSuggestions' list sees the new order.
        Collections.shuffle(suggestions);
    }

    public List<SuggestedCallToActionsItem> getSuggestions() {
        return suggestions;
    }

    public Integer getUserTapCoinAmount() {
        return userTapCoinAmount;
    }

    public boolean getSelectDirectAdRandomly() {
        return selectDirectAdRandomly;
    }

    public Integer getAwardedCoin() {
        return awardedCoin;
    }
}
