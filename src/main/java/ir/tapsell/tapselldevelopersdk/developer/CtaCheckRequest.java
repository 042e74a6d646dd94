/*
 * Handles the response of the availability check sent by
 * DeveloperCtaInterface.checkCtaAvalability. On success the body is parsed with the custom Gson
 * into a SuggestionsListResponse, initialised and filtered. The "doneSuggestions" value of the
 * params that were sent is then persisted. postPorcess caches a CtaState built from the filtered
 * list and reports connected and available flags to the callback. On failure the cached state is
 * cleared and the callback receives false, false.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;
import ir.tapsell.tapselldevelopersdk.utils.state.CtaState;

import java.util.Map;

class CtaCheckRequest extends HttpRequestSample<Void, SuggestionsListResponse> {
    final CheckCtaAvailabilityStateInterface callback;
    final DeveloperCtaInterface owner;
    /**
     * Base params taken from storage before the request; successfull calls toString on its
     * "doneSuggestions" entry, so that key must be present.
     */
    final Map doneSuggestions;

    public CtaCheckRequest(DeveloperCtaInterface owner, String url, Map params, String requestType, Context context, Map doneSuggestions, CheckCtaAvailabilityStateInterface callback) {
        super(url, params, requestType, context);

        this.owner = owner;
        this.doneSuggestions = doneSuggestions;


        this.callback = callback;
    }

    @Override
    public SuggestionsListResponse successfull(String stringedResponse, Void argument) {
        SuggestionsListResponse suggestionsListResponse;

        suggestionsListResponse = GsonHelper.getCustomGson().fromJson(stringedResponse, SuggestionsListResponse.class);
        suggestionsListResponse.initSuggestions();

        //remove hidden sdkSuggestions
        suggestionsListResponse.filter(context);

        //save done sdkSuggestions
        SuggestionsStorage.getInstance(context).saveDoneSuggestions(doneSuggestions.get("doneSuggestions").toString());


        return suggestionsListResponse;
    }

    @Override
    public SuggestionsListResponse failed(int errorCode, Void argument) {
        return null;
    }


    @Override
    public void postPorcess(boolean successfull, SuggestionsListResponse previousResult) {
        super.postPorcess(successfull, previousResult);
        if (!successfull) {
            // Without a cached state, the next checkCtaAvalability call goes to the network
            // instead of repeating an answer.
            SuggestionsStorage.getInstance(context).clearCtaState();
            callback.onResponse(false, false);
        } else {
            previousResult.filter(context);
            // Available means at least one suggestion survives filtering; for example, an empty
            // list caches and reports connected true, available false.
            SuggestionsStorage.getInstance(context).saveCtaState(new CtaState(true, previousResult.getSuggestions().size() > 0));

            //callback
            callback.onResponse(true, previousResult.getSuggestions().size() > 0);


        }
    }
}
