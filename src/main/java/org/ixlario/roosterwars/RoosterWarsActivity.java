/*
 * Connects a Cocos2d-x native game to Android services. It handles in-app billing through one
 * store chosen by the manifest's "Market" meta-data, Google Play Games sign-in with a cloud save
 * kept in one snapshot, ad results and push notification setup. Native code calls the public
 * instance methods, which move work onto the UI thread or into an AsyncTask. Results return to
 * native code through the static native methods. onCreate must run first because it sets instance,
 * currentMarket and mHelper. In billing, inventory queries fill in SKU details and
 * ongoingPurchase, the purchase flow also sets ongoingPurchase, and startConsumption consumes it.
 */
package org.ixlario.roosterwars;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.basegameutils.BaseGameUtils;
import com.onesignal.OneSignal;

import ir.tapsell.tapselldevelopersdk.developer.DeveloperCtaInterface;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.ixlario.roosterwars.util.IabBroadcastReceiver;
import org.ixlario.roosterwars.util.IabHelper;
import org.ixlario.roosterwars.util.IabResult;
import org.ixlario.roosterwars.util.Inventory;
import org.ixlario.roosterwars.util.Purchase;
import org.ixlario.roosterwars.util.SkuDetails;

/**
 * The activity is itself the GoogleApiClient callback target and the listener for billing
 * broadcasts, so connection events and purchase-update broadcasts arrive directly at its methods.
 */
public class RoosterWarsActivity extends Cocos2dxActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, IabBroadcastReceiver.IabBroadcastListener {


    /**
     * The store used for billing. NONE turns tryInAppPurchase, startConsumption,
     * queryInventoryInfo and queryInventory into no-ops. onCreate falls back to NONE for an
     * unknown meta-data value, for BAZIK, for a store app that is not installed and for failed
     * billing setup.
     */
    public enum Market {BAZAAR, MYKET, IRANAPPS, CANDO, GOOGLEPLAY, BAZIK, NONE}

    private static final String TAG = RoosterWarsActivity.class.getSimpleName();
    /**
     * Static reference to the most recently created activity, set at the start of onCreate and
     * handed to LocalNotifReceiver.
     */
    public static RoosterWarsActivity instance = null;

    //// GOOOGLE PLAY
    // Request code used to invoke sign in user interactions.
    static final int RC_SIGN_IN = 9001;
    /**
     * Static, so it outlives a single activity object. It stays null until createGoogleApiClient
     * finds Play services available, and each later call to createGoogleApiClient replaces it.
     */
    private static GoogleApiClient mGoogleApiClient = null;
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    static final int REQUEST_CODE_PICK_ACCOUNT = 1002;
    /**
     * Action codes for currentAction; disconnectGoogleApi resets currentAction to NO_ACTION after
     * signing out.
     */
    static final int SIGN_IN = 0;
    static final int SIGN_OUT = 1;
    static final int SAVE_DATA = 2;
    static final int NO_ACTION = 3;
    /**
     * Raw bytes of the snapshot last read by loadSavedGame; onPostExecute turns them into the
     * string passed to native code.
     */
    static byte[] mSavedGameData = null;


    /**
     * Replaced on every open. After updateSavedGame's commitAndClose the held snapshot is closed
     * and must not be written again.
     */
    private static Snapshot mCurrentSnapshot;
    /**
     * The single snapshot name used for both load and save. Both open it with createIfNotFound
     * true, so the first load on a new account creates an empty save.
     */
    static final String mCurrentSaveName = "RoosterWarsSave";
    /**
     * Set on the AsyncTask's background thread and read in onPostExecute on the UI thread, which
     * resets it to false after reporting.
     */
    static boolean errorInLoadSave = false;

    /**
     * Static copy of the string to save. The background step of updateSavedGame reads this field
     * rather than its own parameter.
     */
    static String newSavedData = null;
    private static int currentAction = NO_ACTION;

