package com.android.services.managers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.et.sunday.model.User;

/**
 * UserManager class provides users specific data to the entire app 
 *
 *
 */

public class UserManager {

	/**
	 * Created on the first getInstance call.
	 */
	static UserManager mInstance;
	private DeviceResourceManager mDeviceResManager;
	
	public static  UserManager getInstance(){
		
		if(mInstance==null)
			mInstance = new UserManager();
			
		return mInstance;
	}
	
	
	
	/**
	 * @param User
	 * @discription    this method insert the current user information into shared preference as serialize object
	 *            
	 */
	public void setUserInSharedPref(Context context,User user){
		// Each call makes a new DeviceResourceManager, so the preferences file is always opened
		// under the name "current_user".
		mDeviceResManager = new DeviceResourceManager(context);

		if(user==null)
		mDeviceResManager.clearSharedPref("current_user");
		else
		{
			mDeviceResManager.clearSharedPref("current_user");
			mDeviceResManager.addToSharedPref("current_user", Serializer.serialize(user));
		}
	}
	
	
	/**
	 * @discription    this method returns current user information from the shared preference 
	 *            
	 */
	public User getUser(Context context){
		
		mDeviceResManager = new DeviceResourceManager(context);
		User retreivedUser = null;
		// Gives null when no user was stored, or after setUserInSharedPref was called with null.
		if(mDeviceResManager.getDataFromSharedPref("current_user")!=null)
		{
			 retreivedUser = new User();
			retreivedUser = (User) Serializer.deserialize(mDeviceResManager.getDataFromSharedPref("current_user"));
		}
		return retreivedUser;
		
	}
	
	/**

	 * @discription    this method returns primary google email id
	 *            
	 */
	public String getPrimaryGoogleEmailAddress(Context context) {
	    Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
	    // Returns an empty string, not null, when there is no Google account. The first account
	    // listed counts as primary.
	    return (accounts != null && accounts.length > 0) ? accounts[0].name : "";
	}

	
	
}
