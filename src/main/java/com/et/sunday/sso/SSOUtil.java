/*
 * Builds full request URLs, with base, path and query string, for the SSO validate, signup and
 * signin endpoints, and sends blocking HTTP POSTs to such URLs with Apache HttpClient. The
 * create*Uri methods return "" when their input is null. Otherwise, a caller hands the built URL
 * to HttpPost for a status code or to getHttpJsonData for the parsed body. Both network methods
 * make a fresh client per call, swallow every exception and shut the connection manager down in
 * finally, doing their I/O on the calling thread.
 */
package com.et.sunday.sso;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.services.managers.DeviceResourceManager;
import com.android.services.managers.UserManager;
import com.et.sunday.model.User;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SSOUtil {
	/**
	 * With ticket "T1" the result is base +
	 * "/mobilevalidate?appname=etsunday&devicemake=...&devicename=...&deviceversion=...&ticketId=T1";
	 * a null ticket yields "".
	 */
	public static String createAuthorizeTicketUri(String ticket,Context context)
	{
		String Params = "";


		if (ticket != null)
		{
			Params += SSOConstants.ETSUNDAY_BASE_URL + SSOConstants.ETSUNDAY_MOBILE_VALIDATE +"?";

			Params+="appname="+"etsunday"+"&";

			// Each device value is Uri.encode'd so spaces or "&" in device names cannot split the
			// query; a new DeviceResourceManager is built for each value.
			Params += SSOConstants.ETSUNDAY_MOBILE_DEVICEMAKE_KEY+"="+Uri.encode(new DeviceResourceManager(context).getDeviceMake());
			Params += "&"+SSOConstants.ETSUNDAY_MOBILE_DEVICENAME_KEY+"="+Uri.encode(new DeviceResourceManager(context).getDeviceName());
			Params += "&"+SSOConstants.ETSUNDAY_MOBILE_DEVICEVERSION_KEY+"="+Uri.encode(new DeviceResourceManager(context).getDeviceVersion());
			// The ticket is appended without encoding, so it must already be URL-safe.
			Params += "&ticketId="+ticket;

		}

		if (!TextUtils.isEmpty(Params)) {
		}

		return Params;
	}
	
	
	/**
	 * Returns "" rather than null when there is no user or no email id. It is an instance method,
	 * unlike the rest of this class.
	 */
	public String getLoggedinUser(Activity mActivity){
	    User user = UserManager.getInstance().getUser(mActivity);
	    String UserName = "";
	    if(user != null){
	    	UserName = user.getEmailid();
	        if(UserName == null){
	        	UserName = "";
	        }
	    }
	        return UserName;
	}
	
	public static String createSignupUri(UserInfo userInfo){
        String params ="";
        if(null != userInfo){
              params += SSOConstants.ETSUNDAY_BASE_URL + SSOConstants.ETSUNDAY_MOBILE_SIGNUP +"?";
              // Email carries no leading "&" because it directly follows "?". If it is empty, the
              // query begins "?&password=".
              if(userInfo.getEmailid().length()>0){
                    params+=SSOConstants.ETSUNDAY_MOBILE_SIGNUP_EMAILID_KEY+"="+Uri.encode(userInfo.getEmailid());
              }
              if(userInfo.getPassword().length()>0){
                    params+="&"+SSOConstants.ETSUNDAY_MOBILE_SIGNUP_PASSWORD_KEY+"="+Uri.encode(userInfo.getPassword());
              }
              if(!TextUtils.isEmpty(userInfo.getFirstname())){
                    params+="&"+SSOConstants.ETSUNDAY_MOBILE_SIGNUP_FIRSTNAME_KEY+"="+Uri.encode(userInfo.getFirstname());
              }
              if(!TextUtils.isEmpty(userInfo.getLastname())){
                    params+="&"+SSOConstants.ETSUNDAY_MOBILE_SIGNUP_LASTNAME_KEY+"="+Uri.encode(userInfo.getLastname());
              }
              if(!TextUtils.isEmpty(userInfo.getMobile())){
                    params+="&"+SSOConstants.ETSUNDAY_MOBILE_SIGNUP_MOBILE_KEY+"="+Uri.encode(userInfo.getMobile());
              }
        }
       
        if(!TextUtils.isEmpty(params)) {
        }
              
        return params;
  }
	
	/**
	 * Same pattern as createSignupUri but only email and password are sent; both getters must
	 * return non-null.
	 */
	public static String createSigninUri(UserInfo userInfo){
        String params ="";
        if(null != userInfo){
              params += SSOConstants.ETSUNDAY_BASE_URL + SSOConstants.ETSUNDAY_MOBILE_SIGNIN +"?";
              if(userInfo.getEmailid().length()>0){
                    params+=SSOConstants.ETSUNDAY_MOBILE_SIGNUP_EMAILID_KEY+"="+Uri.encode(userInfo.getEmailid());
              }
              if(userInfo.getPassword().length()>0){
                    params+="&"+SSOConstants.ETSUNDAY_MOBILE_SIGNUP_PASSWORD_KEY+"="+Uri.encode(userInfo.getPassword());
              }
             
        }
       
        if(!TextUtils.isEmpty(params)) {
        }
              
        return params;
  }
	
	/**
	 * Sends a POST with no body, since all parameters travel in the URI query. Returns the HTTP
	 * status code, or -1 when URI parsing or execute threw.
	 */
	public int HttpPost(String uri){
		
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost request = new HttpPost();

		HttpResponse response = null;
		try {

			URI website = new URI(uri);
			request.setURI(website);

			response = httpclient.execute(request);

		}
		catch (Exception e) {
		}
		finally {
			httpclient.getConnectionManager().shutdown();
		}

		// -1 when no response was received
		int responseState = -1;
		if(response != null){
			responseState = response.getStatusLine().getStatusCode();
		}
		return responseState;
	}
	
	/**
	 * Reads the whole body line by line, re-adding "\n", and parses it as a JSONObject. Returns
	 * null if execute failed or the text is not a JSON object.
	 */
	public static JSONObject getHttpJsonData(String uri) {

		  StringBuilder stringBuilder = new StringBuilder();;
		  HttpClient httpclient = new DefaultHttpClient();
		  HttpPost request = new HttpPost();

		  HttpResponse response = null;
		  try {

		   URI website = new URI(uri);
		   request.setURI(website);

		   response = httpclient.execute(request);

		   // The body must be read here, before finally shuts down the connection manager the
		   // stream belongs to.
		   BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
     String line;
     while ((line = reader.readLine()) != null) {
       stringBuilder.append(line + "\n");
     }
     reader.close();

		  }
		  catch (Exception e) {
		  }
		  finally {
		   httpclient.getConnectionManager().shutdown();
		  }

		  JSONObject user = null;
		  // A null response means execute failed, so parsing is skipped and null is returned.
		  if (response != null)
		   try {
		    user = new JSONObject(stringBuilder.toString());
		   } catch (JSONException e) {
		   }

		  return user;
		 }
	
}