    /**
     * True while a resolution screen for a failed connection is showing. It stops
     * onConnectionFailed from starting a second resolution, and onActivityResult clears it for
     * RC_SIGN_IN.
     */
    private static boolean mIsResolving = false;

    /**
     * Cleared by the first accountSignIn call that finds the client disconnected.
     */
    static boolean isAppStartUp = true;



    ///BAZAR

    static final int RC_REQUEST_IAP = 10001;

    private AtomicInteger purchaseId = null;
    /**
     * The three strings are read from the application meta-data in onCreate. Each stays null if
     * the lookup fails or the key is absent.
     */
    public static String marketString = null;
    public static String serverString = null;
    public static String languageString = null;
    /**
     * _SKUs holds the comma-separated list as received, and allSKUs is its split form. Both loops
     * of the inventory listener iterate allSKUs, so queryInventoryInfo must have run before a
     * query result arrives.
     */
    String _SKUs;
    List<String> allSKUs;

    // The helper object
    IabHelper mHelper = null;
    /**
     * The purchase waiting to be consumed. The purchase listener and the inventory listener set
     * it, and startConsumption does nothing while it is null.
     */
    Purchase ongoingPurchase = null;
    // Provides purchase notification while this app is running
    IabBroadcastReceiver mBroadcastReceiver = null;
    /**
     * Volatile because tryInAppPurchase writes it on the calling thread and buyItemCallback reads
     * it later on the UI thread.
     */
    volatile String purchaseSKU = null;


    public Market currentMarket = Market.NONE;
    /**
     * Replaced in onCreate with the key for the selected market. BAZIK and NONE keep this initial
     * value. IabHelper receives it to verify purchase signatures.
     */
    String base64EncodedPublicKey = "EMPTY_KEY";


