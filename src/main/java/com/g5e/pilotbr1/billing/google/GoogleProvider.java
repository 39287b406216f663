/*
 * Implements the billing interface on top of IabHelper. The constructor starts asynchronous setup,
 * and purchases and restores are allowed only after that setup reports success. A successful
 * setup, a restore request and an item-already-owned purchase failure each lead into getInfo,
 * which queries the inventory and reports each owned SKU through Utils.doUpdatePurchase. Purchase
 * results come back through onActivityResult, which hands them to the helper. destroy disposes the
 * helper and clears inited so that create can run again.
 */
package com.g5e.pilotbr1.billing.google;

import android.content.Intent;
import android.widget.Toast;

import com.g5e.pilotbr1.App;
import com.g5e.pilotbr1.Utils;
import com.g5e.pilotbr1.billing.BillingProvider;
import com.g5e.pilotbr1.billing.google.util.IabHelper;
import com.g5e.pilotbr1.billing.google.util.IabResult;
import com.g5e.pilotbr1.billing.google.util.Inventory;
import com.g5e.pilotbr1.billing.google.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GoogleProvider  implements BillingProvider {
	public static final String GoogleBillingEncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiinHQVaxfdZDARaOmKRyAqI+QOx1VMmpvD8uTf3+emI1rwp8XUVPStP3MgkN3uUD033b57OmonB7JfD8YDie9S2217wdvtGfSIihzLvtjFi5e6rYGWaiThcTmlCeeKyruXDWvdH8Kst1etvb0ZY9fWhjde1/gN+xUeVfsd8EgabBmUF7LRKjjxZ/PflC0tUW1uZ/yiubaPkwOabQGhEfckgnDF4BIPK/iFlz1r9hde7vtZgD5zUlpVTaBg6ciZ2z+mAFUHvbWu2Qtvv4Pwwatve89g5l9eL7KxZaYNCd71uAnJExzV5XY7KeFr/oEcXitfU3KsFIyymhL6R0CJ4VMwIDAQAB";
	public static final String GoogleBillingEncodedPublicKeyFull = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkeX6FofQUz8Jksgc65j2jrlxsSnwEow1J6N6jQsDTpqdyyRCAKkTLymRhUZM/h1nuvHTGPd9/xNGqI7+NOZX5xA27D/mkInBmEGbleXSZqQIYd+guNambh1dzFDgA77lXw9TSp/2vZx9MvT86VLpDuhonRUZpwNZi44PX3w1DSHkYOM7kRWuRNRz9kQpuQ9LVFtq1jPytxRxcbB5YGSlQSJcBtmSvrqC4GsQ4aEXLvS6NoHMFqmmZjK0Lw4Z3szah0VXv5D9Lyr0cZ+loXlv67x39SY2r48+9Z+ag9fhAQGEduR5QDM88NoE28mWiAeUpCIiTkhJ47o+FfTwZXAvLQIDAQAB";
	static final String NAME = "google_play";
	static final int RC_REQUEST = 10001;
	private IabHelper mHelper;

	/**
	 * inited keeps create and destroy from running twice; billingSetuped becomes true only in a
	 * successful setup callback.
	 */
	private boolean inited = false;
	private boolean billingSetuped = false;
	/**
	 * Static, so all instances share it; the setup callback calls notify on it once setup ends,
	 * whether setup succeeded or not.
	 */
	private final static Object myMonitorObject = new Object();

	public GoogleProvider() {
		create();
	}

	@Override
	public void beginPurchase(String id) {
		// Setup is asynchronous, so a purchase requested before the callback succeeds is dropped
		// with an error instead of reaching a helper that isn't ready.
		if (!billingSetuped)
		{
			Utils.error("!billingSetuped");
			return;
		}

		// A pending query or purchase makes this request fail with an error; nothing is queued to
		// run later.
		if (mHelper.isAsyncInProgress())
		{
			Utils.error("AsyncInProgress");
			return;
		}

		// The result returns through onActivityResult under RC_REQUEST, which passes it to the
		// helper and so to mPurchaseFinishedListener.
		mHelper.launchPurchaseFlow(App.sActivity, id, RC_REQUEST, mPurchaseFinishedListener);
	}

	@Override
	public void restorePurchases() {

		if (!billingSetuped)
			return;

		// getInfo is posted to the UI thread, and true marks it as a restore, so an empty
		// inventory shows a toast.
		App.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInfo(true);
			}
		});

	}

	@Override
	public void destroy() {
		if (!inited) {
			return;
		}
		// Cleared before dispose, so a dispose that throws still leaves the provider not inited
		// and lets create build a new helper.
		inited = false;

		try {
			mHelper.dispose();
			mHelper = null;
		}
		catch (Exception e){
			Utils.error("failed dispose", e);
		}
	}

	public void create() {
		if (inited) {
			return;
		}
		inited = true;

		mHelper = new IabHelper(App.sActivity, GoogleBillingEncodedPublicKey);
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Utils.trace("Setup finished: " + result);

				if (!result.isSuccess()) {

					Utils.error("Problem setting up in-app billing: " + result);

				} else {
					// This is the only place that allows purchases and restores; getInfo(false)
					// then reapplies owned items without telling the user.
					billingSetuped = true;
					getInfo(false);
				}

				synchronized (myMonitorObject) {
					myMonitorObject.notify();
				}
			}
		});

		Utils.trace("billing create success");
	}

	// Queries owned items and applies them; on restore, tells the user when nothing was found
	private void getInfo(final boolean restore) {
		Utils.trace("start getInfo()");

		if (mHelper.isAsyncInProgress())
		{
			Utils.error("AsyncInProgress");
			return;
		}

		// Passed with the true flag, so the inventory query asks for this SKU's details as well.
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add("com.galsatix.pilotbrothers3.google.unlock");

		mHelper.queryInventoryAsync(true, additionalSkuList,   new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {

				Utils.trace("end getInfo()");

				if (inv == null)
				{
					Utils.error("inv == null");
					return;
				}

				// Each owned purchase is reported again on every query; the last false sets this
				// apart from a fresh purchase, which passes true.
				for (Purchase purchase : inv.getAllPurchases()) {
					Utils.trace("Purchase: " + purchase);
					Utils.doUpdatePurchase(purchase.getSku(), true, false);
				}

				Utils.trace("restore="+restore+" ,inv.getAllPurchases().size()="+inv.getAllPurchases().size());
				// Example: a restore that finds zero purchases shows "No records found", while the
				// silent query after setup shows nothing.
				if (restore && inv.getAllPurchases().size() == 0)
				{
					App.sActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(App.sActivity, "No records found", Toast.LENGTH_LONG).show();
						}

					});
				}
			}
		});
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Utils.trace("Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure())
			{
				Utils.error("Error purchasing: " + result);

				// Releases the helper's busy state so that the getInfo below, and later purchases,
				// are not rejected as AsyncInProgress.
				mHelper.flagEndAsync();

				// 7: item already owned
				if (result.getResponse() == 7)
					getInfo(false);

				return;
			}

			// Success path: the purchased SKU is applied with the last flag true, unlike the
			// inventory replay in getInfo.
			Utils.doUpdatePurchase(purchase.getSku(), true, true);
		}
	};

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper == null) {
			// Billing is not initialized - nothing to do.
			return false;
		}
		// An exception from the helper is logged and reported as not handled, so it does not
		// propagate to the activity.
		try {
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				return true;
			}
		} catch (Exception e) {
			Utils.error("handleActivityResult failed", e);
			return false;
		}
		return false;
	}

}
