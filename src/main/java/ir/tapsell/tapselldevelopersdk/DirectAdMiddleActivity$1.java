package ir.tapsell.tapselldevelopersdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionFilterResult;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.BasicSuggestionFinalState;
import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.SuggestionFinalStatesRequest;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

import java.util.Map;

/**
 * Callback for the initial suggestions request. It parses the response and records suggestion
 * states, then shows, opens or skips the chosen suggestion.
 */
class DirectAdMiddleActivity$1
		extends HttpRequestSample<Void, SuggestionsListResponse>
{

	DirectAdMiddleActivity$1(DirectAdMiddleActivity activity, String url, Map params, String bodyType, Context context, Map doneSuggestions, ProgressDialog progressDialog)
	{
		super(url, params, bodyType, context);
		this.activity = activity;
		this.doneSuggestions = doneSuggestions;
		this.progressDialog = progressDialog;
	}

	@Override
	public SuggestionsListResponse failed(int statusCode, Void argument)
	{
		return null;
	}

	@Override
	public void postPorcess(boolean result, SuggestionsListResponse response)
	{
		super.postPorcess(result, response);
		// The cache is reset on both outcomes, before branching.
		SuggestionsStorage.getInstance(context).resetSuggestionsCache();
		if(!result)
			activity.finishWithResult(false, false, 0);
		else
		{
			SuggestionFinalStatesRequest finalStates = SuggestionsStorage.getInstance(context).getFinalStatesRequest();
			SuggestionFilterResult filterResult = response.filter(activity);
			if(finalStates != null)
			{
				finalStates.updateFilteredSuggestionsState(filterResult.getFilteredStates());
				SuggestionsStorage.getInstance(context).saveFinalStatesRequest(finalStates);
			}
			// An empty list finishes as connected but not available, with zero coins.
			if(response.getSuggestions().size() == 0)
			{
				activity.finishWithResult(true, false, 0);
				progressDialog.dismiss();
				activity.finish();
				return;
			}
			// Without random selection, the first suggestion in server order is used.
			if(response.getSelectDirectAdRandomly())
				response.shuffleSuggestions();
			activity.suggestion = (SuggestedCallToActionsItem)response.getSuggestions().get(0);
			activity.userCoin = response.getUserTapCoinAmount();
			// Check strategy 2 shows this screen's own description. Otherwise the user goes to the
			// description screen or straight to the ad action.
			if(activity.suggestion.getCheckStrategy().intValue() == 2)
			{
				activity.initViews();
				progressDialog.dismiss();
				return;
			} else
			if(activity.suggestion.getShowDescriptionInDirect() != null && activity.suggestion.getShowDescriptionInDirect().booleanValue())
			{
				Intent intent = new Intent(activity, CtaDescription.class);
				intent.putExtra("actiontype", activity.suggestion.getActionOnClickType());
				intent.putExtra("actionuri", activity.suggestion.getActionOnClick());
				intent.putExtra("title", activity.suggestion.getTitle());
				intent.putExtra("award", (new StringBuilder()).append(activity.suggestion.getAwardCoin()).append("").toString());
				intent.putExtra("html", activity.suggestion.getHtmlDescription());
				intent.putExtra("suggest", activity.suggestion);
				activity.startActivity(intent);
			} else
			{
				// selectItem receives the dialog, so this path returns without dismissing it here.
				activity.suggestion.selectItem(activity, progressDialog);
				return;
			}
		}
		try
		{
			progressDialog.dismiss();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	@Override
	public SuggestionsListResponse successfull(String json, Void argument)
	{
		// Done suggestions are cleared before parsing and saved again below from the params sent
		// with this request.
		SuggestionsStorage.getInstance(activity).clearDoneSuggestions();
		SuggestionsListResponse response = GsonHelper.getCustomGson().fromJson(json, ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse.class);
		response.initSuggestions();
		// Every suggestion starts as NOT_SHOWN. Those removed by the filter get their filtered
		// state instead.
		SuggestionFinalStatesRequest finalStates = response.extractFinalState(BasicSuggestionFinalState.NOT_SHOWN);
		SuggestionFilterResult filterResult = response.filter(context);
		finalStates.updateFilteredSuggestionsState(filterResult.getFilteredStates());
		SuggestionsStorage.getInstance(context).saveFinalStatesRequest(finalStates);
		// Throws if the request params had no "doneSuggestions" key.
		SuggestionsStorage.getInstance(context).saveDoneSuggestions(doneSuggestions.get("doneSuggestions").toString());
		return response;
	}

	final DirectAdMiddleActivity activity;
	final Map doneSuggestions;
	final ProgressDialog progressDialog;
}
