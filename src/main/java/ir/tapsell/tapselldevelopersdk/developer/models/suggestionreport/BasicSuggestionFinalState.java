/*
 * Immutable pair of a suggestion id and a state code, NOT_SHOWN (0) or HIDDEN_SKU (1). The
 * package-private fields are compared by SuggestionFinalStatesRequest and written out by Gson when
 * the report is stored.
 */
package ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * What finally became of one suggestion, reported to the server.
 */
public class BasicSuggestionFinalState implements NoProguard {
    public static final int NOT_SHOWN = 0;
    public static final int HIDDEN_SKU = 1;

    final String suggestionId;
    final int state;

    public BasicSuggestionFinalState(String suggestionId, int state) {
        this.suggestionId = suggestionId;
        this.state = state;
    }
}
