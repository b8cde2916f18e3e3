/*
 * Application subclass with a lazily created static instance and a product refresh routine. When
 * the network is up, RefreshProducts starts a database sync task and initializes the products
 * manager for the stored user's email; when offline it only shows a network error notice.
 */
package com.et.sunday.activities;

import android.app.Activity;
import android.app.Application;

import com.android.services.WidgetService;
import com.android.services.managers.UserManager;
import com.android.services.util.NetworkUtil;
import com.et.sunday.db.DbSync;
import com.et.sunday.manager.ProductsManager;
import com.et.sunday.model.User;

public class ETSundayApplication extends Application {

	private static ETSundayApplication etSundayApp = null;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	public static ETSundayApplication getInstance() {
		if (null == etSundayApp) {
			etSundayApp = new ETSundayApplication();
		}
		return etSundayApp;
	}

	public void RefreshProducts(Activity activity) {
		ProductsManager mProductsManager = new ProductsManager(activity);
		if (NetworkUtil.isNetworkAvailable(activity)) {
			new DbSync(activity).execute();
			// The user id passed to init is never null: it stays empty when no user is stored or
			// the stored user has no email.
			String userid = "";
			User user = UserManager.getInstance().getUser(activity);
			if(user != null) {
				userid = user.getEmailid();
				if(userid == null) {
					userid = "";
				}
			}
			mProductsManager.init(userid);
		} else {
			WidgetService.getInstance().displayNetworkErrorCrouton(activity);			
		}
	}
}