    /**
     * storePackageName is checked for installation before billing setup. storeServiceName is set
     * only as a side effect of getStorePackageNameForCurrentMarket and stays null for BAZIK and
     * NONE.
     */
    public String storePackageName = null;
    public String storeServiceName = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any other step so that static hooks and receivers set up below already see
        // this activity.
        instance = this;

        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new GameNotificationReceivedHandler())
                .setNotificationOpenedHandler(new GameNotificationOpenedHandler())
                .init();

        String tapselldeveloperKey = "YOUR_TAPSELL_DEVELOPER_KEY";
        // The Tapsell developer key is registered with the SDK before any direct ad is requested;
        // the ad result comes back in onActivityResult.
        TapsellDeveloperInfo.getInstance().setDeveloperKey(tapselldeveloperKey, this);
        PlatformLink.setAppActivity(this);
        InTouchWrapper.setActivity(this);
        ChartboostAd.init(this);
        // Constructed only for the effect of its constructor; the object is not kept.
        new DeviceUuidFactory(getContext());

        ////// Get Market
        try {
            // GET_META_DATA is needed or ai.metaData would not hold the manifest values. An
            // unmatched value leaves currentMarket at NONE, while "googleplay", for example, gives
            // GOOGLEPLAY.
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            marketString = (String) ai.metaData.get("Market");
            if (marketString.equals("bazaar")) currentMarket = Market.BAZAAR;
            else if (marketString.equals("myket")) currentMarket = Market.MYKET;
            else if (marketString.equals("iranapps")) currentMarket = Market.IRANAPPS;
            else if (marketString.equals("cando")) currentMarket = Market.CANDO;
            else if (marketString.equals("bazik")) currentMarket=Market.BAZIK;
            else if (marketString.equals("googleplay")) currentMarket = Market.GOOGLEPLAY;
            serverString = (String) ai.metaData.get("Server");
            languageString = (String) ai.metaData.get("Language");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ///// BAZAR INITIALIZE

        switch (currentMarket) {
            // Each market gets its own signature key. BAZIK is lowered to NONE here, so it never
            // reaches billing setup.
            case BAZAAR:
                base64EncodedPublicKey = "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwDSuenAx67IwyVzN3ztvm9oGF40JpEWZTlXmRxI6HZhVJB8u5JZrF28YTUX9GB+101oyeW853ukBqGWuPX+8XUpiaThGOe1WUg4cHVupve3b8X0Oo447MKzJmiCMUrMIFCpzMKrweqvdOkyVFJckEO73Ma4HXe+TC5GGFs/UXdcGXMv+lsT+gpzDd6rZ0pRvnvT9FxO4Vq+QpKsjv3caBt+qCcizQS16+bKQaticIMCAwEAAQ==";
                break;

            case MYKET:
                base64EncodedPublicKey = "MIGeMA0GCSqGSIb3DQEBAQUAA4GMADCBiAKBgIZ7VxUrUD5u9pMSt1BRRvnWJ99UGqxbpO0xvjSNNqSG1P3g+09SnJAz+GBpU7JXd/tpwMbbuBGGSH3ItrOjy8cvFDLOMFYw6zoyDLC3pSgxqGbHbEKuWjwXyg84uPzCVdy/cuGVm40Vqh0kp0mG29z0R4pzjJLIq93GMaGxXXYBAgMBAAE=";
                break;

            case IRANAPPS:
                base64EncodedPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKTnP9QUR6zhhTXXGW2k2Re+P9oz/I+2oY1tZ2RWdMUkffXDytP6f9IE+pI8lZnUqZwSrvBughxzYWjwr9RK5d0qsu4TESbbI3mQ6FcER1hzabd8VXPy3Q2X73kDLXAmCwfibda3+lYdvlzku1dCYAEa71Wx3bbUsH3bLOF+QHqQIDAQAB";
                break;
            case CANDO:
                base64EncodedPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCC3hfXAyBj1bnrlNilrtdW4U1qkI8FP27usDKinH9w/XQddtbyn/yY+Qpgi9rZqGEiy8g7jqZr6YZAM3hJCB4V6dvZPwdHmF2AgtbQJQGYbk4lfhfzQl+UGUtsRJtiaPoJZ7ZTYFlqlAz0tRR83w5y0NdkHyqnaJYyOBvI9jgmXwIDAQAB";
                break;
            case GOOGLEPLAY:
                base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzdxp4QEP4aitRajZ6YhcjZA4RZ9PHJpB3W3NBY+xN/tDA1hyiT0FWzX9t9oOv8g2FCo9SOG7EbNVRaMmQf+eUEQ3Udn81TLIs79Tje0am+5EC3/qCzGo9bE6kKIxRTZGwZsMRa7ISYCQkrnn/meTE5wRo/aSWuFL0bepL+aXtxaTRwrPj41IhvAxqxnx3tUGFAFZgeqsbyJNypNaRPl2Z75KuLqPBVa16bpSIICqhRk53jo/J+8L2u4Bo8NYSQGJWOr5pSNc8c51/v25YdWM2Akoe8sWifpj5jUjeWTBrJlHNb/t9TZUroO4osoe40YJetbEMWzNAkmO9ktBxpr9vwIDAQAB";
                break;
            case BAZIK:
                currentMarket = Market.NONE;
                break;
            case NONE:
                break;
            default:
                break;
        }


        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");

        // Billing is set up only if a market was chosen and its store app is installed. For
        // example, MYKET with the ir.mservices.market package absent becomes NONE and no setup
        // starts.
        if (currentMarket != Market.NONE) {

            storePackageName = getStorePackageNameForCurrentMarket();
            boolean isMarketInstalled = isPackageInstalled(storePackageName, this);

            if (isMarketInstalled) {

                // Setup is asynchronous. The listener runs later, so the code after this block
                // runs before billing is ready.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "Setup finished.");

                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            complain("Problem setting up in-app billing: " + result);
                            // Lowering to NONE here makes every later billing entry point skip,
                            // because setup failed.
                            currentMarket = RoosterWarsActivity.Market.NONE;
                            return;
                        }

                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) return;

                        // Dynamically register for broadcast messages about updated purchases.
                        mBroadcastReceiver = new IabBroadcastReceiver(RoosterWarsActivity.this);
                        // The same action string is registered whatever the market. Every matching
                        // broadcast reaches receivedBroadcast, which queries inventory again.
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(mBroadcastReceiver, broadcastFilter);
                    }
                });

            }
            else {
                // current market is not installed!
                currentMarket = RoosterWarsActivity.Market.NONE;
            }
        }

        // Add Notification Listener
        LocalNotifReceiver.setActivity(RoosterWarsActivity.instance);

        // Keeps the display on while the game activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Builds the client without an account and without connecting. Connection waits for
        // accountSignIn, a sign-in result or a suspension.
        createGoogleApiClient("");
        Log.d(TAG, "Start On creat An ");

    }

    ////////////////////////// BAZAAR
    private String getStorePackageNameForCurrentMarket()  {
        // Returns the store's package name and, as a side effect, sets storeServiceName to the
        // matching billing service action. BAZIK and NONE return an empty string and leave
        // storeServiceName unchanged.
        switch (currentMarket) {
            case BAZAAR:
                storeServiceName = "ir.cafebazaar.pardakht.InAppBillingService.BIND";
                return   "com.farsitel.bazaar";

            case MYKET:
                storeServiceName = "ir.mservices.market.InAppBillingService.BIND";
                return  "ir.mservices.market";

            case IRANAPPS:
                storeServiceName = "ir.tgbs.iranapps.billing.IranAppsIabService";
                 return   "ir.tgbs.android.iranapp";

            case CANDO:
                storeServiceName = "com.ada.market.service.payment.BIND";
                return  "com.ada.market";

            case GOOGLEPLAY:
                storeServiceName = "com.android.vending.billing.InAppBillingService.BIND";
                return  "com.android.vending";

            case BAZIK:
                return   "";

            case NONE:

                default:
                return  "";

        }

    }
    /**
     * Reports presence by whether the package lookup succeeds. A NameNotFoundException means the
     * store app is not installed.
     */
    public boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Only logs. The player sees nothing and native code gets no callback for these errors.
     */
    void complain(String message) {
        Log.e(TAG, "**** IAP Error: " + message);
    }

    /**
     * Builds and shows a modal dialog with one OK button, so it must be called on the UI thread.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


    /**
     * Called once per SKU that has details, with that SKU's JSON, while inventory results are
     * handled.
     */
    public static native void skuInformationResponse(String json);


    /**
     * Java-side entry that forwards a completed purchase to native code.
     */
    public static void handlePurchaseCompleted(String sku,String OrderId) {
        purchaseCompleted(sku,OrderId);
    }

    /**
     * Native receivers for a completed purchase and a completed consumption, each keyed by SKU and
     * order id.
     */
    public static native void purchaseCompleted(String sku,String OrderId);
    public static native void consumptionCompleted(String sku, String OrderId);


    public static void handleConsumptionCompleted(String sku, String orderId) {
        consumptionCompleted(sku,orderId);
    }

    // IABBroadcastListener interface method notifying us of IAB broadcasts.
    @Override
    public void receivedBroadcast() {
        // Runs when a purchase-update broadcast arrives. If another helper operation is still
        // running, this refresh is dropped after a log line.
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Works in two passes. It first sends details for every SKU in allSKUs to native code,
        // then reports the first owned purchase and keeps it for consumption. Because it returns
        // after one purchase, other owned SKUs are reported only by a later query. Failures only
        // log.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");


            String json;
            // The order of allSKUs decides which owned purchase is found first. With
            // "coin100,coin500" both owned, coin100 is reported and stored.
            for (String sku : allSKUs) {

                Log.d(TAG, "getting detail for sku: " + sku);
                SkuDetails det = inventory.getSkuDetails(sku);
                if (det != null) {
                    json = det.getJson();
                    skuInformationResponse(json);
                }
                else
                    Log.d(TAG, "detail for sku is null: " + sku);
            }

            /*
             * Check for items we own; the first owned purchase that passes
             * verifyDeveloperPayload() is reported and kept for consumption.
             */
            for (String sku : allSKUs) {
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    Log.d(TAG, "reusing purchase: " + sku);
                    handlePurchaseCompleted(purchase.getSku(), purchase.getOrderId());
                    ongoingPurchase = purchase;
                    return;
                }
            }

            Log.d(TAG, "Initial inventory query finished.");
        }
    };

    // Starts the purchase flow for the SKU stored in purchaseSKU
    public void buyItemCallback() {

        String payload = "";
        // The volatile field is read once, so the whole flow uses a single value.
        String SKU = purchaseSKU;

        Log.d(TAG, "Launching purchase flow.");

        Log.d(TAG, "Launching purchase flow for gas.");
        try {
            mHelper.launchPurchaseFlow(this, SKU, RC_REQUEST_IAP,
                    mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // A purchase left unfinished is told apart from other failures only by its log
                // message.
                if (result.getResponse() == IabHelper.IABHELPER_PURCHASE_NOT_COMPLETED) {
                    complain("Purchase Not Completed");
                } else
                    complain("Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }
            Log.d(TAG, "Purchase successful.");
            RoosterWarsActivity.this.ongoingPurchase = purchase;
            handlePurchaseCompleted(purchase.getSku(), purchase.getOrderId());
            return;
        }
    };


    // Called when consumption is complete

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so the game applies the effects of the item
                Log.d(TAG, "Consumption successful. Provisioning.");
                handleConsumptionCompleted(purchase.getSku(), purchase.getOrderId());
            } else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /////////////////////////// **************************END BAZAAR   ****************************/////////////////////////////////////////

    public static native void onSignInFinished(  boolean success);

    /**
     * On failure native code receives an empty string in place of save data.
     */
    public static  native void onGetSavedDataFinished(boolean success,String newSavedData);

    public static native void onSignOutFinished(boolean success);


    public static native void onUpdateSavedDataFinished(boolean success);


    /**
     * Routes results by request code to sign-in resolution, account picking, the billing helper or
     * Tapsell direct ads. Unknown codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == RC_SIGN_IN) {
            // Cleared first, so a failure during the retry below can start a new resolution.
            mIsResolving = false;
            if (resultCode == RESULT_OK) {
                // The user fixed the problem, so the connection is tried again and success arrives
                // in onConnected.
                connectGoogleApiClient();
            } else {
                Log.d(TAG, "GOOGLE PLAY FAILED ");
                // Looks up the string resource by name at runtime. The id is 0 if no such resource
                // exists.
                int idstring = getResources().getIdentifier("sign_in_failed", "string", getPackageName());

                // Bring up an error dialog to alert the user that sign-in
                // failed, using the "sign_in_failed" string resource.
                BaseGameUtils.showActivityResultError(this,
                        requestCode, resultCode, idstring);
                // Native code learns of the failed sign-in only here and in onConnectionFailed.
                onSignInFinished(false);
            }
        } else if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                // Rebuilds the client for the chosen account and connects it directly. Success
                // comes back through onConnected.
                String mCurrentMail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                createGoogleApiClient(mCurrentMail);

                mGoogleApiClient.connect();

            }
        } else if (requestCode == RC_REQUEST_IAP ) {
            // Pass on the activity result to the helper for handling
            if (mHelper != null) {
                // Results the helper does not claim go to the base class. If mHelper is null, the
                // result is dropped.
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // not handled by the helper
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(TAG, "onActivityResult handled by IABUtil.");
                }
            }
        } else if (requestCode == DeveloperCtaInterface.TAPSELL_DIRECT_ADD_REQUEST_CODE) {
            // Result of a Tapsell direct ad
            if (data != null && data.hasExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE") && data.hasExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE") && data.hasExtra("TAPSELL_DIRECT_AWARD_RESPONSE")) {
                boolean isConnected = data.getBooleanExtra("TAPSELL_DIRECT_CONNECTED_RESPONSE", false);
                boolean isAvailable = data.getBooleanExtra("TAPSELL_DIRECT_AVAILABLE_RESPONSE", false);
                int Award = data.getIntExtra("TAPSELL_DIRECT_AWARD_RESPONSE", -1);
                if (!isConnected) {
                    adEvent(-5);
                } else if (!isAvailable) {
                    adEvent(-5);
                } else if (Award == 0) {
                    adEvent(-5);
                } else {
                    adEvent(-4);
                }
            } else {
                adEvent(-5);
            }
        }
    }



    public static native void adAvailability(final boolean available);

    public static native void adEvent(final int status);

    /**
     * The handle* methods let Java callers forward ad availability and ad events to the native
     * receivers.
     */
    public static void handleAdAvailability(boolean available) {
        adAvailability(available);
    }

    public static void handleAdEvent(int status) {
        adEvent(status);
    }

    @Override
    public void onDestroy() {

        // Removes the billing helper after the helper finishes its current work. Nulling mHelper
        // makes any listener that runs later return at its null check.
        super.onDestroy();
        ChartboostAd.onDestroy();

        Log.d(TAG, "Destroying helper.");

        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        ChartboostAd.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();
        ChartboostAd.onStop();
        // The client is only disconnected, not cleared. It stays non-null, so accountSignIn
        // reconnects the same client.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        ChartboostAd.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ChartboostAd.onResume();


    }

    @Override
    public void onBackPressed() {
        // Chartboost handles the back press when it returns true, for example to close an ad;
        // otherwise the activity handles it as usual.
        if (!ChartboostAd.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /// ***************************** BAZAAR *****************************/////////////////

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    /**
     * Can be called from any thread. It stores the SKU and posts buyItemCallback to the UI thread,
     * and does nothing when no market is active.
     */
    public void tryInAppPurchase(String tempSKU){
        if (currentMarket!=Market.NONE) {
            purchaseId = new AtomicInteger();
            purchaseSKU = tempSKU;
            runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    buyItemCallback();
                }
            });
        }
    }

    /**
     * Requires an active market and a stored purchase. Consumption is posted to the UI thread, and
     * its result arrives in mConsumeFinishedListener.
     */
    public void startConsumption(){
        if (currentMarket!=Market.NONE && ongoingPurchase !=null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (currentMarket.equals(Market.BAZIK)) InTouchWrapper.consumePurchase();
                    else {

                        try {
                            mHelper.consumeAsync(ongoingPurchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("Error consuming. Another async operation in progress.");
                        }
                    }

                }
            });
        }
    }


    /**
     * Copies the list and splits it on the UI thread, where the query starts with details
     * requested for these SKUs. "a,b" gives ["a","b"], but "a, b" gives ["a"," b"] because spaces
     * are kept. Arrays.asList returns a fixed-size list.
     */
    public void queryInventoryInfo(String SKUs){
        _SKUs = new String(SKUs);

        if (currentMarket!=Market.NONE) {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  String[] Skus = _SKUs.split(",");
                                  allSKUs = Arrays.asList(Skus);

                                  try {
                                      mHelper.queryInventoryAsync(true, allSKUs,null,  mGotInventoryListener);
                                  } catch (IabHelper.IabAsyncInProgressException e) {
                                      complain("Error querying inventory. Another async operation in progress.");
                                  }


                              }
                          }
            );
        }
    }

    /**
     * Queries inventory again without a new SKU list. The listener still iterates the allSKUs set
     * by an earlier queryInventoryInfo.
     */
    public void queryInventory(){
        if (currentMarket!=Market.NONE) {
            runOnUiThread(new Runnable() {
                @Override

                public void run() {
                    try {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("Error querying inventory. Another async operation in progress.");
                    }
                }
            });
        }

    }


    ///*****************************************END BAZAAR


