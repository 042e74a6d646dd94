package ir.tapsell.tapselldevelopersdk;

import android.app.ProgressDialog;
import android.content.Context;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

import java.util.Map;

/**
 * Callback for the award request made when the user returns. Every path ends by finishing the
 * activity.
 */
class DirectAdMiddleActivity$4
		extends HttpRequestSample<Void, SuggestionsListResponse>
{

	DirectAdMiddleActivity$4(DirectAdMiddleActivity activity, String url, Map params, String bodyType, Context context, Map doneSuggestions, ProgressDialog progressDialog)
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
		SuggestionsStorage.getInstance(context).resetSuggestionsCache();
		if(!result)
			activity.finishWithResult(false, false, 0);
		else
		{
			int coinsDiff;
			int awardedCoins;
			// Coins earned since the suggestion was shown
			try
			{
				// Compares the new balance with the one seen before the ad. After recreation,
				// userCoin is null and the saved value is used. If either read fails, the
				// difference counts as 0. Example: 120 now and 100 before gives 20.
				coinsDiff = response.getUserTapCoinAmount().intValue() - (activity.userCoin == null ? activity.savedState.getInt("userCoin") : activity.userCoin.intValue());
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				coinsDiff = 0;
			}
			// A missing awardedCoin counts as 0. The reported award is the difference plus this
			// value, e.g. 20 + 5 = 25.
			if(response.getAwardedCoin() != null)
				awardedCoins = response.getAwardedCoin().intValue();
			else
				awardedCoins = 0;
			activity.finishWithResult(true, true, coinsDiff + awardedCoins);
		}
		try
		{
			progressDialog.dismiss();
		}
		catch(Exception exception1)
		{
			exception1.printStackTrace();
		}
		activity.finish();
	}

	@Override
	public SuggestionsListResponse successfull(String json, Void argument)
	{
		SuggestionsListResponse response = GsonHelper.getCustomGson().fromJson(json, ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse.class);
		response.initSuggestions();
		response.filter(context);
		SuggestionsStorage.getInstance(context).saveDoneSuggestions(doneSuggestions.get("doneSuggestions").toString());
		return response;
	}

	final DirectAdMiddleActivity activity;
	final Map doneSuggestions;
	final ProgressDialog progressDialog;
}
