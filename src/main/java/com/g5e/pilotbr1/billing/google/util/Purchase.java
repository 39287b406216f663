package com.g5e.pilotbr1.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, made from the JSON purchase data that the billing service returns.
 */
public class Purchase {
    String mOriginalJson;
    String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() { return mSku; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
