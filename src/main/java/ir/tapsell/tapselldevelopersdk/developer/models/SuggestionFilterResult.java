/*
 * Holds the HIDDEN_SKU states that SuggestionsListResponse.filter builds. Its package-private
 * constructor keeps creation inside the models package. The list is kept as passed, not copied.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.BasicSuggestionFinalState;

import java.util.List;

/**
 * The final states of the suggestions a filter removed.
 */
public class SuggestionFilterResult {
    private final List<BasicSuggestionFinalState> filteredStates;

    SuggestionFilterResult(List<BasicSuggestionFinalState> filteredStates) {
        this.filteredStates = filteredStates;
    }

    public List<BasicSuggestionFinalState> getFilteredStates() {
        return filteredStates;
    }
}
