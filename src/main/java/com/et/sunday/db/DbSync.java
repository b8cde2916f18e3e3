/*
 * Syncs a locally stored price and purchase state with Google Play billing results in the
 * background. doInBackground sets the conversion SKU and its dollar price, then builds an in-app
 * and a subscription InventoryManager whose query listeners both call syncPurchasesWithGoogle.
 * That method stores a converted price and broadcasts a grid update. Then, for a signed-in user,
 * it marks purchased SKUs in DBServices and starts a receipt check through ReceiptManager.
 */
package com.et.sunday.db;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.services.managers.DeviceResourceManager;
import com.android.services.managers.UserManager;
import com.android.vending.billing.ui.InventoryManager;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.et.sunday.constants.Constants;
import com.et.sunday.manager.ReceiptManager;
import com.et.sunday.model.Receipt;
import com.et.sunday.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbSync extends AsyncTask<Void, Void, Void> {
	private Context context;
	private InventoryManager mInventoryManagerInApp;
	private InventoryManager mInventoryManagerSubscription;
	/**
	 * Stays null until doInBackground runs, and while it is null syncLocalPriceWithGoogle stores
	 * nothing.
	 */
	private String mLatestSku = null;
	private String mLatestSkuDollarPrice = null;

	public DbSync(Context context) {
		this.context = context;
	}

	/**
	 * Does nothing when the query failed, the inventory is null or the inventory has no details
	 * for mLatestSku; otherwise the stored value is null if convertActualPrice could not parse the
	 * price.
	 */
	public void syncLocalPriceWithGoogle(IabResult result, Inventory inventories) {
		if (inventories != null && !result.isFailure()) {
			if (mLatestSku != null) {
				SkuDetails detail = inventories.getSkuDetails(mLatestSku);
				if (detail != null) {
					new DeviceResourceManager(context).addToSharedPref(
							"KEY_DOLLAR_CONVERSION_PRICE",
							convertActualPrice(detail.getPrice(),
									mLatestSkuDollarPrice));
					context.sendBroadcast(new Intent(
							"android.intent.action.etsunday.GRID_UPDATE"));

				}
			}
		}
	}

	/**
	 * Splits a formatted store price into its text and its number, and returns the text followed
	 * by the number divided by unitPrice to two decimals. For example, with price "Rs.55.00" and
	 * unitPrice "0.99", the regex finds ".55" and ".00", which leaves curr "Rs". Removing "Rs"
	 * gives ".55.00", which is trimmed to "55.00", and 55 / 0.99 gives "Rs55.56". Any exception,
	 * such as a null unitPrice, is swallowed and yields null.
	 */
	private String convertActualPrice(String price, String unitPrice) {
		String convertedPrice = null;
		try {
			Pattern p = Pattern.compile("\\d*\\.\\d+");
			String curr = price;
			Matcher m = p.matcher(price);
			while (m.find()) {
				String curr_num = m.group();
				curr = curr.replace(curr_num, "");
			}
			String tempPrice = price.replace(curr, "");
			if (!TextUtils.isEmpty(tempPrice) && tempPrice.startsWith(".")) {
				tempPrice = tempPrice.substring(1);
			}
			if (!TextUtils.isEmpty(tempPrice) && tempPrice.endsWith(".")) {
				tempPrice = tempPrice.substring(0, tempPrice.length() - 1);
			}
			convertedPrice = curr
					+ String.format("%.02f", Float.parseFloat(tempPrice)
							/ Float.parseFloat(unitPrice));
		} catch (Exception e) {

		}
		return convertedPrice;
	}

	/**
	 * Runs the price sync first, whatever the purchases are. Purchase work needs a successful
	 * result, a non-null purchase list and a user with a non-empty email id.
	 */
	public void syncPurchasesWithGoogle(IabResult result, Inventory inventories) {

		syncLocalPriceWithGoogle(result, inventories);
		if (inventories != null) {
			List<Purchase> purchases = inventories.getAllPurchases();
			if (!result.isFailure()) {
				Constants.log("DbSync: inventory GetInventoryProducts: purchases ----> "
						+ purchases);
				if (purchases != null) {
					User user = UserManager.getInstance().getUser(context);
					String userid;
					if (user != null) {
						userid = user.getEmailid();
					} else {
						userid = "";

					}
					if (!TextUtils.isEmpty(userid)) {
						final ReceiptManager receiptManager = new ReceiptManager(
								context, userid);

						// The listener must be registered before fetchReceipts, which calls it
						// once the saved receipts load; the callback's userid is the email given
						// to the constructor.
						receiptManager
								.SetReceiptFetchedListener(
										inventories,
										new ReceiptManager.OnReceiptFetchListener() {
											@Override
											public void onReceiptFetched(
													Inventory inventory,
													ArrayList<Receipt> receipts,
													String userid) {
												Constants.log("DbSync: inventory onReceiptFetched: size ----> "
														+ inventory
																.getAllPurchases()
																.size());
												Constants.log("DbSync: receipts size ----> "
														+ receipts.size());

												if (inventory != null) {
													List<Purchase> purchases = inventory
															.getAllPurchases();
													HashMap<String, Purchase> updatePaymentsMap = receiptManager
															.getUnsavedReceipts(
																	purchases,
																	receipts,
																	userid);
													receiptManager
															.updateReceipts(
																	updatePaymentsMap,
																	userid);
												}
											}

										});
						receiptManager.fetchReceipts();

						// Purchased SKUs are marked in the local database at once, without waiting
						// for the receipt fetch.
						DBServices db = new DBServices(context);
						for (Purchase purchase : purchases) {
							Constants.log("Purchased item(s) = "
									+ purchase.getSku());
							db.SetItemPurchased(purchase.getSku());
						}
					}
				}
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		Constants.log("DBSYNC EXECUTING");
		// Set before the inventory managers are built, so the price sync can look this SKU up when
		// a query result arrives.
		mLatestSku = Constants.CONVERSION_SKU;
		mLatestSkuDollarPrice = Constants.CONVERSION_SKU_PRICE;

		mInventoryManagerInApp = new InventoryManager(context, mLatestSku,
				"inapp");
		mInventoryManagerInApp
				.SetQueryInventoryListener(new InventoryManager.iQueryInventoryListener() {

					@Override
					public void GetInventoryProducts(IabResult result,
							Inventory inventories) {
						Constants.log("DbSync: inventory GetInventoryProducts: inventories ----> "
								+ inventories);
						syncPurchasesWithGoogle(result, inventories);
					}
				});
		// Subscription results take the same path as in-app ones, including the price lookup.
		mInventoryManagerSubscription = new InventoryManager(context, "subs");
		mInventoryManagerSubscription.SetQueryInventoryListener(new InventoryManager.iQueryInventoryListener() {

			@Override
			public void GetInventoryProducts(IabResult result,
					Inventory inventories) {
				syncPurchasesWithGoogle(result, inventories);
			}
		});
		return null;
	}
}
