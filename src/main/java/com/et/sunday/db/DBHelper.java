package com.et.sunday.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.et.sunday.constants.Constants;
import com.et.sunday.model.Magazine;
import com.et.sunday.model.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Executes the Database Operations on the editions and subscriptions tables. The UI thread and the
 * background tasks share the one open database, so no method closes it.
 */
public class DBHelper extends SQLiteOpenHelper {

	/** The Constant DATABASE_VERSION. */
	private static final int DATABASE_VERSION = 1;

	/** The Constant DB_PATH to retrieve files from DATA/DATA/ Directory. */
	private static String DB_PATH = "/data/data/" + "com.et.sunday" + "/databases/";

	/** The DB name. */
	private static String DB_NAME = "ETSundaydb";

	/** The DATABASE. */
	private static String DATABASE = DB_PATH + DB_NAME;

	/** The Constant DATABASE_TABLE_EDITIONS. */
	private static String DATABASE_TABLE_EDITIONS = "editions";

	/** The Constant DATABASE_TABLE_SUBSCRIPTIONS. */
	private static String DATABASE_TABLE_SUBSCRIPTIONS = "subscriptions";

	/** DATABASE CREATE QUERY. */
	private static final String DATABASE_CREATE_QUERY_EDITIONS = "CREATE TABLE " + DATABASE_TABLE_EDITIONS
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, Itunes_Product_Id TEXT UNIQUE, " + "Name TEXT NOT NULL, "
			+ "Title TEXT NOT NULL, " + "Date TEXT NOT NULL, " + "Cover TEXT NOT NULL, "
			+ "Thumbnail TEXT NOT NULL, " + "Content TEXT NOT NULL, " + "Preview TEXT NOT NULL, "
			+ "BuyType TEXT NOT NULL, " + "Price TEXT NOT NULL, "
			+ "IsPurchased TEXT NOT NULL );";

	/**
	 * ProductId is UNIQUE, so a second insert of the same id fails and leaves the existing row and
	 * its purchase flag untouched. IsPurchased holds the text "true" or "false". PurchasedTime may
	 * be null because it is only written when a purchase is recorded.
	 */
	private static final String DATABASE_CREATE_QUERY_SUBSCRIPTIONS = "CREATE TABLE "
			+ DATABASE_TABLE_SUBSCRIPTIONS
			+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ProductId TEXT UNIQUE, "
			+ "Description TEXT NOT NULL, " + "Title TEXT NOT NULL, " + "Price TEXT NOT NULL, "
			+ "Duration TEXT NOT NULL, " + "DisplayName TEXT NOT NULL, "
			+ "BonusEditions TEXT NOT NULL, " + "IsPurchased TEXT NOT NULL, "
			+ "PurchasedTime TEXT );";

