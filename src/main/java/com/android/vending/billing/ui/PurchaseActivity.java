/*
 * Base activity that buys one Play billing item. A subclass calls startSetup with a SKU and a type
 * ("inapp" or "subs"); once setup succeeds, the purchase flow launches with the logged-in user as
 * developer payload. The store's reply arrives through onActivityResult, which IabHelper turns
 * into onIabPurchaseFinished. Failures show a message or set RESULT_CANCELED and finish, while a
 * matching successful purchase goes to the subclass's dealWithPurchaseSuccess. The helper is
 * disposed in onDestroy.
 */
package com.android.vending.billing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.services.WidgetService;
import com.android.services.managers.GoogleAnalyticsManager;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.apsalar.sdk.Apsalar;
import com.et.sunday.R;
import com.et.sunday.constants.Constants;
import com.et.sunday.sso.SSOConstants;

public abstract class PurchaseActivity extends Activity implements  IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener
{
	private IabHelper billingHelper;
	private String skuItem = null;
	private String itemType = null;
	
	/**
	 * This must run before any purchaseItem call, since those use billingHelper, which is only
	 * created here.
	 */
	public void startSetup(String sku, String itemType)
	{
		skuItem = sku;
		this.itemType = itemType;
		// Base64-encoded app public key from the Play developer console
		billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.startSetup(this);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAnalyticsManager.getInstance().reportActivityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalyticsManager.getInstance().reportActivityStop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The result defaults to cancelled, so a caller sees cancellation unless a subclass sets
		// another result.
		setResult(RESULT_CANCELED);
	};
	
	protected void purchaseItem(String sku, String itemType)
	{
		// Only "inapp" and "subs", in any letter case, start a flow; any other type does nothing.
		if ("inapp".equalsIgnoreCase(itemType))
			billingHelper.launchPurchaseFlow(this, sku, 123, this);
		else if ("subs".equalsIgnoreCase(itemType))
			billingHelper.launchSubscriptionPurchaseFlow(this, sku, 123, this);
	}
	
	protected void purchaseItem(String sku, String developerPayload, String itemType)
	{
		// The analytics event name is filled from the template, so type "subs" and SKU "abc" give
		// "purchase.subs.abc", and then a fixed package prefix is removed from it.
		Apsalar.event("purchase.<type>.<id>"
				.replace("<type>", itemType)
				.replace("<id>", sku)
				.replace("com.til.etsunday.", ""));
		if ("inapp".equalsIgnoreCase(itemType))
			billingHelper.launchPurchaseFlow(this, sku, 123, this, developerPayload);
		else if ("subs".equalsIgnoreCase(itemType))
			billingHelper.launchSubscriptionPurchaseFlow(this, sku, 123, this, developerPayload);
	}
	
	@Override
	public void onIabSetupFinished(IabResult result)
	{	
		Constants.log("onIabSetupFinished()... ");
		if (result.isSuccess())
		{
			Constants.log("In-App Billing setup Success result = "+result);
			dealWithIabSetupSuccess(itemType);
		}
		else 
		{
			Constants.log("In-App Billing Setup Failure result = "+result);
			dealWithIabSetupFailure(itemType);
		}
	}
	
	protected void dealWithIabSetupSuccess(String itemType)
	{
		String developerPayload = SSOConstants.getUserLoggedIn(this);
		purchaseItem(skuItem, developerPayload, itemType);
	};
	
	protected void dealWithIabSetupFailure(String itemType)
	{
		// Unlike purchaseItem, this comparison is case-sensitive, so other values show no message;
		// the activity finishes in every case.
		if ("inapp".equals(itemType))
			WidgetService.getInstance().showToastFailureCrouton(this, this.getResources().getString(R.string.magazine_buy_error));
		else if ("subs".equals(itemType))
			WidgetService.getInstance().showToastFailureCrouton(this, this.getResources().getString(R.string.subscription_buy_error));
		finish();
	};
	
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) 
	{
		Constants.log("onIabPurchaseFinished()... ");
		// A successful purchase whose SKU differs from skuItem, or one arriving while skuItem is
		// null, is ignored without finishing.
		if (result.isFailure())
		{
			Constants.log("In-App Billing Failure result = "+result);
			dealWithPurchaseFailed(result);
		}
		else if( (skuItem != null) && skuItem.equals(info.getSku()))
		{
			Constants.log("In-App Billing Success result = "+result);
			dealWithPurchaseSuccess(result, info);
		}
	}
	
	public abstract void dealWithPurchaseSuccess(IabResult result, Purchase info);
	
	private void dealWithPurchaseFailed(IabResult result)
	{
		Constants.log("Error purchasing: " + result);
		setResult(RESULT_CANCELED);
		finish();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// handleActivityResult is what triggers onIabPurchaseFinished for the billing request, and
		// results it does not recognize fall through.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy()
	{
		disposeBillingHelper();
		super.onDestroy();
	}
	
	private void disposeBillingHelper()
	{
		// The null check covers an activity destroyed before startSetup ran.
		if (null != billingHelper)
			billingHelper.dispose();
		billingHelper = null;
	}
}
