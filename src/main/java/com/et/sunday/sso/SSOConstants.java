/*
 * Holds the path segments and query keys that SSOUtil appends to the shared base URL, plus two
 * helpers that read the stored user through UserManager. isUserLoggedIn treats a missing user or
 * an empty email id as logged out and logs the email when logged in. getUserLoggedIn returns the
 * raw email id, which may be null.
 */
package com.et.sunday.sso;

import android.content.Context;
import android.text.TextUtils;

import com.android.services.managers.UserManager;
import com.et.sunday.constants.Constants;
import com.et.sunday.model.User;

public class SSOConstants {

  
	/**
	 * Each path starts with "/" and is appended directly after ETSUNDAY_BASE_URL, with SSOUtil
	 * adding "?" and the query after it.
	 */
	public static final String ETSUNDAY_MOBILE_SIGNUP = "/mobilesignup";
	public static final String ETSUNDAY_MOBILE_VALIDATE = "/mobilevalidate";
	public static final String ETSUNDAY_MOBILE_SIGNIN = "/mobilesignin";
	public static final String ETSUNDAY_MOBILE_FORGOTPASSWORD = "/forgotpassword";
	public static final String ETSUNDAY_MOBILE_SOCIALSITELOGIN ="/socialsitelogin";
	
	/**
	 * Query keys shared by the signup and signin URL builders; their values are passed through
	 * Uri.encode there.
	 */
	public static final String ETSUNDAY_MOBILE_SIGNUP_EMAILID_KEY = "emailid";
  public static final String ETSUNDAY_MOBILE_SIGNUP_PASSWORD_KEY = "password";
  public static final String ETSUNDAY_MOBILE_SIGNUP_FIRSTNAME_KEY = "firstname";
  public static final String ETSUNDAY_MOBILE_SIGNUP_LASTNAME_KEY = "lastname";
  public static final String ETSUNDAY_MOBILE_SIGNUP_MOBILE_KEY = "mobile";

  
  
  /**
   * Device keys, sent only with the ticket validation URL.
   */
  public static final String ETSUNDAY_MOBILE_DEVICEMAKE_KEY = "devicemake";
  public static final String ETSUNDAY_MOBILE_DEVICENAME_KEY = "devicename";
  public static final String ETSUNDAY_MOBILE_DEVICEVERSION_KEY = "deviceversion";
  
  
  public static final String ETSUNDAY_BASE_URL = Constants.DNS_BASE_URL;

 public static boolean isUserLoggedIn (Context mContext) {
    User user = UserManager.getInstance().getUser(mContext);
    String emailId = (user != null ? user.getEmailid() : null);
    
    // TextUtils.isEmpty covers both null and "", so a stored user whose email id is empty counts
    // as logged out.
    boolean isUserLoggedIn = !TextUtils.isEmpty(emailId);
    if (isUserLoggedIn) {
      Constants.log("User logged in as " + emailId);
    }
    return isUserLoggedIn;
  }
 
 public static String getUserLoggedIn (Context mContext){
   	  User user = UserManager.getInstance().getUser(mContext);
     // Unlike isUserLoggedIn, no emptiness check is made, so callers may get null or "".
     return (user != null ? user.getEmailid() : null);
 }
 

}
