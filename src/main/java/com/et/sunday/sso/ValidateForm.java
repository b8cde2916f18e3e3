/*
 * Client-side checks for the SSO sign-in and sign-up forms. The static predicates for email,
 * password length, password match and phone return booleans without touching the UI.
 * isValidUserCredentials and isValidForm chain them in a fixed order, stop at the first failing
 * check and show one failure crouton through WidgetService for it. The user therefore sees at most
 * one message per submission.
 */
package com.et.sunday.sso;

import android.app.Activity;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.services.WidgetService;
import com.et.sunday.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateForm {
    public static boolean isValidEmailAddress(String email) {
       if (TextUtils.isEmpty(email))
             return false;

           String emailRegex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
       
       // The pattern is compiled again on every call.
       Pattern p = Pattern.compile(emailRegex);
       Matcher m = p.matcher(email);
       return m.matches();
    }
    
    public static boolean isValidPassword(String pwd){
    	
    	boolean isValidPass = false;
    	
    	if (TextUtils.isEmpty(pwd))
            return false;
    	
    	 // The bounds are inclusive and count UTF-16 chars: "abcdef" (6) passes, and a 15-char
    	 // password fails.
    	 if(pwd.length()>=6 && pwd.length()<=14){
             return true;
       }
    	
    	return isValidPass;
    	
    }

    
    public static boolean validatePassword(String pwd,String confirm_pwd) {
    	   boolean pwdStatus=false;
    	  
           // A null pwd gives false. A null confirm_pwd with non-null pwd also gives false through
           // equals.
           if (pwd != null && pwd.equals(confirm_pwd)) {
                  pwdStatus = true;
        }
           return pwdStatus;
    }
    
    
    public static boolean isValidPhone(String extension,String mobile)
    {
		boolean isMobileValid=false;

        // trim() is called directly, so extension and mobile must be non-null.
        String countryCode=extension.trim();
        String mobileNumber=mobile.trim();

        if (countryCode != null && mobileNumber != null) {
        		// Example: "+91" and "9876543210" become "+919876543210" for
        		// PhoneNumberUtils.isGlobalPhoneNumber.
        		String toBeChecked=countryCode+mobileNumber;
        	
        	if(PhoneNumberUtils.isGlobalPhoneNumber(toBeChecked))
        		isMobileValid=true;
              
        }
    	
		return isMobileValid;
	}
    
    /**
     * The password is checked only after the email passes, so only the email error shows when both
     * are bad.
     */
    public static boolean isValidUserCredentials(Activity mActivity,  String email, String password){
    	
      	 boolean isEmail=false;
      	 boolean isPass = false;
      	 
      	if(isValidEmailAddress(email)){ 
      		isEmail= true;
      		
      		if(isValidPassword(password)){ 
      			isPass = true;
      		}else{
      			 WidgetService.getInstance().showToastFailureCrouton(mActivity, mActivity.getResources().getString(R.string.password_sso_format_error));
      			 isPass = false;
      		}	
      		
      	}
      	else{
      		WidgetService.getInstance().showToastFailureCrouton(mActivity, mActivity.getResources().getString(R.string.invalid_email_address));
      		isEmail = false;
      	}
      	
      	
      	return (isEmail && isPass);  
    }
    
    /**
     * Checks run email, then password format, then password match, then phone, each only after the
     * previous one passes. extension and mobile must be non-null because they are trimmed before
     * any check.
     */
    public static boolean isValidForm(Activity mActivity,  String email, String pwd, String confirm_pwd,  String extension, String mobile){
     	 boolean isEmail=false;
     	 boolean isPwd = false;
     	 boolean isPwdConf=false;
     	 boolean isMobile=false;
     	 
     	if(isValidEmailAddress(email)){ 
     		isEmail= true;
     		
     		if(isValidPassword(pwd)){ 
     			isPwd = true;
     			
     			if(validatePassword(pwd, confirm_pwd)){ 
     				isPwdConf = true;
     				
     				// the phone number is optional; only check it when something was entered
     				if(!(extension.trim().length()==0) || !(mobile.trim().length()== 0)){
     				
     				if(isValidPhone(extension, mobile)){
	     					isMobile =  true;
	     				}
	     				else{
	     					isMobile =  false;
	     					  WidgetService.getInstance().showToastFailureCrouton(mActivity, mActivity.getResources().getString(R.string.invalid_mobile_number));
	     				
	
	     				}
     				}else{
     					// Both phone fields blank after trim counts as valid, so sign-up without a
     					// number succeeds.
     					isMobile = true;
     				}
     				
     			}
     			else{
     				isPwdConf=false;
     				WidgetService.getInstance().showToastFailureCrouton(mActivity, mActivity.getResources().getString(R.string.both_password_diff));
     			}		
     		}else{
     			 WidgetService.getInstance().showToastFailureCrouton(mActivity, mActivity.getResources().getString(R.string.password_sso_format_error));
     			 isPwd = false;
     		
     		}	
     		
     	}
     	else{
     		WidgetService.getInstance().showToastFailureCrouton(mActivity, mActivity.getResources().getString(R.string.invalid_email_address));
     		isEmail = false;
     		
     		
     	}
     	
     	return (isEmail && isPwd && isPwdConf && isMobile);
	}
    
}
