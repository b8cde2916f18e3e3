/*
 * Main screen that shows a grid of magazine issues, filtered by the header tab that SelectedHeader
 * stores, along with subscription buttons, a settings popup and a login button.
 * handleConfigurationChanges rebuilds the views for the current orientation and rewires the
 * helpers. fillUi then refreshes the subscription UI, the login button and the grid's cursor,
 * using fields that handleConfigurationChanges set, so the two must run in that order. A receiver
 * on the grid-update action calls fillUi after each tab tap, and purchase and login results also
 * refresh the screen.
 */
package com.et.sunday.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.android.services.FacebookLogin;
import com.android.services.GooglePlusLogin;
import com.android.services.WidgetService;
import com.android.services.hockeyapp.HockeyApplication;
import com.android.services.managers.GoogleAnalyticsManager;
import com.android.services.managers.UserManager;
import com.android.services.util.NetworkUtil;
import com.et.sunday.R;
import com.et.sunday.adapter.MagazineCursorAdapter;
import com.et.sunday.constants.Constants;
import com.et.sunday.manager.ProductsManager;
import com.et.sunday.model.GooglePlusUser;
import com.et.sunday.sso.LoginHandler;
import com.et.sunday.sso.PopUpUi;
import com.et.sunday.sso.SSOConstants;
import com.et.sunday.views.GooglePlusDialogLayout;

