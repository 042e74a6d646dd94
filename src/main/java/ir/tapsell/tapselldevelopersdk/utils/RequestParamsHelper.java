/*
 * Writes into the caller's raw Map in place, overwriting keys of the same name. addRequestParams
 * puts developerKey and packageName first, then appUserId, appUserInfo and currentProduct. Each
 * value read from storage may be null when it was never set.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;

import java.util.Map;

/**
 * Adds to a request what identifies the app and its user.
 */
public class RequestParamsHelper {

    /**
     * The developer key and the package name.
     */
    public static void addRequiredParams(Map params, Context context) {
        params.put("developerKey", SuggestionsStorage.getInstance(context).getDeveloperKey());
        params.put("packageName", context.getPackageName());
    }

    /**
     * The required params and the user values the app has set.
     */
    public static void addRequestParams(Map params, Context context) {
        addRequiredParams(params, context);
        SuggestionsStorage.getInstance(context).putUserValues(params);
    }
}
