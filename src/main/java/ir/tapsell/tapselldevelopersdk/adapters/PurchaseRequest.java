/*
 * Sends a purchase request for a market list item and, once it completes, drives the owning
 * activity's screen. successfull strips double quotes from the raw body and parses what remains as
 * a UUID, and failed yields null. postPorcess then closes the progress dialog and either reports
 * failure, or confirms the purchase to the user, passes the product SKU and UUID to the shared
 * purchase notifier, and finishes the activity or moves to the next suggestion.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import ir.tapsell.tapselldevelopersdk.R;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

import java.util.Map;
import java.util.UUID;

class PurchaseRequest extends HttpRequestSample<Void, UUID> {
    ProgressDialog progressDialog;
    final MarketListItem owner;


    public PurchaseRequest(MarketListItem owner, String url, Map params, String requestType, Context context, ProgressDialog progressDialog) {
        super(url, params, requestType, context);

        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public UUID successfull(String stringedResponse, Void argument) {
        UUID ret;
        //response
        String mHttpResponse = stringedResponse;

        // UUID.fromString throws on quote characters, so a body sent as a quoted JSON string is
        // unwrapped before parsing.
        mHttpResponse = mHttpResponse.replace("\"", "");
        ret = UUID.fromString(mHttpResponse);

        return ret;
    }

    @Override
    public UUID failed(int errorCode, Void argument) {
        return null;
    }

    @Override
    public void postPorcess(boolean successfull, UUID previousResult) {
        super.postPorcess(successfull, previousResult);
        // Dismissed before branching, so the dialog closes on both success and failure.
        progressDialog.dismiss();
        if (!successfull) {
            owner.activity.showResult(false, false);
        } else {
            Toast.makeText(owner.activity, owner.activity.getResources().getString(R.string.purchased), Toast.LENGTH_LONG).show();

            TapsellDeveloperInfo.getInstance().getPurchaseNotifier().notifyPurchased(owner.product.getSku(), previousResult);

            // After the last suggestion the activity is closed; otherwise the next suggestion is
            // shown in place.
            if (SuggestionsStorage.getInstance(owner.activity).isLastSuggestion()) {
                owner.activity.finish();
            } else {
                owner.activity.showNext();
            }
        }

    }
}