	/**
	 * Instantiates a new DB helper.
	 *
	 * @param context the context
	 */
	public DBHelper(Context context) {
		// Opened by name, the platform keeps the database in the app's databases folder, DB_PATH on
		// a device. Raising DATABASE_VERSION runs onUpgrade, which drops both tables.
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(DATABASE_CREATE_QUERY_EDITIONS);
			db.execSQL(DATABASE_CREATE_QUERY_SUBSCRIPTIONS);
		} catch (Exception e) {
		}
	}

	/**
	 * Gets the count.
	 *
	 * @return the count of the editions in db
	 */
	public int getCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		// -1 means the count query failed. An empty table gives 0.
		int count = -1;
		try {
			count = (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + DATABASE_TABLE_EDITIONS,
					null);
		} catch (SQLException e) {
		}

		return count;
	}

	/**
	 * Truncate database tables.
	 */
	public void truncateDatabase() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// DELETE keeps both schemas. With AUTOINCREMENT, new _id values continue after the
			// highest one ever used instead of restarting at 1.
			db.execSQL("DELETE FROM " + DATABASE_TABLE_EDITIONS);
			db.execSQL("DELETE FROM " + DATABASE_TABLE_SUBSCRIPTIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
	 * .SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored edition and subscription, including purchase flags, is discarded here.
		// onCreate then rebuilds empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_EDITIONS);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SUBSCRIPTIONS);
		onCreate(db);
	}

	/**
	 * Insert subscriptions in DB.
	 *
	 * @param arr the arr
	 */
	protected void insertSubscriptions(ArrayList<Subscription> arr) {
		SQLiteDatabase db = this.getWritableDatabase();

		// A null or empty list opens and closes the database without writing anything.
		if (arr != null && arr.size() > 0) {
			// One ContentValues is reused for every row. Clearing it after each insert stops one
			// row's fields from carrying into the next.
			ContentValues value = new ContentValues();
			for (Subscription subscription : arr) {
				value.put("ProductId", subscription.getProductId());
				value.put("Description", subscription.getDescription());
				value.put("Title", subscription.getTitle());
				value.put("Price", subscription.getPrice());
				value.put("Duration", subscription.getDuration());
				value.put("DisplayName", subscription.getDisplayName());
				value.put("BonusEditions", subscription.getBonusEditions());
				// New subscriptions always start unpurchased. Only setSubscriptionPurchased turns
				// them to "true".
				value.put("IsPurchased", "false");
				db.insert(DATABASE_TABLE_SUBSCRIPTIONS, null, value);
				value.clear();
			}
		}
	}

	/**
	 * Update products.
	 *
	 * @param editions the editions
	 * @param extraSubscriptions the extra subscriptions
	 */
	protected void updateProducts(ArrayList<Magazine> editions, ArrayList<Subscription> extraSubscriptions) {

		SQLiteDatabase db = this.getWritableDatabase();

		if (editions != null && editions.size() > 0) {
			ContentValues values = new ContentValues();
			for (Magazine edition : editions) {
				values.put("Name", edition.getMagazineName());
				values.put("Title", edition.getMagazineTitle());
				values.put("Date", edition.getDate());
				values.put("Cover", edition.getCoverUrl());
				values.put("Thumbnail", edition.getThumbnailUrl());
				values.put("Content", edition.getContentUrl());
				values.put("Preview", edition.getPreviewUrl());
				values.put("Itunes_Product_Id", edition.getProductId());
				values.put("BuyType", edition.getBuyType());
				values.put("Price", edition.getPrice());
				// Only a buy status of "unlocked", in any case, marks the edition purchased. Any
				// other value, including null, stores "false".
				if ("unlocked".equalsIgnoreCase(edition.getBuyStatus()))
					values.put("IsPurchased", "true");
				else
					values.put("IsPurchased", "false");

				try {
					// A duplicate Itunes_Product_Id or a null NOT NULL field makes this insert
					// fail. The row is skipped and the loop continues with the next edition.
					db.insert(DATABASE_TABLE_EDITIONS, null, values);
				} catch (Exception e) {
				} finally {
					values.clear();
				}

			}
		}
		if (extraSubscriptions != null && extraSubscriptions.size() > 0) {
			ContentValues value = new ContentValues();
			for (Subscription subscription : extraSubscriptions) {
				value.put("ProductId", subscription.getProductId());
				value.put("Description", subscription.getDescription());
				value.put("Title", subscription.getTitle());
				value.put("Price", subscription.getPrice());
				value.put("Duration", subscription.getDuration());
				value.put("DisplayName", subscription.getDisplayName());
				value.put("BonusEditions", subscription.getBonusEditions());

				// Only a status of "active", in any case, marks the extra subscription purchased.
				if ("active".equalsIgnoreCase(subscription.getSubscriptionStatus()))
					value.put("IsPurchased", "true");
				else
					value.put("IsPurchased", "false");

				db.insert(DATABASE_TABLE_SUBSCRIPTIONS, null, value);
				value.clear();

			}
		}
	}

	/**
	 * Sets the subscription to true when purchased.
	 *
	 * @param prodId the prod id
	 * @param purchasedTime the purchase time
	 */
	protected void setSubscriptionPurchased(String prodId, long purchasedTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		// NOCASE lets the store SKU match the stored ProductId whatever its letter case.
		String filter = "ProductId=? COLLATE NOCASE";
		ContentValues args = new ContentValues();
		args.put("IsPurchased", "true");
		// The purchase time is stored as text epoch milliseconds, e.g. "1400000000000".
		// updateEditionsFromSubscriptionsDb reads it back with Long.parseLong.
		args.put("PurchasedTime", purchasedTime + "");
		try {
			db.update(DATABASE_TABLE_SUBSCRIPTIONS, args, filter, new String[] { prodId });
		} catch (Exception e) {
		}
	}

	/**
	 * Checks if the subscripiton is purchased from db or not.
	 *
	 * @param prodId the prod id
	 * @return true, if is subscription purchased
	 */
	protected boolean isSubscriptionPurchased(String prodId) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = "SELECT  ProductId, IsPurchased FROM " + DATABASE_TABLE_SUBSCRIPTIONS
				+ " WHERE ProductId = ? COLLATE NOCASE";
		// The default stays "false" when no row matches or the query throws. Boolean.parseBoolean
		// returns true only for "true" in any case.
		String isPurchased = "false";
		try {
			Cursor c = db.rawQuery(sqlQuery, new String[] { prodId });
			if (c != null && c.getCount() > 0) {
				if (c.moveToFirst()) {
					isPurchased = c.getString(c.getColumnIndex("IsPurchased"));
				}

			}
		} catch (Exception e) {
		}

		return Boolean.parseBoolean(isPurchased);
	}

	/**
	 * Gets the all purchased subscriptions from db.
	 *
	 * @return the subscriptions purchased
	 */
	protected Cursor getSubscriptionsPurchased() {
		// The returned cursor is left open for the caller to close. It is null if the query threw.
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM " + DATABASE_TABLE_SUBSCRIPTIONS
				+ " WHERE IsPurchased = 'true' COLLATE NOCASE";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * Gets the all subscriptions.
	 *
	 * @return the all subscriptions
	 */
	protected Cursor getAllSubscriptions() {
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String sqlQuery = "SELECT * FROM " + DATABASE_TABLE_SUBSCRIPTIONS;
		try {
			cursor = db.rawQuery(sqlQuery, null);
		} catch (Exception e) {
		}

		return cursor;
	}

	/**
	 * Update subscriptions db.
	 *
	 * @param inv the inv
	 */
	protected void updateSubscriptionsDb(Inventory inv) {
		if (inv != null) {
			// Each purchase in the inventory is recorded by its SKU. A SKU with no matching
			// subscription row updates nothing.
			List<Purchase> subscriptionsPurchasedList = inv.getAllPurchases();
			if (subscriptionsPurchasedList.size() > 0) {
				for (Purchase purchase : subscriptionsPurchasedList) {
					setSubscriptionPurchased(purchase.getSku(), purchase.getPurchaseTime());
				}
			}
		}
	}

	/**
	 * Updates All Editions IsPurchased field based on Purchased Time and
	 * Subscription Duration
	 */
	public void updateEditionsFromSubscriptionsDb() {
		// Only the first purchased subscription row is used. If that row has no PurchasedTime, no
		// editions are unlocked.
		Cursor c = getSubscriptionsPurchased();
		long purchasedDate = -1;
		Integer BonusEditions = -1;
		Integer SubscritionDuration = -1;
		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					String date = c.getString(c.getColumnIndex("PurchasedTime"));
					if (!TextUtils.isEmpty(date)) {
						purchasedDate = Long.parseLong(date);
						BonusEditions = Integer.parseInt(c.getString(c.getColumnIndex("BonusEditions")));
						SubscritionDuration = Integer.parseInt(c.getString(c.getColumnIndex("Duration")));
					}
				}
			}

			c.close();
		}
		// -1 is the sentinel for no usable purchase time.
		if (purchasedDate > -1) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(purchasedDate);
			// The window opens BonusEditions months before the purchase and closes Duration months
			// after it. For example, a purchase in month 6 with 2 bonus editions and a duration of
			// 12 unlocks months 4 through 18.
			calendar.add(Calendar.MONTH, BonusEditions * -1);
			long UnlockStartDate = calendar.getTimeInMillis();
			// The calendar is reset to the purchase time so that the end date is counted from the
			// purchase, not from the start date.
			calendar.clear();
			calendar.setTimeInMillis(purchasedDate);
			calendar.add(Calendar.MONTH, SubscritionDuration);
			long UnlockEndDate = calendar.getTimeInMillis();
			unlockEditionsForSubscription(UnlockStartDate, UnlockEndDate);
		}
	}

	/**
	 * Updates IsPurchased field for the range of editions from
	 * UnlockStartDate to UnlockEndDate specifed by the Subscription
	 * 
	 * @param UnlockStartDate
	 * @param UnlockEndDate
	 */
	public void unlockEditionsForSubscription(long UnlockStartDate, long UnlockEndDate) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Both bounds are inclusive. Rows in the window are only ever set to "true" and are never
		// reset to "false".
		String filter = "Date >= " + UnlockStartDate + " AND Date <= " + UnlockEndDate;
		ContentValues values = new ContentValues();
		values.put("IsPurchased", "true");

		try {
			db.update(DATABASE_TABLE_EDITIONS, values, filter, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Insert magazines into the db.
	 *
	 * @param arr the arr
	 */
	protected void insertMagazines(ArrayList<Magazine> arr) {
		SQLiteDatabase db = this.getWritableDatabase();

		if (arr != null && arr.size() > 0) {
			ContentValues values = new ContentValues();
			for (Magazine edition : arr) {
				values.put("Name", edition.getMagazineName());
				values.put("Title", edition.getMagazineTitle());
				values.put("Date", edition.getDate());
				values.put("Cover", edition.getCoverUrl());
				values.put("Thumbnail", edition.getThumbnailUrl());
				values.put("Content", edition.getContentUrl());
				values.put("Preview", edition.getPreviewUrl());
				values.put("Itunes_Product_Id", edition.getProductId());
				values.put("BuyType", edition.getBuyType());
				values.put("Price", edition.getPrice());
				// Editions inserted here always start locked. setItemPurchased or
				// unlockEditionsForSubscription unlock them later.
				values.put("IsPurchased", "false");

				try {
					db.insert(DATABASE_TABLE_EDITIONS, null, values);
				} catch (Exception e) {
				} finally {
					values.clear();
				}

			}
		}
	}

	/**
	 * Sets the magazine or edition to true when purchased.
	 *
	 * @param prodId the prod id
	 */
	protected void setItemPurchased(String prodId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Unlike the subscription lookups, this match is case-sensitive.
		String filter = "Itunes_Product_Id=?";
		ContentValues args = new ContentValues();
		args.put("IsPurchased", "true");
		try {
			db.update(DATABASE_TABLE_EDITIONS, args, filter, new String[] { prodId });
		} catch (Exception e) {
		}
	}

	/**
	 * Insert magazine into the db.
	 *
	 * @param edition the magazine or edition
	 */
	protected void insertMagazine(Magazine edition) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", edition.getMagazineName());
		values.put("Title", edition.getMagazineTitle());
		values.put("Date", edition.getDate());
		values.put("Cover", edition.getCoverUrl());
		values.put("Thumbnail", edition.getThumbnailUrl());
		values.put("Content", edition.getContentUrl());
		values.put("Preview", edition.getPreviewUrl());
		values.put("Itunes_Product_Id", edition.getProductId());
		values.put("BuyType", edition.getBuyType());
		values.put("Price", edition.getPrice());
		values.put("IsPurchased", "false");
		db.insert(DATABASE_TABLE_EDITIONS, null, values);
	}

	/**
	 * Gets the magazine or edition for a particular productId
	 * @param itunes_Product_Id Product Id of magazine 
	 * @return the magazine from db
	 */
	protected Magazine getMagazineFromDb(String itunes_Product_Id) {

		SQLiteDatabase db = this.getReadableDatabase();
		Magazine edition = new Magazine();

		String selectQuery = "SELECT * FROM " + DATABASE_TABLE_EDITIONS + " WHERE Itunes_Product_Id = ?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(itunes_Product_Id) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String prodId = cursor.getString(cursor.getColumnIndex("Itunes_Product_Id"));
					// The product id is checked again with an exact, case-sensitive match. If no
					// row matches, an empty Magazine is returned.
					if (itunes_Product_Id.equals(prodId)) {
						edition.setMagazineName(cursor.getString(cursor.getColumnIndex("Name")));
						edition.setMagazineTitle(cursor.getString(cursor.getColumnIndex("Title")));
						edition.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						edition.setCoverUrl(cursor.getString(cursor.getColumnIndex("Cover")));
						edition.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("Thumbnail")));
						edition.setContentUrl(cursor.getString(cursor.getColumnIndex("Content")));
						edition.setProductId(cursor.getString(cursor.getColumnIndex("Itunes_Product_Id")));
						edition.setBuyType(cursor.getString(cursor.getColumnIndex("BuyType")));
						// Price is stored as text. getFloat converts it, and non-numeric text
						// reads as 0.
						edition.setPrice(cursor.getFloat(cursor.getColumnIndex("Price")));

					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return edition;
	}

	/**
	 * Gets all the magazines or editions from db.
	 *
	 * @return the all magazines from db
	 */
	protected synchronized Cursor getAllMagazinesFromDb() {
		SQLiteDatabase db = this.getReadableDatabase();

		// The returned cursor is left open for the caller to close. It is null if the query
		// failed.
		String selectQuery = "SELECT * FROM " + DATABASE_TABLE_EDITIONS + " ORDER BY Date DESC";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
		} catch (Exception e) {
		}

		return cursor;
	}

	/**
	 * Gets the free magazines from db.
	 *
	 * @return the free magazines from db
	 */
	protected synchronized Cursor getFreeMagazinesFromDb() {
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + DATABASE_TABLE_EDITIONS
				+ " WHERE BuyType = 'FREE' COLLATE NOCASE ORDER BY Date DESC";
		Constants.log("getFreeMagazinesFromDb() : selectQuery = " + selectQuery);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
		} catch (Exception e) {
		}

		return cursor;
	}

	/**
	 * Gets the my magazines from db. returns the cursor based on the free editions
	 * and the editions marked as purchased
	 * @return the my magazines from db cursor
	 */
	public Cursor getMyMagazinesFromDb() {
		SQLiteDatabase db = this.getReadableDatabase();

		String selectQuery = "SELECT * FROM " + DATABASE_TABLE_EDITIONS
				+ " WHERE BuyType = 'FREE' COLLATE NOCASE OR IsPurchased = 'true' COLLATE NOCASE ORDER BY Date DESC";
		Constants.log("getMyMagazinesFromDb() : selectQuery = " + selectQuery);

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selectQuery, null);
		} catch (Exception e) {
		}

		return cursor;
	}

	/**
	 * Fetches the count of editions from the Db
	 * @return count(int) of editions from db
	 */
	protected int getMagazineCountFromDb() {
		String countQuery = "SELECT  * FROM " + DATABASE_TABLE_EDITIONS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count here comes from the rows the query returns, not from COUNT(*) as in getCount.
		int count = cursor.getCount();
		cursor.close();

		return count;
	}

	/**
	 * Gets the purchased subscription map.
	 *
	 * @return the purchased subscription map
	 */
	protected HashMap<String, String> getPurchasedSubscriptionMap() {
		HashMap<String, String> purchaseSubscriptionMap = new HashMap<String, String>();
		Cursor cursor;
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			String statement = "SELECT ProductId,IsPurchased FROM " + DATABASE_TABLE_SUBSCRIPTIONS
					+ " WHERE IsPurchased = 'true' COLLATE NOCASE";
			cursor = db.rawQuery(statement, null);
			if (cursor != null) {
				// The cursor starts before the first row, so moveToNext visits every row. Each
				// value is the stored purchase flag string.
				while (cursor.moveToNext()) {
					String prodId = cursor.getString(cursor.getColumnIndex("ProductId"));
					String isPurchased = cursor.getString(cursor.getColumnIndex("IsPurchased"));
					purchaseSubscriptionMap.put(prodId, isPurchased);
				}
			}
		} catch (SQLException e) {

		}

		return purchaseSubscriptionMap;
	}
}
