// Stand-in for the Google Play in-app billing helper's IabHelper (com.android.vending.billing.util).
// This is a stand-in, not the real helper: there is no store here, so it answers UNPAID. Setup succeeds,
// the inventory is a copy of sStore (empty), and a purchase flow ends with "User cancelled". Only a test
// in this package may set sPaid or fill sStore. Callbacks arrive on the main thread, as the store's do.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

public class IabHelper
{
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	static boolean sPaid = false;
	static final Inventory sStore = new Inventory();

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context context, String base64PublicKey)
	{
		// The key is ignored, so no purchase signature is ever checked, unlike the real helper,
		// which verifies each purchase with it.
		mContext = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Both query arguments are ignored and no store is asked, unlike the real helper; the answer
	 * is a copy of sStore.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener)
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				Inventory inv = new Inventory();
				inv.mSkuMap.putAll(sStore.mSkuMap);
				inv.mPurchaseMap.putAll(sStore.mPurchaseMap);
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		purchase("inapp", sku, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener)
	{
		launchSubscriptionPurchaseFlow(act, sku, requestCode, listener, "");
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
	{
		purchase("subs", sku, listener, extraData);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Always false, unlike the real helper, which returns true for the result of its own
		// purchase request code.
		return false;
	}

	public void dispose()
	{
		mHandler.removeCallbacksAndMessages(null);
	}

	private void purchase(String itemType, String sku, final OnIabPurchaseFinishedListener listener, String payload)
	{
		final IabResult result;
		Purchase purchase = null;
		if (sPaid)
		{
			try
			{
				JSONObject json = new JSONObject();
				json.put("orderId", UUID.randomUUID().toString());
				json.put("packageName", mContext.getPackageName());
				json.put("productId", sku);
				json.put("purchaseTime", System.currentTimeMillis());
				json.put("purchaseState", 0);
				json.put("developerPayload", payload);
				json.put("purchaseToken", UUID.randomUUID().toString());
				purchase = new Purchase(itemType, json.toString(), "");
			}
			catch (JSONException e)
			{
				throw new IllegalStateException(e);
			}
			sStore.addPurchase(purchase);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		else
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User cancelled.");
		final Purchase info = purchase;
		mHandler.post(new Runnable() {
			public void run()
			{
				listener.onIabPurchaseFinished(result, info);
			}
		});
	}
}
