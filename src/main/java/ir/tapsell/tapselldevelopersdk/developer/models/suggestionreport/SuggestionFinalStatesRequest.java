/*
 * Wraps the state list that SuggestionsStorage stores as JSON and ParallelJobs sends as
 * finalStates. The list given to the constructor is kept and changed in place, so it must be
 * mutable.
 */
package ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport;

import android.text.TextUtils;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.util.Iterator;
import java.util.List;

/**
 * The final-states report: one state per suggestion.
 */
public class SuggestionFinalStatesRequest implements NoProguard {
    private final List<BasicSuggestionFinalState> states;

    public SuggestionFinalStatesRequest(List<BasicSuggestionFinalState> states) {
        this.states = states;
    }

    /**
     * Each given state replaces the one held for its suggestion.
     */
    public void updateFilteredSuggestionsState(List<BasicSuggestionFinalState> filteredStates) {
        for (BasicSuggestionFinalState filtered : filteredStates) {
            // For example, states (a,0),(b,0) updated with (b,1) drop (b,0) and end as
            // (a,0),(b,1). TextUtils.equals treats two null ids as equal. An id not present is
            // simply appended.
            for (Iterator<BasicSuggestionFinalState> it = states.iterator(); it.hasNext(); )
                if (TextUtils.equals(it.next().suggestionId, filtered.suggestionId))
                    it.remove();
            states.add(filtered);
        }
    }
}
