/*
 * Keeps owned purchases keyed by sku as IabHelper.queryInventory adds them; a repeated sku
 * replaces the earlier entry, and getAllPurchases returns a fresh, unordered list.
 */
package com.g5e.pilotbr1.billing.google.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the user owns, one purchase per sku.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