public class HomeActivity extends FragmentActivity implements LoginHandler.LoginListener,
		GooglePlusLogin.OnGooglePlusLoginListner {

	private LoginHandler mLoginHandler;
	private PopUpUi mPopUpUi;
	private GridView grid = null;
	private MagazineCursorAdapter adapter = null;
	/**
	 * Created once; SelectedHeader broadcasts this action after every tab tap.
	 */
	private IntentFilter filter = null;
	private SelectedHeader mSelectedHeader = null;
	private SubscriptionUi mSubscriptionUi = null;
	private View button_header_layout = null;
	private ImageButton settings_button = null;
	/**
	 * Set to this activity in handleConfigurationChanges; the login and purchase callbacks use it
	 * for croutons and resources.
	 */
	private Activity context = null;
	/**
	 * The cursor currently given to the adapter; each refresh replaces it through
	 * adapter.changeCursor.
	 */
	private Cursor cursor = null;
	/**
	 * Created lazily in handleConfigurationChanges, registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver gridInvalidate;

	/**
	 * Android calls this only when the activity declares that it handles the change itself; the
	 * views are rebuilt for the new orientation, then fillUi loads data into them.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		handleConfigurationChanges(newConfig);
		super.onConfigurationChanged(newConfig);
		fillUi();
	}

	public MagazineCursorAdapter getMagazineCursorAdapter() {
		return adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Refresh the data from webservice
		ETSundayApplication.getInstance().RefreshProducts(HomeActivity.this);
		
		
		// Offers cancelable Google+ sign-in at launch; the dialog appears only for a logged-out
		// user who has network access.
		showGooglePlusLoginDialog(this, true);

		handleConfigurationChanges(getResources().getConfiguration());

		// Must follow handleConfigurationChanges, which creates the subscription UI, header,
		// adapter, filter and receiver that fillUi and the registration below use.
		fillUi();

		// Register receiver for grid view
		registerReceiver(gridInvalidate, filter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Social login results go to their login helpers. Codes 1001 and 1002 are handled as
		// purchase results: RESULT_OK refreshes the grid and RESULT_CANCELED shows a purchase
		// failure crouton.
		switch (requestCode) {
		case FacebookLogin.FACEBOOK_REQUEST_CODE: {
			FacebookLogin.getInstance().authorizeCallBack(requestCode, resultCode, data);
			break;
		}
		case GooglePlusLogin.GOOGLE_PLUS_REQUEST_CODE: {
			GooglePlusLogin.getInstance().authorizeCallBack(requestCode, resultCode, data);
			break;
		}
		case 1001: {
			if (resultCode == RESULT_OK) {
				// Re-queries the selected tab only when a cursor is already attached, so newly
				// bought items appear.
				if (cursor != null && this.mSelectedHeader != null) {
					cursor = this.mSelectedHeader.getCursorForSelectedHeader();
					if (this.adapter != null) {
						adapter.changeCursor(cursor);
						adapter.notifyDataSetChanged();
					}
				}
				// After a successful purchase by a user who is not signed in, shows a
				// non-cancelable sign-in prompt with the post-purchase message.
				if (UserManager.getInstance().getUser(HomeActivity.this) == null) {
					showGooglePlusLoginDialog(this,
							getResources().getString(R.string.google_plus_login_dialog_message_post_purchase), false);
				}
				
			} else if (resultCode == RESULT_CANCELED) {
				WidgetService.getInstance().showToastFailureCrouton(context,
						context.getResources().getString(R.string.purchase_failure));
			}

			break;
		}
		case 1002: {
			if (resultCode == RESULT_OK) {
				// Reloads products from the web service before redrawing, whereas 1001 only
				// re-queries the local cursor.
				ETSundayApplication.getInstance().RefreshProducts(HomeActivity.this);
				fillUi();
				if (UserManager.getInstance().getUser(HomeActivity.this) == null) {
					showGooglePlusLoginDialog(this,
							getResources().getString(R.string.google_plus_login_dialog_message_post_purchase), false);
				}
			} else if (resultCode == RESULT_CANCELED) {
				WidgetService.getInstance().showToastFailureCrouton(context,
						context.getResources().getString(R.string.purchase_failure));
			}
			break;
		}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsManager.getInstance().reportActivityStart(this);
	}

	@Override
	protected void onStop() 
	{
	   super.onStop();
	   GoogleAnalyticsManager.getInstance().reportActivityStop(this);
	 }

	@SuppressLint("NewApi")
	private void handleConfigurationChanges(Configuration newConfig) {
		
		context = this;
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = null;
		// Each orientation inflates its own layout, and the grid view has a different id in each.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			layout = inflater.inflate(R.layout.activity_main, null);
			setContentView(layout);
			grid = (GridView) findViewById(R.id.issue_list_grid_view);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layout = inflater.inflate(R.layout.activity_main_land, null);
			setContentView(layout);
			grid = (GridView) findViewById(R.id.issue_list_grid_view_land);
		}
		
		mPopUpUi = new PopUpUi(context);
		PopUpUi.removeCurrentPopup();


		// A fresh LoginHandler is bound on each rebuild, and this activity is registered for its
		// login callbacks.
		mLoginHandler = new LoginHandler(context);
		mLoginHandler.checkSignin(context);
		mLoginHandler.SetLoginListener(this);
		
		button_header_layout = layout.getRootView().findViewById(R.id.button_header_layout);
		settings_button = (ImageButton) layout.findViewById(R.id.settings_button);

		// Initialize intent filter for grid
		if (filter == null) {
			// The same action string that SelectedHeader sends after a tab tap.
			filter = new IntentFilter("android.intent.action.etsunday.GRID_UPDATE");
		}

		// SelectedHeader survives rebuilds; on later calls it only looks up its buttons in the new
		// layout and restyles them.
		if (mSelectedHeader == null) {
			mSelectedHeader = new SelectedHeader(this);
		} else {
			mSelectedHeader.setOnClickHeaderHandler(context);
		}
		
		mSubscriptionUi = new SubscriptionUi(this);

		//get the cursor and set it to the adapter
		if (adapter == null) {
			// The adapter is created once with the selected tab's cursor; after rotation the
			// existing adapter, with its cursor, is attached to the new grid.
			cursor = mSelectedHeader.getCursorForSelectedHeader();
			adapter = new MagazineCursorAdapter(context, cursor);
			grid.setAdapter(adapter);
		} else {
			grid.setAdapter(adapter);
		}

		// Created only once, because this same instance is registered in onCreate and unregistered
		// in onDestroy.
		if (gridInvalidate == null) {
			gridInvalidate = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
				
					fillUi();
				}
			};
		}

		// Rebound on every rebuild because the button belongs to the newly inflated layout.
		settings_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopUpUi != null) {
					mPopUpUi.showSettingsPopup(context);					
				}
			}
		});
	}
	
	public void showGooglePlusLoginDialog(final Context context, boolean isCancelable) {
		// Uses the default sign-in prompt; String.format with no arguments only changes text that
		// contains % sequences.
		String message = String.format(context.getResources().getString(R.string.google_plus_login_dialog_message));
		showGooglePlusLoginDialog(context, message, isCancelable);
	}

	public void showGooglePlusLoginDialog(final Context context, String message, boolean isCancelable) {
		// Shown only to a logged-out user with network access; otherwise the call does nothing.
		if (!SSOConstants.isUserLoggedIn(context) && NetworkUtil.isNetworkAvailable(context)) {
			final GooglePlusDialogLayout dialog = new GooglePlusDialogLayout(context);
			dialog.setMessage(message);
			dialog.setCancelable(isCancelable);
			dialog.SetPositiveButtonClickListener(new GooglePlusDialogLayout.PostiveButtonClickListener() {

				@Override
				public void setPositiveButtonClick() {
					// Starts the Google+ connection through a new LoginHandler, then closes the
					// dialog.
					new LoginHandler(context).connectWithGooglePlus();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}



	/**
	 * Needs handleConfigurationChanges to have run first, because it uses mSubscriptionUi,
	 * button_header_layout, mSelectedHeader and adapter without null checks. Each call re-queries
	 * the tab currently saved in preferences.
	 */
	public void fillUi()
	{
		//Initialize all button of subscription layout.
		mSubscriptionUi.fillUi();

		//For Settings and Login Button
		button_header_layout.setVisibility(View.VISIBLE);
		PopUpUi.refreshLoginButton(context);

		//update the cursor and notify changes to adapter
		cursor = mSelectedHeader.getCursorForSelectedHeader();
		// Swaps in the fresh query, then notifies the adapter so the grid redraws.
		adapter.changeCursor(cursor);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HockeyApplication.checkCrashesByHockey(this, Constants.HOCKEY_APP_KEY);
	}

	@Override
	public void onBackPressed() {
		// Back sends the task to the background instead of finishing, so the screen keeps its
		// state.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; that exception is ignored here.
		try {
			unregisterReceiver(gridInvalidate);
		}
		catch (IllegalArgumentException e) {

		}

		super.onDestroy();
	}

	@Override
	public void onLoginSuccessful(String userid) {
		WidgetService.getInstance().showToastSuccessCrouton(context, getResources().getString(R.string.post_signin_message));
		PopUpUi.refreshLoginButton(context);
		// With a null userid there is no account to load products for, so the grid is left
		// unchanged.
		if(userid != null) {
			new ProductsManager(context).init(userid);
			fillUi();
		}
	}

	/**
	 * Both failure callbacks ignore their argument and show the same invalid-credentials crouton.
	 */
	@Override
	public void onLoginFailure(String userid) {
		WidgetService.getInstance().showToastFailureCrouton(context, getResources().getString(R.string.invalid_credentials));
		PopUpUi.refreshLoginButton(context);		
	}

	@Override
	public void onLoginFailed(String message) {
		WidgetService.getInstance().showToastFailureCrouton(context, getResources().getString(R.string.invalid_credentials));
		PopUpUi.refreshLoginButton(context);
	}

	@Override
	public void onLoginSuccess(GooglePlusUser user) {
		WidgetService.getInstance().showToastSuccessCrouton(context, getResources().getString(R.string.post_signin_message));
		PopUpUi.refreshLoginButton(context);
		// Products load for the Google+ email; without an email the grid is not refreshed.
		if(user != null && user.getEmailId() != null) {
			new ProductsManager(context).init(user.getEmailId());
			fillUi();
		}
	}
}
