package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's billing service, handed over when a host binds to
 * "com.android.vending.billing.InAppBillingService.BIND". It answers unpaid: billing is supported,
 * nothing is owned and the buy screen ends a purchase as not paid (cancelled). Only a test's own
 * call to setPaid marks an item as paid; the buy screen and the owned-purchases query then answer
 * with that item's purchase data.
 */
public class InAppBillingService extends IInAppBillingService.Stub
{
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String ACTION_BUY_SCREEN = "com.android.vending.billing.PURCHASE";

	private final Context context;
	private final Set<String> paid = new HashSet<String>();

	public InAppBillingService(Context context)
	{
		this.context = context;
	}

	public void setPaid(String sku)
	{
		paid.add(sku);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		// 3: billing unavailable for that API version or item type
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent screen = new Intent(ACTION_BUY_SCREEN).setPackage("com.android.vending").putExtra("sku", sku);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	/**
	 * What the buy screen started from getBuyIntent's intent returns to its caller.
	 */
	public Instrumentation.ActivityResult buyScreenResult(Intent screen)
	{
		String sku = screen.getStringExtra("sku");
		if (!paid.contains(sku))
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));

		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData(sku));
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> owned = new ArrayList<String>();
		for (String sku : paid)
			owned.add(purchaseData(sku));
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
		return b;
	}

	private String purchaseData(String sku)
	{
		try
		{
			return new JSONObject().put("packageName", context.getPackageName()).put("productId", sku)
					.put("purchaseState", 0).toString();
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
