/*
 * Facade the host app uses to configure the SDK. Most setters and getters forward to the
 * SuggestionsStorage instance for the given context, so those values live in storage, not in this
 * object. The one piece of in-memory state is the PurchaseNotifier, which PurchaseRequest calls
 * after a successful purchase. It starts as a DefaultPurchaseNotifier and can be replaced. Product
 * checks and consumption each create a new worker, ProductStateChecker or ProductConsumer, and
 * start it; results arrive through the supplied callback.
 */
package ir.tapsell.tapselldevelopersdk.developer;

import android.app.Activity;
import android.content.Context;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.developer.models.AppUserInfo;
import ir.tapsell.tapselldevelopersdk.utils.ProductConsumer;
import ir.tapsell.tapselldevelopersdk.utils.ProductStateChecker;
import ir.tapsell.tapselldevelopersdk.utils.SuggestionsStorage;

public class TapsellDeveloperInfo implements NoProguard {
    /**
     * A replacement notifier must be set on the getInstance object, because PurchaseRequest reads
     * it from there; the public constructor creates separate instances, each with its own default
     * notifier.
     */
    private static TapsellDeveloperInfo _instance;

    private PurchaseNotifier purchaseNotifier;

    public TapsellDeveloperInfo() {
        setPurchaseNotifier(new DefaultPurchaseNotifier());
    }

    public static TapsellDeveloperInfo getInstance() {
        if (_instance == null)
            _instance = new TapsellDeveloperInfo();

        return _instance;
    }


    public void setAppUserInfo(AppUserInfo appUserInfo, Context context) {
        SuggestionsStorage.getInstance(context).setAppUserInfo(appUserInfo);
    }

    public void removeAppUserInfo(Context context) {
        SuggestionsStorage.getInstance(context).clearAppUserInfo();
    }


    /**
     * Stored under the "app-user-id" key through the generic setValue rather than a dedicated
     * setter.
     */
    public void setAppUserId(String userId, Context context) {
        SuggestionsStorage.getInstance(context).setValue("app-user-id", userId);
    }

    public void setCurrentProduct(String sku, Context context) {
        SuggestionsStorage.getInstance(context).setCurrentProduct(sku);
    }

    public void removeCurrentProduct(Context context) {
        SuggestionsStorage.getInstance(context).clearCurrentProduct();
    }

    public void setDeveloperKey(String developerKey, Activity context) {
        SuggestionsStorage.getInstance(context).setDeveloperKey(developerKey);
    }

    public String getDeveloperKey(Context context) {
        return SuggestionsStorage.getInstance(context).getDeveloperKey();
    }


    public void addHiddenSku(String hiddenSku, Context context) {
        SuggestionsStorage.getInstance(context).addHiddenSku(hiddenSku);
    }

    public void removeHiddenSku(String hiddenSku, Context context) {
        SuggestionsStorage.getInstance(context).removeHiddenSku(hiddenSku);
    }


    public boolean isHiddenSku(String hiddenSku, Context context) {
        return SuggestionsStorage.getInstance(context).isHiddenSku(hiddenSku, context);
    }

    /**
     * Must be non-null by the time a purchase completes, since PurchaseRequest calls
     * notifyPurchased on the result without a check.
     */
    public void setPurchaseNotifier(PurchaseNotifier purchaseNotifier) {
        this.purchaseNotifier = purchaseNotifier;
    }

    public PurchaseNotifier getPurchaseNotifier() {
        return purchaseNotifier;
    }

    /**
     * Each call creates and starts a new checker; the answer is delivered to
     * checkProductsStateInterface, not returned.
     */
    public void isProductPurchasedAndNotConsumed(String sku, CheckProductsStateInterface checkProductsStateInterface, Context context) {

        ProductStateChecker productStateChecker = new ProductStateChecker(sku, checkProductsStateInterface, context);
        productStateChecker.start();

    }

    /**
     * Like the state check, each call creates and starts its own consumer and reports through
     * consumeProductInterface.
     */
    public void consumeProduct(String sku, Context context, ConsumeProductInterface consumeProductInterface) {
        ProductConsumer productConsumer = new ProductConsumer(context, sku, consumeProductInterface);
        productConsumer.start();
    }
}
