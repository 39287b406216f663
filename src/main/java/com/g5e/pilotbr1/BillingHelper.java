/*
 * Holds one BillingProvider for the app, created lazily through MarketUtils and shared by every
 * static method here. buyFullVersion and restorePurchase first record the request (the
 * restorePurchase flag and purchaseConstStart) under SurfaceViewStub.LockObject. They then create
 * the provider on the UI thread and start a purchase of a fixed product id, or a restore.
 * onActivityResult forwards results, and destroy releases the provider so a later createProvider
 * builds a new one. All UI work goes through App.sActivity, which must be live.
 */
package com.g5e.pilotbr1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.g5e.pilotbr1.billing.BillingProvider;

public class BillingHelper
{
	public static final String STORE_PURCHASE_COMPLETE = "STORE_PURCHASE_COMPLETE";
	public static final String STORE_PURCHASE_UNABLE = "STORE_PURCHASE_UNABLE";
	public static final String LICENSE_DONT_ALLOW = "LICENSE_DONT_ALLOW";
	public static final String STORE_PLEASE_WAIT = "STORE_PLEASE_WAIT";
	public static final String STORE_PURCHASE_UNAVAILABLE = "STORE_PURCHASE_UNAVAILABLE";

	private static BillingProvider provider;

	public static boolean restorePurchase = false;
	/**
	 * Both start at 12; buyFullVersion and restorePurchase overwrite purchaseConstStart with the
	 * caller's value.
	 */
	public static int purchaseConstStart = 12, purchaseConstCurrent = 12;
	
	/**
	 * Shows a one-button dialog on the UI thread; any exception while building or showing it is
	 * only logged.
	 */
	public static void showMessage(final String msg)
	{
		App.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					AlertDialog ad = new AlertDialog.Builder(App.sActivity).create();
					ad.setMessage(msg);
					ad.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
						    dialog.dismiss();                      
						  }
						}); 
					ad.show();
				}
				catch(Exception e)
				{
					Utils.error("Failed showMessage", e);
				}
				
			}
		});		
	}
	
	public static void buyFullVersion(final int _purchaseConst)
	{
		Utils.trace("Start buyFullVersion: "+_purchaseConst);
		
		// The flag and value are written under the shared lock before the UI work is posted, so
		// code reading them under that lock sees this request.
		synchronized (SurfaceViewStub.LockObject)
        {
			restorePurchase = false;
        	purchaseConstStart = _purchaseConst;        
        }
		App.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try 
				{	
					createProvider();
					
					if(provider != null)
						provider.beginPurchase("com.galsatix.pilotbrothers3.google.unlock");		
				}
				catch(Exception e)
				{
					Utils.error("Failed buyFullVersion", e);
				}	
			}
		});		
	}	
	
	public static void restorePurchase(final int _purchaseConst)
	{	
		Utils.trace("Start restorePurchase");
		synchronized (SurfaceViewStub.LockObject)
        {
			restorePurchase = true;
        	purchaseConstStart = _purchaseConst;
        }
		
		App.sActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					createProvider();					
					
					if(provider != null)
						provider.restorePurchases();
				}
				catch(Exception e)
				{	
					Utils.error("Failed restorePurchase", e);			
				}
			}
		});		
	}

	/**
	 * Does nothing if a provider already exists; MarketUtils may return null, and callers check
	 * for that before using it.
	 */
	public static void createProvider()
	{		
		if(provider != null)
			return;
		
		provider = MarketUtils.createBillingProvider();
		
		Utils.trace("Provider: "+(provider==null?"null":provider.getClass().getName()));
	}

	/**
	 * Clearing the field lets a later createProvider make a new provider.
	 */
	public static void destroy()
	{	
		if(provider != null)
		{
			provider.destroy();
			provider = null;
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(provider != null)
		{
			provider.onActivityResult(requestCode, resultCode, data);
		}
	}

}
