/*
 * Checks the purchase rules that sit below the screens, under Robolectric. These are how DbSync
 * turns the conversion product's store price into a stored rate, how SubscriptionUi fills its rows
 * and names subscriptions, which store purchases ReceiptManager counts as unsaved, which user a
 * receipt is posted for, and how DBServices marks purchases. catalogued stores the backend's
 * catalogue for the tests that need rows, and rate runs one DbSync and reads the stored rate back
 * from shared preferences. Each test starts from Host.reset and Store.reset, so no purchase, price
 * or singleton from another test carries over.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.widget.TextView;

import com.android.services.managers.DeviceResourceManager;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.Store;
import com.et.sunday.activities.SubscriptionUi;
import com.et.sunday.backend.Backend;
import com.et.sunday.constants.Constants;
import com.et.sunday.db.DBServices;
import com.et.sunday.db.DbSync;
import com.et.sunday.manager.ProductsManager;
import com.et.sunday.manager.ReceiptManager;
import com.et.sunday.model.Receipt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules purchases rest on: local price rates, subscription rows, unsaved receipts, purchase marks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class PurchaseRulesTest {

	/**
	 * This is the shared preference key for the rate; the grid adapter and SubscriptionUi read the
	 * same key.
	 */
	static final String RATE = "KEY_DOLLAR_CONVERSION_PRICE";
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		Store.reset();
	}

	/** An activity showing the home layout, with the backend's catalogue stored. */
	Activity catalogued() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The home layout is set because SubscriptionUi fills views found in the activity, such as
		// the subscription price fields.
		activity.setContentView(R.layout.activity_main);
		new ProductsManager(activity).init("");
		// The first broadcast is taken as the sign that init has stored the catalogue.
		Host.waitFor(() -> !shadowOf(mApp).getBroadcastIntents().isEmpty());
		return activity;
	}

	String rate(String storePrice) throws Exception {
		Store.price(Constants.CONVERSION_SKU, storePrice);
		// Broadcasts are cleared first, so the wait below sees only the one this DbSync sends.
		shadowOf(mApp).clearBroadcastIntents();
		new DbSync(mApp).execute();
		Host.waitFor(() -> !shadowOf(mApp).getBroadcastIntents().isEmpty());
		assertEquals("android.intent.action.etsunday.GRID_UPDATE", shadowOf(mApp).getBroadcastIntents().get(0).getAction());
		// The rate comes back as stored text, or null when DbSync stored none.
		return new DeviceResourceManager(mApp).getDataFromSharedPref(RATE);
	}

	@Test
	public void dbSyncStoresTheRateOfTheStoresLocalPriceToTheDollar() throws Exception {
		// Rs 119.40 gives Rs 60.00, the local amount per dollar. A dotted prefix comes back as
		// Rs60.00 with no space, and a yen price leaves no rate at all.
		assertEquals("Rs 60.00", rate("Rs 119.40"));
		assertEquals("Rs60.00", rate("Rs.119.40"));
		assertNull(rate("¥199"));
	}

	@Test
	public void subscriptionRowsShowPricesInTheRatesCurrencyAndProductsByName() throws Exception {
		Activity activity = catalogued();
		// Marking the one-year plan as purchased makes the annual row read SUBSCRIBED whatever
		// rate is stored.
		new DBServices(activity).SetSubscriptionPurchased("com.til.etsunday.oneyear", 1L);
		SubscriptionUi ui = new SubscriptionUi(activity);
		// With no rate the monthly price stays in dollars; with Rs 60.00 it becomes 1.49 × 60 = Rs
		// 89.40.
		String[][] shown = { { null, "$ 1.49" }, { "Rs 60.00", "Rs 89.40" } };
		for (String[] row : shown) {
			// Each row stores its rate, null for the first, before fillUi redraws.
			new DeviceResourceManager(activity).addToSharedPref(RATE, row[0]);
			ui.fillUi();
			assertEquals(row[1], ((TextView) activity.findViewById(R.id.subscription_price_monthly)).getText().toString());
			assertEquals("SUBSCRIBED", ((TextView) activity.findViewById(R.id.subscription_price_annual)).getText().toString());
		}
		// Names are matched without regard to case, and a product that is not a subscription gets
		// an empty name.
		assertEquals(Arrays.asList("monthly", "three months", "annual", ""), Arrays.asList(ui.getSubscriptionName(
				"com.til.etsunday.onemonth"), ui.getSubscriptionName("com.til.etsunday.threeMonths"),
				ui.getSubscriptionName("COM.TIL.ETSUNDAY.ONEYEAR"), ui.getSubscriptionName("com.til.etsunday.issue201404")));
	}

	static Receipt receipt(String order) {
		Receipt receipt = new Receipt();
		receipt.setTransactionid(order);
		return receipt;
	}

	@Test
	public void unsavedReceiptsAreTheUsersPurchasesTheBackendLacks() throws Exception {
		String user = "reader@example.com";
		// o1 is the user's, o2 the same user written in upper case, o3 someone else's and o4 has
		// no user, so only o1 and o2 belong to the user.
		Purchase saved = Store.purchase(Constants.CONVERSION_SKU, "o1", user, 1L, false);
		Purchase unsaved = Store.purchase("com.til.etsunday.issue201404", "o2", user.toUpperCase(), 2L, false);
		List<Purchase> purchases = Arrays.asList(saved, unsaved, Store.purchase("com.til.etsunday.oneMonth", "o3",
				"other@example.com", 3L, false), Store.purchase("com.til.etsunday.oneYear", "o4", "", 4L, false));
		ReceiptManager manager = new ReceiptManager(mApp, user);
		HashMap<String, Purchase> expected = new HashMap<>(Collections.singletonMap("o2", unsaved));
		// With receipts for o1 and o9 only o2 is unsaved, because o1 already has a receipt and o9
		// has no purchase; with no receipts both o1 and o2 are unsaved, keyed by order id.
		assertEquals(expected, manager.getUnsavedReceipts(purchases, new ArrayList<>(Arrays.asList(receipt("o1"),
				receipt("o9"))), user));
		expected.put("o1", saved);
		assertEquals(expected, manager.getUnsavedReceipts(purchases, new ArrayList<>(), user));
	}

	@Test
	public void eachReceiptIsPostedForTheUserWhoBought() throws Exception {
		// nanoTime makes the emails unique, so receipts the backend holds from other tests cannot
		// match.
		String first = "first" + System.nanoTime() + "@example.com", second = "second" + System.nanoTime() + "@example.com";
		ReceiptManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), first);
		// getInstance is called for one user and then for another; the receipt sent through the
		// second must be recorded under the second user only.
		ReceiptManager.getInstance(Robolectric.buildActivity(Activity.class).setup().get(), second)
				.updateReceipt(Store.purchase("com.til.etsunday.issue201404", "o5", second, 5L, false));
		// Posting finishes in the background, so the test waits until the backend lists a product
		// for the second user.
		Host.waitFor(() -> !Backend.start().receiptProducts(second).isEmpty());
		assertEquals(Collections.emptyList(), Backend.start().receiptProducts(first));
	}

	/**
	 * Reads one named column from every row in cursor order, then closes the cursor.
	 */
	static List<String> column(Cursor cursor, String name) {
		List<String> values = new ArrayList<>();
		while (cursor.moveToNext())
			values.add(cursor.getString(cursor.getColumnIndex(name)));
		cursor.close();
		return values;
	}

	@Test
	public void purchasesAndSubscriptionsAreMarkedInTheDatabase() throws Exception {
		DBServices db = new DBServices(catalogued());
		db.SetItemPurchased("com.til.etsunday.issue201404");
		// Only the bought issue's row flips to true, and it is the first row of the newest-first
		// list.
		assertEquals(Arrays.asList("true", "false", "false", "false"), column(db.GetAllMagazinesFromDb(), "IsPurchased"));
		db.SetSubscriptionPurchased("com.til.etsunday.onemonth", 1396310400000L);
		// The monthly plan is marked even though its id is given in lower case; its time is stored
		// as given, and the other plan keeps null.
		assertEquals(Arrays.asList("true", "false"), column(db.GetAllSubscriptions(), "IsPurchased"));
		assertEquals(Arrays.asList("1396310400000", null), column(db.GetAllSubscriptions(), "PurchasedTime"));
		// The map is keyed by the product id with its stored capitals, not by the lower-case id
		// passed in.
		assertEquals(Collections.singletonMap("com.til.etsunday.oneMonth", "true"), db.GetPurchasedSubscriptionMap());
	}
}
