/*
 * Queries Play billing inventory in two asynchronous steps: the constructor starts IabHelper
 * setup, onIabSetupFinished then requests the inventory, and onQueryInventoryFinished hands the
 * result to the registered listener. Callers should register the listener with
 * SetQueryInventoryListener right after construction, before the query completes.
 */
package com.android.vending.billing.ui;

import android.content.Context;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.et.sunday.constants.Constants;

import java.util.ArrayList;
import java.util.List;

public class InventoryManager implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener
{
	private IabHelper billingHelper;
	private List<String> moreSkuList;
	private iQueryInventoryListener _listener;
	public interface iQueryInventoryListener
	{
		void GetInventoryProducts(IabResult result, Inventory inv);
	}
	public InventoryManager(final Context context, String itemType)
	{
		// This constructor leaves moreSkuList null, and that null is passed on as the extra SKU
		// list of the later query.
		billingHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");	
		billingHelper.startSetup(this);
	}
	
	public InventoryManager(final Context context, String subsSKU, String itemType)
	{
		billingHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		moreSkuList = new ArrayList<String>();
		moreSkuList.add(subsSKU);
		billingHelper.startSetup(this);
	}
	
	public void SetQueryInventoryListener(iQueryInventoryListener listener)
	{
		this._listener = listener;
	}

	@Override
	public void onIabSetupFinished(IabResult result) 
	{
		// On setup failure only a log line is written, and the listener is never called.
		if (result.isSuccess()) 
		{
			// Passing true asks for SKU details as well as owned purchases for the SKUs in
			// moreSkuList.
			billingHelper.queryInventoryAsync(true, moreSkuList, this);
		}
		else
			Constants.log("Inventory Query : Setup Failure result = "+result+" itemType = ");
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) 
	{
		if (_listener != null)
			_listener.GetInventoryProducts(result, inv);
	}
}
