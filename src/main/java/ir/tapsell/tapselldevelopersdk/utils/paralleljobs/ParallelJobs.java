/*
 * A static sending field holds the report JSON in flight. A second runJobs with the same stored
 * report returns at once, while a different stored report starts its own request. Callbacks run on
 * the main thread, where sending is cleared. A failure leaves the report stored so the next
 * runJobs sends it again.
 */
package ir.tapsell.tapselldevelopersdk.utils.paralleljobs;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.RequestParamsHelper;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Work done beside the ad requests: sending the stored final-states report (requestType "5").
 */
public class ParallelJobs {
    private static String sending;

    /**
     * The report is dropped once the server has it, unless a newer one was stored meanwhile.
     */
    public static void runJobs(Context context) {
        final SuggestionsStorage storage = SuggestionsStorage.getInstance(context);
        final String report = storage.getFinalStatesJson();
        // Nothing is stored, or this exact report is already in flight.
        if (report == null || report.equals(sending))
            return;
        sending = report;
        Map params = new HashMap();
        params.put("requestType", "5");
        // The parsed object is put rather than the JSON string, so the body nests the states as
        // JSON instead of as a quoted string.
        params.put("finalStates", storage.getFinalStatesRequest());
        // Only the developer key and package name are added, not the user values.
        RequestParamsHelper.addRequiredParams(params, context);
        HttpConnectionHelper.getInstance().makeHttpConnection(new HttpRequestSample<Void, Void>(
                "https://api.adserver.example/api/v1/suggestions/", params, "POST_BODY", context) {
            @Override
            public Void successfull(String response, Void argument) {
                return null;
            }

            @Override
            public Void failed(int statusCode, Void argument) {
                return null;
            }

            @Override
            public void postPorcess(boolean successfull, Void result) {
                super.postPorcess(successfull, result);
                // Cleared on failure too, so a later runJobs may retry the same report.
                sending = null;
                if (successfull)
                    storage.dropFinalStatesRequest(report);
            }
        }, context);
    }
}
