package com.alvabex.clashofrome.iap;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases that the billing service reports as owned, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// Keyed by sku, so a later purchase of the same sku replaces the earlier one.
		purchases.put(purchase.getSku(), purchase);
	}
}
