package com.android.services.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.et.sunday.constants.Constants;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Map;

/**
 * Function :  Handles Google Analytics Events.
 */
public class GoogleAnalyticsManager {
    /**
     * Created on the first call to getInstance and shared from then on.
     */
    private static GoogleAnalyticsManager mGAManager = null;
	private static GoogleAnalytics mGa;
	private static Tracker mTracker;

    private static String GA_PROPERTY_ID =Constants.GA_TRACKING_ID;

	private static final String TRACKING_PREF_KEY = "trackingPreference";

	private Context mContext;

	private String mAppName = null;
	private String mAppVersion = null;

	// Advertising id provided by Google Play services, or the Android id as fallback
	 private volatile String mAdvertisingId=null;

	// Kept here because preferences hold their change listeners weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
	 
	private GoogleAnalyticsManager() {

	};

	/**
	 *  This method is used to get singleton instance of GoogleAnalyticsManager
	 * @return instance
	 */
	public static GoogleAnalyticsManager getInstance() {

		if (mGAManager == null) {
			mGAManager = new GoogleAnalyticsManager();
		}

		return mGAManager;
	}

	/**
	 * Initializes Google Analytics and the tracker
	 * @param context
	 * @param appName
	 * @param versionName
	 */
	public void initializeGa(Context context,String appName,String versionName) {
		// The GA instance, names and context must be set before initTracker runs. It builds the
		// tracker from them and starts the advertising id lookup only once mContext is set.
		mGa = GoogleAnalytics.getInstance(context);
		mAppName = appName;
		mAppVersion = versionName;
		mContext = context;
	    initTracker();
		final Context ctx = context;
		SharedPreferences userPrefs = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		mGa.setAppOptOut(userPrefs.getBoolean(TRACKING_PREF_KEY, false));
		// This listener copies the "trackingPreference" boolean into the GA app opt-out flag. A
		// missing value reads as false, which means not opted out.
		mPrefListener = new
				SharedPreferences.OnSharedPreferenceChangeListener() {
					public void onSharedPreferenceChanged(
							SharedPreferences prefs,
							String key) {
						if (key.equals(TRACKING_PREF_KEY)) {
							boolean prefVal = prefs.getBoolean(
									key, false);
							GoogleAnalytics.getInstance(ctx)
									.setAppOptOut(prefVal);
						}
					}
				};
		userPrefs.registerOnSharedPreferenceChangeListener(mPrefListener);
	}
	
	/**
	 * @param context
	 */
	public void reportActivityStart(Activity context)
	{
		// Fetches the GA instance here so activity reporting works even if initializeGa was never
		// called.
		if(mGa==null){
			mGa = GoogleAnalytics.getInstance(context);
		}
		mGa.reportActivityStart(context);
	}
	
	/**
	 * @param context
	 */
	public void reportActivityStop(Activity context)
	{
		if(mGa==null){
			mGa = GoogleAnalytics.getInstance(context);
		}
        mGa.reportActivityStop(context);
	}
	/**
	 * @return - mTracker. type Tracker. 
	 */
	public Tracker getGaTracker(){
		// Each access runs initTracker. While the advertising id is still null and a context is
		// set, every call starts another background lookup until one of them finishes.
		initTracker();
		// Once the lookup has finished, the id is set as "&uid" on the tracker and carried by all
		// later hits.
		if(mAdvertisingId!=null){
			mTracker.set("&uid",mAdvertisingId);	
		}
		
		return mTracker;
	}
	
