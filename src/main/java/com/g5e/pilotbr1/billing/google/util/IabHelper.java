/*
 * Binds to the billing service, checks in-app billing v3 support, then starts purchases through
 * the buy intent and reads owned purchases page by page. startSetup must have connected before
 * launchPurchaseFlow or queryInventory, since both call mService. launchPurchaseFlow stores the
 * request code and listener; handleActivityResult matches on them to finish the purchase.
 * queryInventoryAsync runs queryInventory on a new thread and posts the result back to the
 * caller's thread. mAsyncInProgress is set by flagStartAsync and cleared by flagEndAsync around
 * each operation, and dispose unbinds what startSetup bound.
 */
package com.g5e.pilotbr1.billing.google.util;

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
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * In-app billing, version 3, through Google Play's billing service. Setup binds to the service;
 * purchases and inventory queries then run one at a time. Purchase data is taken as the service
 * returns it: no signature is checked.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are made by this class itself, never read from a service bundle, so they
     * cannot overlap the service's own non-negative codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * getResponseCode reads RESPONSE_CODE both from the service's bundles and from the extras of
     * the purchase result Intent.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    Context mContext;
    IInAppBillingService mService;
    /**
     * Set only while bound, so dispose unbinds exactly once.
     */
    ServiceConnection mServiceConn;
    boolean mDebugLog = false;
    /**
     * Written on the UI thread by purchases and on the worker thread by queryInventoryAsync.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";
    /**
     * Set together with mPurchaseListener when a buy intent is sent; a non-null listener marks a
     * purchase still waiting for its result.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, which bindService here and unbindService in dispose both
        // use.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service and asks whether in-app billing is supported for this package.
     * The listener gets a failure when no service connects or billing is not supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The callbacks arrive later on the main thread, so setup is done only when the listener
        // hears success, not when startSetup returns.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // A disconnect clears mService but keeps mServiceConn, so dispose still unbinds.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as unavailable so a null interface reports code 3 rather than success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null)
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only response 0 is success; code 3, -1001 from a remote exception or any other
                // service code is a failure.
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // On false no service matched: the listener is called at once, inside startSetup, and
        // mServiceConn stays null so dispose will not unbind.
        if (mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = conn;
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        logDebug("Disposing.");
        // Unbinds only after a successful bind; a second dispose finds mServiceConn null and skips
        // it.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener gone, a later result makes handleActivityResult return false.
        mPurchaseListener = null;
    }

    /**
     * Asks the service for the sku's buy intent and starts it for result; handleActivityResult
     * finishes the purchase. A failure answer goes to the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // The caught failure paths below clear the flag again; a started buy intent leaves it set
        // until handleActivityResult.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            logDebug("Constructing buy intent for " + sku);
            // The empty last argument is the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // Stored before the intent starts, so the result can be matched back even if it
                // comes quickly.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The result reaches the Activity's onActivityResult, which must hand it to
                // handleActivityResult; the three zeros are no fill-in flags, mask or extra flags.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // A non-OK service code is passed through unchanged as the result's response.
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Cleared before the listener runs, so the listener may start another purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Takes only the results of the purchase flow's request code; returns whether it handled one.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, returns false; a second result for the
        // same code is also refused because the listener is cleared below.
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Taking the listener and clearing the flag before any branch makes each pending purchase
        // answered once, whatever the outcome.
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // Null extras or a missing code count as OK.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        logDebug("Purchase result: " + resultCode + ", response: " + responseCode + ", data: " + purchaseData);

        // RESULT_OK (-1) with response 0 is a purchase; RESULT_OK with a service code of, say, 1
        // reports that code; RESULT_CANCELED (0) is a cancel whatever the response; any other
        // result code is unknown.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            try {
                // Purchase data that is not JSON with a productId turns the success into a bad
                // response.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the owned purchases off the UI thread and hands them to the listener on the calling
     * (UI) thread. Sku details are not kept: the inventory holds purchases only.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // The Handler ties to the calling thread's Looper, so the caller must be on a thread with
        // one, such as the UI thread; the listener runs there.
        final Handler handler = new Handler();
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                // Stays null only when queryInventory throws, so a null inventory always comes
                // with a failure result.
                Inventory inv = null;
                try {
                    // Blocking calls to the service, kept off the calling thread.
                    inv = queryInventory();
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                // Cleared before the post, so isAsyncInProgress can read false before the listener
                // has run.
                flagEndAsync();

                final IabResult resultF = result;
                final Inventory invF = inv;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(resultF, invF);
                    }
                });
            }
        }).start();
    }

    Inventory queryInventory() throws IabException {
        Inventory inv = new Inventory();
        // A null token asks for the first page; each page's token asks for the next, and an empty
        // or missing token ends the loop. For two pages: call with null, get token T, call with T,
        // get no token, stop.
        String continueToken = null;
        try {
            do {
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(ownedItems);
                // Any non-OK page fails the whole query; purchases from earlier pages are
                // discarded with inv.
                if (response != BILLING_RESPONSE_RESULT_OK)
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");

                // Each entry must be purchase JSON with a productId; one bad entry aborts the
                // query with IABHELPER_BAD_RESPONSE.
                for (String purchaseData : ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST))
                    inv.addPurchase(new Purchase(purchaseData));
                continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
            } while (!TextUtils.isEmpty(continueToken));
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * Callers that want one operation at a time test isAsyncInProgress before this; the name is
     * only used in the debug log when the operation ends.
     */
    void flagStartAsync(String operation) {
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * With nothing running it just logs an empty name and leaves the flag false.
     */
    public void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * A missing response code means OK, as the service sometimes leaves it out.
     */
    static int getResponseCode(Bundle b) {
        // A null bundle or a non-number value also gives OK; an Integer 7 and a Long 7 both give
        // 7.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    void logDebug(String msg) {
        // Logs under the tag IabHelper only after enableDebugLogging(true).
        if (mDebugLog)
            Log.d("IabHelper", msg);
    }
}
