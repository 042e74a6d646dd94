/*
 * Serializable so it can travel as the "suggest" intent extra to CtaDescription. id and sku are
 * package-private, and the rest is read through getters. Checking availability, award or
 * description flags means unboxing Integer or Boolean fields, which throws when a field is null.
 */
package ir.tapsell.tapselldevelopersdk.developer.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

import java.io.Serializable;

/**
 * One suggestion from the server. Check strategy 2 means DirectAdMiddleActivity shows it itself.
 */
public class SuggestedCallToActionsItem implements Serializable, NoProguard {
    /**
     * Read directly by SuggestionsListResponse in the same package, for hiding by SKU and for
     * final-state reports.
     */
    String id;
    String sku;
    private String title;
    private String iconUrl;
    private String picUrl;
    private String htmlDescription;
    private Integer checkStrategy;
    private Boolean showDescriptionInDirect;
    private String actionOnClickType;
    private String actionOnClick;
    private Integer awardCoin;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public Integer getCheckStrategy() {
        return checkStrategy;
    }

    public Boolean getShowDescriptionInDirect() {
        return showDescriptionInDirect;
    }

    public String getActionOnClickType() {
        return actionOnClickType;
    }

    public String getActionOnClick() {
        return actionOnClick;
    }

    public Integer getAwardCoin() {
        return awardCoin;
    }

    /**
     * Records this suggestion as done, so the next requests report it, then opens its action.
     */
    public void selectItem(Activity activity, ProgressDialog progressDialog) {
        // The id is appended to the stored comma list each time, so selecting the same item twice
        // stores it twice, for example "a,a".
        SuggestionsStorage.getInstance(activity).addDoneSuggestion(id);
        if (progressDialog != null)
            progressDialog.dismiss();
        // ACTION_VIEW on the parsed actionOnClick URI lets the system choose which app opens it,
        // so the target depends on the URI's scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionOnClick)));
    }
}
