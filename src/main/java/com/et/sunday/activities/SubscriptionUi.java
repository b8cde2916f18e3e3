/*
 * Fills an activity's subscription section from the subscriptions stored through DBServices and
 * lets the user start a monthly or annual purchase. fillUi must run first: it looks up the views,
 * reads the stored currency rate, writes a price or SUBSCRIBED per row, and then attaches the
 * shared click listener. A click re-reads stored purchases; if any exist a warning names one,
 * otherwise a confirm dialog launches billing with the button's tag as product id. The dialog and
 * activity fields are package-visible so the login popup listeners can dismiss the dialog and
 * reuse the activity.
 */
package com.et.sunday.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.services.WidgetService;
import com.android.services.managers.DeviceResourceManager;
import com.et.sunday.R;
import com.et.sunday.db.DBServices;
import com.et.sunday.sso.SSOConstants;
import com.et.sunday.views.CustomDialogLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionUi {
	Activity activity;
	/**
	 * Holds the most recently built confirm dialog; it is replaced on each purchase click and read
	 * by the login popup listeners to dismiss it.
	 */
	CustomDialogLayout dialog = null;
	private View subscritionView;
	private TextView monthlySubscription, annualSubscription;
	private TextView subscription_bonus_monthly, subscription_bonus_annual;
	private RelativeLayout monthlySubsButton, annualSubsButton;
	/**
	 * Raw stored conversion string; convertActualPrice splits it into a non-numeric prefix and a
	 * multiplier.
	 */
	private String mCurrencyRate;
	
	public SubscriptionUi(Activity activity) {
		this.activity = activity;
	}
	
	
	/**
	 * Reloaded from the database on every click, so a purchase recorded after the screen was
	 * filled is still seen.
	 */
	private HashMap<String, String> purchasedSubscriptionMap = null;
	

	View.OnClickListener SubscriptionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    // Both buttons share this listener, so the view id picks the plan; any other id does
		    // nothing.
		    switch (view.getId()) {
			    case R.id.subscription_button_monthly:
			    	if (!SSOConstants.isUserLoggedIn(activity)) {
						// nothing is done for users who are not logged in
			    	} 
					purchasedSubscriptionMap = new DBServices(activity).GetPurchasedSubscriptionMap();
					if(!purchasedSubscriptionMap.isEmpty()){
						// Only the first key is named; with several entries, which one comes first
						// follows HashMap iteration order.
						String subsName = getSubscriptionName(purchasedSubscriptionMap.keySet().iterator().next());
						String message = String.format(activity.getResources().getString(R.string.subscription_already_purchased_warning_text), subsName);
						WidgetService.getInstance().showWarningDialog(activity, message);
					}else {
						dialog = new CustomDialogLayout(activity);
						dialog.setTitle(R.string.subscription_purchase_dialog_title);
						// The price in the message is whatever fillUi wrote into the monthly price
						// view, converted or not.
						dialog.setMessage(String.format(activity.getResources().getString(R.string.subscription_purchase_dialog_body_monthly), monthlySubscription.getText()));
						dialog.SetPositiveButtonClickListener("Confirm", new CustomDialogLayout.PostiveButtonClickListener() {
							
							@Override
							public void setPositiveButtonClick() {
								Intent intentMonthly = new Intent("android.intent.action.etsunday.LAUNCH_BILLING_ACTIVITY");
								// The product id is the tag fillUi set on the button, lower-cased
								// before being sent as the SKU extra.
								intentMonthly.putExtra("SKU_KEY_EXTRA", monthlySubsButton.getTag().toString().toLowerCase());
								intentMonthly.putExtra("SKU_ITEM_TYPE_EXTRA", "subs");
								// The result comes back to the activity's onActivityResult under
								// request code 1002.
								activity.startActivityForResult(intentMonthly, 1002);
							}
						});
						dialog.show();
					}
				break;
				
			    case R.id.subscription_button_annual:
			    	if (!SSOConstants.isUserLoggedIn(activity)) {
						// nothing is done for users who are not logged in
			    	} 
					// Same flow as the monthly case, using the annual price view and button tag.
					purchasedSubscriptionMap = new DBServices(activity).GetPurchasedSubscriptionMap();
					if(!purchasedSubscriptionMap.isEmpty()){
						String subsName = getSubscriptionName(purchasedSubscriptionMap.keySet().iterator().next());
						String message = String.format(activity.getResources().getString(R.string.subscription_already_purchased_warning_text), subsName);
						WidgetService.getInstance().showWarningDialog(activity, message);
					}else {
						dialog = new CustomDialogLayout(activity);
						dialog.setTitle(R.string.subscription_purchase_dialog_title);
						dialog.setMessage(String.format(activity.getResources().getString(R.string.subscription_purchase_dialog_body_annual), annualSubscription.getText()));
						dialog.SetPositiveButtonClickListener("Confirm", new CustomDialogLayout.PostiveButtonClickListener() {
							
							@Override
							public void setPositiveButtonClick() {
								Intent intentAnnual = new Intent("android.intent.action.etsunday.LAUNCH_BILLING_ACTIVITY");
								intentAnnual.putExtra("SKU_KEY_EXTRA", annualSubsButton.getTag().toString().toLowerCase());
								intentAnnual.putExtra("SKU_ITEM_TYPE_EXTRA", "subs");
								activity.startActivityForResult(intentAnnual, 1002);
							}
						});
						dialog.show();
					}
			    	break;
		    }
		}
	};
	
	public void setClickListeners() {
		monthlySubsButton.setOnClickListener(SubscriptionClickListener);
		annualSubsButton.setOnClickListener(SubscriptionClickListener);
	}
	
	private String convertActualPrice(String price) {
		String convertedPrice = null;
		try{
			// Each match is a number containing a dot, such as 65.5 or .65; whatever remains of
			// the rate string after removing matches becomes the currency prefix.
			Pattern p = Pattern.compile("\\d*\\.\\d+");
		    Matcher m = p.matcher(mCurrencyRate);
		    String curr = mCurrencyRate;
		    while (m.find()) {
		      String curr_num= m.group();
		      curr = curr.replace(curr_num, "");
		    }
		    // Removing the prefix leaves the numeric part. Example: rate "Rs.65.5" yields matches
		    // ".65" and ".5", prefix "Rs", and tempPrice ".65.5", which the trimming below turns
		    // into "65.5".
		    String tempPrice = mCurrencyRate.replace(curr, "");
			if(!TextUtils.isEmpty(tempPrice) && tempPrice.startsWith("."))
					tempPrice = tempPrice.substring(1);
			if(!TextUtils.isEmpty(tempPrice) && tempPrice.endsWith("."))
				tempPrice = tempPrice.substring(0, tempPrice.length()-1);
			// Example: prefix "Rs", rate 65.5 and price "2" give "Rs131.00". A null rate, or a
			// price or leftover text that Float cannot parse, throws, and null is returned.
			convertedPrice = curr + String.format("%.02f", (Float.parseFloat(tempPrice)*Float.parseFloat(price)));
		}catch (Exception e) {
			// conversion failed; the caller falls back to the plain price
		}
			return convertedPrice;
	}
	
	/**
	 * Compares ignoring case; an unknown or null id yields an empty string.
	 */
	public String getSubscriptionName(String prodId){
		String subscriptionText = "";
		if("com.til.etsunday.oneMonth".equalsIgnoreCase(prodId)){
			subscriptionText = "monthly";
		}else if("com.til.etsunday.threeMonths".equalsIgnoreCase(prodId)){
			subscriptionText = "three months";
		}else if("com.til.etsunday.oneYear".equalsIgnoreCase(prodId)){
			subscriptionText = "annual";
		}
		return subscriptionText;
	}
	
	public void fillUi() {
		// Read before any row is processed, since convertActualPrice uses it for every price.
		mCurrencyRate = new DeviceResourceManager(activity).getDataFromSharedPref("KEY_DOLLAR_CONVERSION_PRICE");
		subscritionView = activity.findViewById(R.id.button_subscription_layout);
		monthlySubscription = (TextView) activity.findViewById(R.id.subscription_price_monthly);
		annualSubscription = (TextView) activity.findViewById(R.id.subscription_price_annual);
		monthlySubsButton = (RelativeLayout) activity.findViewById(R.id.subscription_button_monthly);
		annualSubsButton = (RelativeLayout) activity.findViewById(R.id.subscription_button_annual);
		subscription_bonus_monthly = (TextView)activity.findViewById(R.id.subscription_bonus_monthly);
		subscription_bonus_annual = (TextView)activity.findViewById(R.id.subscription_bonus_annual);

		DBServices db = new DBServices(activity);
		Cursor cursor = db.GetAllSubscriptions();
		// A null or empty cursor leaves the price views untouched, but the section is still made
		// visible below.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String productId = cursor.getString(cursor.getColumnIndex("ProductId"));
				String title = cursor.getString(cursor.getColumnIndex("Title"));
				String price = cursor.getString(cursor.getColumnIndex("Price"));
				String isPurchased = cursor.getString(cursor.getColumnIndex("IsPurchased"));
				
				// Only rows titled Monthly or Yearly, ignoring case, affect the UI; other rows are
				// skipped.
				if("Monthly".equalsIgnoreCase(title)){
					// Only the text false, ignoring case, counts as not purchased; any other
					// value, null included, shows SUBSCRIBED.
					if("false".equalsIgnoreCase(isPurchased)){
						monthlySubsButton.setClickable(true);
						String convertedPrice = convertActualPrice(price);
						// Falls back to a dollar sign and the raw stored price when conversion
						// returned null or empty.
						if(!TextUtils.isEmpty(convertedPrice))
							monthlySubscription.setText(convertedPrice);
						else 
							monthlySubscription.setText("$ " + price);
						monthlySubsButton.setVisibility(View.VISIBLE);
						// The tag is set only for an unpurchased plan and is what the confirm
						// handler sends as the SKU.
						monthlySubsButton.setTag(productId);
						subscription_bonus_monthly.setVisibility(View.VISIBLE);
					}else {
						monthlySubscription.setText("SUBSCRIBED");
						subscription_bonus_monthly.setVisibility(View.GONE);
					}
				}else if("Yearly".equalsIgnoreCase(title)){
					if("false".equalsIgnoreCase(isPurchased)){
						annualSubsButton.setClickable(true);
						String convertedPrice = convertActualPrice(price);
						if(!TextUtils.isEmpty(convertedPrice))
							annualSubscription.setText(convertedPrice);
						else 
							annualSubscription.setText("$ " + price);
						annualSubsButton.setVisibility(View.VISIBLE);
						annualSubsButton.setTag(productId);
						subscription_bonus_annual.setVisibility(View.VISIBLE);
					}else {
						annualSubscription.setText("SUBSCRIBED");
						subscription_bonus_annual.setVisibility(View.GONE);
					}
				}
			} while (cursor.moveToNext());
		}
		subscritionView.setVisibility(View.VISIBLE);
		// Attached last because setClickListeners dereferences both buttons found above.
		setClickListeners();

	}
	
	
	
	
}
