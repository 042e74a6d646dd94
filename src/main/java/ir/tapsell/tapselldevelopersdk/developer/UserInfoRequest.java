/*
 * Handles the response of DeveloperCtaInterface.getUserInfo. It parses the body with the same
 * steps as CtaCheckRequest: custom Gson, initSuggestions, filter, and saving the "doneSuggestions"
 * value that was sent. In postPorcess, however, it reports only the user's coin amount and leaves
 * the cached CtaState untouched. On failure the callback receives -1.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

import java.util.Map;

class UserInfoRequest extends HttpRequestSample<Void, SuggestionsListResponse> {
    final GetUserInfoInterface callback;
    final DeveloperCtaInterface owner;

    /**
     * Must contain a "doneSuggestions" entry, because successfull calls toString on it.
     */
    final Map doneSuggestions;

    public UserInfoRequest(DeveloperCtaInterface owner, String url, Map params, String requestType, Context context, Map doneSuggestions, GetUserInfoInterface callback) {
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
            // -1 marks failure, so a real balance of zero can be told apart from an error.
            callback.onResponse(-1);
        } else {
            callback.onResponse(previousResult.getUserTapCoinAmount());
        }
    }
}
