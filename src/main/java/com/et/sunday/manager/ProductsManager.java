/*
 * Loads the editions catalogue as JSON, optionally for one user whose id is appended to the URL,
 * and replaces the stored magazines and subscriptions with it. The progress dialog shown in
 * OnPreExecute is dismissed in OnBackgroundTaskCompleted, which also broadcasts a grid update so
 * views reload from the database.
 */
package com.et.sunday.manager;

import android.content.Context;
import android.content.Intent;

import com.android.services.WidgetService;
import com.android.services.json.AsyncDataLoader;
import com.android.services.views.CustomDialogView;
import com.et.sunday.constants.Constants;
import com.et.sunday.db.DBServices;
import com.et.sunday.model.Magazine;
import com.et.sunday.model.Products;
import com.et.sunday.model.Subscription;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class ProductsManager {
	private AsyncDataLoader syncProducts = null;
	private Products products = null;
	private ArrayList<Magazine> magazines;
	private ArrayList<Subscription> subscriptions;
	private CustomDialogView progress = null;
	private Context context;
	public ProductsManager(Context context) {
		this.context = context;
	}
	public void init() {
		// An empty id leaves the base editions URL unchanged.
		init("");
	}
	public void init(String userid) {
		String url = Constants.JSON_URL_EDITIONS + userid;
		String username = Constants.URL_PUSH_NOTIFICATION_USERNAME;
		String password = Constants.URL_PUSH_NOTIFICATION_PASSWORD;
		syncProducts = new AsyncDataLoader(context, url, username, password);
		syncProducts.SetBackgroundTaskListener(new AsyncDataLoader.iBackgroundTask() {
			@Override
			public void OnPreExecute() {
				// Show progress dialog here..
				progress = WidgetService.getInstance().createProgressDialog(
						context, "Please wait...", true);
				progress.show();
			}

			@Override
			public void OnBackgroundTaskCompleted() {
				// dismiss progress dialog here..
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				context.sendBroadcast(new Intent("android.intent.action.etsunday.GRID_UPDATE"));
			}

			@Override
			public void DoBackgroundTask() {
				// A parse or read error ends this step quietly before the database is touched.
				try {
					products = syncProducts.getObjectMapper().readValue(
							syncProducts.getJsonParser(), Products.class);
					magazines = products.getMagazines();
					subscriptions = products.getSubscriptions();
					// Store into MagazineDatabase..
					DBServices db = new DBServices(context);
					// Truncate all the current items first..
					if (magazines != null && magazines.size() > 0) {
						db.TruncateDatabase();
					}
					db.UpdateProducts(magazines, subscriptions);

				} catch (JsonParseException e) {
				} catch (JsonMappingException e) {
				} catch (IOException e) {
				}
			}
		});
		syncProducts.execute();
	}
}
