package com.et.sunday.db;

import android.content.Context;
import android.database.Cursor;

import com.android.vending.billing.util.Inventory;
import com.et.sunday.model.Magazine;
import com.et.sunday.model.Subscription;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class acts as the facade for the DB operations.
 */
public class DBServices {

	/** The db helper */
	private static DBHelper dbHelper = null;

	/**
	 * Constructor to create the instance of the DBService to access all the
	 * database methods.
	 *
	 * @param context
	 *            the context
	 */
	public DBServices(Context context) {
		// The helper is static and shared by every DBServices. Only the context passed on the
		// first call is used to create it; later contexts are ignored.
		dbHelper = getDBHelper(context);
	}

	/**
	 * Sets the item purchased.
	 *
	 * @param prodId
	 *            the prod id
	 */
	public void SetItemPurchased(String prodId) {
		dbHelper.setItemPurchased(prodId);
	}

	/**
	 * Insert magazines.
	 *
	 * @param magazines
	 *            the magazines
	 */
	public void InsertMagazines(ArrayList<Magazine> magazines) {
		dbHelper.insertMagazines(magazines);
	}

	/**
	 * Truncate database.
	 */
	public void TruncateDatabase() {
		dbHelper.truncateDatabase();
	}

	/**
	 * Gets the count.
	 *
	 * @return the count
	 */
	public int GetCount() {
		// Returns -1 if the count query fails, whereas GetMagazineCountFromDb counts the returned
		// rows.
		return dbHelper.getCount();
	}

	/**
	 * Returns a cursor from all magazines available in the db.
	 *
	 * @return the all magazines from db
	 */
	public Cursor GetAllMagazinesFromDb() {
		// The caller owns the returned cursor and must close it. It may be null.
		return dbHelper.getAllMagazinesFromDb();
	}

	/**
	 * Gets the free magazines from db.
	 *
	 * @return the free magazines from db
	 */
	public Cursor GetFreeMagazinesFromDb() {
		return dbHelper.getFreeMagazinesFromDb();
	}

	/**
	 * Returns the cursor from db which contains purchased magazines and free
	 * magazines from the db.
	 * 
	 * @return the my magazines from db
	 */
	public Cursor GetMyMagazinesFromDb() {
		return dbHelper.getMyMagazinesFromDb();
	}

	/**
	 * Insert subscriptions into the database.
	 *
	 * @param arr
	 *            the arr
	 */
	public void InsertSubscriptions(ArrayList<Subscription> arr) {
		dbHelper.insertSubscriptions(arr);
	}

	/**
	 * Sets the subscription to true when purchased.
	 *
	 * @param prodId
	 *            the prod id
	 * @param purchasedTime
	 *            the purchase time
	 */
	public void SetSubscriptionPurchased(String prodId, long purchasedTime) {
		dbHelper.setSubscriptionPurchased(prodId, purchasedTime);
	}

	/**
	 * Update subscriptions db.
	 *
	 * @param inv
	 *            the inv
	 */
	public void UpdateSubscriptionsDb(Inventory inv) {
		// A null inventory leaves the subscriptions table unchanged.
		dbHelper.updateSubscriptionsDb(inv);
	}

	/**
	 * Updates All Editions IsPurchased field based on Purchased Time and
	 * Subscription Duration
	 */
	public void UpdateEditionsFromSubscriptionsDb() {
		// Reads PurchasedTime, which only SetSubscriptionPurchased or UpdateSubscriptionsDb write.
		// Without them, no editions are unlocked.
		dbHelper.updateEditionsFromSubscriptionsDb();
	}

	/**
	 * Gets the all subscriptions.
	 *
	 * @return the all subscriptions available in the database
	 */
	public Cursor GetAllSubscriptions() {
		return dbHelper.getAllSubscriptions();
	}

	/**
	 * Update products.
	 *
	 * @param editions
	 *            the editions
	 * @param extraSubscription
	 *            the extra subscription
	 */
	public void UpdateProducts(ArrayList<Magazine> editions, ArrayList<Subscription> extraSubscription) {
		dbHelper.updateProducts(editions, extraSubscription);
	}

	/**
	 * Gets the magazine count from db.
	 *
	 * @return the magazine count from db
	 */
	public int GetMagazineCountFromDb() {
		return dbHelper.getMagazineCountFromDb();
	}

	/**
	 * Gets the purchased subscription map.
	 *
	 * @return the purchased subscription map
	 */
	public HashMap<String, String> GetPurchasedSubscriptionMap() {
		return dbHelper.getPurchasedSubscriptionMap();
	}

	/**
	 * Gets the DBHelper Instance.
	 *
	 * @param context
	 *            the context
	 * @return and instance of the database helper if not created else it will
	 *         return the previously created instance
	 */
	public static synchronized DBHelper getDBHelper(Context context) {
		// The helper is created once. Every later call returns that same instance whatever context
		// is passed.
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}
}
