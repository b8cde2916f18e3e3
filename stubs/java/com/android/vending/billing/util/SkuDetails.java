// Stand-in for the Google Play in-app billing helper's SkuDetails (com.android.vending.billing.util).
// This is a stand-in, not the real helper: one product's listing, read from the store's SKU JSON.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	private final String mJson;
	private final String mSku;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mJson = json;
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku()
	{
		return mSku;
	}

	public String getPrice()
	{
		return mPrice;
	}

	@Override
	public String toString()
	{
		return "SkuDetails: " + mJson;
	}
}
