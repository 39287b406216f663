/*
 * Declares the purchase operations the app calls on a billing backend, whatever store it uses.
 */
package com.g5e.pilotbr1.billing;

import android.content.Intent;

public interface BillingProvider {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	void beginPurchase(String id);

	void restorePurchases();
	
	void destroy();
}
