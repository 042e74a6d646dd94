/*
 * Drives in-app billing against a bound market service. startSetup binds and checks support;
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync then use the connected service.
 * mAsyncOperation is a shared busy flag: flagStartAsync refuses a second operation until
 * flagEndAsync clears it. For background work the flag is cleared on the main thread through
 * finishAsync; for a purchase it is cleared in handleActivityResult. Queries and consumption each
 * run on a new thread and post their listener call to the main looper. disposeWhenFinished
 * postpones unbinding until the running operation ends.
 */
package org.ixlario.roosterwars.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.ixlario.roosterwars.RoosterWarsActivity;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the market's in-app billing service (version 3) for the activity: binds the service the activity
 * chose for its market, queries inventory, runs the purchase flow and consumes. Purchases count only when their
 * JSON verifies (SHA1withRSA) against the market's public key given to the constructor. One asynchronous
 * operation at a time; listeners are called on the UI thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, from -1001 down, so IabResult can carry them in the
     * same field as a market response.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /** The market did not complete the purchase: cancelled, or answered without usable purchase data. */
    public static final int IABHELPER_PURCHASE_NOT_COMPLETED = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper: finishAsync posts through it, so listeners and flagEndAsync run on
     * the UI thread even when the work ended on a background thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * volatile because background threads read it through service(), while the main thread's
     * connection callbacks set and clear it.
     */
    private volatile IInAppBillingService mService;
    /**
     * Also marks the current binding: onServiceConnected ignores callbacks from any other
     * connection object.
     */
    private ServiceConnection mServiceConn;
    /**
     * Name of the running asynchronous operation, or null when idle; it serves as the busy flag
     * and as the text of IabAsyncInProgressException.
     */
    private String mAsyncOperation;
    /**
     * Set when disposeWhenFinished is called during an operation; flagEndAsync then carries out
     * the disposal.
     */
    private boolean mDisposeAfterAsync;
    /**
     * The pending purchase's request code and listener; handleActivityResult matches and answers
     * with them, and a null listener means no purchase is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the service named by the activity's storeServiceName and storePackageName. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Precondition: the context must be a RoosterWarsActivity, or this cast throws
        // ClassCastException.
        RoosterWarsActivity activity = (RoosterWarsActivity) mContext;
        Intent intent = new Intent(activity.storeServiceName).setPackage(activity.storePackageName);
        logDebug("Binding " + intent);
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Ignores a late callback from a connection that a later startSetup replaced or
                // that disposal cleared.
                if (mServiceConn != this) return;
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as billing-unavailable, so a null binder reports 3 without calling the
                // service.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // The service is kept only when it supports API version 3 for in-app items;
                // otherwise every later call fails in service() with a RemoteException.
                if (response == BILLING_RESPONSE_RESULT_OK) mService = service;
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "In-app billing not available from " + name));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Until onServiceConnected runs again, calls through service() fail with
                // RemoteException.
                mService = null;
            }
        };
        // When bindService returns false, no callback will come, so the listener is answered here
        // with code 3, synchronously on the caller's thread.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Owned in-app purchases and, if querySkuDetails, the details of those and of moreItemSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The flag is claimed on the calling thread before the worker starts, so a second call
        // throws at once instead of racing it.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryInventory(inv, querySkuDetails, moreItemSkus);
                } catch (RemoteException | JSONException e) {
                    // Remote failures and malformed JSON are both reported as -1001, and the
                    // partly filled inventory still goes to the listener.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                // inv is handed over whatever the result, so on failure the listener may still see
                // purchases from pages that succeeded.
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> moreSkus)
            throws RemoteException, JSONException {
        String pkg = mContext.getPackageName();
        // A null token asks for the first page, and each answer's INAPP_CONTINUATION_TOKEN asks
        // for the next; the loop stops when the token is null or empty.
        String token = null;
        do {
            Bundle owned = service().getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, token);
            int response = getResponseCode(owned);
            // A failing page returns at once, leaving the purchases from earlier pages in inv.
            if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying owned items.");
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are paired by index; a purchase whose signature fails is
            // left out silently and does not fail the query.
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    Purchase p = new Purchase(data.get(i));
                    // Keyed by SKU, so two owned purchases of the same SKU keep only the later
                    // one.
                    inv.mPurchaseMap.put(p.getSku(), p);
                }
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));

        if (querySkuDetails) {
            // Details are requested for every owned SKU plus moreSkus, each SKU once.
            ArrayList<String> skus = new ArrayList<>(inv.mPurchaseMap.keySet());
            if (moreSkus != null) {
                for (String sku : moreSkus) if (!skus.contains(sku)) skus.add(sku);
            }
            // the service answers at most 20 SKUs per call
            for (int i = 0; i < skus.size(); i += 20) {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
                Bundle details = service().getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
                int response = getResponseCode(details);
                // A failing batch returns at once; details from earlier batches stay in inv.
                if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error querying item details.");
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails d = new SkuDetails(json);
                    // Only SKUs the market describes get an entry, so a SKU it does not know
                    // simply has no details.
                    inv.mSkuMap.put(d.mSku, d);
                }
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Starts the market's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // After a successful launch the flag stays set; it is cleared only in
        // handleActivityResult, or below on failure.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buy = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buy);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Stored only after the intent is sent, so a failed send leaves no purchase
                // pending.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                return;
            }
            failure = new IabResult(response, "Unable to buy item " + sku);
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow: " + e);
        }
        // Every failure path frees the busy flag before telling the listener, synchronously on the
        // caller's thread.
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Takes the purchase screen's answer; false if requestCode is not the pending purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one arriving when no purchase is pending, is left
        // for the caller to handle.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a repeated result is not answered twice and the
        // listener may start another purchase.
        mPurchaseListener = null;
        flagEndAsync();

        // Without data, getResponseCode(null) gives 0, so a cancel with no data falls through to
        // the not-completed branch.
        int response = getResponseCode(data == null ? null : data.getExtras());
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        IabResult result;
        // Order matters. A market error with RESULT_OK keeps the market's code; otherwise a cancel
        // or missing data gives -1002; only then is the signature checked, and only verified,
        // parsable JSON yields a Purchase. Example: RESULT_CANCELED with null data has response 0,
        // skips the first branch and ends with -1002.
        if (resultCode == Activity.RESULT_OK && response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode != Activity.RESULT_OK || json == null || signature == null) {
            result = new IabResult(IABHELPER_PURCHASE_NOT_COMPLETED, "Purchase not completed (result " + resultCode + ").");
        } else if (!verifyPurchase(json, signature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            try {
                purchase = new Purchase(json);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_PURCHASE_NOT_COMPLETED, "Bad purchase data: " + e);
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    // The purchase's token identifies what to consume; a disconnected service
                    // becomes -1001, like a remote failure.
                    response = service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                        ? "Consumed " : "Error consuming ") + purchase.getSku());
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /** Unbinds the service now, or when the running asynchronous operation ends. */
    public void disposeWhenFinished() {
        // Disposal waits while an operation runs; flagEndAsync calls this method again when that
        // operation ends.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        // Cleared so that a later flagEndAsync does not dispose a second time.
        mDisposeAfterAsync = false;
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        // With the listener dropped, handleActivityResult returns false for a purchase result that
        // arrives after disposal.
        mPurchaseListener = null;
    }

    /**
     * The volatile field is read once, so the null check and the returned value agree even if a
     * disconnect clears mService in between.
     */
    private IInAppBillingService service() throws RemoteException {
        IInAppBillingService service = mService;
        if (service == null) throw new RemoteException("Billing service not connected");
        return service;
    }

    private boolean verifyPurchase(String json, String signature) {
        try {
            // The key is decoded and parsed on every call, and any exception during verification
            // ends in false.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(json.getBytes(StandardCharsets.UTF_8));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) return true;
        } catch (Exception e) {
            // a malformed key or signature verifies nothing
            logDebug("Verification error: " + e);
        }
        logDebug("Purchase signature does not verify: " + json);
        return false;
    }

    private static int getResponseCode(Bundle b) {
        // A missing RESPONSE_CODE counts as success (0); Integer and Long values both work through
        // Number, and any other type throws ClassCastException.
        Object code = b == null ? null : b.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            // Example: calling consumeAsync during an inventory refresh throws "Can't start
            // consume: refresh inventory is in progress."
            throw new IabAsyncInProgressException("Can't start " + operation + ": " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
        // Carries out a disposal that disposeWhenFinished postponed.
        if (mDisposeAfterAsync) disposeWhenFinished();
    }

    private void finishAsync(final Runnable report) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before the report, so the listener can start another
                // operation without IabAsyncInProgressException.
                flagEndAsync();
                report.run();
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