/////// GOOGLE
    public void createGoogleApiClient(String accountName) {


               // Nothing is built when Play services are unavailable, so the previous client, or
               // null, remains. Called with "" from onCreate and accountSignIn, it builds without
               // an account. Called with a picked account name, it fixes the client to that
               // account.
               if (isGooglePLayAvailable()) {
                   if (accountName == "")
                       mGoogleApiClient = new GoogleApiClient.Builder(this)
                               .addConnectionCallbacks(this)
                               .addOnConnectionFailedListener(this)
                               .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                               .addApi(Drive.API)
                               .addScope(Drive.SCOPE_APPFOLDER).build();

                       else
                       mGoogleApiClient = new GoogleApiClient.Builder(this)
                               .addConnectionCallbacks(this)
                               .addOnConnectionFailedListener(this)
                               .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                               .addApi(Drive.API)

                               .addScope(Drive.SCOPE_APPFOLDER).setAccountName(accountName).build();
                Log.d(TAG, "Created API");


            }

    }

    /**
     * Returns true only for SUCCESS. The four known failure codes are logged by name, and any
     * other code is logged as UNKNOWN.
     */
    public boolean isGooglePLayAvailable() {
        Log.d(TAG, "Check is google playing  ");
        int res = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        String error = "UNKNOWN";
        boolean response = false;
        switch (res) {
            case ConnectionResult.SERVICE_MISSING:
                error = "SERVICE_MISSING";
                break;

            case ConnectionResult.SERVICE_DISABLED:
                error = "SERVICE_DISABLED";
                break;
            case ConnectionResult.SERVICE_INVALID:
                error = "SERVICE_INVALID";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                error = "SERVICE_VERSION_UPDATE_REQUIRED";
                break;
            case ConnectionResult.SUCCESS:
                error = "AVARIN";
                response = true;
                break;

        }
        Log.d(TAG, error);
        return response;
    }

    public void disconnectGoogleApi() {


        // Signs out and disconnects only a connected client. Native code is still told of a
        // successful sign-out when the client was already disconnected or null.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Games.signOut(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
                onSignOutFinished(true);
                currentAction = NO_ACTION;
            }
        });
    }


    // Called when we are connected to the Google API service
    @Override
    public void onConnected(Bundle connectionHint) {
        // Each successful connection, reconnects included, reports sign-in and then starts a save
        // load, so onGetSavedDataFinished follows every connect.
        onSignInFinished(true);
        loadSavedGame();


        Log.d(TAG, "COOOOOOOOOOOOONECTED");


    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Called when we cannot connect to the Google API service


        if (mIsResolving) {
            Log.d(TAG, "Is Resolving Connection");
            // If already attempting to resolve an error.
        } else {
            // BaseGameUtils tries to start a resolution screen under RC_SIGN_IN, whose outcome
            // arrives in onActivityResult. A false return means nothing can be resolved, so native
            // code is told sign-in failed.
            mIsResolving = BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, "Unknown error");
            if (!mIsResolving) {
                Log.d("error", "EEROOOOOOOOOOOOOR");
                onSignInFinished(false);
            }
            Log.d(TAG, "Connection Failed " +
                    connectionResult.getErrorMessage() + "  "
                    + connectionResult.getErrorCode());
        }


    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Called when an existing connection is interrupted

        Log.d(TAG, "Connection suspended ");
        // Tries to reconnect at once. connectGoogleApiClient skips if a connection is already in
        // progress.
        connectGoogleApiClient();

    }

    public void accountSignIn() {

        // Runs on the UI thread and does nothing if already connected, in which case native code
        // gets no sign-in callback. If Play services are unavailable, the client stays null and
        // the connect call is skipped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isConnectedGoogleApi()) {
                    if (mGoogleApiClient == null) {
                        createGoogleApiClient("");
                        connectGoogleApiClient();
                    } else
                        connectGoogleApiClient();
                    if (isAppStartUp) {
                        isAppStartUp = false;
                    }
                }
            }
        });
    }

    public void connectGoogleApiClient() {
        // The guard avoids calling connect on a client that is already connected or still
        // connecting.
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    public static boolean isConnectedGoogleApi() {
        if (mGoogleApiClient != null) {
            Log.d(TAG, "Google ISSSS connected to server ");
            return mGoogleApiClient.isConnected();
        } else {
            Log.d(TAG, "Google NOOOT connected to server ");
            return false;
        }
    }


    /**
     * Opens the snapshot and reads it on a background thread, using blocking await calls that must
     * not run on the UI thread. onPostExecute reports to native code on the UI thread.
     */
    public void loadSavedGame() {

        AsyncTask<Void, Void, Integer> task
                = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Log.d(TAG, " LOADING GOOGLE LOAD DATA");

                // createIfNotFound is true, so a missing save is created rather than failing.
                Snapshots.OpenSnapshotResult open = Games.Snapshots.open(mGoogleApiClient, mCurrentSaveName, true).await();
                if (open.getStatus().isSuccess()) {
                    Log.d(TAG, " GOOGLE LOAD DATA FINISHED SUCCEFULLLLYYYYYYYYYY");
                    mCurrentSnapshot = open.getSnapshot();
                    try {
                        mSavedGameData = mCurrentSnapshot.getSnapshotContents().readFully();
                        errorInLoadSave = false;
                    } catch (IOException e) {
                        Log.e(TAG, "Error while reading Snapshot.", e);
                        errorInLoadSave = true;
                    }
                } else {
                    Log.d(TAG, " GOOGLE LOAD DATA FAAAAAAAAAAILEEEEEEEEEEEEED");

                    errorInLoadSave = true;
                    Log.e(TAG, "Error while loading: " + open.getStatus().getStatusCode());
                }

                return open.getStatus().getStatusCode();
            }

            @Override
            protected void onPostExecute(Integer status) {
                if (errorInLoadSave) {
                    onGetSavedDataFinished(false, new String());
                } else
                    onGetSavedDataFinished(true, new String(mSavedGameData));
                errorInLoadSave = false;

            }
        };
        task.execute();
    }


    /**
     * Saves the string as the full snapshot contents on a background thread and reports success or
     * failure to native code on the UI thread.
     */
    public void updateSavedGame(final String newSavedDataString) {
        newSavedData = newSavedDataString;

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Log.d(TAG, " IN JAVA UPDATE SAVE GAME Saving : " + newSavedData);

                // commitAndClose closes the snapshot, so each save opens it again
                Snapshots.OpenSnapshotResult open = Games.Snapshots.open(mGoogleApiClient, mCurrentSaveName, true).await();
                // A failed open returns false at once and skips the commit.
                if (!open.getStatus().isSuccess()) return false;
                mCurrentSnapshot = open.getSnapshot();
                mCurrentSnapshot.getSnapshotContents().writeBytes(newSavedData.getBytes());
                // EMPTY_CHANGE leaves the snapshot metadata unchanged. The blocking await means
                // the result reflects the commit itself.
                Snapshots.CommitSnapshotResult commit = Games.Snapshots.commitAndClose(mGoogleApiClient, mCurrentSnapshot, SnapshotMetadataChange.EMPTY_CHANGE).await();
                Boolean response = true;

                if (!commit.getStatus().isSuccess()) {
                    // Failed to commit

                    Log.w(TAG, "Failed to commit Snapshot.");
                    response = false;
                }
                return response;

            }

            @Override
            protected void onPostExecute(Boolean result) {

                if (result) {
                    Log.d(TAG, "Save Successfull in JAVA");
                } else {
                    Log.d(TAG, "Save Failed in JAVA");
                }
                // Reached for both outcomes, so native code always gets exactly one save result
                // per call.
                onUpdateSavedDataFinished(result);

            }

        }.execute();

    }


    private void showAccountPicker() {
        // The picker lists only accounts of type "com.google", and the choice returns to
        // onActivityResult under REQUEST_CODE_PICK_ACCOUNT.
        Intent pickAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
        startActivityForResult(pickAccountIntent, REQUEST_CODE_PICK_ACCOUNT);
    }
    static {
        // Loads the native game library when the class is initialized, before any of the native
        // methods above can be called.
        System.loadLibrary("cocos2dcpp");
    }

}
