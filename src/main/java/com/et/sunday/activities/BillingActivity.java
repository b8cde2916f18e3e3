/*
 * Runs a purchase flow for the SKU named in the launching intent and records the purchase when it
 * succeeds. onCreate reads the SKU and item type extras and starts setup through the
 * PurchaseActivity base. dealWithPurchaseSuccess updates the receipt store for the current user
 * and marks the item or subscription as purchased in the local database. The activity result is
 * RESULT_OK only if that success callback runs.
 */
package com.et.sunday.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.services.managers.UserManager;
import com.android.vending.billing.ui.PurchaseActivity;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.et.sunday.constants.Constants;
import com.et.sunday.db.DBServices;
import com.et.sunday.manager.ReceiptManager;
import com.et.sunday.model.User;

public class BillingActivity extends PurchaseActivity {
	String sku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that backing out, or an empty SKU that skips setup, reports cancellation to
		// the caller.
		setResult(RESULT_CANCELED);

		String sku = getIntent().getStringExtra("SKU_KEY_EXTRA");
		String itemType = getIntent().getStringExtra("SKU_ITEM_TYPE_EXTRA");
		Constants.log("itemType: " + itemType);
		if (!TextUtils.isEmpty(sku)) {
			startSetup(sku, itemType);
		}
		Constants.log("sku to be purchased: " + sku);

	}
	
	
	@Override
	public void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		Constants.log("Item purchased: " + result + " itemType = ");

		DBServices db = new DBServices(this);

		Constants.log("ReceiptJson: " + info.getOriginalJson());
		createPurchaseReceiptApi(info.getOriginalJson());

		// Receipts are keyed by the stored user's email, or by the device's primary Google account
		// when no user is stored.
		User user = UserManager.getInstance().getUser(BillingActivity.this);
		String userid = null;
		if (user != null) {
			userid = user.getEmailid();
		} else {
			userid = UserManager.getInstance().getPrimaryGoogleEmailAddress(BillingActivity.this);
		}
		ReceiptManager.getInstance(BillingActivity.this, userid).updateReceipt(info);
		// An item type of "inapp" marks a single item as purchased; any other type is stored as a
		// subscription along with its purchase time.
		if ("inapp".equalsIgnoreCase(info.getItemType())) {
			db.SetItemPurchased(info.getSku());
		} else {
			db.SetSubscriptionPurchased(info.getSku(), info.getPurchaseTime());
		}

		setResult(RESULT_OK);
		finish();
	}

	public  void createPurchaseReceiptApi(String reciept){
	}
}
