/*
 * Drives the home screen end to end under Robolectric: buying an issue, subscribing, prices in the
 * store's currency, syncing store purchases with the backend, and restoring them. bill checks the
 * request HomeActivity makes, runs BillingActivity on it until it finishes, and keeps the intent
 * so handBack can deliver the result to that same request. The tests call Store.pay before a flow
 * that should succeed; without it the flow ends in the failure crouton. held posts a receipt
 * straight to the backend, so a test can start from receipts the backend already has.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.Store;
import com.et.sunday.activities.BillingActivity;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.backend.Backend;
import com.et.sunday.constants.Constants;
import com.et.sunday.db.DBServices;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Buying an issue, subscribing, local prices, purchase sync and restore, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class PurchaseTest {

	/**
	 * These are the catalogue's issue ids. MONTHLY has a capital M, while billing is asked for its
	 * lower-case form.
	 */
	static final String ISSUE_04 = "com.til.etsunday.issue201404", ISSUE_02 = "com.til.etsunday.issue201402";
	static final String MONTHLY = "com.til.etsunday.oneMonth";

	private Backend mBackend;
	/**
	 * Holds the intent of the last billing request, kept by bill for handBack.
	 */
	private Intent mAsked;

	@Before
	public void setUp() throws Exception {
		mBackend = Host.reset();
		Store.reset();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static int count(Cursor cursor) {
		// The cursor is closed after counting, so polling loops do not leave cursors open.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	static View cell(HomeActivity home, int position, int id) {
		return Host.grid(home).getChildAt(position).findViewById(id);
	}

	static boolean offersDownload(HomeActivity home, int position) {
		// The child count check makes sure the grid has laid out all four issues before a cell is
		// read.
		return Host.grid(home).getChildCount() == 4 && cell(home, position, R.id.item_button_download).isShown();
	}

	/** Taps the control and Confirm on the dialog it opens; gives the dialog's title and message. */
	static String confirm(View control) {
		Host.tap(control);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Joins the dialog's title and message with a colon, read before Confirm closes the
		// dialog.
		String shown = text(dialog.findViewById(R.id.dialogTitle)) + ": " + text(dialog.findViewById(R.id.dialogMessage));
		Host.tap(dialog.findViewById(R.id.positiveButton));
		return shown;
	}

	/** Plays the platform: starts the screen HomeActivity asked for through the billing action, until it is done. */
	BillingActivity bill(HomeActivity home, String sku, String type, int request) throws Exception {
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		// Request code, SKU and item type must match: 1001 with inapp for an issue, 1002 with subs
		// for a subscription.
		assertEquals(Arrays.asList(request, sku, type), Arrays.asList(asked.requestCode,
				asked.intent.getStringExtra("SKU_KEY_EXTRA"), asked.intent.getStringExtra("SKU_ITEM_TYPE_EXTRA")));
		// The intent must resolve to BillingActivity through the manifest, the way the platform
		// would resolve it.
		assertEquals(BillingActivity.class.getName(),
				home.getPackageManager().resolveActivity(asked.intent, 0).activityInfo.name);
		mAsked = asked.intent;
		// A copy of the intent is passed, so changes BillingActivity makes do not reach the intent
		// kept in mAsked.
		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, new Intent(asked.intent)).setup().get();
		// BillingActivity runs until it finishes itself; only then are its result code and data
		// read.
		Host.waitFor(billing::isFinishing);
		return billing;
	}

	void handBack(HomeActivity home, BillingActivity billing) {
		// The result goes to HomeActivity under the intent it started, and the looper then idles
		// so the result is handled before the test goes on.
		shadowOf(home).receiveResult(mAsked, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The backend holds the purchase's receipt for the user, as a sent receipt leaves it. */
	static void held(String user, Purchase purchase) throws Exception {
		// The receipt JSON is URL-encoded into the query; any response other than 200 fails the
		// test.
		HttpURLConnection post = (HttpURLConnection) new URL(Backend.BASE_URL + "/updatereceipt?appname=etsunday&userid="
				+ user + "&productid=" + purchase.getSku() + "&paymentreceipt="
				+ URLEncoder.encode(purchase.getOriginalJson(), "UTF-8") + "&receiptsource=google&isrenewable=0").openConnection();
		post.setRequestMethod("POST");
		assertEquals(200, post.getResponseCode());
	}

	static View restoreButton(HomeActivity home) throws Exception {
		// The restore button lives in the settings popup, so settings is tapped first.
		Host.tap(home.findViewById(R.id.settings_button));
		return Host.popup().getContentView().findViewById(R.id.popup_restore_all_purchase_button);
	}

	@Test
	public void buyingAnIssue() throws Exception {
		String user = "issue.buyer@gmail.com";
		// The buyer is known only as the device's Google account, and the receipt is later looked
		// up under that email.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(user, "com.google"));
		HomeActivity home = Host.startHome();
		Host.waitFor(() -> Host.grid(home).getChildCount() == 4);
		// The confirm dialog quotes the dollar price because no rate is stored.
		assertEquals("Buy issue: Buy ET Sunday, April 6, 2014 for $ 2.99?", confirm(cell(home, 0, R.id.item_button_buy)));
		handBack(home, bill(home, ISSUE_04, "inapp", 1001));
		assertEquals(home.getString(R.string.purchase_failure), Host.crouton(home));

		Store.pay();
		confirm(cell(home, 0, R.id.item_button_buy));
		BillingActivity billing = bill(home, ISSUE_04, "inapp", 1001);
		// The receipt is sent while BillingActivity runs, and the test waits for it before handing
		// back the result.
		Host.waitFor(() -> mBackend.receiptProducts(user).contains(ISSUE_04));
		handBack(home, billing);
		Host.waitFor(() -> offersDownload(home, 0));
		// After the result the cell offers Download and hides Buy, and a post-purchase sign-in
		// dialog shows.
		assertEquals(View.GONE, cell(home, 0, R.id.item_button_buy).getVisibility());
		assertEquals(home.getString(R.string.google_plus_login_dialog_message_post_purchase),
				text(ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)));

		// Once offline, a tap on another issue's Buy shows the no-connection crouton.
		Host.goOffline();
		Host.tap(cell(home, 2, R.id.item_button_buy));
		assertEquals(home.getString(R.string.error_msg_no_connection), Host.crouton(home));
	}

	@Test
	public void subscribing() throws Exception {
		String user = "monthly.subscriber@example.com";
		// The user is stored as signed in before start, so no device account is needed.
		Host.signedIn(user);
		HomeActivity home = Host.startHome();
		View monthly = home.findViewById(R.id.subscription_button_monthly);
		assertEquals("Subscribe: Subscribe to ET Sunday for one month at $ 1.49?", confirm(monthly));
		handBack(home, bill(home, MONTHLY.toLowerCase(), "subs", 1002));
		assertEquals(home.getString(R.string.purchase_failure), Host.crouton(home));

		Store.pay();
		confirm(monthly);
		BillingActivity billing = bill(home, MONTHLY.toLowerCase(), "subs", 1002);
		Host.waitFor(() -> mBackend.receiptProducts(user).contains(MONTHLY));
		// The subscription row records the product id with its stored capitals, true, and the
		// store's purchase time.
		Cursor row = new DBServices(home).GetAllSubscriptions();
		row.moveToFirst();
		assertEquals(Arrays.asList(MONTHLY, "true", "" + Store.held(MONTHLY.toLowerCase()).getPurchaseTime()),
				Arrays.asList(row.getString(1), row.getString(8), row.getString(9)));
		row.close();
		// Broadcasts are cleared before handBack so the wait sees the one the result brings; the
		// extra idle lets that broadcast redraw the prices.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		handBack(home, billing);
		Host.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SUBSCRIBED", text(home.findViewById(R.id.subscription_price_monthly)));

		// While a monthly plan is held, both the monthly and the annual button answer with the
		// same already-subscribed message.
		for (int id : new int[] { R.id.subscription_button_monthly, R.id.subscription_button_annual }) {
			Host.tap(home.findViewById(id));
			assertEquals("You already have a monthly subscription.",
					text(ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage)));
		}
	}

	@Test
	public void pricesShowInTheStoresCurrency() throws Exception {
		// A conversion price of Rs 119.40 gives a rate of 60.00, so dollar prices are multiplied
		// by 60: 2.99 becomes 179.40, 1.49 becomes 89.40 and 14.99 becomes 899.40.
		Store.price(Constants.CONVERSION_SKU, "Rs 119.40");
		HomeActivity home = Host.startHome();
		// The rate arrives after the first layout, so the wait holds until the first cell shows
		// the converted price.
		Host.waitFor(() -> Host.grid(home).getChildCount() == 4
				&& "Rs 179.40".equals(text(cell(home, 0, R.id.item_price))));
		assertEquals("Rs 119.40", text(cell(home, 2, R.id.item_price)));
		assertEquals("Rs 89.40", text(home.findViewById(R.id.subscription_price_monthly)));
		assertEquals("Rs 899.40", text(home.findViewById(R.id.subscription_price_annual)));
	}

	@Test
	public void purchaseSyncMarksTheStoresPurchasesAndSendsTheReceiptsTheBackendLacks() throws Exception {
		String user = "sync.user@example.com";
		HomeActivity home = Host.startHome();
		DBServices db = new DBServices(home);
		// ISSUE_02's receipt is already at the backend while ISSUE_04 exists only in the store, so
		// the sync must send ISSUE_04.
		held(user, Store.purchase(ISSUE_02, "sync-1", user, System.currentTimeMillis(), true));
		Store.purchase(ISSUE_04, "sync-2", user, System.currentTimeMillis(), true);
		Host.signedIn(user);
		// performClick is used instead of Host.tap so the main looper does not idle here.
		restoreButton(home).performClick();
		// The store answers once the backend's catalogue for the user is stored (the looper idles only then).
		for (long end = System.currentTimeMillis() + 20000; count(db.GetMyMagazinesFromDb()) != 3
				|| count(db.GetAllSubscriptions()) != 2; Thread.sleep(10))
			assertTrue("no catalogue", System.currentTimeMillis() < end);
		// The idling wait lets the store answer: the fourth issue joins My, and the backend ends
		// with both receipts in order.
		Host.waitFor(() -> count(db.GetMyMagazinesFromDb()) == 4 && mBackend.receiptProducts(user).size() == 2);
		assertEquals(Arrays.asList(ISSUE_02, ISSUE_04), mBackend.receiptProducts(user));
	}

	@Test
	public void restoringPurchases() throws Exception {
		HomeActivity home = Host.startHome();
		// With no user signed in, restore shows an error, and confirming it opens the popup with a
		// sign-in button.
		Host.tap(restoreButton(home));
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.restore_purchase_error), text(error.findViewById(R.id.dialogMessage)));
		Host.tap(error.findViewById(R.id.positiveButton));
		assertNotNull(Host.popup().getContentView().findViewById(R.id.popup_signin_button));

		String user = "restorer@example.com";
		// Both receipts exist at the backend, and restore must bring them back for the signed-in
		// user.
		held(user, Store.purchase(ISSUE_02, "restore-1", user, System.currentTimeMillis(), false));
		held(user, Store.purchase(MONTHLY, "restore-2", user, new GregorianCalendar(2014, 3, 1).getTimeInMillis(), false));
		Host.signedIn(user);
		// The open popup is dismissed so restoreButton opens a fresh settings popup.
		Host.popup().dismiss();
		Host.tap(restoreButton(home));
		// After restore, cells 0 and 2 offer Download and the monthly plan reads SUBSCRIBED, while
		// the annual plan still shows its dollar price.
		Host.waitFor(() -> offersDownload(home, 0) && offersDownload(home, 2));
		assertEquals("SUBSCRIBED", text(home.findViewById(R.id.subscription_price_monthly)));
		assertEquals("$ 14.99", text(home.findViewById(R.id.subscription_price_annual)));
	}
}
