package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/** Test-only hook on the billing stand-in: the store answers paid, lists SKU prices, holds purchases. */
public class Store {

	public static void reset() {
		IabHelper.sPaid = false;
		IabHelper.sStore.mSkuMap.clear();
		IabHelper.sStore.mPurchaseMap.clear();
	}

	public static void pay() {
		IabHelper.sPaid = true;
	}

	public static void price(String sku, String price) throws JSONException {
		IabHelper.sStore.addSkuDetails(new SkuDetails(new JSONObject().put("productId", sku).put("price", price).toString()));
	}

	/** A purchase as the store reports it; held by the store when hold is true. */
	public static Purchase purchase(String sku, String order, String payload, long time, boolean hold) throws JSONException {
		Purchase purchase = new Purchase("inapp", new JSONObject().put("orderId", order).put("productId", sku)
				.put("purchaseTime", time).put("developerPayload", payload).toString(), "");
		if (hold)
			IabHelper.sStore.addPurchase(purchase);
		return purchase;
	}

	/** The purchase the store holds for the SKU. */
	public static Purchase held(String sku) {
		return IabHelper.sStore.mPurchaseMap.get(sku);
	}
}
