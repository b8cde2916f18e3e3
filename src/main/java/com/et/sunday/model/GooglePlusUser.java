/*
 * Holds one Google+ user's profile and auth token as strings, with no logic of its own. Each
 * setter stores what it is given and each getter returns it, so unset fields stay null. Unlike
 * FBUser, it keeps no expiry date.
 */
package com.et.sunday.model;

/**
 * The Google+ user that GooglePlusLogin reads from the person and account.
 */
public class GooglePlusUser {

	private String gPlusId;
	private String emailId;
	private String name;
	private String firstName;
	private String lastName;
	/**
	 * Like the other fields, a plain string, so the birthday is not parsed or checked.
	 */
	private String bitrhday;
	private String gender;
	private String hometown;
	private String location;
	private String imgUrl;
	/**
	 * The token is held as given; nothing here refreshes it or tracks when it expires.
	 */
	private String authToken;

	public String getGPlusId() {
		return gPlusId;
	}

	public void setGPlusId(String gPlusId) {
		this.gPlusId = gPlusId;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBitrhday() {
		return bitrhday;
	}

	public void setBitrhday(String bitrhday) {
		this.bitrhday = bitrhday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHometown() {
		return hometown;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
