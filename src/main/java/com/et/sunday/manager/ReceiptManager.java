/*
 * Keeps a server's record of Google Play purchase receipts in step with the user's purchases.
 * fetchReceipts loads the saved receipts for userid and hands them to the registered listener,
 * along with the inventory stored by SetReceiptFetchedListener. getUnsavedReceipts then picks the
 * purchases that lack a receipt, and updateReceipts posts each one. Posting runs through
 * AsyncHandler, so context must be an Activity; every request goes through HttpPost, which puts
 * the purchase JSON in the query string.
 */
package com.et.sunday.manager;

import android.app.Activity;
import android.content.Context;

import com.android.services.AsyncHandler;
import com.android.services.json.AsyncDataLoader;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.et.sunday.constants.Constants;
import com.et.sunday.model.Receipt;
import com.et.sunday.model.ReceiptModel;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class ReceiptManager {

	private Context context;
	private ReceiptModel receiptMap = null;
	private ArrayList<Receipt> receipts = null;
	public OnReceiptFetchListener _listener = null;
	private Inventory inventories = null;
	private String userid;
	static ReceiptManager mInstance;

	public ReceiptManager(Context context, String userid) {
		this.userid = userid;
		this.context = context;
	}

	/**
	 * Creates the shared instance once; later calls with other arguments only rebind the fields
	 * below.
	 */
	public static ReceiptManager getInstance(Context context, String userid) {
		if (mInstance == null) {
			mInstance = new ReceiptManager(context, userid);
		}
		// Each purchase posts its receipt from the activity and for the user that made it.
		mInstance.context = context;
		mInstance.userid = userid;
		return mInstance;
	}

	/**
	 * Posts one purchase on a background task, using the userid field as it stands when the task
	 * runs.
	 */
	public void updateReceipt(final Purchase purchase) {
		AsyncHandler handler = new AsyncHandler((Activity) context,
				new AsyncHandler.iBackgroundTask() {
					@Override
					public void OnBackgroundTaskCompleted() {
					}

					@Override
					public void DoBackgroundTask(String[] url) {
						String baseuri = Constants.JSON_URL_UPDATERECEIPTS
								+ "?appname=etsunday&";
						String conditons = "userid=" + userid
								+ "&productid=" + purchase.getSku()
								+ "&paymentreceipt=paymentrcpt"
								+ "&receiptsource=google" + "&isrenewable=0";
						String paymentreceipturi = purchase.getOriginalJson();
						Constants
								.log("ReceiptManager: updateReceipt() uri to hit ----> ");
						HttpPost(baseuri, conditons, paymentreceipturi);
					}
				});
		handler.execute();

	}

	public void updateReceipts(
			final HashMap<String, Purchase> updatePaymentsMap,
			final String userid) {
		// An empty map starts no task.
		if (updatePaymentsMap.size() > 0) {
			AsyncHandler handler = new AsyncHandler((Activity) context,
					new AsyncHandler.iBackgroundTask() {
						@Override
						public void OnBackgroundTaskCompleted() {
						}

						@Override
						public void DoBackgroundTask(String[] url) {
							for (String key : updatePaymentsMap.keySet()) {
								Purchase purchase = updatePaymentsMap.get(key);
								String baseuri = Constants.JSON_URL_UPDATERECEIPTS
										+ "?appname=etsunday&";
								String conditons = "userid="
										+ userid
										+ "&productid="
										+ purchase.getSku()
										+ "&paymentreceipt=paymentrcpt"
										+ "&receiptsource=google"
										+ "&isrenewable=0";
								String paymentreceipturi = purchase
										.getOriginalJson();
								Constants
										.log("ReceiptManager: updateReceipts() uri to hit ----> ");
								HttpPost(baseuri, conditons, paymentreceipturi);
							}

						}
					});
			handler.execute();
		}
	}

	/**
	 * Keeps only purchases whose developer payload equals userid, ignoring case, keyed by order
	 * id, and returns those whose order id is not any saved receipt's transaction id. For example,
	 * purchases with orders A and B plus one receipt with transaction A give a map holding only B.
	 * With no receipts, every matching purchase is returned. userid must not be null, and
	 * purchases sharing an order id collapse to the last one.
	 */
	public HashMap<String, Purchase> getUnsavedReceipts(
			List<Purchase> purchases, ArrayList<Receipt> receipts,
			String userid) {
		HashMap<String, Purchase> googlePurchaseMap = new HashMap<String, Purchase>();
		HashMap<String, Purchase> updatePaymentsMap = new HashMap<String, Purchase>();
		HashMap<String, Receipt> receiptsMap = new HashMap<String, Receipt>();

		for (Purchase p : purchases) {
			if (userid.equalsIgnoreCase(p.getDeveloperPayload()))
				googlePurchaseMap.put(p.getOrderId(), p);
		}
		if (receipts.size() > 0) {
			for (Receipt r : receipts) {
				receiptsMap.put(r.getTransactionid(), r);
			}
		}
		for (String key : googlePurchaseMap.keySet()) {
			if (!receiptsMap.containsKey(key)) {
				updatePaymentsMap.put(key, googlePurchaseMap.get(key));
			}
		}

		return updatePaymentsMap;
	}

	/**
	 * The conditions string carries the placeholder paymentrcpt, which is replaced by the
	 * URL-encoded purchase JSON, so paymentreceipt= is followed by the encoded JSON. The result is
	 * appended to baseUri and sent as a POST with no body. Any failure, including a malformed URI,
	 * is swallowed.
	 */
	public void HttpPost(String baseUri, String conditons,
			String paymentreceipturi) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost();

		try {
			URI website = new URI(String.format(baseUri + "%s",
					conditons.replace("paymentrcpt",
							URLEncoder.encode(paymentreceipturi, "UTF-8"))));
			httppost.setURI(website);

			httpclient.execute(httppost);
		} catch (Exception e) {
		}
	}

	public void SetReceiptFetchedListener(Inventory inventories,
			OnReceiptFetchListener _listener) {
		this._listener = _listener;
		this.inventories = inventories;
	}

	public interface OnReceiptFetchListener {
		public void onReceiptFetched(Inventory inventory,
				ArrayList<Receipt> receipts, String userid);
	}

	/**
	 * SetReceiptFetchedListener must be called first, since the completion callback calls the
	 * listener without a null check. receipts is reset to an empty list before loading, so a
	 * failed parse reports an empty list rather than an earlier one.
	 */
	public void fetchReceipts() {
		Constants.log("ReceiptManager: fetchReceipts()");
		String uri = Constants.JSON_URL_RECEIPTS + userid;
		receipts = new ArrayList<Receipt>();
		String username = Constants.URL_PUSH_NOTIFICATION_USERNAME;
		String password = Constants.URL_PUSH_NOTIFICATION_PASSWORD;
		final AsyncDataLoader loader = new AsyncDataLoader(context, uri,
				username, password);
		loader.SetBackgroundTaskListener(new AsyncDataLoader.iBackgroundTask() {
			@Override
			public void OnPreExecute() {
			}

			@Override
			public void OnBackgroundTaskCompleted() {
				Constants
						.log("ReceiptManager: Size -----> " + receipts.size());
				_listener.onReceiptFetched(inventories, receipts, userid);
			}

			@Override
			public void DoBackgroundTask() {
				try {
					receiptMap = loader.getObjectMapper().readValue(
							loader.getJsonParser(), ReceiptModel.class);
					receipts = receiptMap.get("Receipts");

				} catch (JsonParseException e) {
				} catch (JsonMappingException e) {
				} catch (IOException e) {
				}
			}
		});
		loader.execute();
	}

	public void fetchGoogleReceipts(String userid) {
	}
}
