/*
 * Runs a direct ad flow and returns its outcome to the calling activity as a result intent. On
 * first start, onCreate posts a suggestions request, and SuggestionsRequest.postPorcess then does
 * one of four things: finishes, shows the suggestion inside this activity, opens CtaDescription,
 * or runs the suggestion's action straight away. On a later resume, which is the user coming back
 * from the ad, onResume posts an award request, and AwardRequest.postPorcess finishes with the
 * coins earned. The resumedBefore flag and the saved "isResumedBefore" and "userCoin" values
 * decide which request runs and carry the coin baseline across recreation.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionFilterResult;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsListResponse;
import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.BasicSuggestionFinalState;
import ir.tapsell.tapselldevelopersdk.developer.models.suggestionreport.SuggestionFinalStatesRequest;
import ir.tapsell.tapselldevelopersdk.services.ServiceBootstrap;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.RequestParamsHelper;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;
import ir.tapsell.tapselldevelopersdk.utils.paralleljobs.ParallelJobs;
import ir.tapsell.tapselldevelopersdk.utils.report.UserExtraInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class DirectAdMiddleActivity extends Activity {
	private View waitingView;
	/**
	 * Stays false until the first onResume; that first resume only sets it, and every later resume
	 * sends the award request.
	 */
	private boolean resumedBefore = false;
	private View descriptionLayout;
	private ImageView backgroundImage;
	private ImageView iconView;
	private ImageButton cafeBazaarButton;
	private ImageButton closeButton;
	private WebView descriptionView;
	private TextView titleView;
	/**
	 * Set by SuggestionsRequest.postPorcess to the first item of the returned (maybe shuffled)
	 * list; the views and the store button read it, so it must be set before initViews or any
	 * click.
	 */
	SuggestedCallToActionsItem suggestion;
	/**
	 * Coin balance reported with the suggestions; AwardRequest subtracts it from the new balance.
	 * After recreation it is null, and the value saved under "userCoin" in savedState is used
	 * instead.
	 */
	Integer userCoin = null;
	private Integer adType;
	private Integer minimumAward;
	/**
	 * Bundle from onCreate or onRestoreInstanceState; onCreate and onResume read the
	 * "isResumedBefore" key from it, and AwardRequest reads "userCoin".
	 */
	Bundle savedState;

	/**
	 * Every exit path goes through here: a failed request gives (false, false, 0), an empty list
	 * gives (true, false, 0), the close button gives (true, true, 0), and an award gives (true,
	 * true, coins).
	 */
	final void finishWithResult(boolean isConnected, boolean isAvailable, int awardedCoins) {
		Intent intent = new Intent();
		intent.putExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE", isConnected);
		intent.putExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE", isAvailable);
		intent.putExtra("TAPSELL_DIRECT_AWARD_RESPONSE", awardedCoins);
		setResult(DeveloperCtaInterface.TAPSELL_DIRECT_ADD_RESULT_CODE, intent);
		finish();
	}

	/**
	 * Called only when the suggestion's check strategy is 2; swaps the waiting view for the
	 * description layout, then fills images, text and buttons from suggestion.
	 */
	final void initViews() {
		waitingView = findViewById(R.id.waiting);
		descriptionLayout = findViewById(R.id.description_layout);
		waitingView.setVisibility(View.GONE);
		descriptionLayout.setVisibility(View.VISIBLE);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		iconView = (ImageView) findViewById(R.id.icon);
		cafeBazaarButton = (ImageButton) findViewById(R.id.btn_cafe_bazaar);
		closeButton = (ImageButton) findViewById(R.id.close_btn);
		descriptionView = (WebView) findViewById(R.id.description);
		titleView = (TextView) findViewById(R.id.title);
		loadImages();
		loadDescription();
		setClickListeners();
	}

	private void loadImages() {
		UiProvider.getInstance(this).showLogo(suggestion.getIconUrl(), iconView);
		UiProvider.getInstance(this).showBeautifulLogo(suggestion.getPicUrl(), backgroundImage);
	}

	private void loadDescription() {
		titleView.setText(suggestion.getTitle());
		titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/BKOODB.TTF"));
		titleView.setTextSize(26);
		// Inline CSS loads the Yekan font from assets and lays out the body right-to-left and
		// justified; the suggestion's HTML is placed between this header and the closing tags.
		String header = "<html>\n" +
				"<head>\n" +
				"<style type=\"text/css\">\n" +
				"@font-face {\n" +
				"    font-family: Yekan;\n" +
				"    src: url(\"file:///android_asset/fonts/Yekan.ttf\")\n" +
				"}\n" +
				"body {\n" +
				"    font-family: Yekan;\n" +
				"    font-size: medium;\n" +
				"    text-align: justify; direction: rtl;\n" +
				"}\n" +
				"</style>\n" +
				"</head>\n" +
				"<body>\n";
		String htmlContent = header + suggestion.getHtmlDescription() + "</body>\n</html>";

		// The description is written to a file and loaded from there into the WebView
		saveHtmlToFile(htmlContent);
		// saveHtmlToFile must run before loadUrl, because getHtmlFileUrl points at the same
		// "tmp_html" file in the files directory.
		descriptionView.getSettings().setDefaultTextEncodingName("utf-8");
		descriptionView.setBackgroundColor(Color.TRANSPARENT);
		descriptionView.loadUrl(getHtmlFileUrl());
	}

	private void setClickListeners() {
		closeButton.setOnClickListener(new CloseClickListener(this));
		cafeBazaarButton.setOnClickListener(new StoreClickListener(this));
	}

	public String getHtmlFileUrl() {
		String fileName = null;
		try {
			File dir = getFilesDir();
			File outFile = new File(dir.getPath() + File.separator + "tmp_html");
			fileName = "file:///" + outFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * Overwrites "tmp_html" on each call. A failure is only printed, and the WebView then loads
	 * whatever the file holds.
	 */
	public void saveHtmlToFile(String htmlContent) {
		try {
			File dir = getFilesDir();
			File outFile = new File(dir.getPath() + File.separator + "tmp_html");
			outFile.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(outFile);
			try {
				outputStream.write(htmlContent.getBytes());
			} finally {
				outputStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.direct_ad_middle);
		ServiceBootstrap.start(true, this);
		this.savedState = savedState;
		// -1 marks an absent extra; type and minimumAward are added to the request only when they
		// differ from -1.
		adType = getIntent().getIntExtra("type", -1);
		minimumAward = getIntent().getIntExtra("minimumAward", -1);
		// Suggestions are only requested on the first start, not after returning from the ad
		if (resumedBefore || (savedState != null && savedState.containsKey("isResumedBefore") && savedState.getBoolean("isResumedBefore"))) {
			return;
		}

		// The dialog is handed to the request, whose postPorcess dismisses it or passes it on to
		// selectItem.
		final ProgressDialog progressDialog = new ProgressDialog(DirectAdMiddleActivity.this);
		progressDialog.setTitle(getResources().getString(R.string.loading_title));
		progressDialog.setMessage(getResources().getString(R.string.loading_mes));
		progressDialog.show();
		Map params = new HashMap();
		// Stored parameters are merged into the request. The same map goes to the request, which
		// reads its "doneSuggestions" entry after success and saves it back.
		final Map doneSuggestions = SuggestionsStorage.getInstance(DirectAdMiddleActivity.this).getRequestParams();
		params.putAll(doneSuggestions);

		if (adType != null  &&  adType != -1) {
			params.put("type", adType);
		}

		if (minimumAward != null  &&  minimumAward != -1) {
			params.put("minimumAward", minimumAward);
		}

		// The suggestions fetch sends requestType "4"; the award request in onResume sends "3" to
		// the same URL.
		params.put("requestType", "4");
		params.put("userExtraInfo", UserExtraInfo.getInstance(DirectAdMiddleActivity.this));

		if (SuggestionsStorage.getInstance(DirectAdMiddleActivity.this).getFinalStatesRequest() != null) {
		}

		RequestParamsHelper.addRequiredParams(params, DirectAdMiddleActivity.this);

		SuggestionsRequest request = new SuggestionsRequest(DirectAdMiddleActivity.this,
				"https://api.ads.example/api/v1/suggestions/", params, "POST_BODY", DirectAdMiddleActivity.this,
				doneSuggestions, progressDialog);
		// The rest of the first-start flow continues in SuggestionsRequest's successfull and
		// postPorcess.
		HttpConnectionHelper.getInstance().makeHttpConnection(request, DirectAdMiddleActivity.this);
		ParallelJobs.runJobs(DirectAdMiddleActivity.this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// onResume reads this bundle next, so a recreated activity still knows it has resumed
			// before and can find the saved coin baseline.
			savedState = savedInstanceState;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: on a fresh start resumedBefore is false and savedState is null, so this only
		// sets the flag. On returning from the ad the flag is true, and after recreation the
		// bundle holds true, so both go on to the award request.
		if (!resumedBefore && (savedState == null || !savedState.containsKey("isResumedBefore") || !savedState.getBoolean("isResumedBefore"))) {
			resumedBefore = true;
			return;
		}

		// Returning from the ad: ask the server for the earned award
		final ProgressDialog externalProgress = new ProgressDialog(DirectAdMiddleActivity.this);
		externalProgress.setTitle(getResources().getString(R.string.loading_title));
		externalProgress.setMessage(getResources().getString(R.string.loading_mes));
		externalProgress.show();
		Map params = new HashMap();
		final Map doneSuggestions = SuggestionsStorage.getInstance(DirectAdMiddleActivity.this).getRequestParams();
		params.putAll(doneSuggestions);

		// Unlike onCreate, this request carries toGetAward and no type, minimumAward or extra user
		// info.
		params.put("toGetAward", true);
		params.put("requestType", "3");

		RequestParamsHelper.addRequiredParams(params, DirectAdMiddleActivity.this);

		AwardRequest request = new AwardRequest(DirectAdMiddleActivity.this,
				"https://api.ads.example/api/v1/suggestions/", params, "POST_BODY", DirectAdMiddleActivity.this,
				doneSuggestions, externalProgress);
		HttpConnectionHelper.getInstance().makeHttpConnection(request, DirectAdMiddleActivity.this);
		resumedBefore = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Saves the flag and the coin baseline so a recreated activity skips the refetch and
			// can still compute the coin difference.
			outState.putBoolean("isResumedBefore", resumedBefore);
			outState.putInt("userCoin", userCoin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the first-start fetch: successfull parses and records suggestion states, then
	 * postPorcess picks what to show or finishes the activity.
	 */
	static class SuggestionsRequest
			extends HttpRequestSample<Void, SuggestionsListResponse>
	{

		SuggestionsRequest(DirectAdMiddleActivity activity, String url, Map params, String bodyType, Context context, Map doneSuggestions, ProgressDialog progressDialog)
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
			// The suggestions cache is reset on both success and failure, before the outcome is
			// chosen.
			SuggestionsStorage.getInstance(context).resetSuggestionsCache();
			if(!result)
				activity.finishWithResult(false, false, 0);
			else
			{
				SuggestionFinalStatesRequest finalStates = SuggestionsStorage.getInstance(context).getFinalStatesRequest();
				SuggestionFilterResult filterResult = response.filter(activity);
				// Final states can be missing from storage; when present they are updated with a
				// fresh filter run against the activity and saved again.
				if(finalStates != null)
				{
					finalStates.updateFilteredSuggestionsState(filterResult.getFilteredStates());
					SuggestionsStorage.getInstance(context).saveFinalStatesRequest(finalStates);
				}
				// An empty list means the server answered but has no ad, so the result is
				// connected but not available.
				if(response.getSuggestions().size() == 0)
				{
					activity.finishWithResult(true, false, 0);
					progressDialog.dismiss();
					activity.finish();
					return;
				}
				// Only the first suggestion is used, so shuffling when the server asks for it
				// picks a random one.
				if(response.getSelectDirectAdRandomly())
					response.shuffleSuggestions();
				activity.suggestion = response.getSuggestions().get(0);
				activity.userCoin = response.getUserTapCoinAmount();
				// Strategy 2 shows the ad here and waits for a button. A true
				// showDescriptionInDirect opens CtaDescription with the ad's details. Otherwise
				// the action runs at once and keeps the dialog, so this returns before the dismiss
				// below.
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
					// The award is passed as a String, not an int.
					intent.putExtra("award", String.valueOf(activity.suggestion.getAwardCoin()));
					intent.putExtra("html", activity.suggestion.getHtmlDescription());
					intent.putExtra("suggest", activity.suggestion);
					activity.startActivity(intent);
				} else
				{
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
			// Clears stored done suggestions, marks every parsed suggestion NOT_SHOWN, applies the
			// filter states, stores them, and then saves this request's "doneSuggestions" value
			// back.
			SuggestionsStorage.getInstance(activity).clearDoneSuggestions();
			SuggestionsListResponse response = GsonHelper.getCustomGson().fromJson(json, SuggestionsListResponse.class);
			response.initSuggestions();
			SuggestionFinalStatesRequest finalStates = response.extractFinalState(BasicSuggestionFinalState.NOT_SHOWN);
			SuggestionFilterResult filterResult = response.filter(context);
			finalStates.updateFilteredSuggestionsState(filterResult.getFilteredStates());
			SuggestionsStorage.getInstance(context).saveFinalStatesRequest(finalStates);
			SuggestionsStorage.getInstance(context).saveDoneSuggestions(doneSuggestions.get("doneSuggestions").toString());
			return response;
		}

		final DirectAdMiddleActivity activity;
		final Map doneSuggestions;
		final ProgressDialog progressDialog;
	}

	/**
	 * Close button: leaves as connected and available, with no coins.
	 */
	static class CloseClickListener
			implements View.OnClickListener
	{

		/**
		 * Keeps the activity so the click can finish it with a result.
		 */
		CloseClickListener(DirectAdMiddleActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			activity.finishWithResult(true, true, 0);
		}

		final DirectAdMiddleActivity activity;
	}

	/**
	 * Store button: opens the suggestion's action. The award is asked for when the user comes back.
	 */
	static class StoreClickListener
			implements View.OnClickListener
	{

		StoreClickListener(DirectAdMiddleActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			// No dialog is passed. Leaving for the action and coming back triggers onResume, which
			// asks for the award.
			activity.suggestion.selectItem(activity, null);
		}

		final DirectAdMiddleActivity activity;
	}

	/**
	 * Handles the return request: finishes with the change in the user's coin balance plus any
	 * coin the server reports as awarded.
	 */
	static class AwardRequest
			extends HttpRequestSample<Void, SuggestionsListResponse>
	{

		AwardRequest(DirectAdMiddleActivity activity, String url, Map params, String bodyType, Context context, Map doneSuggestions, ProgressDialog progressDialog)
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
					// Example: a baseline of 120 and a new balance of 150 give 30. Any exception
					// here, such as a missing baseline, makes the difference 0.
					coinsDiff = response.getUserTapCoinAmount().intValue() - (activity.userCoin == null ? activity.savedState.getInt("userCoin") : activity.userCoin.intValue());
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
					coinsDiff = 0;
				}
				// A missing awarded coin counts as 0, so 30 plus an awarded 10 returns 40.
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
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			activity.finish();
		}

		@Override
		public SuggestionsListResponse successfull(String json, Void argument)
		{
			// Unlike the suggestions request, this records no final states, and the filter result
			// is discarded.
			SuggestionsListResponse response = GsonHelper.getCustomGson().fromJson(json, SuggestionsListResponse.class);
			response.initSuggestions();
			response.filter(context);
			SuggestionsStorage.getInstance(context).saveDoneSuggestions(doneSuggestions.get("doneSuggestions").toString());
			return response;
		}

		final DirectAdMiddleActivity activity;
		final Map doneSuggestions;
		final ProgressDialog progressDialog;
	}
}
