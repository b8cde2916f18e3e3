/*
 * Carries the five values of a sign-up or sign-in form as strings, built in one call by
 * createUserInfo.
 */
package com.et.sunday.sso;

/**
 * What a person types into the sign-up and sign-in popups, as SSOUtil puts it into the URIs.
 */
public class UserInfo {

	private String emailid;
	private String password;
	private String firstname;
	private String lastname;
	private String mobile;

	/**
	 * Sets every field at once, nulls included. Afterwards only the email and password can change,
	 * since the names and mobile have getters only.
	 */
	public static UserInfo createUserInfo(String emailid, String password, String firstname,
			String lastname, String mobile) {
		UserInfo userInfo = new UserInfo();
		userInfo.emailid = emailid;
		userInfo.password = password;
		userInfo.firstname = firstname;
		userInfo.lastname = lastname;
		userInfo.mobile = mobile;
		return userInfo;
	}

	public String getEmailid() {
		return emailid;
	}

	public void setEmailid(String emailid) {
		this.emailid = emailid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getMobile() {
		return mobile;
	}
}
