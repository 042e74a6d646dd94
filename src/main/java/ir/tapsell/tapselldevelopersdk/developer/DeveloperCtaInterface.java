/*
 * Public entry point for direct call-to-action offers: it opens the offer activity, fetches the
 * user's coin balance and checks whether any offer is available. Both network methods merge
 * SuggestionsStorage base params with request-specific keys, add the common request params and
 * post to the same suggestions URL. They differ by requestType, "1" for user info and "2" for
 * availability. UserInfoRequest or CtaCheckRequest then handles the response asynchronously.
 * Availability answers are cached in SuggestionsStorage as a CtaState and reused until
 * CACHE_DURATION_MS has passed.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ir.tapsell.tapselldevelopersdk.DirectAdMiddleActivity;
import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.ServiceBootstrap;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.utils.RequestParamsHelper;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;
import ir.tapsell.tapselldevelopersdk.utils.state.CtaState;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeveloperCtaInterface implements NoProguard {

    /**
     * Created lazily on the first getInstance call, with no locking; later calls return the same
     * object.
     */
    private static DeveloperCtaInterface _instance;

    public static DeveloperCtaInterface getInstance() {
        if (_instance == null)
            _instance = new DeveloperCtaInterface();

        return _instance;
    }

    public static final String TAPSELL_DIRECT_CONNECTED_RESPONSE = "TAPSELL_DIRECT_CONNECTED_RESPONSE";
    public static final String TAPSELL_DIRECT_AVAILABLE_RESPONSE = "TAPSELL_DIRECT_AVAILABLE_RESPONSE";
    public static final String TAPSELL_DIRECT_AWARD_RESPONSE = "TAPSELL_DIRECT_AWARD_RESPONSE";

    public static final int PAY_PER_INSTALL = 1;
    public static final int PAY_PER_CHARGE = 2;
    public static final int VIDEO_PLAY = 3;
    public static final int WEB_VIEW = 4;


    /**
     * TAPSELL_DIRECT_ADD_REQUEST_CODE is the request code showNewCta passes to
     * startActivityForResult, so the caller's onActivityResult can recognise the returning result.
     */
    public static final int TAPSELL_DIRECT_ADD_RESULT_CODE = 35;
    public static final int TAPSELL_DIRECT_ADD_REQUEST_CODE = 36;

    /**
     * A null type or minimumAward leaves that extra out of the intent rather than sending a
     * default.
     */
    public void showNewCta(Integer type, Integer minimumAward, Activity activity) {

        Intent intent = new Intent(activity, DirectAdMiddleActivity.class);

        if(type!=null)
            intent.putExtra("type",type);

        if(minimumAward!=null)
            intent.putExtra("minimumAward",minimumAward);

        activity.startActivityForResult(intent, TAPSELL_DIRECT_ADD_REQUEST_CODE);

    }

    /**
     * The balance arrives later through getUserInfoInterface; UserInfoRequest reports -1 when the
     * request fails.
     */
    public void getUserInfo(GetUserInfoInterface getUserInfoInterface, Context context) {

        Map getParams = new HashMap();
        Map doneSuggestionsParams = SuggestionsStorage.getInstance(context).getBaseParams();
        // Merging into a new map keeps the keys added below out of doneSuggestionsParams, which is
        // handed to the request unchanged.
        getParams.putAll(doneSuggestionsParams);


        getParams.put("type", -1);
        getParams.put("requestType", "1");

        RequestParamsHelper.addRequestParams(getParams, context);

        String url = "https://api.adserver.example/api/v1/suggestions/";


        UserInfoRequest checkRequest = new UserInfoRequest(DeveloperCtaInterface.this, url, getParams, "POST_BODY", context, doneSuggestionsParams, getUserInfoInterface);

        HttpConnectionHelper.getInstance().makeHttpConnection(checkRequest, context);


    }


    /**
     * check if there exist any direct Cta
     * is there exist an Ad or not?
     *
     * @param type
     * @param minimumAward
     * @param checkCtaAvailabilityStateInterface
     * @param activityFinish
     * @param context
     */
    public void checkCtaAvalability(Integer type, Integer minimumAward, CheckCtaAvailabilityStateInterface checkCtaAvailabilityStateInterface, Boolean activityFinish, Context context) {

        CtaState ctaState = SuggestionsStorage.getInstance(context).getCtaState();
        // For example, a state saved at time T is returned without any request for calls before T
        // + CACHE_DURATION_MS; at or after that it is cleared and the network path below runs.
        if (ctaState != null) {

            // a cached state is answered directly until it expires
            if (ctaState.getTimestamp() + CtaState.CACHE_DURATION_MS > new Date().getTime()) {

                checkCtaAvailabilityStateInterface.onResponse(ctaState.isConnected(), ctaState.isAvailable());

                return;
            }else{
                SuggestionsStorage.getInstance(context).clearCtaState();
            }
        }

        // Reached only on a cache miss, so a cached answer skips both this start and the request.
        ServiceBootstrap.start(activityFinish, context);


        Map getParams = new HashMap();

        Map doneSuggestionsParams = SuggestionsStorage.getInstance(context).getBaseParams();
        getParams.putAll(doneSuggestionsParams);


        // Null filters are simply not sent.
        if (type != null)
            getParams.put("type", type);

        if (minimumAward != null)
            getParams.put("minimumAward", minimumAward);

        // "2" marks an availability check; getUserInfo sends "1" to the same URL.
        getParams.put("requestType", "2");

        RequestParamsHelper.addRequestParams(getParams, context);

        String url = "https://api.adserver.example/api/v1/suggestions/";


        CtaCheckRequest checkRequest = new CtaCheckRequest(DeveloperCtaInterface.this, url, getParams, "POST_BODY", context, doneSuggestionsParams, checkCtaAvailabilityStateInterface);

        HttpConnectionHelper.getInstance().makeHttpConnection(checkRequest, context);

    }


}