	/**
	* Creates the tracker if needed and fetches the advertising id in the background.
	*/
	private void initTracker() {
		
		if(GA_PROPERTY_ID!=null && GA_PROPERTY_ID!="")
		if (mTracker == null) {
			// mGa must already be set here, by initializeGa or a reportActivity call. Otherwise
			// newTracker is called on null.
			mTracker = mGa.newTracker(GA_PROPERTY_ID);
			mTracker.setAppName(mAppName);
			mTracker.setAppVersion(mAppVersion);
			mTracker.enableAdvertisingIdCollection(true);
		}
		if (mAdvertisingId == null&&mContext!=null) {
			// getAdvertisingIdInfo blocks and throws if called on the main thread, so it runs on
			// its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
		                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext.getApplicationContext());
		                // Each of the failures caught below falls back to ANDROID_ID, so the id is
		                // only null until this thread finishes.
		                mAdvertisingId=adInfo.getId();
		            } catch (IOException e) {
		                // Unrecoverable error connecting to Google Play services (e.g.,
		                // the old version of the service doesn't support getting AdvertisingId).
		                mAdvertisingId=Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		            } catch (GooglePlayServicesNotAvailableException e) {
		                // Google Play services is not available entirely.
		            	mAdvertisingId=Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		            } catch (GooglePlayServicesRepairableException e) {
		                // Encountered a recoverable error connecting to Google Play services. 
		            	mAdvertisingId=Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		            }catch (NullPointerException e) {
		                // No advertising id info available.
		            	mAdvertisingId=Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		            }
				}
			}).start();
			

		}
		
		
	}
	

	/**
	* This method sends the event information when issued
	* @param event_category indicates the category in which the event has to be logged
	* @param event_action gives the description of the event and the action
	*/

	public void setGoogleAnalyticsEvent(String event_category,String event_action) 
	{
			setGoogleAnalyticsEvent(event_category, event_action, null);

		}

	/**
	* This method sends the screen name
	* @param screenName indicates the name of the screen to be logged 
	*/
	public void setGoogleAnalyticsScreenName(String screenName) {

		// A null screen name sends nothing.
		if(!"".equals(screenName)&&screenName!=null)
		if(getGaTracker()!=null){
			getGaTracker().setScreenName(screenName);
			getGaTracker().send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	/**
	* This method sends the event information when issued
	* @param event_category indicates the category in which the event has to be logged
	* @param event_action gives the description of the event and the action
	*@param event_label of the event / Transaction Id in case of purchase
	*/
	public void setGoogleAnalyticsEvent(String event_category,String event_action,String event_label)
	{
			// A null category sends nothing. The action and label may be null.
			if(!"".equals(event_category)&&event_category!=null)
			if(getGaTracker()!=null)
				getGaTracker().send(new HitBuilders.EventBuilder()
							     .setCategory(event_category)
							     .setAction(event_action)
								 .setLabel(event_label)
							     .build());
	}

	/**
	 * This function is used to set App Speed details
	 * @param categoryName - Category Name
	 * @param timingName - Variable name
	 * @param timingLabel - Label name
	 * @param loadTime - Time
	 */
	public void setAppSpeedGAEvent(String categoryName,long loadTime, String timingName,String timingLabel) {
		if(getGaTracker()!=null)
		getGaTracker().send(new HitBuilders.TimingBuilder()
		.setCategory(categoryName)
		.setValue(loadTime)
		.setVariable(timingName)
		.setLabel(timingLabel)
	    .build());
	}
	/**
	 * This function is used to set Custom Dimensions for screen name
	 * @param slot - Dimension index
	 * @param dimension - Custom dimension
	 */
	public void setCustomDimension(int slot, String dimension) {
		// The custom dimension is attached to this one screen view hit, not set on the tracker, so
		// later hits do not carry it.
		if(getGaTracker()!=null)
		getGaTracker().send(new HitBuilders.AppViewBuilder().setCustomDimension(slot, dimension).build());
	}
	
	/**
	 * This function is used to set transactions details
	 * @param transactionId - uniquetransaction_id
	 * @param productName - title of the product/subscription 
	 * @param price - price of of the product/subscription
	 * @param affiliation_paymentMode - Payment mode for the transaction
	 * @param product_type  - product type
	 * @param skuID  - item code
	 * @param currencyCode  - currency code
	 */
	public void setEcommerceDetails(String transactionId,String productName,String skuID,String product_type,String affiliation_paymentMode,
		String price,String currencyCode) {
	if(getGaTracker()!=null)
	{
		// Throws NumberFormatException for a non-numeric price, or NullPointerException for null,
		// before any hit is sent.
		double priceDouble = Double.parseDouble(price);
		Map<String, String> eCommerceMap = new HitBuilders.TransactionBuilder()
			// Transaction ID is a unique identifier for the transaction.
			.setTransactionId(transactionId)
			// Transaction revenue and Total is the sum of revenue from all products in the transaction.
			.setRevenue(priceDouble)
			// Transaction tax is the sum of taxes for all products in the transaction.
			.setTax(0.00)
			// Transaction shipping is the total shipping cost for the transaction.
			.setShipping(0.00)
			// Currency code.
			.setCurrencyCode(currencyCode)
			 // Store or affiliation from which this transaction occurred.
			.setAffiliation(affiliation_paymentMode)
			.build();

		// The transaction hit is sent before the item hit, and both carry the same transactionId.
		// Tax and shipping are fixed at 0, so revenue equals the single item's price.
		getGaTracker().send(eCommerceMap);		
		
		//Build and send the item hit		    
		Map<String, String> eCommerceItemMap = new HitBuilders.ItemBuilder()
		    .setTransactionId(transactionId)
		    .setName(productName)
		    .setSku(skuID)
			.setCategory(product_type)
		    .setPrice(priceDouble)            
		    .setCurrencyCode(currencyCode)
		    .build();

	   getGaTracker().send(eCommerceItemMap);
	   }
	}	
	
}
